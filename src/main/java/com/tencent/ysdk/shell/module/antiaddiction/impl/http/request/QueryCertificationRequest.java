/*
 * Builds the GET URL for the queryCertification endpoint and wraps the framework's callbacks in a
 * QueryCertificationResponse for the caller's handler. The constructor stores the login type, the
 * platform as a raw int, the open id and the access token. getUrl converts the platform through
 * ePlatform and appends the shared base parameters. Both result callbacks parse a fresh response
 * and pass it on only when a handler was given.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;

public class QueryCertificationRequest extends HttpRequest {
    private static final String PATH = "/hope/queryCertification";
    private HttpResponseHandler<QueryCertificationResponse> mResponseHandler;
    private String mOpenId;

    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_ACCESS_TOKEN = "atk";

    private String mAccessToken;
    private int mLoginType;
    /**
     * Kept as an int here and mapped to ePlatform only when getUrl runs.
     */
    private int mLoginPlatform;

    public QueryCertificationRequest(int loginType, int loginPlatform, String openId, String accessToken, HttpResponseHandler<QueryCertificationResponse> responseHandler) {
        super(PATH);
        mLoginType = loginType;
        mLoginPlatform = loginPlatform;
        mOpenId = openId;
        mAccessToken = accessToken;

        mResponseHandler = responseHandler;
    }

    @Override
    protected String getUrl() {
        StringBuilder query = new StringBuilder();
        query.append("&").append(PARAM_ACCESS_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        // loginType is an int, so it is appended without URL encoding.
        query.append("&").append(PARAM_LOGIN_TYPE).append("=").append(mLoginType);
        if (YSDKSystem.getInstance().isDebug()) {
            // the access token is left out of the log
            Logger.d("&" + PARAM_LOGIN_TYPE + "=" + mLoginType);
        }

        String urlParam = "";
        try {
            // Any exception here, from the enum lookup or from getBaseParams, makes getUrl return
            // an empty string.
            ePlatform platform = ePlatform.getEnum(mLoginPlatform);
            urlParam = getBaseParams(platform, mOpenId);
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return getBaseUrl() + "?" + query.append(urlParam).toString();
    }

    @Override
    protected void onRequestFailure(int ret, String msg) {
        // The failure path builds the response from ret and msg only, and no JSON body is
        // involved.
        QueryCertificationResponse response = new QueryCertificationResponse();
        response.parseFailureResponse(ret, msg);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonObject) {
        // The success path hands the parsed JSON to the response, which decides the certification
        // result.
        QueryCertificationResponse response = new QueryCertificationResponse();
        response.parseSuccessResponse(ret, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
