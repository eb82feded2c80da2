/*
 * Builds a query-string URL from the login record and the YSDK settings. Each server reply,
 * success or failure, is turned into a WXUserCheckResponse and handed to the handler. The code
 * mode sends code, and the token mode sends atk and rtk; the other parameters are sent in both
 * modes.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;

/**
 * Sends a WX login check: either an auth code from WX, which the server exchanges for tokens, or
 * the stored access and refresh tokens, which the server checks and renews.
 */
public class WXUserCheckRequest extends HttpRequest {
    private static final String PATH = "/auth/wx_verify_login";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_CODE = "code";
    private static final String PARAM_ACCESSTOKEN = "atk";
    private static final String PARAM_REFRESHTOKEN = "rtk";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_PLATFORM_PF = "platform";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    private final String mCode;
    private final WXUserLoginRet mWXUserLoginRet;
    private final int mLoginType;
    private final int mHopeSwitch;
    private final HttpResponseHandler<WXUserCheckResponse> mResponseHandler;

    /**
     * @param code the auth code from WX, or null to check the tokens of ret
     */
    public WXUserCheckRequest(int loginType, String code, WXUserLoginRet ret,
                              HttpResponseHandler<WXUserCheckResponse> handler) {
        super(PATH);
        mLoginType = loginType;
        mCode = code;
        mWXUserLoginRet = ret;
        mResponseHandler = handler;
        reportIMEI = true;
        // Read once at construction: 1 when the anti-addiction switch is on in the config, 0 when
        // it is off or absent.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        YSDKSystem system = YSDKSystem.getInstance();
        // The builder starts with ? and each later parameter is prefixed with &; text values are
        // URL-encoded.
        StringBuilder builder = new StringBuilder("?");
        builder.append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(system.getChannelId()));
        builder.append("&").append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(system.getOfferId()));
        // Any non-null code, even an empty one, selects the code exchange; only null sends the
        // stored tokens.
        if (mCode != null) {
            builder.append("&").append(PARAM_CODE).append("=").append(YSDKURLUtils.getUrlEncodeValue(mCode));
        } else {
            builder.append("&").append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mWXUserLoginRet.access_token));
            builder.append("&").append(PARAM_REFRESHTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mWXUserLoginRet.refresh_token));
        }
        // The registration channel and open id are read from ret in both modes.
        builder.append("&").append(PARAM_REG_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(mWXUserLoginRet.getRegChannel()));
        builder.append("&").append(PARAM_LOGIN_TYPE).append("=").append(mLoginType);
        // Joins the start platform's pf string and WX's platform string with an underscore.
        String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.WX.platformStr();
        builder.append("&").append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platform));
        builder.append("&").append(PARAM_HOPE_SWITCH).append("=").append(mHopeSwitch);
        // The visitor switch is always sent as -1.
        builder.append("&").append(PARAM_VISITOR_SWITCH).append("=").append(-1);
        // If the shared parameters cannot be built, an error is logged and an empty URL is
        // returned instead of a partial one.
        try {
            builder.append(getBaseParams(ePlatform.WX, mWXUserLoginRet.open_id));
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getBaseUrl() + builder.toString();
    }

    /**
     * Failures are turned into a response object too, so the handler has one callback for both
     * outcomes; with a null handler the result is dropped.
     */
    @Override
    protected void onRequestFailure(int returnCode, String msg) {
        WXUserCheckResponse response = new WXUserCheckResponse();
        response.parseFailureResponse(returnCode, msg);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int returnCode, SafeJSONObject data) {
        WXUserCheckResponse response = new WXUserCheckResponse();
        response.parseSuccessResponse(returnCode, data);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
