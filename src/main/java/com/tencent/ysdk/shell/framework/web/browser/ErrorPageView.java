package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * The page shown in place of a page that failed to load. It names the failing URL; a tap loads
 * that URL again in the WebView that failed.
 */
public class ErrorPageView extends TextView implements View.OnClickListener {

    private static final String UI_STRING_ERROR_TIPS = "com_tencent_ysdk_web_error_tips";

    private WebView mWebView;
    private String mFailingUrl;

    public ErrorPageView(Context context) {
        this(context, null);
    }

    public ErrorPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setFailingUrl(WebView webView, String failingUrl) {
        mWebView = webView;
        mFailingUrl = failingUrl;
        setText(getResources().getString(Res.string(UI_STRING_ERROR_TIPS), failingUrl));
    }

    @Override
    public void onClick(View v) {
        if (mWebView != null && mFailingUrl != null) {
            mWebView.loadUrl(mFailingUrl);
        }
    }
}
