package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * Hands a verified login's anti-addiction rules (the reply's loginJudge and visitorLogin) to the
 * anti-addiction module; when the real-name window closes, the login runs again.
 */
public class LoginRulesCallBack implements LoginAntiAddictCallBack {
    private static final String TAG = "YSDK_LOGIN";

    private final Runnable mRelogin;

    private LoginRulesCallBack(Runnable relogin) {
        mRelogin = relogin;
    }

    public static void check(JSONObject loginJudge, JSONObject visitorLogin, boolean isVisitor, Runnable relogin) {
        AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(loginJudge, visitorLogin,
                new LoginRulesCallBack(relogin), isVisitor);
    }

    @Override
    public void onVisitorLogin() {
        Logger.d(TAG, "login as visitor");
    }

    @Override
    public void onRegisterRealName() {
        Logger.d(TAG, "login needs the real name registered");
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
}
