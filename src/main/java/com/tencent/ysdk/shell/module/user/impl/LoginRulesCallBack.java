/*
 * Links a login the server has accepted to the anti-addiction and real-name modules. check runs
 * once for each accepted login. It first clears the visitor flag for a login that is not a
 * guest's, then passes the rules on with a new callback bound to that login record and its relogin
 * action. The anti-addiction module then calls one of four hooks. Only onRequestLogin and a
 * successful real-name registration run the login again; the other hooks only log. The same
 * instance also serves as the real-name listener, so both stages share one record and one relogin
 * action.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;

import org.json.JSONObject;

/**
 * Hands a verified login's anti-addiction rules (the reply's loginJudge and visitorLogin) to the
 * anti-addiction module; a login that is no visitor's clears the visitor state an earlier guest
 * left. A login that needs the real name opens the registration page; a registration, or the
 * closed real-name window, runs the login again.
 */
public class LoginRulesCallBack implements LoginAntiAddictCallBack, RealNameInnerListener {
    private static final String TAG = "YSDK_LOGIN";

    private final UserLoginRet mLogin;
    private final Runnable mRelogin;

    private LoginRulesCallBack(UserLoginRet login, Runnable relogin) {
        mLogin = login;
        mRelogin = relogin;
    }

    /**
     * isVisitor is true from the guest module and false from the QQ module. The visitor flag is
     * reset before the rules check runs, so the check starts from the reset state.
     */
    public static void check(JSONObject loginJudge, JSONObject visitorLogin, boolean isVisitor, UserLoginRet login,
            Runnable relogin) {
        if (!isVisitor) {
            AntiAddictionApi.getInstance().setVisitorState(false);
        }
        AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(loginJudge, visitorLogin,
                new LoginRulesCallBack(login, relogin), isVisitor);
    }

    @Override
    public void onVisitorLogin() {
        Logger.d(TAG, "login as visitor");
    }

    @Override
    public void onRegisterRealName() {
        Logger.d(TAG, "login needs the real name registered");
        ePlatform platform = ePlatform.getEnum(mLogin.platform);
        // A guest sends its pay token under the key "ptk"; every other platform sends its access
        // token under "atk".
        boolean guest = platform == ePlatform.Guest;
        RealNameApi.getInstance().showRegisterPage(platform, guest ? "ptk" : "atk",
                guest ? mLogin.getPayToken() : mLogin.getAccessToken(), YSDKPlayer.getInstance().getNickName(), this);
    }

    @Override
    public void onExecuteInstruction(AntiAddictRet ret) {
        Logger.d(TAG, "login limited: " + ret.ruleFamily);
    }

    @Override
    public void onRequestLogin(int visitorSwitch) {
        Logger.d(TAG, "login again, visitor switch " + visitorSwitch);
        mRelogin.run();
    }

    @Override
    public void OnRegisterRealNameNotify(BaseRet ret) {
        Logger.d(TAG, "real name registration: " + ret.ret + " " + ret.flag + " " + ret.msg);
        // A failed registration (nonzero ret) is only logged and does not start the login again.
        if (ret.ret == 0) {
            mRelogin.run();
        }
    }
}
