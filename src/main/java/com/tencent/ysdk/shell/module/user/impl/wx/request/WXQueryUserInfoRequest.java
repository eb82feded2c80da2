/*
 * Builds the profile URL from the access token, sent as openkey, plus the shared base parameters
 * for the open id. A reply with ret 0 stores the nickname for that open id; any other reply is
 * logged, as is a transport failure. The callback runs last on both the success and the failure
 * path, so the caller continues either way.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;

/**
 * Asks the server for a WX user's profile by open id and access token, keeps the nickname it
 * answers in wx_user_info, then runs the given step, whatever the outcome.
 */
public class WXQueryUserInfoRequest extends HttpRequest {
    private static final String PATH = "/relation/wx_userinfo";
    private static final String PARAM_ACCESSTOKEN = "openkey";
    private static final String PARAM_NICKNAME = "nickname";

    private final String mOpenId;
    private final String mAccessToken;
    private final Runnable mThen;

    public WXQueryUserInfoRequest(String openId, String accessToken, Runnable then) {
        super(PATH);
        mOpenId = openId;
        mAccessToken = accessToken;
        mThen = then;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl() + "?" + PARAM_ACCESSTOKEN + "=" + YSDKURLUtils.getUrlEncodeValue(mAccessToken)
                + getBaseParams(ePlatform.WX, mOpenId);
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject data) {
        // A missing ret counts as -1, so only an explicit 0 stores the nickname.
        if (data.optInt("ret", -1) == 0) {
            UserInnerPersonInfo info = new UserInnerPersonInfo();
            info.openId = mOpenId;
            info.nickName = data.optString(PARAM_NICKNAME);
            WXUserTableModel.savePersonInfo(info);
        } else {
            Logger.w("YSDK_USER_WX", data.toString());
        }
        mThen.run();
    }

    @Override
    protected void onRequestFailure(int code, String msg) {
        Logger.e("YSDK_USER_WX", "wx profile query failed: " + code + " " + msg);
        mThen.run();
    }
}
