package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Told by the anti-addiction module what a login's rules ask of the login module.
 */
public interface LoginAntiAddictCallBack {

    /** The user may enter as a visitor. */
    void onVisitorLogin();

    /** The user has to register the real name first. */
    void onRegisterRealName();

    /** A login limit instruction applies to this login. */
    void onExecuteInstruction(AntiAddictRet ret);

    /** The real-name window closed: log in again with the visitor switch the rules carried. */
    void onRequestLogin(int visitorSwitch);
}
