/*
 * Hosts an H5 page in a sub-window that is added straight to the WindowManager and sized as a
 * percentage of the screen, and talks to a presenter through WebBrowserContract. The constructor
 * inflates the plugin layout and then calls setSize to compute the width, height and margins.
 * buildWindow later reads those values to add or update the window and to lay out the inner
 * container. Page start, load finish and close each send statistics through WebViewStatHelper. The
 * load-finish time is kept so that the close path can report how long the page stayed open.
 * Closing is posted to the WebView, notifies the presenter, removes the window and destroys the
 * WebView.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

final class WebBrowserView extends RelativeLayout implements View.OnClickListener, WebBrowserContract.View {

    private int mMarginLeft; //webview左边距
    private int mMarginTop; //webview上边距
    private WebBrowserContract.Presenter mPresenter;
    private Button mCloseBtn;
    /**
     * Same value as the platform's MATCH_PARENT, so a window dimension set to it fills its parent.
     */
    protected static final int FULL_SCREEN_WEBVIEW_SIZE = -1;
    private WindowManager mWindowManager;
    private RelativeLayout mContainer;
    /**
     * Pixel size of the container, computed by setSize from the screen size and the scale
     * percentages; width also becomes the window width in the FLOAT_MENU scene.
     */
    private int height;
    private int mScreenHeight;
    private ErrorPageView mErrorPageView;
    private static final String UI_ID_WEBVIEW = "com_tencent_ysdk_icon_webView";
    private static final String UI_ID_H5_CLOSE = "com_tencent_ysdk_icon_h5_xx";
    private static final String UI_ID_H5_CONTAINER = "com_tencent_ysdk_icon_h5_container";
    private static final String UI_ID_ERROR_PAGE = "com_tencent_ysdk_icon_errorpage";
    private static final String UI_LAYOUT_SAMPLE = "com_tencent_ysdk_icon_sample";
    private Context mContext;
    public WebView mWebView;
    /**
     * webview被关闭时上报数据用到的
     * 记录webview页面加载完成时的时间
     */
    private long webviewLoadFinishTime = -1;
    private int width;
    private boolean mIsWebviewLoadFinished = false;
    /**
     * fullScreen 代表窗口是否全屏
     */
    private boolean isFullScreen = false;
    private int mScreenWidth;
    private int mStatusBarHeight;
    /**
     * Keys read by this view are pushId and businessId, which are appended to reported URLs, and
     * webview_outer_close, which controls closing on an outside tap; may be null.
     */
    private HashMap<String, String> mExtraData;
    private YSDKWebBrowser.BrowserScene mScene;

    public WebBrowserView(Context context, float widthScale, float heightScale) {
        super(context);
        mContext = context;
        initView();
        setSize(widthScale, heightScale);
    }


    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        try {
            Resources rs = getContext().getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            //获取NavigationBar是否显示
            boolean hasNavigationBar = id > 0 ? rs.getBoolean(id) : false;
            //获取虚拟按键值
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (Exception e) {
                Logger.w("Browser", e.toString());
            }
            if (hasNavigationBar) {
                int resourceId = rs.getIdentifier("navigation_bar_height", "dimen", "android");
                navigationBarHeight = rs.getDimensionPixelSize(resourceId);
                Logger.w("Browser", "navigation_bar_height:" + navigationBarHeight);
            } else {
                Logger.w("Browser", "No Navigation Bar");
            }
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return navigationBarHeight;
    }

    /**
     * 获取屏幕高度
     *
     * @return int
     */
    private int getScreenHeight() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.heightPixels;
    }


    /**
     * 获取屏幕宽度
     *
     * @return int
     */
    private int getScreenWidth() {
        // Uses the window width when the context is an Activity, and the device screen width
        // otherwise.
        int screenWidth;
        if (mContext instanceof Activity) {
            screenWidth = ViewUtils.getScreenWindowWidth((Activity) mContext);
        } else {
            screenWidth = ViewUtils.getScreenWidth(mContext);
        }
        return screenWidth;
    }


    /**
     * 获取状态栏高度
     *
     * @return int
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Resources rs = getContext().getResources();
            int resId = rs.getIdentifier(
                    "status_bar_height", "dimen", "android"
            );
            // If the dimension is not found, the lookup throws, the catch logs it and 0 is
            // returned.
            statusBarHeight = rs.getDimensionPixelSize(resId);
            // The cast assumes mContext is an Activity; otherwise it throws, the catch logs it,
            // and the status bar height already read is returned without the full-screen check.
            if ((((Activity) mContext).getWindow().getAttributes().flags &
                    WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                statusBarHeight = 0;
            }
            Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return statusBarHeight;
    }

    /**
     * Returns an empty string once the WebView is gone; otherwise the original URL, with the push
     * and business IDs appended when extra data is set.
     */
    private String getUrl() {
        if (mWebView == null) {
            return "";
        }
        String url = mWebView.getOriginalUrl();
        if (mExtraData != null) {
            url = WebViewStatHelper.appendPushID(
                    url, mExtraData.get("pushId"), mExtraData.get("businessId")
            );

        }
        return url;
    }

    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) (YSDKSystem.getInstance().getActivity())
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Reports the time between load finish and close, e.g. a finish at 10000 ms and a close at
     * 25000 ms reports 15000 ms. It then clears the load state and the extra data, so a second
     * close reports nothing.
     */
    private void onWebViewClose() {
        if (webviewLoadFinishTime != -1) {
            long elapsedRealtime = SystemClock.elapsedRealtime() - webviewLoadFinishTime;
            String url = getUrl();
            WebViewStatHelper.reportWebViewDurationTime(
                    elapsedRealtime, url, YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene
            );
            webviewLoadFinishTime = -1;
            mIsWebviewLoadFinished = false;
            mExtraData = null;
        }
    }

    /**
     * Requires setPresenter and setSize to have run, because it reads mPresenter and the computed
     * sizes. Call it again after setSize to apply a new size.
     */
    @Override
    public void buildWindow() {
        mWindowManager = getWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FIRST_SUB_WINDOW
        );
        // The floating-menu window has a fixed width and full height. NOT_TOUCH_MODAL lets touches
        // outside the window reach the windows behind it, and LAYOUT_NO_LIMITS lets the window
        // extend past the screen edges.
        if (YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene) {
            params.width = width;
            params.height = FULL_SCREEN_WEBVIEW_SIZE;
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            params.width = FULL_SCREEN_WEBVIEW_SIZE;
            params.height = FULL_SCREEN_WEBVIEW_SIZE;
            mCloseBtn.setVisibility(VISIBLE);
        }
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.x = mMarginLeft;
        params.y = mMarginTop;
        // Adds the window on first build and only updates its layout later. A
        // PUSH_PRE_WEBVIEW_TYPE view is never added, so its page loads without being shown.
        if (getParent() == null) {
            if (mPresenter.getWebViewType() != YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE) {
                mWindowManager.addView(this, params);
            }
        } else {
            mWindowManager.updateViewLayout(this, params);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // A container as tall as the screen is pushed below the status bar; a smaller one is
        // centred vertically.
        if (height == mScreenHeight) {
            layoutParams.topMargin = mStatusBarHeight;
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        mContainer.setLayoutParams(layoutParams);
        setVisibility(View.VISIBLE);
        // Focus is taken so that dispatchKeyEvent receives the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Callers pass 1 for the close button, 2 for an outside tap, 3 for the back key and 4 for a
     * close from outside; the value is only forwarded to the close report.
     */
    @Override
    public void closeH5(final int type) {
        if (mWebView != null) {
            // The close runs from the WebView's message queue. The null re-check makes a second
            // queued close do nothing after the first has destroyed the WebView.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView == null) {
                        return;
                    }
                    try {
                        String url = getUrl();
                        // The close report must come before onWebViewClose, which clears
                        // mIsWebviewLoadFinished and the extra data used by getUrl.
                        WebViewStatHelper.reportWebViewClose(
                                url, YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene, type, mIsWebviewLoadFinished
                        );
                        onWebViewClose();
                        mWebView.stopLoading();
                        mWebView.clearHistory();
                        //清除BrowserFrame的静态回调引用，避免WebView泄漏
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            Field field;
                            // The field path differs by API level; if a field or class is missing
                            // or access is denied, the error is ignored and the close continues.
                            try {
                                field = WebView.class.getDeclaredField("mWebViewCore").getType()
                                        .getDeclaredField("mBrowserFrame")
                                        .getType()
                                        .getDeclaredField("sConfigCallback");
                                field.setAccessible(true);
                                field.set(null, null);
                            } catch (NoSuchFieldException e) {
                            } catch (IllegalAccessException e) {
                            }
                        } else {
                            Class clazz;
                            Field field;
                            try {
                                clazz = Class.forName("android.webkit.BrowserFrame");
                                field = clazz.getDeclaredField("sConfigCallback");
                                if (field != null) {
                                    field.setAccessible(true);
                                    field.set(null, null);
                                }
                            } catch (NoSuchFieldException e) {
                            } catch (ClassNotFoundException e) {
                            } catch (IllegalAccessException e) {
                            }
                        }

                        // The presenter is told first, then the window is removed, then the
                        // WebView is destroyed and nulled so later calls see it as gone. Any
                        // exception here only prints a stack trace.
                        mPresenter.onBrowserClose();
                        mWindowManager.removeView(WebBrowserView.this);
                        mWebView.destroy();
                        mWebView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on ACTION_DOWN. It goes back in history when it can and otherwise closes with
        // type 3, and consumes the event only while a WebView exists.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        closeH5(3);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    public void hideCloseButton() {
        // Posted so that the visibility change runs on the button's thread.
        mCloseBtn.post(new Runnable() {
            @Override
            public void run() {
                mCloseBtn.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initView() {
        // Inflates with the plugin context so that the Res lookups resolve. The root view, the
        // container and the close button all listen for clicks, which lets onClick tell a tap on
        // the page area from a tap outside it.
        LayoutInflater inflater = LayoutInflater.from(YSDKSystem.getInstance().getPluginContext());
        inflater.inflate(Res.layout(UI_LAYOUT_SAMPLE), this);
        mContainer = (RelativeLayout) findViewById(Res.id(UI_ID_H5_CONTAINER));
        mErrorPageView = (ErrorPageView) findViewById(Res.id(UI_ID_ERROR_PAGE));
        mCloseBtn = (Button) findViewById(Res.id(UI_ID_H5_CLOSE));
        mCloseBtn.setOnClickListener(this);
        setOnClickListener(this);
        mContainer.setOnClickListener(this);
        mWebView = (WebView) findViewById(Res.id(UI_ID_WEBVIEW));
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            // setAlpha needs API 11, so on older devices the close button does nothing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mCloseBtn.setAlpha(0.6f);
                closeH5(1);
            }
        } else if (v != mContainer) {
            boolean outerClose = true;
            if (mExtraData != null && mExtraData.containsKey("webview_outer_close")) {
                outerClose = Boolean.valueOf(mExtraData.get("webview_outer_close"));
            }
            if (outerClose) {
                closeH5(2);
            }
        }
    }

    @Override
    public void pageLoadFinish(long loadUrlTimestamp) {
        // Stores the finish time for the duration report sent on close, and reports load time
        // measured from the given start timestamp.
        webviewLoadFinishTime = SystemClock.elapsedRealtime();
        mIsWebviewLoadFinished = true;
        WebViewStatHelper.reportWebViewLoadTime(
                loadUrlTimestamp, getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene
        );
    }

    @Override
    public void pageLoadStart(String url) {
        if (mExtraData != null) {
            url = WebViewStatHelper.appendPushID(
                    url, mExtraData.get("pushId"), mExtraData.get("businessId")
            );
        }
        WebViewStatHelper.reportWebviewLoadStart(
                url, YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene, "3"
        );
    }

    @Override
    public void setExtraData(HashMap<String, String> extraData) {
        mExtraData = extraData;
    }

    @Override
    public void setFailingUrl(WebView webView, String failingUrl) {
        mErrorPageView.setFailingUrl(webView, failingUrl);
    }

    @Override
    public void setPresenter(final WebBrowserContract.Presenter presenter) {
        // The presenter is started as soon as it is attached, so the view must already be
        // inflated, which the constructor does.
        mPresenter = presenter;
        mPresenter.start();
    }

    public void setScene(YSDKWebBrowser.BrowserScene mScene) {
        this.mScene = mScene;
    }

    @Override
    public void setSize(float widthScale, float heightScale) {
        // Screen width comes from mContext but screen height from the YSDK activity's window.
        mScreenWidth = getScreenWidth();
        mStatusBarHeight = getStatusBarHeight();
        mScreenHeight = ViewUtils.getScreenWindowHeight(YSDKSystem.getInstance().getActivity());
        // Zero in either scale selects defaults before the -1 check, so (0, -1) gives the default
        // size. Portrait uses 90% width by 70% height, and landscape uses 70% by 85%.
        if (widthScale == 0 || heightScale == 0) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                widthScale = 90f;
                heightScale = 70f;
            } else {
                widthScale = 70f;
                heightScale = 85f;
            }
        }
        // A value of -1 in either scale gives the full screen with no margins.
        if (widthScale == -1 || heightScale == -1) {
            width = mScreenWidth;
            height = mScreenHeight;
            isFullScreen = true;
            mMarginLeft = 0;
            mMarginTop = 0;
        } else {
            // Each margin is half of the unused space, which centres the window. For example, a
            // 1080x1920 screen at 90/70 gives width 972, height 1344, left margin 54 and top
            // margin 288.
            width = (int) (mScreenWidth * widthScale / 100f);
            height = (int) (mScreenHeight * heightScale / 100f);
            isFullScreen = false;
            /**
             *  计算webview左边距和上边距参数
             * */
            mMarginLeft = (int) (mScreenWidth * (100 - widthScale) / 200f);
            mMarginTop = (int) (mScreenHeight * (100 - heightScale) / 200f);
        }
    }

    @Override
    public void showErrorPage(boolean showError) {
        if (mWebView != null) {
            // The WebView becomes INVISIBLE and keeps its space, while the error page is removed
            // from layout with GONE when hidden.
            mWebView.setVisibility(showError ? INVISIBLE : VISIBLE);
        }
        if (mErrorPageView != null) {
            mErrorPageView.setVisibility(showError ? VISIBLE : GONE);
        }
    }
}
