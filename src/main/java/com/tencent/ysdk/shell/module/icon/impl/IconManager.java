/*
 * Shows a draggable floating icon over the host activity and swaps it for a float menu and a web
 * panel, all as application panel windows. The touch strategy reports presses, moves and releases
 * through the callback field. A drag moves the icon window and shows a drop zone. Releasing over
 * the drop zone hides the icon and offers close tips; releasing elsewhere snaps the icon to an
 * edge and stores its position for the logged-in open_id. A click spins the icon, then hides it
 * and opens the menu, whose full-screen close catcher or browser close brings the icon back. One
 * shared icon LayoutParams object, built lazily from the stored position, is edited in place and
 * passed to every window update.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.BrowserScene;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.OnBrowserStateChangeListener;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.HideIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconCloseView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconCloseView.OnIconCloseTipClickCallback;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategyFactory;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.ShowHideIconBubbleAnimatorImpl;
import com.tencent.ysdk.shell.module.stat.StatConstants.EventType;
import com.tencent.ysdk.shell.module.stat.StatConstants.PageType;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Lazily created singleton; only the first getInstance call and showIconWindow take a lock, and
 * every other method changes views and window params without locking.
 */
public class IconManager {

    /**
     * Query keys appended by loadUrlInH5 to every URL opened in the web panel; the report id is
     * sent as a fixed string value.
     */
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    private static final String TAG = "YSDK MyWindowManager";
    /**
     * Fallback top offset in dp, used when the stored Y position is zero or negative; it is
     * converted with dip2px, so at density 2 it becomes about 184 px.
     */
    private static final int DEFAULT_FLOATING_BALL_LOCATION_Y = 92;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * closeAllView sets it back to null so the next getInstance builds a fresh manager.
     */
    private static volatile IconManager mInstance = null;
    /**
     * 用来处理悬浮球及长按的位置信息类
     */
    private Point mDownLocation = new Point();
    /**
     * Created in the constructor and set to null by closeAllView; showFloatWindow uses it without
     * a null check, so after closeAllView callers must fetch a new instance through getInstance.
     */
    private FloatMenuView mFloatMenuView;
    /**
     * Full-screen drop zone shown while dragging; its isInRange test on release decides between
     * hiding the icon and snapping it to an edge.
     */
    private FloatMenuBG mBackGround;
    /**
     * Web panel built by initH5Para on every loadUrlInH5 or showErrorPage call; removeH5 drops the
     * reference.
     */
    private YSDKWebBrowser mH5SampleView;
    /**
     * Either an IconViewBubbleWrapper around an IconView or a plain IconView, chosen in
     * initIconView from the YSDK_ICON_BUBBLE config value.
     */
    private IconViewInterface mIconView;
    private IconViewTouchStrategy mIconViewTouchStrategy;
    /**
     * The single params object for the icon window; moving the icon means changing x and y here
     * and calling updateViewLayout, and the animators from initIconView hold this same object.
     */
    private LayoutParams mIconWindowParams;
    private WindowManager mWindowManager;
    /**
     * Transparent full-screen view added behind the float menu, so a tap outside the menu closes
     * it.
     */
    private View mEmptyCloseButton;
    /**
     * Guards initIconView so the touch strategy, close view and icon view are created once;
     * closeAllView resets it.
     */
    private boolean mIsIconViewInit;
    private YSDKThreadManager mThreadManager = YSDKThreadManager.getInstance();
    private IconCloseView mIconCloseView;
    /**
     * Icon window size of 44 dp in pixels, restored by resetAndShowIconWindow.
     */
    private int mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), 44);
    /**
     * Shared with the icon view; onClick clears it so a pending hide animation does not run while
     * the menu opens.
     */
    private IHideIconViewAnimator hideIconViewAnimator;

    /**
     * Only the menu and drop zone are built here; the icon view waits for initIconView because it
     * needs the touch strategy and callbacks.
     */
    private IconManager() {
        mFloatMenuView = new FloatMenuView(YSDKSystem.getInstance().getPluginContext());
        mBackGround = new FloatMenuBG(YSDKSystem.getInstance().getPluginContext());
    }

    /**
     * Classifies a point into an edge code: 0 left, 1 right, 2 top, 3 bottom. In portrait
     * 1080x2340, y below 540 gives 2, y above 1800 gives 3, and otherwise x above 540 gives 1,
     * else 0. In landscape 2340x1080, x below 540 gives 0, x above 1800 gives 1, and otherwise y
     * below 540 gives 2, else 3. Any other orientation gives 0.
     */
    private int getEdgeByOrientation(int orientation, int x, int y, int screenWidth, int screenHeight) {
        int iconViewStartMoveSide = 2;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (y < screenWidth / 2) {
                iconViewStartMoveSide = 2;
            } else if (y > screenHeight - screenWidth / 2) {

                iconViewStartMoveSide = 3;//下
            } else if (x > screenWidth / 2) {
                iconViewStartMoveSide = 1;//右
            } else {
                iconViewStartMoveSide = 0;//左
            }

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (x < screenHeight / 2) {
                iconViewStartMoveSide = 0;//左 (系统横竖屏配置没变)
            } else if (x > screenWidth - screenHeight / 2) {
                iconViewStartMoveSide = 1;//右
            } else if (y < screenHeight / 2) {
                iconViewStartMoveSide = 2;//上
            } else {
                iconViewStartMoveSide = 3;//下
            }

        } else {
            iconViewStartMoveSide = 0;
        }
        return iconViewStartMoveSide;
    }

    /**
     * 根据位置判断icon view 所在的边缘
     */
    private int getIconViewEdgeByLocation(int positionX, int positionY) {

        // Exact-edge checks come first, so a position already snapped by moveToEdge keeps its
        // edge; only positions not on an edge fall back to getEdgeByOrientation.
        int iconViewStartMoveSide = 0;
        //当前屏幕宽高
        int screenWidth = ViewUtils.getScreenWidth(YSDKSystem.getInstance().getActivity());
        int screenHeight = ViewUtils.getScreenHeight(YSDKSystem.getInstance().getActivity());
        // The touch strategy's usable screen area; when it is null, the plain screen size is the
        // reference.
        Rect screenRect = mIconViewTouchStrategy.getScreenRect();

        int orientation = DeviceUtils.getOrientation(YSDKSystem.getInstance().getActivity());
        if (screenRect == null) {
            Logger.d(TAG, "screenRect is null");
            // Right and bottom match only by exact equality with screen size minus icon size, so
            // an icon a pixel short of the edge is classified by the orientation bands.
            if (positionX == 0) {
                iconViewStartMoveSide = 0;
            } else if (positionX == screenWidth - mIconView.getIconView().getWidth()) {
                iconViewStartMoveSide = 1;
            } else if (positionY <= 0) {
                iconViewStartMoveSide = 2;
            } else if (positionY == screenHeight - mIconView.getIconView().getHeight()) {
                iconViewStartMoveSide = 3;
            } else {
                iconViewStartMoveSide = getEdgeByOrientation(orientation, positionX, positionY, screenWidth,
                        screenHeight);
            }
        } else {
            // Anything within one icon width of the left bound counts as left; with left 0 and
            // icon width 120, x 100 gives edge 0 even near the top.
            if (positionX <= screenRect.left + mIconView.getIconView().getWidth()) {
              //此情况icon在最左边，iconViewStartMoveSide 为默认0
            } else if (positionX == screenRect.right - mIconView.getIconView().getWidth()) {
                iconViewStartMoveSide = 1;
            } else if (positionY <= screenRect.top) {
                iconViewStartMoveSide = 2;
            } else if (positionY == screenRect.bottom - mIconView.getIconView().getHeight()) {
                iconViewStartMoveSide = 3;
            } else {
                iconViewStartMoveSide = getEdgeByOrientation(orientation, positionX, positionY, screenWidth,
                        screenHeight);
            }

        }

        return iconViewStartMoveSide;
    }

    /**
     * Receives touch events from the strategy created in initIconView and turns them into window
     * moves, snaps, drop-zone display and menu opening.
     */
    private IconViewTouchStrategy.IconViewTouchCallback mIconViewTouchCallback = new IconViewTouchStrategy.IconViewTouchCallback() {
        @Override
        public void onClick(View displayedIconView) {
            Logger.d(TAG, "onClick");
            // Ignores taps while the spin from an earlier tap is still running, so repeated taps
            // do not queue more hide-icon and show-menu swaps.
            if (displayedIconView.getAnimation() != null && displayedIconView.getAnimation().hasStarted()) {
                return;
            }
            // Stops the hide animation and, if the icon is in a non-zero (reduced) mode, restores
            // its full layout size before spinning.
            hideIconViewAnimator.clearAnimator(mIconView.getIconView());
            handleIconViewSizeByMode();

            // Marks the icon as seen, clearing the new-item flag that updateViewContent reads.
            FloatMenu.getMenuInstance().setIconIsNew(false);
            // One 300 ms spin from 359 to 0 degrees around the view centre; fillAfter keeps the
            // end state.
            RotateAnimation rotateAnimation = new RotateAnimation(359, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);

            AnimationListener animationListener = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The swap waits for the spin to end, so the menu appears after the icon has
                    // finished turning.
                    IconManager.getInstance().hideIconWindow();
                    IconManager.getInstance().showFloatWindow();
                }
            };

            rotateAnimation.setAnimationListener(animationListener);
            displayedIconView.setAnimation(rotateAnimation);
            displayedIconView.startAnimation(rotateAnimation);

            if (mIconView != null) {
                IconModuleStat.reportIconEvent("YSDK_Icon_CLICK_ICON", 0, "onClick", null,
                        EventType.Click, "icon");
            }
        }

        @Override
        public void onTouchDown() {
            // Records the window position at press time; getMoveEventMap reports it as the start
            // point and onNoCloseClick puts the icon back there.
            if (mIconView != null) {
                LayoutParams tempWindowParams = getIconViewLayoutParams();
                mDownLocation.x = tempWindowParams.x;
                mDownLocation.y = tempWindowParams.y;
            }
        }

        @Override
        public void onTouchMove(int positionX, int positionY) {
            // During a drag the position is neither stored nor given the no-limits flag; each move
            // also re-adds the drop zone if needed and updates its focus highlight.
            updateIconViewLocation(positionX, positionY);
            updateFloatMenuBg(positionX, positionY);
        }

        @Override
        public void onTouchUp(int positionX, int positionY, int edge) {
            if (mIconView != null) {
                mIconView.clearViewAnimation();
                // Released over the drop zone: the icon is hidden and the close tips window asks
                // whether to close it; otherwise it snaps to the edge the strategy computed.
                if (mBackGround.isInRange(positionX, positionY)) {
                    hideIconWindow();
                    mIconCloseView.showNoMoreTipsWindow();
                } else {
                    moveToEdge(edge);
                }
                // Reported after moveToEdge so the after-position in the event map is the snapped
                // one; the drop zone is then detached.
                reportIconMoveEvent();
                changeVisibility(mBackGround, false);
            }

        }

        @Override
        public void onCancel() {
            // Dereferences mIconView without a check, so it depends on touches only arriving while
            // the icon view exists.
            mIconView.clearViewAnimation();
            changeVisibility(mBackGround, false);
        }
    };
    /**
     * Answers from the close tips window shown after a drop on the drop zone.
     */
    private OnIconCloseTipClickCallback mIconCloseTipClickCallback = new OnIconCloseTipClickCallback() {
        @Override
        public void onCloseClick() {
            // Keeps the icon hidden; the window stays attached with visibility GONE.
            hideIconWindow();
        }

        @Override
        public void onNoCloseClick() {
            // Makes the icon visible before updateIconViewLocation, which ignores invisible icons,
            // then clamps the press-time position in place and stores it.
            mIconView.clearIconLayoutAnimation();
            mIconView.clearViewAnimation();
            mIconView.getIconView().setVisibility(View.VISIBLE);
            mIconViewTouchStrategy.correctLocation(mIconView.getIconView(), mDownLocation);
            updateIconViewLocation(mDownLocation.x, mDownLocation.y, true, false);
        }
    };
    /**
     * Time the menu was last shown, or -1 once it has been reported; static, so it outlives
     * closeAllView.
     */
    private static long mFloatShowTime = -1;
    /**
     * Static so a notch setting made before the touch strategy exists, or before closeAllView, is
     * still applied by the next initIconView.
     */
    private static boolean sIsSupportNotch = false;

    /**
     * Double-checked locking: the unlocked read skips the lock once an instance exists, and the
     * second check stops two threads from both constructing one.
     */
    public static IconManager getInstance() {
        if (null == mInstance) {
            synchronized (IconManager.class) {
                if (null == mInstance) {
                    mInstance = new IconManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Formats positions as "{x,y}"; a press at 0,300 snapped to 948,300 yields iconPrePosition
     * "{0,300}" and iconAftPosition "{948,300}".
     */
    private Map<String, String> getMoveEventMap() {
        Map<String, String> map = new HashMap<String, String>();
        //迁出动画前，预先保存
        map.put("iconPrePosition", "{" + mDownLocation.x + "," + mDownLocation.y + "}");

        //移动后悬浮球位置
        LayoutParams finalLayoutParams = getIconViewLayoutParams();
        map.put("iconAftPosition", "{" + finalLayoutParams.x + "," + finalLayoutParams.y
                + "}");
        return map;
    }

    /**
     * Resizes both the window params and the view's own params to the full layout size, then
     * updates the attached window; returns true only when the mode was non-zero, which moveToEdge
     * treats as a move.
     */
    private boolean handleIconViewSizeByMode() {
        boolean handled = false;
        if (mIconView.getCurrentIconViewMode() != 0) {
            handled = true;
            WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
            iconViewLayoutParams.width = mIconView.getLayoutViewWidth();
            iconViewLayoutParams.height = mIconView.getLayoutViewHeight();
            ViewGroup.LayoutParams displayedParams = mIconView.getIconView().getLayoutParams();
            displayedParams.width = mIconView.getLayoutViewWidth();
            displayedParams.height = mIconView.getLayoutViewHeight();
            mIconView.getIconView().setLayoutParams(displayedParams);
            getWindowManager().updateViewLayout(mIconView.getIconView(), iconViewLayoutParams);
        }
        return handled;
    }

    /**
     * 把悬浮球的初始位置修正到屏幕范围内
     */
    private void iconViewLocationInitCorrect(Point location) {
        // Clamps each axis into the window; with width 1080 and icon width 132, x 2000 becomes 948
        // and x -5 becomes 0.
        int screenWdith = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int screenHeight = ViewUtils.getScreenWindowHeight(YSDKSystem.getInstance().getActivity());
        if (location.x < 0) {
            location.x = 0;
        }
        if (location.y < 0) {
            location.y = 0;
        }
        if (location.x > (screenWdith - mIconView.getLayoutViewWidth())) {
            location.x = screenWdith - mIconView.getLayoutViewWidth();
        }
        if (location.y > (screenHeight - mIconView.getLayoutViewHeight())) {
            location.y = screenHeight - mIconView.getLayoutViewHeight();
        }
    }

    /**
     * Sizes the web panel as percentages of the window. With menu width 270 and window width 1080,
     * the width is 100 - 200 * 0.25 = 50 percent. In portrait the height drops by the corrected
     * top offset, so 80 px on a 2340 px window gives about 96.6 percent; in landscape it stays at
     * 100.
     */
    private void initH5Para() {
        initIconView();
        initIconView();
        int width = mFloatMenuView.getWidth();
        int actWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int height_top = 0;
        if (DeviceUtils.getOrientation(YSDKSystem.getInstance().getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            Point CorrectLocationPoint = new Point(0, 0);
            // forceCorrectLocation fills the point with the corrected top-left position; only its
            // y is used as the top inset.
            mIconViewTouchStrategy.forceCorrectLocation(mIconView.getIconView(), CorrectLocationPoint);
            height_top = CorrectLocationPoint.y;

        }

        float width_percentage = (100
                - 100 * 2 * (((float) width) / ((float) actWidth)));
        float height_percentage = (100
                - (100 * height_top) / ((float) ViewUtils.getScreenWindowHeight(YSDKSystem.getInstance().getActivity())));

        mH5SampleView = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.FLOAT_MENU_WEBVIEW_TYPE,
                YSDKSystem.getInstance().getActivity(), width_percentage, height_percentage);
        mH5SampleView.setScene(BrowserScene.FLOAT_MENU);

        // 默认退出H5的回调
        mH5SampleView.regOnBrowserStateChangeListener(new OnBrowserStateChangeListener() {
            @Override
            public void onPageStart() {
            }

            @Override
            public void onPageFinish() {

            }

            @Override
            public void onClose() {
                removeH5();
                hideFloatWindow();
                showIconWindow(null);
            }

        });
    }

    /**
     * mIconView must be assigned before getIconViewLayoutParams is called, because the first call
     * reads its layout size; both animators then receive that shared params object.
     */
    private void initIconView() {
        if (!mIsIconViewInit) {
            mIconViewTouchStrategy = IconViewTouchStrategyFactory
                    .getCommonTouchStrategy(YSDKSystem.getInstance(), mIconViewTouchCallback);
            mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
            mIconCloseView = new IconCloseView(YSDKSystem.getInstance().getPluginContext(),
                    mIconCloseTipClickCallback);
            // Only the exact string "true" selects the bubble wrapper; a missing key reads as
            // "false".
            if (Config.readConfig("YSDK_ICON_BUBBLE", "false").equals("true")) {
                mIconView = new IconViewBubbleWrapper(YSDKSystem.getInstance().getPluginContext(), new IconView(
                        YSDKSystem.getInstance().getPluginContext(), mIconViewTouchStrategy));
            } else {
                mIconView = new IconView(YSDKSystem.getInstance().getPluginContext(), mIconViewTouchStrategy);
            }

            if (mIconView instanceof IconViewBubbleWrapper) {
                ShowHideIconBubbleAnimatorImpl showIconBubbleAnimator = new ShowHideIconBubbleAnimatorImpl(getIconViewLayoutParams());
                ((IconViewBubbleWrapper) mIconView).setShowIconBubbleAnimator(showIconBubbleAnimator);
            }
            hideIconViewAnimator = new HideIconViewAnimatorImpl(getIconViewLayoutParams());
            mIconView.setHideIconViewAnimator(hideIconViewAnimator);
            mIsIconViewInit = true;
        }
    }

    /**
     * Snaps to the given edge and decides whether the snap was a real move (more than 90 px from
     * the target edge) for startHideIcon. The default branch handles edge 0 and any unknown code.
     * On screen width 1080 with icon width 132 and no navigation bar, the right edge gives x 948,
     * and a start of 900 counts as moved because it is below 990.
     */
    private void moveToEdge(int edge) {
        Logger.d(TAG, "edge " + edge);
        if (mIconView != null) {
            // Restores full opacity before snapping.
            mIconView.getIconView().setAlpha(1.0f);
            boolean hasMoved = false;
            int screenWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
            int navigationBarHeight = ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());
            int positionX = mIconWindowParams.x;
            int positionY = mIconWindowParams.y;
            switch (edge) {
                default: {
                    if (positionX > 90) {
                        hasMoved = true;
                    }
                    positionX = 0;
                }
                break;
                case 1: {
                    if (positionX < screenWidth - 90) {
                        hasMoved = true;
                    }
                    positionX = screenWidth - mIconView.getIconView().getWidth() - navigationBarHeight;
                }
                break;
                case 2: {
                    if (positionY > 90) {
                        hasMoved = true;
                    }
                    positionY = 0;
                }
                break;
                case 3: {
                    hasMoved = true;
                    // The bottom edge always counts as moved and sends the icon to the nearer side
                    // by its centre: x 700 with width 132 gives 634, which is above 540, so it
                    // goes right.
                    positionX = positionX - mIconView.getIconView().getWidth() / 2 > screenWidth / 2 ? screenWidth
                            - mIconView.getIconView().getWidth() - navigationBarHeight : 0;
                }
                break;
            }

            // The strategy can shift the target, for example for a notch or the usable screen
            // area, before it is applied.
            Point correctPoint = new Point(positionX, positionY);
            mIconViewTouchStrategy.correctLocation(mIconView.getIconView(), correctPoint);
            positionX = correctPoint.x;
            positionY = correctPoint.y;

            // updateIconViewLocation skips invisible icons, so visibility is restored first.
            if (mIconView.getIconView().getVisibility() != View.VISIBLE) {
                mIconView.getIconView().setVisibility(View.VISIBLE);
            }
            // Stores the snapped position for the current open_id and allows the window to extend
            // past screen limits.
            updateIconViewLocation(positionX, positionY, true, true);

            boolean newPoint = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(newPoint);

            if (handleIconViewSizeByMode()) {
                hasMoved = true;
            }

            // hasMoved also becomes true when the icon was restored from a reduced mode.
            mIconView.startHideIcon(hasMoved, mIconView);

        }
    }

    /**
     * 记录悬浮球移动的位置信息
     */
    private void reportIconMoveEvent() {
        // Takes its positions from mDownLocation and the current icon params, so it must run after
        // the snap.
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Move_Icon", 0, "icon move", getMoveEventMap(),
                System.currentTimeMillis(), true);
    }

    /**
     * Called on every move event; changeVisibility adds a view only when it has no parent, so the
     * drop zone and close catcher are attached once per drag.
     */
    private void updateFloatMenuBg(int fx, int fy) {
        if (mBackGround != null) {
            changeVisibility(mBackGround, true);
            mBackGround.changeFocus(mBackGround.isInRange(fx, fy));
            changeVisibility(mEmptyCloseButton, true);
        }
    }

    /**
     * Downloads the icon image on a worker thread from mThreadManager; an empty URL, a failed
     * download or a bitmap that does not decode leaves the current image unchanged.
     */
    private void updateIconImage(final String iconURL) {
        if (TextUtils.isEmpty(iconURL)) {
            Logger.e(TAG, "Icon URL is Empty can`t update");
            return;
        }

        // Creates the icon view before the download so a finished bitmap has a target.
        initIconView();

        if (!TextUtils.isEmpty(iconURL)) {
            mThreadManager.start(new Runnable() {
                public void run() {
                    try {
                        InputStream is = new URL(iconURL).openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        Closer.closeStream(is);
                        // Rechecks mIconView because closeAllView may have cleared it while the
                        // download ran.
                        if (bitmap != null && mIconView != null) {
                            mIconView.updateIconImage(bitmap);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                }
            });
        }

    }

    private void updateIconViewLocation(int positionX, int positionY) {
        updateIconViewLocation(positionX, positionY, false, false);
    }

    /**
     * 根据位置更新显示 ：更新悬浮球的位置，储存位置
     */
    private void updateIconViewLocation(int positionX, int positionY, boolean isBecomeFocuse, boolean isAnimation) {
        // Does nothing while the icon is hidden. The no-limits flag is set only for animated snaps
        // and dropped otherwise; the edge is recomputed from the new position after the update,
        // and the position is stored under the login open_id only when isBecomeFocuse is true.
        if (mIconView != null && mIconView.getIconView().getVisibility() == View.VISIBLE) {
            LayoutParams tempWindowParams = getIconViewLayoutParams();
            tempWindowParams.x = positionX;
            tempWindowParams.y = positionY;
            if (isAnimation) {
                tempWindowParams.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                tempWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            int edge = getIconViewEdgeByLocation(tempWindowParams.x, tempWindowParams.y);
            getWindowManager().updateViewLayout(mIconView.getIconView(), tempWindowParams);
            mIconView.setEdge(edge);
            if (isBecomeFocuse) {
                IconViewStorageHelper.updateIconViewLocation(UserApi.getInstance()
                        .getLoginRecord().open_id,
                        tempWindowParams.x, tempWindowParams.y);
            }
        }
    }

    /**
     * Attaches or detaches a view by checking its parent, using the view's own layout params, so
     * those must be WindowManager.LayoutParams set beforehand; window-manager errors are logged
     * and swallowed.
     */
    public void changeVisibility(View view, boolean isDisplay) {
        try {
            if (view == null) {
                return;
            }
            if (isDisplay) {
                if (view.getParent() == null) {
                    getWindowManager().addView(view, view.getLayoutParams());
                }
            } else {
                if (view.getParent() != null) {
                    getWindowManager().removeView(view);
                }

            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Detaches every window, each in its own try so an unattached view does not stop the rest,
     * then clears the singleton; the icon must be created again by a later initIconView.
     */
    public void closeAllView() {
        Logger.d(TAG, "closeAllView");
        if (mH5SampleView != null) {
            removeH5();
            mH5SampleView = null;
        }

        if (mIconView != null) {
            mIconView.getIconView().setVisibility(View.GONE);
            mIconView.clearViewAnimation();
            try {
                getWindowManager().removeView(mIconView.getIconView());
            } catch (Exception e) {
            }
            mIconView = null;
            mIsIconViewInit = false;
        }

        if (mFloatMenuView != null) {
            mFloatMenuView.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mFloatMenuView);
            } catch (Exception e) {
            }
            mFloatMenuView = null;
        }

        if (mBackGround != null) {
            mBackGround.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mBackGround);
            } catch (Exception e) {
            }
            mBackGround = null;
        }

        if (mEmptyCloseButton != null) {
            mEmptyCloseButton.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mEmptyCloseButton);
            } catch (Exception e) {
            }

            mBackGround = null;
        }

        mInstance = null;
    }

    /**
     * 构造一个基础的WindowManager.LayoutParams
     */
    public LayoutParams getBasicWindowManagerLayoutParams() {
        // An application panel window on the host activity. From API 29 up it may extend into
        // short-edge display cutouts. Translucent pixels let the round icon show the game behind
        // it, and top-left gravity makes x and y offsets from the top-left corner.
        LayoutParams basicLayoutParams = new LayoutParams(LayoutParams.TYPE_APPLICATION_PANEL);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            basicLayoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        basicLayoutParams.format = PixelFormat.TRANSLUCENT;
        basicLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        return basicLayoutParams;
    }

    /**
     * Obtained from the activity current at the first call and cached for the life of this
     * instance.
     */
    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        return mWindowManager;
    }

    /**
     * Detaches the menu and the close catcher; the catcher is also set to GONE, and
     * showFloatWindow sets it visible again.
     */
    public void hideFloatWindow() {
        Logger.d(TAG, "hideFloatWindow");
        if (mFloatMenuView != null) {
            changeVisibility(mFloatMenuView, false);
        }
        if (mEmptyCloseButton != null) {
            mEmptyCloseButton.setVisibility(View.GONE);
            changeVisibility(mEmptyCloseButton, false);
        }
    }

    /**
     * Hides without detaching, so showIconWindow takes its updateViewLayout path afterwards.
     */
    public void hideIconWindow() {
        Logger.d(TAG, "hideIconWindow");
        if (mIconView != null) {
            mIconView.getIconView().setVisibility(View.GONE);
        }
    }

    /**
     * 在H5窗口中加载链接
     */
    public YSDKWebBrowser loadUrlInH5(String jumpUrl) {
        Logger.d(TAG, "loadUrlInH5Async");
        if (YSDKTextUtils.ckIsEmpty(jumpUrl)) {
            Logger.e(TAG, "jumpUrl is null");
            return null;
        }

        initH5Para();

        String para = URL_PARA_ICON_VERSION + "=" + IconApiImpl.getInstance().getIconVersion() + "&"
                + URL_PARA_PKG_NAME + "=" + YSDKSystem.getInstance().getPluginContext().getPackageName() + "&"
                + URL_PARA_GAME_SCREEN_DIR + "=" + YSDKSystem.getInstance().getGameScreenDir().val() + "&"
                + URL_PARA_MYAPP_REPORT_ID + "=" + URL_PARA_MYAPP_REPORT_ID_VALUE
                + "&" + URL_PARA_YSDK_VERSION + "=" + YSDKSystem.getInstance().getVersion();
        jumpUrl = YSDKURLUtils.marge(jumpUrl, para);

        mH5SampleView.loadURL(jumpUrl);
        mH5SampleView.setVisibility(View.VISIBLE);
        return mH5SampleView;
    }

    /**
     * Lifecycle hooks that only log.
     */
    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    public void onResume() {
        Logger.d(TAG, "onResume");

    }

    /**
     * Clears the state listener set in initH5Para and drops the reference; closeAllView and the
     * browser's onClose both come through here.
     */
    public void removeH5() {
        Logger.d(TAG, "removeH5Async");
        if (mH5SampleView != null) {

                mH5SampleView.regOnBrowserStateChangeListener(null);
                mH5SampleView = null;

        }
    }

    /**
     * Needs the icon params to exist already; restores the 44 dp size and the position saved at
     * the last press or bubble display, then shows the icon.
     */
    public void resetAndShowIconWindow() {
        mIconWindowParams.width = mBubbleSourceSize;
        mIconWindowParams.height = mBubbleSourceSize;
        mIconWindowParams.x = mDownLocation.x;
        mIconWindowParams.y = mDownLocation.y;
        showIconWindow(null);
    }

    /**
     * Stored statically and applied now if the touch strategy exists, otherwise by the next
     * initIconView.
     */
    public void setNotchSupport(boolean isSupport) {
        sIsSupportNotch = isSupport;
        if (mIconViewTouchStrategy != null) {
            mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
        }
    }

    /**
     * Builds a new browser with initH5Para, like loadUrlInH5, and shows its error page instead of
     * a URL.
     */
    public void showErrorPage(boolean isUseCacheWebView) {
        initH5Para();

        mH5SampleView.showErrorPage(isUseCacheWebView);
        mH5SampleView.setVisibility(View.VISIBLE);
    }

    /**
     * Gated by the same two config checks as showIconWindow. The menu's position comes from
     * forceCorrectLocation and notch adjustment; its gravity then becomes start and vertically
     * centred, replacing the basic top-left.
     */
    public void showFloatWindow() {
        Logger.d(TAG, "showFloatWindow");
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by config ");
            return;
        }
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by sandbox config ");
            return;
        }
        initIconView();
        mFloatMenuView.updateViewContent();

        LayoutParams tempLayoutParams = getBasicWindowManagerLayoutParams();
        tempLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        tempLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE;

        Point locationPoint = new Point(0, 0);
        mIconViewTouchStrategy.forceCorrectLocation(mFloatMenuView, locationPoint);
        Logger.d(TAG, locationPoint.toString());

        mFloatMenuView.adjustNotchIfExist(tempLayoutParams, locationPoint);
        tempLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

        mFloatMenuView.setLayoutParams(tempLayoutParams);
        mFloatMenuView.showView(true);
        mFloatShowTime = System.currentTimeMillis();
        // The close catcher is created once and reused. A tap closes the browser if one is open
        // and reports how long the menu was shown; otherwise it swaps the menu back for the icon.
        if (mEmptyCloseButton == null) {
            mEmptyCloseButton = new View(YSDKSystem.getInstance().getPluginContext());
            mEmptyCloseButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "empty close button click");
                    if (mH5SampleView != null) {
                        mH5SampleView.closeFromOuter();
                        mFloatMenuView.onFloatMenuClose();

                        // 上报菜单栏消耗时间
                        Map<String, String> paramMap = new HashMap<String, String>();
                        // Duration is reported once per display: shown at time t and tapped 4500
                        // ms later gives "4500", and the reset to -1 leaves later reports without
                        // a duration.
                        if (mFloatShowTime > 0) {
                            paramMap.put("showDuration",
                                    String.valueOf(System.currentTimeMillis() - mFloatShowTime));
                            mFloatShowTime = -1;
                        }
                        IconModuleStat.reportIconEvent("YSDK_Icon_FLOAT_WINDOW_DURATION", 0, "floatWindowDuration",
                                paramMap, EventType.Click, "floatWindow");
                    } else {
                        hideFloatWindow();
                        showIconWindow(null);
                    }
                }
            });

        }

        mEmptyCloseButton.setVisibility(View.VISIBLE);
        LayoutParams tempLayoutParams2 = getBasicWindowManagerLayoutParams();
        tempLayoutParams2.width = LayoutParams.MATCH_PARENT;
        tempLayoutParams2.height = LayoutParams.MATCH_PARENT;

        mEmptyCloseButton.setLayoutParams(tempLayoutParams2);

        mFloatMenuView.hasBenAdded = true;

        // The catcher is added before the menu so the menu window sits above it and still gets its
        // own taps.
        changeVisibility(mEmptyCloseButton, true);
        changeVisibility(mFloatMenuView, true);

        // A random UUID without dashes (32 hex characters) identifies this menu display as the
        // page-view id.
        String instanceId = UUID.randomUUID().toString().replace("-", "");
        IconModuleStat.IconEventParams iconEventParams =
                new IconModuleStat.IconEventParams();
        iconEventParams.setEventName("YSDK_Icon_FLOAT_SHOW");
        iconEventParams.setFlag(0);
        iconEventParams.setRetDetail("showFloatWindow");
        iconEventParams.setPageType(PageType.FloatWindow);
        iconEventParams.setPageId("1");
        iconEventParams.setPvId(instanceId);
        iconEventParams.setEventType(EventType.Show);
        iconEventParams.setEventTarget("floatWindow");
        IconModuleStat.reportIconPageEvent(iconEventParams);
    }

    /**
     * Only the bubble variant shows messages; the current position is saved first so
     * resetAndShowIconWindow can return to it. The icon params must already exist.
     */
    public void showIconBubble(MsgItem msgItem) {
        if (mIconView instanceof IconViewBubbleWrapper) {
            mDownLocation.x = mIconWindowParams.x;
            mDownLocation.y = mIconWindowParams.y;
            ((IconViewBubbleWrapper) mIconView).showBubble(msgItem);
        }
    }

    /**
     * Creates the icon view before the config checks, so it exists even when display is refused.
     * The drop zone gets full-screen params here but is only attached during a drag. A null
     * iconUrl keeps the current image.
     */
    public synchronized void showIconWindow(String iconUrl) {
        Logger.d(TAG, "showIconWindow");
        initIconView();
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by config ");
            return;
        }
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by sandbox config ");
            return;
        }
        LayoutParams tempLp = getBasicWindowManagerLayoutParams();
        tempLp.width = LayoutParams.MATCH_PARENT;
        tempLp.height = LayoutParams.MATCH_PARENT;

        mBackGround.setLayoutParams(tempLp);
        mBackGround.isAdded = true;

        LayoutParams tempLayoutParams = getIconViewLayoutParams();
        int edge;
        Point location = new Point(tempLayoutParams.x, tempLayoutParams.y);
        // Clamps a stored position that may come from another screen size or orientation into the
        // current window before applying it.
        iconViewLocationInitCorrect(location);
        tempLayoutParams.x = location.x;
        tempLayoutParams.y = location.y;
        mIconView.getIconView().setLayoutParams(tempLayoutParams);
        edge = getIconViewEdgeByLocation(tempLayoutParams.x, tempLayoutParams.y);
        // Updates the window if the icon is already attached, for example after hideIconWindow;
        // otherwise it adds it.
        if (mIconView.getIconView().getParent() != null) {
            getWindowManager().updateViewLayout(mIconView.getIconView(), tempLayoutParams);
        } else {
            getWindowManager().addView(mIconView.getIconView(), tempLayoutParams);
        }
        mIconView.setEdge(edge);
        updateIconImage(iconUrl);

        boolean newPoint = FloatMenu.getMenuInstance().getIconIsNew();
        mIconView.updateViewContent(newPoint);
        mIconView.getIconView().setVisibility(View.VISIBLE);
        mIconView.startShadowIcon();
        // Passes true so the icon always runs its hide animation after being shown.
        mIconView.startHideIcon(true, mIconView);
        IconModuleStat.reportIconEvent("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", null,
                EventType.Show, "icon");
    }

    /**
     * Refreshes the new-item red point from the float menu state; the null branch is reached only
     * if initIconView did not set mIconView.
     */
    public void updateIconViewRedPoint() {
        initIconView();

        if (mIconView != null) {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange updateViewRed point");
            boolean newPoint = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(newPoint);
        } else {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange has no Icon to be show");
        }
    }

    /**
     * Built once and then returned as the same object, so every caller edits the live icon window
     * params. The first build reads the icon view's size and the position stored for the current
     * open_id; a stored y of zero or less falls back to the 92 dp default, while x 0 stays at the
     * left edge.
     */
    private LayoutParams getIconViewLayoutParams() {
        if (mIconWindowParams != null) {
            return mIconWindowParams;
        }
        mIconWindowParams = getBasicWindowManagerLayoutParams();
        mIconWindowParams.width = mIconView.getLayoutViewWidth();
        mIconWindowParams.height = mIconView.getLayoutViewHeight();

        int defaultLocationX = IconViewStorageHelper.getLocationXFromStorage(UserApi.getInstance()
                .getLoginRecord().open_id);
        int defaultLocationY = IconViewStorageHelper.getLocationYFromStorage(UserApi.getInstance()
                .getLoginRecord().open_id);

        if (defaultLocationY <= 0) {
            defaultLocationY = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), DEFAULT_FLOATING_BALL_LOCATION_Y);
        }
        Point floatingBallInitLocation = new Point(defaultLocationX, defaultLocationY);
        mIconWindowParams.x = floatingBallInitLocation.x;
        mIconWindowParams.y = floatingBallInitLocation.y;
        Logger.d(TAG, "init x : " + floatingBallInitLocation.x + " , y : " + floatingBallInitLocation.y
                + " , locationXFromStorage : " + defaultLocationX + " , locationYFromStorage : " +
                defaultLocationY);
        mIconWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        return mIconWindowParams;
    }

}
