/*
 * Keeps at most one YSDKWebBrowser per web-view type in a static concurrent map. An instance is
 * created on the first request for a type and reused after that. Closing by type removes the map
 * entry before closing, and pause and resume fan out to every stored instance. It can also
 * schedule a one-time hidden preload in a PUSH_PRE_WEBVIEW_TYPE browser, whose view is never added
 * to a window.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Webview管理者，同时外部通过这个类创建对应的webview实例。
 * <p>
 * 该类会维护自己管理的webview的实例引用。
 * </p>
 */
public class YSDKWebBrowserManager {

    public static final String TAG = "YSDKWebBrowserManager";
    /**
     * Type values are distinct powers of two and are used as keys in sInstanceMap.
     */
    public static final int FLOAT_MENU_WEBVIEW_TYPE = 1;
    public static final int LOAD_URL_WEBVIEW_TYPE = 2;
    public static final int POP_WINDOW_WEBVIEW_TYPE = 4;
    public static final int PUSH_MSG_WEBVIEW_TYPE = 8;
    public static final int PUSH_PRE_WEBVIEW_TYPE = 16;
    private static ConcurrentHashMap<Integer, YSDKWebBrowser> sInstanceMap = new ConcurrentHashMap<>();
    private static final String SW_URL = "https://qzs.qq.com/open/yyb/halo-sw-page/preload.html";
    private static volatile boolean isPreloaded = false;
    private static YSDKWebBrowser swWebview;

    @IntDef({FLOAT_MENU_WEBVIEW_TYPE, LOAD_URL_WEBVIEW_TYPE, POP_WINDOW_WEBVIEW_TYPE, PUSH_MSG_WEBVIEW_TYPE, PUSH_PRE_WEBVIEW_TYPE})
    public @interface WebViewType {

    }

    public static boolean closeForOut(@WebViewType int type) {
        // The entry is removed before the posted close runs, so the type can be requested again at
        // once. Returns false when no instance of that type exists.
        YSDKWebBrowser webBrowser = sInstanceMap.remove(type);
        if (webBrowser != null) {
            webBrowser.closeFromOuter();
            return true;
        }
        return false;
    }

    public static void destroyByType(@WebViewType int type) {
        // Only drops the reference; the view and its window are not closed.
        sInstanceMap.remove(type);
    }

    /**
     * 获取指定类型的webview实例。
     *
     * @param webViewType 指定类型。
     * @return 实例未创建时返回null。
     */
    @Nullable
    public static YSDKWebBrowser getInstance(@WebViewType int webViewType) {
        return sInstanceMap.get(webViewType);
    }

    /**
     * 获取指定类型的webview实例。
     * 如果该实例已经创建，则不再创建，只更新大小。可以复用相关实例。
     *
     * @param webViewType 指定类型。
     * @param context
     * @param widthPercentage
     * @param heightPercentage
     * @return 返回不为null的值。
     */
    @NonNull
    public static synchronized YSDKWebBrowser getInstance(@WebViewType int webViewType, Context context, float widthPercentage, float heightPercentage) {
        // Synchronized so that two callers cannot each create an instance of the same type. On
        // reuse the context is ignored and only the size is updated.
        YSDKWebBrowser webBrowser = sInstanceMap.get(webViewType);
        if (webBrowser == null) {
            webBrowser = new YSDKWebBrowser(context, widthPercentage, heightPercentage, webViewType);
            sInstanceMap.put(webViewType, webBrowser);
        } else {
            webBrowser.setSize(widthPercentage, heightPercentage);
        }
        return webBrowser;
    }

    public static synchronized void initPreLoadSW() {
        // The flag is set before scheduling, so later calls do nothing even if the preload fails.
        if (!isPreloaded) {
            Log.d(TAG, "initPreLoadSW start");
            isPreloaded = true;
            MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    try {
                        swWebview = getInstance(PUSH_PRE_WEBVIEW_TYPE, YSDKSystem.getInstance().getPluginContext(), 1, 1);
                        swWebview.loadURL(SW_URL);
                        Log.d(TAG, "initPreLoadSW executed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false removes the idle handler after its single run.
                    return false;
                }
            };
            // The handler goes on the calling thread's queue, so this needs a thread with a Looper
            // and runs once that thread is idle.
            Looper.myQueue().addIdleHandler(idleHandler);
            Log.d(TAG, "initPreLoadSW end");
        }
    }

    public static boolean isHasWebView() {
        return sInstanceMap.size() > 0;
    }

    public static void onPause() {
        // Each value is fetched again and null-checked because an entry may be removed while the
        // loop runs; iterating a ConcurrentHashMap does not throw on concurrent change.
        for (Integer type : sInstanceMap.keySet()) {
            YSDKWebBrowser webBrowser = sInstanceMap.get(type);
            if (webBrowser != null) {
                webBrowser.onPause();
            }
        }
    }

    public static void onResume() {
        for (Integer type : sInstanceMap.keySet()) {
            YSDKWebBrowser webBrowser = sInstanceMap.get(type);
            if (webBrowser != null) {
                webBrowser.onResume();
            }
        }
    }
}
