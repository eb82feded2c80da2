/*
 * Shows an ad as a dialog over the SDK's current activity. show inflates the SDK layout, wires the
 * picture and the close button, starts the picture load and then shows the dialog. Each button
 * reports a stat event carrying the ad's URLs and dismisses the dialog; the picture then opens the
 * action link.
 */
package com.tencent.ysdk.shell.module.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.util.HashMap;
import java.util.Map;

/**
 * The login ad over the current activity: a picture that opens its action, and a close button.
 */
public class ADView {
    private static final String TAG = "AD_Module";
    private static final String UI_LAYOUT_AD_VIEW = "com_tencent_ysdk_ad_view";
    private static final String UI_ID_AD_IMAGE = "com_tencent_ysdk_ad_image";
    private static final String UI_ID_AD_CLOSE = "com_tencent_ysdk_ad_close";

    private final String mPicUrl;
    private final String mAction;
    private Dialog mDialog;

    public ADView(String picUrl, String action) {
        mPicUrl = picUrl;
        mAction = action;
    }

    /** Runs on the UI thread; the picture loads through PicLoadManager's caches. */
    public void show() {
        final Activity activity = YSDKSystem.getInstance().getActivity();
        // A dialog needs a live activity window, so a missing or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            Logger.e(TAG, "no activity for the ad");
            return;
        }
        View root = LayoutInflater.from(activity).inflate(Res.layout(UI_LAYOUT_AD_VIEW), null);
        ImageView image = root.findViewById(Res.id(UI_ID_AD_IMAGE));
        View close = root.findViewById(Res.id(UI_ID_AD_CLOSE));
        mDialog = new Dialog(activity);
        // The title feature must be requested before setContentView, because the platform rejects
        // it once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        if (mDialog.getWindow() != null) {
            // A transparent window background lets the layout's own edges show instead of the
            // default dialog frame.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(ADManagerStat.EVENT_AD_CLICK);
                // The dialog is closed before the jump, so it is not left over the page the action
                // opens.
                dismiss();
                IntentRouter.commonJump(activity, mAction, YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reports EVENT_AD_JUMP, while the picture reports
                // EVENT_AD_CLICK.
                report(ADManagerStat.EVENT_AD_JUMP);
                dismiss();
            }
        });
        PicLoadManager.asyncLoadImage(mPicUrl, image, null);
        mDialog.show();
    }

    private void dismiss() {
        // The isShowing check means a repeated click does not dismiss an already closed dialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void report(String event) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(ADManagerStat.PARAM_AD_ACTION_URL, mAction);
        map.put(ADManagerStat.PARAM_AD_IMAGE_URL, mPicUrl);
        // Both events send the same map, with 0 and an empty string for the other two arguments.
        ADManagerStat.reportADBasicEvent(event, 0, "", map);
    }
}
