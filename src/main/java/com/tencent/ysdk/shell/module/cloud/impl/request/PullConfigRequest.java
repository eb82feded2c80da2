/*
 * Builds the query for the update-configuration pull and turns the server's reply into a
 * PullConfigResponse. The caller supplies a parameter holder and a handler. getUrl reads that
 * holder to form the URL. Each outcome callback parses the reply into a fresh PullConfigResponse
 * and passes it to the handler.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class PullConfigRequest extends HttpRequest {
    private static final String PATH = "/conf/get_ysdk_update_conf";

    private static final String PARAM_APPID = "appid";
    private static final String PARAM_OPENID = "openid";
    private static final String PARAM_PLATFORM = "platform";
    private static final String PARAM_SCENE = "scene";
    private static final String PARAM_SO_MD5 = "soMd5";
    private static final String PARAM_OS = "os";
    private static final String PARAM_PRODUCT_MODEL = "productModel";
    private static final String PARAM_OS_VERSION = "osVersion";
    private static final String PARAM_SDK_VERSION = "sdkVersion";
    private static final String PARAM_APN = "apn";
    private static final String PARAM_APP_VERSION_NAME = "appVersionName";
    private static final String PARAM_APP_VERSION_CODE = "appVersionCode";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_REG_CHANNEL = "regChannel";

    /**
     * Holds every query value. getUrl dereferences it without a null check, so it must be non-null
     * before the request is sent.
     */
    private PullConfigRequestPara mPullConfigRequestPara = null;

    /**
     * May be null, in which case both outcome callbacks still parse the response and then drop it.
     */
    private HttpResponseHandler<PullConfigResponse> mResponseHandler;

    public PullConfigRequest(PullConfigRequestPara pullConfigRequestPara, HttpResponseHandler<PullConfigResponse> responseHandler) {
        super(PATH);
        this.mPullConfigRequestPara = pullConfigRequestPara;
        this.mResponseHandler = responseHandler;
    }

    @Override
    protected String getUrl() {
        // The query is built without the base URL. appid and scene always come first, followed by
        // the optional fields in a fixed order. Example: appid "123", scene 2, os "android", and
        // every other field empty or zero gives "?appid=123&scene=2&os=android".
        StringBuilder sb = new StringBuilder();

        sb.append("?").append(PARAM_APPID).append("=").append(YSDKURLUtils.getUrlEncodeValue(mPullConfigRequestPara.appid));
        sb.append("&").append(PARAM_SCENE).append("=").append(String.valueOf(mPullConfigRequestPara.scene));
        appendParamsIfNotNull(sb, mPullConfigRequestPara.soMd5, PARAM_SO_MD5);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.productModel, PARAM_PRODUCT_MODEL);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.os, PARAM_OS);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.osVersion, PARAM_OS_VERSION);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.sdkVersion, PARAM_SDK_VERSION);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.appVersionName, PARAM_APP_VERSION_NAME);

        // Numeric fields count as present only when greater than zero, so a zero or negative code
        // is left out rather than sent.
        if (mPullConfigRequestPara.appVersionCode > 0) {
            sb.append("&").append(PARAM_APP_VERSION_CODE).append("=").append(mPullConfigRequestPara.appVersionCode);
        }

        appendParamsIfNotNull(sb, mPullConfigRequestPara.apn, PARAM_APN);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.openid, PARAM_OPENID);

        if (mPullConfigRequestPara.platform > 0) {
            sb.append("&").append(PARAM_PLATFORM).append("=").append(mPullConfigRequestPara.platform);
        }
        appendParamsIfNotNull(sb, mPullConfigRequestPara.channel, PARAM_CHANNEL);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.regChannel, PARAM_REG_CHANNEL);
        // This is logged before the shared parameters are added, so the log shows only this
        // request's own fields.
        Logger.d(sb.toString());
        try {
            // The shared parameters are chosen from the platform enum and the openid in the same
            // holder. If building them throws, the whole URL becomes the empty string rather than
            // a partial query.
            sb.append(getBaseParams(ePlatform.getEnum(mPullConfigRequestPara.platform), mPullConfigRequestPara.openid));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getBaseUrl() + sb.toString();
    }

    /**
     * Appends "&key=value" with the value URL-encoded. Null and empty values are skipped, so a
     * blank parameter is never sent.
     */
    private void appendParamsIfNotNull(StringBuilder builder, String value, String key) {
        if (!TextUtils.isEmpty(value)) {
            builder.append("&").append(key).append("=").append(YSDKURLUtils.getUrlEncodeValue(value));
        }

    }

    @Override
    protected void onRequestFailure(int code, String failMessage) {
        // The failure path also delivers a response object, so the handler sees both outcomes
        // through one callback.
        PullConfigResponse response = new PullConfigResponse();
        response.parseFailureResponse(code, failMessage);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject jsonObject) {
        PullConfigResponse response = new PullConfigResponse();
        response.parseSuccessResponse(code, jsonObject);
        Log.d("YSDK", "request conf: " + PATH);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }

    }

}
