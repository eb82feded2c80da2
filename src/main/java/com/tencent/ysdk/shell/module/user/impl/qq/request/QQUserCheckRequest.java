/*
 * Sends a QQ login check to the server, carrying the access and pay tokens from a QQUserLoginRet
 * plus channel, offer id, registration channel and several switches. The constructor fixes the
 * login type and reads the anti-addiction switch from Config once. setVisitorSwitch may be called
 * afterwards to change the visitor flag, and it takes effect only if it runs before getUrl builds
 * the query. Success and failure replies are both wrapped in a QQUserCheckResponse and passed to
 * the optional handler.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

public class QQUserCheckRequest extends HttpRequest {

    /**
     * Public, unlike the other parameter names, so other classes can refer to the same key.
     */
    public static final String PARAM_PLATFORM_PF = "platform";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_ACCESSTOKEN = "atk";
    private static final String PARAM_PAYTOKEN = "ptk";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_ACCESSTOKEN_CHECK = "isCheckATK";
    private static final String PARAM_PAYTOKEN_CHECK = "isCheckPTK";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private final static String PATH = "/auth/qq_verify_login";

    private QQUserLoginRet mQQUserLoginRet;
    private int mHopeSwitch;
    /**
     * Sent as -1 unless setVisitorSwitch supplies another value.
     */
    private int mVisitorSwitch = -1;
    private int mLoginType = -1;

    private HttpResponseHandler<QQUserCheckResponse> mResponseHandler;

    public QQUserCheckRequest(int loginType, QQUserLoginRet ret, HttpResponseHandler<QQUserCheckResponse> handler) {
        super(PATH);
        mQQUserLoginRet = ret;
        mResponseHandler = handler;
        reportIMEI = true;
        mLoginType = loginType;
        // Read once here, so a later change to the config does not affect this request; with the
        // default false the value sent is 0.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }


    protected String getUrl() {
        YSDKSystem ySDKSystem = YSDKSystem.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append("?");

        // Each value is URL-encoded before appending; only channel follows "?" directly, and every
        // later pair starts with "&".
        builder.append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(ySDKSystem.getChannelId()));
        builder.append("&").append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(ySDKSystem.getOfferId()));
        builder.append("&").append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.access_token));
        builder.append("&").append(PARAM_PAYTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.pay_token));
        builder.append("&").append(PARAM_REG_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.getRegChannel()));
        // Both token-check flags are always sent as "1", asking the server to check the access
        // token and the pay token.
        builder.append("&").append(PARAM_ACCESSTOKEN_CHECK).append("=").append("1");
        builder.append("&").append(PARAM_PAYTOKEN_CHECK).append("=").append("1");
        // The int login type is appended unencoded; a digit string needs no escaping.
        builder.append("&").append(PARAM_LOGIN_TYPE).append("=").append(mLoginType);
        // Joins the start platform's pfStr with "_" and QQ's platformStr, for example "A" and "B"
        // give "A_B".
        String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.QQ.platformStr();
        Logger.d("final platform:" + platform);
        builder.append("&").append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platform));
        builder.append("&").append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mHopeSwitch)));
        builder.append("&").append(PARAM_VISITOR_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

        String baseParams;
        // Shared parameters are built last; if this throws, the whole query built above is
        // discarded and an empty string is returned.
        try {
            baseParams = getBaseParams(ePlatform.QQ, mQQUserLoginRet.open_id);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        // baseParams is appended straight after the visitor_switch value with no separator added
        // here.
        return getBaseUrl() + builder.append(baseParams).toString();
    }

    @Override
    protected void onRequestFailure(int returnCode, String msg) {
        QQUserCheckResponse response = new QQUserCheckResponse();
        response.parseFailureResponse(returnCode, msg);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int returnCode, SafeJSONObject data) {
        QQUserCheckResponse response = new QQUserCheckResponse();
        response.parseSuccessResponse(returnCode, data);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    /**
     * Changes only what the next getUrl call sends.
     */
    public void setVisitorSwitch(int visitorSwitch) {
        this.mVisitorSwitch = visitorSwitch;
    }
}
