/*
 * Builds the real-name registration request. The form fields go URL-encoded into a UTF-8 body that
 * is set at construction. getUrl builds the query from the user extra, the optional token pair and
 * the base parameters. On both failure and success, the outcome is wrapped in a
 * RegisterRealNameResponse and passed to the handler, which may be null.
 */
package com.tencent.ysdk.shell.module.realName.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

import java.nio.charset.StandardCharsets;

/**
 * Posts the real-name form (name, ID type, ID number) for the logged-in user. The login token
 * goes in the query under the key the login module named.
 */
public class RegisterRealNameRequest extends HttpRequest {
    private static final String PATH = "/hope/registerRealName";

    private static final String PARAM_REAL_NAME = "real_name";
    private static final String PARAM_CERT_TYPE = "cert_type";
    private static final String PARAM_CERT_ID = "cert_id";
    private static final String PARAM_USER_EXTRA = "user_extra";

    private final ePlatform mPlatform;
    private final String mOpenId;
    private final String mTokenKey;
    private final String mToken;
    private final String mUserExtra;
    private final HttpResponseHandler<RegisterRealNameResponse> mResponseHandler;

    public RegisterRealNameRequest(ePlatform platform, String openId, String tokenKey, String token, String userExtra,
                                   RegisterRealNameRequestPara para,
                                   HttpResponseHandler<RegisterRealNameResponse> handler) {
        super(PATH);
        mPlatform = platform;
        mOpenId = openId;
        mTokenKey = tokenKey;
        mToken = token;
        mUserExtra = userExtra;
        mResponseHandler = handler;
        // Each value is URL-encoded and the body has the shape
        // real_name=...&cert_type=...&cert_id=..., with no leading separator.
        String body = PARAM_REAL_NAME + "=" + YSDKURLUtils.getUrlEncodeValue(para.real_name)
                + "&" + PARAM_CERT_TYPE + "=" + YSDKURLUtils.getUrlEncodeValue(para.cert_type)
                + "&" + PARAM_CERT_ID + "=" + YSDKURLUtils.getUrlEncodeValue(para.cert_id);
        data = body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String getUrl() {
        StringBuilder query = new StringBuilder("?");
        // user_extra is always sent, even when it is empty.
        query.append(PARAM_USER_EXTRA).append("=").append(YSDKURLUtils.getUrlEncodeValue(mUserExtra));
        // The token goes in under the key the login module named, and only when that key is
        // non-empty. The key is appended as given, and only the token value is encoded. Example:
        // key access_token with token abc adds &access_token=abc.
        if (!TextUtils.isEmpty(mTokenKey)) {
            query.append("&").append(mTokenKey).append("=").append(YSDKURLUtils.getUrlEncodeValue(mToken));
        }
        try {
            query.append(getBaseParams(mPlatform, mOpenId));
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getBaseUrl() + query;
    }

    @Override
    protected void onRequestFailure(int ret, String msg) {
        // The failure code and message are parsed into the same response type, so the handler
        // reads the outcome the same way as on success.
        RegisterRealNameResponse response = new RegisterRealNameResponse();
        response.parseFailureResponse(ret, msg);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonObject) {
        RegisterRealNameResponse response = new RegisterRealNameResponse();
        response.parseSuccessResponse(ret, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
