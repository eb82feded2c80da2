/*
 * Routes a URL string either to an external app or to an in-SDK web browser. The commonJump
 * overloads fill in null for any argument they leave out and end in one full method. That method
 * picks the route from the URI scheme. "tmast" URLs go to tmastJump as an ACTION_VIEW intent, with
 * a fallback web page when no activity can handle them. Schemes containing "http" load in a
 * YSDKWebBrowser, sized from the URL's query or, failing that, from extraData.
 */
package com.tencent.ysdk.shell.framework.web.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

import java.util.HashMap;
import java.util.List;

public class IntentRouter {

    /**
     * Shortest entry point: the overloads below add a null gotoHttp, then null extraData, then a
     * null state listener.
     */
    public static void commonJump(Context context, String urlstr, int browserType) {
        commonJump(context, urlstr, null, browserType);
    }

    public static void commonJump(Context context, String urlstr, HashMap<String, String> gotoHttp, int browserType) {
        commonJump(context, urlstr, gotoHttp, browserType, null);

    }

    public static void commonJump(Context context, String urlstr, HashMap<String, String> gotoHttp, int browserType,
                                  HashMap<String, String> extraData) {
        commonJump(context, urlstr, gotoHttp, browserType, extraData, null);
    }

    /**
     * Every failure is caught and printed, so the caller gets no signal when nothing opens. This
     * includes a malformed URL, a bad size number or a browser error.
     */
    public static void commonJump(Context context, String urlstr, HashMap<String, String> gotoHttp, int browserType,
                                  HashMap<String, String> extraData,
                                  YSDKWebBrowser.OnBrowserStateChangeListener onBrowserStateChangeListener) {
        try {
            Uri uri = Uri.parse(urlstr);
            String scheme = uri.getScheme();
            // Only an exact "tmast" scheme goes to the app route; any other scheme that does not
            // contain "http" is ignored with no action.
            if (scheme.equals("tmast")) {
                tmastJump(context, urlstr);
            } else if (scheme.contains("http")) {
                int[] widthAndHeight = getWidthAndHeightFromUri(context, uri);
                // The URI pair is used only when both values are non-zero; otherwise the whole
                // pair comes from extraData. Example: "?portrait_width=720" with no
                // portrait_height gives {720, 0}, so the 720 is dropped and extraData decides both
                // sizes.
                if (widthAndHeight[0] == 0 || widthAndHeight[1] == 0) {//优先uri传递过来的
                    widthAndHeight = getWidthAndHeightFromExtraData(context, extraData);
                }
                // The browser is built on the plugin context from YSDKSystem, not on the context
                // passed in; {0, 0} is passed through when neither source supplies sizes.
                YSDKWebBrowser webBrowser = YSDKWebBrowserManager.getInstance(browserType, YSDKSystem.getInstance()
                        .getPluginContext(), widthAndHeight[0], widthAndHeight[1]);
                webBrowser.loadURL(urlstr, gotoHttp, extraData);

                // The listener is registered after loadURL has been called, not before.
                if (onBrowserStateChangeListener != null) {
                    webBrowser.regOnBrowserStateChangeListener(onBrowserStateChangeListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the size pair for the current orientation from extraData, or {0, 0} when extraData is
     * null or lacks either key of the pair. Integer.parseInt is not guarded here, so a non-numeric
     * value throws up into commonJump's catch and no browser is shown.
     */
    private static int[] getWidthAndHeightFromExtraData(Context context, HashMap<String, String> extraData) {
        int[] widthAndHeight = new int[]{0, 0};
        String widthStr = "";
        String heightStr = "";
        if (extraData != null) {
            int orientation = DeviceUtils.getOrientation(context);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (extraData.containsKey("webview_portrait_width") && extraData.containsKey("webview_portrait_height")) {
                    widthStr = extraData.get("webview_portrait_width");
                    heightStr = extraData.get("webview_portrait_height");
                }
            } else {
                if (extraData.containsKey("webview_landscape_width") && extraData.containsKey("webview_landscape_height")) {
                    widthStr = extraData.get("webview_landscape_width");
                    heightStr = extraData.get("webview_landscape_height");
                }
            }
            if (!TextUtils.isEmpty(widthStr)) {
                widthAndHeight[0] = Integer.parseInt(widthStr);
            }
            if (!TextUtils.isEmpty(heightStr)) {
                widthAndHeight[1] = Integer.parseInt(heightStr);
            }
        }
        return widthAndHeight;

    }

    /**
     * Same idea as the extraData version, but using the "portrait_"/"landscape_" query parameters.
     * Orientation comes from the resource configuration, and parse errors are caught here, so bad
     * input yields {0, 0} or a half-filled pair.
     */
    private static int[] getWidthAndHeightFromUri(Context context, Uri uri) {
        int[] widthAndHeight = new int[]{0, 0};
        try {
            String widthStr = "";
            String heightStr = "";

            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                widthStr = uri.getQueryParameter("portrait_width");
                heightStr = uri.getQueryParameter("portrait_height");
            } else {
                widthStr = uri.getQueryParameter("landscape_width");
                heightStr = uri.getQueryParameter("landscape_height");
            }

            // A missing query parameter comes back null, and TextUtils.isEmpty treats that like
            // "", leaving the slot at 0.
            if (!TextUtils.isEmpty(widthStr)) {
                widthAndHeight[0] = Integer.parseInt(widthStr);
            }
            if (!TextUtils.isEmpty(heightStr)) {
                widthAndHeight[1] = Integer.parseInt(heightStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return widthAndHeight;
    }

    /**
     * Checks with queryIntentActivities before launching, so a missing handler gives the fallback
     * path rather than an ActivityNotFoundException.
     */
    public static void tmastJump(Context context, String urlstr) {
        Uri url = Uri.parse(urlstr);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // NEW_TASK lets startActivity work when the context is not an Activity, e.g. an
        // application or plugin context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            boolean resolved = resolveInfos.size() > 0;

            if (resolved) {
                context.startActivity(intent);
            } else {
                // 没有找到应用宝
                Toast.makeText(context, "请下载应用宝后重试", Toast.LENGTH_LONG).show();
                Intent intent_gp = new Intent();
                intent_gp.setAction(Intent.ACTION_VIEW);
                intent_gp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_gp.setData(Uri.parse("http://app.qq" + ".com/#id=detail&appid=1101070898"));
                context.startActivity(intent_gp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
