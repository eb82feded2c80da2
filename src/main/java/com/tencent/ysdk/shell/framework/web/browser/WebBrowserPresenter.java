package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;

import java.util.HashMap;

/**
 * Drives one WebBrowserView: loads the pages, turns the WebView's page events into the view's
 * stats, the error page and the state listener's calls, and drops the browser from
 * YSDKWebBrowserManager when it closes, so the next request of its type builds a new one.
 */
final class WebBrowserPresenter implements WebBrowserContract.Presenter {

    private static final String TAG = YSDKWebBrowser.TAG;
    private static final String JS_BRIDGE_NAME = "YSDKJsBridge";

    private final WebBrowserView mView;
    private final int mWebViewType;
    private final JsBridge mJsBridge = new JsBridge();
    private YSDKWebBrowser.OnBrowserStateChangeListener mListener;
    private long mLoadUrlTimestamp;
    private boolean mLoadFailed;

    WebBrowserPresenter(WebBrowserView view, int webViewType) {
        mView = view;
        mWebViewType = webViewType;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        WebView webView = mView.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(mJsBridge, JS_BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadFailed = false;
                mView.showErrorPage(false);
                mView.pageLoadStart(url);
                if (mListener != null) {
                    mListener.onPageStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A failed load also finishes; it counts as no load for the stats.
                if (!mLoadFailed) {
                    mView.pageLoadFinish(mLoadUrlTimestamp);
                }
                if (mListener != null) {
                    mListener.onPageFinish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.e(TAG, "load error " + errorCode + " " + description + ": " + failingUrl);
                mLoadFailed = true;
                mView.setFailingUrl(view, failingUrl);
                mView.showErrorPage(true);
            }
        });
    }

    /** The two maps together describe the window (outside close, push and business ids). */
    void loadURL(String url, HashMap<String, String> extraData, HashMap<String, String> stat) {
        HashMap<String, String> extra = null;
        if (extraData != null || stat != null) {
            extra = new HashMap<>();
            if (extraData != null) {
                extra.putAll(extraData);
            }
            if (stat != null) {
                extra.putAll(stat);
            }
        }
        mView.setExtraData(extra);
        mView.buildWindow();
        mLoadUrlTimestamp = SystemClock.elapsedRealtime();
        Logger.d(TAG, "loadURL type " + mWebViewType + ": " + url);
        mView.getWebView().loadUrl(url);
    }

    /** The pages start no activity for a result, so there is nothing to finish. */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    void onPause() {
        if (mView.getWebView() != null) {
            mView.getWebView().onPause();
        }
    }

    void onResume() {
        if (mView.getWebView() != null) {
            mView.getWebView().onResume();
        }
    }

    void regOnBrowserStateChangeListener(YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        mListener = listener;
    }

    JsBridge getJsBridge() {
        return mJsBridge;
    }

    @Override
    public int getWebViewType() {
        return mWebViewType;
    }

    @Override
    public void onBrowserClose() {
        if (mListener != null) {
            mListener.onClose();
        }
        // closeForOut has already dropped it, and a new browser of this type may be in its place.
        YSDKWebBrowser current = YSDKWebBrowserManager.getInstance(mWebViewType);
        if (current != null && current.getView() == mView) {
            YSDKWebBrowserManager.destroyByType(mWebViewType);
        }
    }

    /** The object the pages reach as window.YSDKJsBridge. */
    static final class JsBridge {
        private volatile ShareManagerBBS mShareManager;

        void regShareManagerBBS(ShareManagerBBS shareManager) {
            mShareManager = shareManager;
        }

        /** The page's share request (JSON text), for the forum page's share handler. */
        @JavascriptInterface
        public void share(String shareInfo) {
            ShareManagerBBS shareManager = mShareManager;
            if (shareManager == null) {
                Logger.e(TAG, "share: no share handler registered");
                return;
            }
            shareManager.share(shareInfo);
        }
    }
}
