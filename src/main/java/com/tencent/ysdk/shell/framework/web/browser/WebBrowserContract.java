package com.tencent.ysdk.shell.framework.web.browser;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * The SDK browser's two halves: the View owns the window, the WebView and the error page; the
 * Presenter drives the page loads and hears the close.
 */
public interface WebBrowserContract {

    interface View {
        /** Adds the window over the current activity, or updates its layout once added. */
        void buildWindow();

        /** Closes the page; type 1 button, 2 tap outside, 3 back with no history, 4 from outside. */
        void closeH5(int type);

        android.view.View getView();

        /** Null once the browser is closed. */
        WebView getWebView();

        void initView();

        void pageLoadFinish(long loadUrlTimestamp);

        void pageLoadStart(String url);

        void setExtraData(HashMap<String, String> extraData);

        void setFailingUrl(WebView webView, String failingUrl);

        void setPresenter(Presenter presenter);

        /** Percent of the screen; 0 picks the defaults, -1 full screen. */
        void setSize(float widthScale, float heightScale);

        void showErrorPage(boolean showError);
    }

    interface Presenter {
        /** One of the YSDKWebBrowserManager types. */
        int getWebViewType();

        /** The view has closed the page; called once, before the window goes. */
        void onBrowserClose();

        /** Sets the WebView up; the view calls it when it gets its presenter. */
        void start();
    }
}
