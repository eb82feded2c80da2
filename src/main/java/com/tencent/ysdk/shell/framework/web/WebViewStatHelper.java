package com.tencent.ysdk.shell.framework.web;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK browser's stats: load start, load time, time on the page and the close, each with the
 * page URL and the scene (float menu or not).
 */
public class WebViewStatHelper {

    private static final String TAG = "YSDK_WebView_Stat";
    private static final String EVENT_LOAD_START = "YSDK_WebView_Load_Start";
    private static final String EVENT_LOAD_TIME = "YSDK_WebView_Load_Time";
    private static final String EVENT_DURATION = "YSDK_WebView_Duration";
    private static final String EVENT_CLOSE = "YSDK_WebView_Close";

    /** Marks the URL with the push and business ids that opened it; empty ids are left out. */
    public static String appendPushID(String url, String pushId, String businessId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(pushId)) {
            builder.appendQueryParameter("pushId", pushId);
        }
        if (!TextUtils.isEmpty(businessId)) {
            builder.appendQueryParameter("businessId", businessId);
        }
        return builder.build().toString();
    }

    public static void reportWebviewLoadStart(String url, boolean floatMenu, String source) {
        Map<String, String> params = params(url, floatMenu);
        params.put("source", source);
        report(EVENT_LOAD_START, params);
    }

    /** loadUrlTimestamp is the elapsedRealtime at which the load was asked for. */
    public static void reportWebViewLoadTime(long loadUrlTimestamp, String url, boolean floatMenu) {
        Map<String, String> params = params(url, floatMenu);
        params.put("loadTime", String.valueOf(SystemClock.elapsedRealtime() - loadUrlTimestamp));
        report(EVENT_LOAD_TIME, params);
    }

    /** duration: ms from the end of the page load to the close. */
    public static void reportWebViewDurationTime(long duration, String url, boolean floatMenu) {
        Map<String, String> params = params(url, floatMenu);
        params.put("duration", String.valueOf(duration));
        report(EVENT_DURATION, params);
    }

    public static void reportWebViewClose(String url, boolean floatMenu, int closeType, boolean loaded) {
        Map<String, String> params = params(url, floatMenu);
        params.put("closeType", String.valueOf(closeType));
        params.put("loaded", loaded ? "1" : "0");
        report(EVENT_CLOSE, params);
    }

    private static Map<String, String> params(String url, boolean floatMenu) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url == null ? "" : url);
        params.put("scene", floatMenu ? "float_menu" : "normal");
        return params;
    }

    private static void report(String event, Map<String, String> params) {
        Logger.d(TAG, event + " " + params);
        StatHelper.reportApiEventWithDeviceInfo(event, 0, "webview", params);
    }
}
