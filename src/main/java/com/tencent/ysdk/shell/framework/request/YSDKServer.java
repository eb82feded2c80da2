package com.tencent.ysdk.shell.framework.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.file.FileUtil;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.report.ReportInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HttpRequests to the server, each on a worker thread. A reply with HTTP 200 and a JSON
 * body takes the request's success path; any other outcome takes its failure path with a non-zero
 * code (the HTTP status, or one of the negative codes below) and a message. Nothing is thrown.
 */
public class YSDKServer {

    private static final String TAG = "YSDK_REQUEST";

    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_BAD_REPLY = -2;
    public static final int ERROR_NO_URL = -3;

    private static volatile YSDKServer instance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private YSDKServer() {
    }

    public static YSDKServer getInstance() {
        if (instance == null) {
            synchronized (YSDKServer.class) {
                if (instance == null) {
                    instance = new YSDKServer();
                }
            }
        }
        return instance;
    }

    public void doRequest(final HttpRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    private void send(HttpRequest request) {
        long startTime = System.currentTimeMillis();
        String url = null;
        int status = ERROR_NETWORK;
        String body;
        try {
            url = request.getUrl();
            if (TextUtils.isEmpty(url)) {
                deliverFailure(request, ERROR_NO_URL, "request url is empty");
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(resolveHost(url)).openConnection();
            request.setURLConnectionCustomParam(conn);
            String host = request.getOriginHostName();
            if (!TextUtils.isEmpty(host)) {
                conn.setRequestProperty("Host", host);
            }
            if (request.data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(request.data);
                out.close();
            }
            status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = FileUtil.readStream(in);
            conn.disconnect();
        } catch (Throwable e) {
            Logger.e(TAG, "request failed: " + maskAccessToken(url) + " " + e);
            reportCgi(request, startTime, 0, ERROR_NETWORK);
            deliverFailure(request, ERROR_NETWORK, "network error: " + e);
            return;
        }
        Logger.d(TAG, "reply " + status + " for " + maskAccessToken(url));
        reportCgi(request, startTime, body.getBytes(StandardCharsets.UTF_8).length, status);
        if (request.mHttpResponseHandler != null) {
            try {
                request.mHttpResponseHandler.onSuccess(status, body);
            } catch (Throwable e) {
                Logger.e(TAG, e);
            }
            return;
        }
        if (status != HttpURLConnection.HTTP_OK) {
            deliverFailure(request, status, "http status " + status + ": " + body);
            return;
        }
        SafeJSONObject json;
        try {
            json = new SafeJSONObject(body);
        } catch (Exception e) {
            deliverFailure(request, ERROR_BAD_REPLY, "reply is not JSON: " + body);
            return;
        }
        try {
            request.onRequestSuccess(status, json);
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
    }

    private void deliverFailure(HttpRequest request, int code, String msg) {
        try {
            if (request.mHttpResponseHandler != null) {
                request.mHttpResponseHandler.onFailure(code, msg);
            } else {
                request.onRequestFailure(code, msg);
            }
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Reports a finished call to the "report" module; the report's own post has no path and is
     * not reported.
     */
    private void reportCgi(HttpRequest request, long startTime, long rspSize, int code) {
        if (request.mPath == null) {
            return;
        }
        Module report = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_REPORT);
        if (report instanceof ReportInterface) {
            ((ReportInterface) report).reportCgiRealTime(request.mPath, startTime,
                    request.data == null ? 0 : request.data.length, rspSize, code);
        }
    }

    /** The URL for the log, with the access token's value hidden; null gives "null". */
    private static String maskAccessToken(String url) {
        return String.valueOf(url).replaceAll("access_token=[^&]*", "access_token=***");
    }

    /**
     * Puts the HTTP DNS address of the URL's host in its place, keeping port, path and query;
     * the URL is kept as it is when no address is found.
     */
    private String resolveHost(String url) {
        try {
            return HttpDNSManager.getInstance().getHttpDns(url);
        } catch (Throwable e) {
            Logger.e(TAG, "http dns failed: " + e);
        }
        return url;
    }
}
