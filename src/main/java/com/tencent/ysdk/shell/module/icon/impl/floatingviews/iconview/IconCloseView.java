/*
 * A confirmation popup shown when the user closes the floating icon, added as an application panel
 * through the activity's WindowManager. The constructor inflates the layout and wires the two
 * buttons and the checkbox. showNoMoreTipsWindow decides whether to show it using the tip mode and
 * close count stored per open_id through IconViewStorageHelper. "Close" removes the popup and
 * increments the count; "still use" removes it and asks IconManager to show the icon again. Both
 * buttons notify the callback first, save the no-tip mode when the checkbox is ticked, and report
 * a stat event.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class IconCloseView {
    private static final String TAG = "IconCloseView";

    private static final String UI_LAYOUT_ICON_POP_WINDOW = "com_tencent_ysdk_icon_close_pop_view";
    private static final String UI_ID_ICON_POP_CLOSE_BUTTON = "com_tencent_ysdk_icon_close_still_close";
    private static final String UI_ID_ICON_POP_NOT_CLOSE_BUTTON = "com_tencent_ysdk_icon_close_not_close";
    private static final String UI_ID_ICON_POP_NO_MORE_TIPS = "com_tencent_ysdk_icon_close_no_more_tips";

    private static final int ICON_CLOSE_NEED_TIP = 0;
    private static final int ICON_CLOSE_NO_TIP = 1;

    private static final int UNDEFINED = -1;
    /**
     * Close-count threshold for offering the "no more tips" checkbox. getCommonMap tests it with
     * >=, while showNoMoreTipsWindow shows the box only above it.
     */
    private static final int ICON_CLOSE_TIP_MAX_SHOW_TIME = 3;

    private Context mContext;

    private CheckBox mNoMoreTipsBox;
    private TextView mCloseIconButton;
    private TextView mNotCloseIconButton;

    private WindowManager mWindowManager;
    private View mIconClosePopWindowView;

    /**
     * Builds the shared stat fields for a click. As a side effect it makes the checkbox visible
     * when the count is at least 3. chooseNoTips starts as "false" when the box is offered and as
     * the string "null" when it is not; callers then add closeResult.
     */
    private Map<String, String> getCommonMap(int closeCount) {
        Map<String, String> map = new HashMap<String, String>();
        if (closeCount >= ICON_CLOSE_TIP_MAX_SHOW_TIME) {
            mNoMoreTipsBox.setVisibility(View.VISIBLE);
            map.put("showNoTipsBox", "true");
            map.put("chooseNoTips", "false");
        } else {
            map.put("showNoTipsBox", "false");
            map.put("chooseNoTips", "null");
        }
        return map;
    }

    private WindowManager getWindowManager() {
        // The window service of the first activity seen is cached, and later calls reuse it.
        if (null == mWindowManager) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Order: callback, read count, build the map from the old count, detach the popup, save count
     * plus one, then save the opt-out and report. Exceptions propagate to the click listener,
     * which reports them.
     */
    private void handleCloseBtnClick() {
        if (mCallback != null) {
            mCallback.onCloseClick();
        }
        int closeCount = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
        Map<String, String> map = getCommonMap(closeCount);
        map.put("closeResult", "close");
        // The view is removed only when attached, since removing a detached view throws.
        if (mIconClosePopWindowView.getParent() != null) {
            ((WindowManager) mIconClosePopWindowView.getContext().getSystemService(Context.WINDOW_SERVICE))
                    .removeView(mIconClosePopWindowView);
        }

        // The pre-increment saves the new value: a stored 3 becomes 4, while the stat map still
        // reflects 3.
        IconViewStorageHelper.saveIconCloseCount(UserApi.getInstance().getLoginRecord().open_id, ++closeCount);
        if (mNoMoreTipsBox != null && mNoMoreTipsBox.isChecked()) {
            IconViewStorageHelper.saveIconTipsMode(UserApi.getInstance().getLoginRecord().open_id,
                    IconCloseView.ICON_CLOSE_NO_TIP);
        }
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Close", 0, "icon close window close", map,
                System.currentTimeMillis(), true);
    }

    /**
     * Unlike close, this path leaves the close count unchanged and catches its own exceptions,
     * logging only the message.
     */
    private void handleNotCloseBtnClick() {
        try {
            if (mCallback != null) {
                mCallback.onNoCloseClick();
            }
            int closeCount = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
            Map<String, String> map = getCommonMap(closeCount);
            map.put("closeResult", "stillUse");
            if (mIconClosePopWindowView.getParent() != null) {
                ((WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE))
                        .removeView(mIconClosePopWindowView);
            }
            // The icon window is restored only after the popup has been detached.
            IconManager.getInstance().resetAndShowIconWindow();

            if (mNoMoreTipsBox != null && mNoMoreTipsBox.isChecked()) {
                IconViewStorageHelper.saveIconTipsMode(UserApi.getInstance().getLoginRecord().open_id,
                        IconCloseView.ICON_CLOSE_NO_TIP);
            }
            StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Close", 0, "icon close window close", map,
                    System.currentTimeMillis(), true);
        } catch (Exception e) {
            Logger.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Null checks mean inflation and view lookup happen once, though initListener re-binds the
     * listeners on every call.
     */
    private void initIconView() {
        if (mIconClosePopWindowView == null) {
            mIconClosePopWindowView = View.inflate(mContext, Res.layout(UI_LAYOUT_ICON_POP_WINDOW), null);
        }

        if (mCloseIconButton == null) {
            mCloseIconButton = mIconClosePopWindowView.findViewById(Res.id(UI_ID_ICON_POP_CLOSE_BUTTON));
        }

        if (mNotCloseIconButton == null) {
            mNotCloseIconButton = mIconClosePopWindowView.findViewById(Res.id(UI_ID_ICON_POP_NOT_CLOSE_BUTTON));
        }

        if (mNoMoreTipsBox == null) {
            mNoMoreTipsBox = mIconClosePopWindowView.findViewById(Res.id(UI_ID_ICON_POP_NO_MORE_TIPS));
        }

        initListener();
    }

    private void initListener() {
        // Each listener catches and reports handler failures so they do not escape into the UI
        // click dispatch.
        mCloseIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    handleCloseBtnClick();
                } catch (Exception e) {
                    StatHelper.reportStatError(null, e);
                    Logger.e(TAG, e);
                }
            }
        });

        mNotCloseIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    handleNotCloseBtnClick();
                } catch (Exception e) {
                    StatHelper.reportStatError(null, e);
                    Logger.e(TAG, e);
                }
            }
        });

        mNoMoreTipsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    int closeCount = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
                    Map<String, String> map = getCommonMap(closeCount);
                    map.put("chooseNoTips", String.valueOf(isChecked));
                } catch (Exception e) {
                    StatHelper.reportStatError(null, e);
                    Logger.e(TAG, e);
                }
            }
        });
    }

    /**
     * Returns early for users who opted out. While the stored count is at most 3 it is incremented
     * and the checkbox hidden; above 3 the box is shown and the count is left alone. Example:
     * stored 3 becomes 4 with the box hidden, and the next call with 4 shows the box.
     */
    public void showNoMoreTipsWindow() {
        try {
            String openID = UserApi.getInstance().getLoginRecord().open_id;
            int iconTipMode = IconViewStorageHelper.getIconCloseTipMode(openID);
            if (iconTipMode == ICON_CLOSE_NO_TIP) {
                return;
            }

            int closeCount = IconViewStorageHelper.getIconCloseCount(openID);
            if (closeCount <= ICON_CLOSE_TIP_MAX_SHOW_TIME) {
                IconViewStorageHelper.saveIconCloseCount(openID, ++closeCount);
                mNoMoreTipsBox.setVisibility(View.INVISIBLE);
            } else {
                mNoMoreTipsBox.setVisibility(View.VISIBLE);
            }

            // Adding only when detached prevents adding the same view twice, and the exposure
            // event is reported only on an actual add.
            if (mIconClosePopWindowView.getParent() == null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // A translucent format lets transparent parts of the layout show what lies
                // beneath.
                params.format = PixelFormat.TRANSLUCENT;
                getWindowManager().addView(mIconClosePopWindowView, params);
                StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Exposure", 0,
                        "icon close window show", null, System.currentTimeMillis(), true);
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
            Logger.e(TAG, e);
        }
    }

    /**
     * The view and its listeners are built here, so showNoMoreTipsWindow can be called straight
     * after construction; a null callback is allowed because both handlers check for it.
     */
    public IconCloseView(Context context, OnIconCloseTipClickCallback callback) {
        mContext = context;
        mCallback = callback;
        initIconView();
    }

    private OnIconCloseTipClickCallback mCallback;

    /**
     * Each method fires before the popup is removed and before any count or mode is saved.
     */
    public interface OnIconCloseTipClickCallback {
        void onCloseClick();

        void onNoCloseClick();
    }
}
