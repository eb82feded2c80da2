package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatApi;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to the SDK server, sent by YSDKServer.doRequest. A request with data is a POST of that
 * body, otherwise a GET. With mHttpResponseHandler set, the raw reply goes there instead of the
 * JSON callbacks.
 */
public abstract class HttpRequest {

    private static final String PARAM_VERSION = "version";
    private static final String PARAM_TIMESTAMP = "timestamp";
    private static final String PARAM_APPID = "appid";
    private static final String PARAM_OPENID = "openid";
    private static final String PARAM_IMEI = "imei";

    private static final int TIMEOUT_MS = 15000;

    final String mPath;

    protected boolean reportIMEI = false;

    public byte[] data = null;

    public HTTPRequestHandler mHttpResponseHandler = null;

    public HttpRequest(String path) {
        mPath = path;
    }

    protected String getBaseUrl() {
        return YSDKSystem.getInstance().getDomain() + mPath;
    }

    /**
     * The parameters every request appends to its own query, each pair starting with "&":
     * version, timestamp (seconds), appid (WX app id for WX, otherwise QQ), openid, and imei when
     * reportIMEI is set.
     */
    protected String getBaseParams(ePlatform platform, String openId) {
        YSDKSystem system = YSDKSystem.getInstance();
        String appId = platform == ePlatform.WX ? system.getWXAppId() : system.getQQAppId();
        StringBuilder sb = new StringBuilder();
        sb.append("&").append(PARAM_VERSION).append("=").append(YSDKURLUtils.getUrlEncodeValue(system.getVersion()));
        sb.append("&").append(PARAM_TIMESTAMP).append("=").append(System.currentTimeMillis() / 1000);
        sb.append("&").append(PARAM_APPID).append("=").append(YSDKURLUtils.getUrlEncodeValue(appId));
        sb.append("&").append(PARAM_OPENID).append("=").append(YSDKURLUtils.getUrlEncodeValue(openId));
        if (reportIMEI) {
            sb.append("&").append(PARAM_IMEI).append("=")
                    .append(YSDKURLUtils.getUrlEncodeValue(StatApi.getInstance().getIMEI()));
        }
        return sb.toString();
    }

    /**
     * The host the URL names before HTTP DNS replaces it with an address; sent as the Host header.
     */
    public String getOriginHostName() {
        try {
            return new URL(YSDKSystem.getInstance().getDomain()).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public void setURLConnectionCustomParam(HttpURLConnection urlConnection) {
        urlConnection.setConnectTimeout(TIMEOUT_MS);
        urlConnection.setReadTimeout(TIMEOUT_MS);
        urlConnection.setRequestProperty("Charset", "UTF-8");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }

    protected abstract String getUrl();

    protected abstract void onRequestSuccess(int code, SafeJSONObject jsonObject);

    protected abstract void onRequestFailure(int code, String msg);
}
