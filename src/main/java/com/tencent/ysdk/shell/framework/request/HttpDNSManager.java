/*
 * Rewrites a URL so that its host is replaced with an IP address resolved through the MSDK DNS
 * resolver, and returns the input unchanged when a system HTTP proxy is configured, the URL cannot
 * be parsed or no usable address comes back. The singleton sets up the resolver once in its
 * constructor, and in dev builds it first checks the app's cleartext setting. getInstance also
 * calls getHttpDns with an empty string each time before returning.
 */
package com.tencent.ysdk.shell.framework.request;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpDNSManager {

    private static volatile HttpDNSManager instance;

    /**
     * Set once in the constructor, so getHttpDns can rely on it after getInstance.
     */
    private MSDKDnsResolver resolver;

    private HttpDNSManager() {
        if (YSDKSystem.getInstance().isDev()) {
            selfCheck();
        }
        MSDKDnsResolver.getInstance().init(
                YSDKSystem.getInstance().getApplicationContext(),
                "appkey",
                YSDKSystem.getInstance().isDev(),
                1000);
        resolver = MSDKDnsResolver.getInstance();
        // Passes a null open ID to the resolver right after init.
        resolver.WGSetDnsOpenId(null);
    }

    public static HttpDNSManager getInstance() {
        if (instance == null) {
            synchronized (HttpDNSManager.class) {
                if (instance == null) {
                    instance = new HttpDNSManager();
                }
            }
        }
        instance.getHttpDns("");
        return instance;
    }

    private void selfCheck() {
        try {
            ApplicationInfo info = YSDKSystem.getInstance().getApplicationContext().getPackageManager()
                    .getApplicationInfo(YSDKSystem.getInstance().getApplicationContext().getPackageName(),
                            0);
            // From Android P, cleartext HTTP is off unless the app sets the flag, so the check
            // logs an error only when both conditions hold.
            if (info.targetSdkVersion >= Build.VERSION_CODES.P
                    && (info.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) == 0) {
                Logger.e("YSDK_DOCTOR",
                        "注意！！android:usesCleartextTraffic为false，HTTP请求可能无法访问将导致HttpDNS功能异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHttpDns(String source) {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");

        // The resolver is skipped when either proxy property is set, and the source is returned as
        // is.
        if (proxyHost == null || proxyPort == null) {
            URL url;
            try {
                url = new URL(source);
            } catch (MalformedURLException e) {
                return source;
            }
            String result = resolver.getAddrByName(url.getHost());
            Log.i("HttpDNSManager", result);
            String[] ips = result.split(";");
            if (2 == ips.length) {
                String ip = ips[0];
                if (!"0".equals(ip)) {
                    // The port is appended only when the URL names one, and getFile keeps both
                    // path and query.
                    return url.getProtocol() + "://" + ip + (url.getPort() == -1 ? "" : ":" + url.getPort())
                            + url.getFile();
                }
            }
        }
        return source;
    }

}
