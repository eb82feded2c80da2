/*
 * Lists the calls an anti-addiction module has to answer. AntiAddictionApi implements it by
 * forwarding, and it accepts a loaded module only when that module implements it. The calls cover
 * login checks, game start, background and end, visitor state, certification, real-name
 * registration and the report of executed instructions.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * What the "antiAddiction" module offers: login rules, play-time tracking, certification query
 * and the report of executed instructions.
 */
public interface AntiAddictionInterface {

    /**
     * AntiAddictionApi passes these four arguments through unchanged and answers false when no
     * module is loaded.
     */
    boolean checkAntiAddictionLoginRules(JSONObject loginJudgeJson, JSONObject visitorLoginJson,
                                         LoginAntiAddictCallBack callback, boolean isVisitor);

    int getGameDuration();

    boolean isVisitorState();

    void onRegisterWindowClose();

    void printLogInDebug(String log);

    void queryCertification(QueryCertificationCallback callback);

    void registerRealName();

    void reportExecute(AntiAddictRet antiAddictRet, long costTime);

    void resetGameStartFromBackground();

    void setAntiAddictionListener(AntiAddictListener listener);

    void setGameBackground();

    /**
     * AntiAddictionApi answers false for this call and for setGameStart when no module is loaded.
     */
    boolean setGameEnd();

    boolean setGameStart();

    void setLogEnable(boolean enable);

    void setRegisterWindowClose(AntiRegisterWindowCloseListener listener);

    void setVisitorState(boolean visitor);

    void visitorLogin();
}
