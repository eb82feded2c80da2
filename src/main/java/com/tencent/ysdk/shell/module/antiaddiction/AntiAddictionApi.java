/*
 * Routes every anti-addiction call through one process-wide object to the module that
 * ModuleManager holds under the anti-addiction name, as long as that module implements
 * AntiAddictionInterface. The first call that finds such a module caches it, and later calls reuse
 * it without asking the manager again. Until a module is found, each call asks again, logs a
 * notice built by CommonUtils from the method's name, and returns false, 0 or nothing. Callers
 * therefore never have to check for the module themselves. No state besides the cached module is
 * kept here.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * Forwards to the module registered as "antiAddiction", loaded on first use. Without the module
 * each call logs and answers a neutral value.
 */
public class AntiAddictionApi implements AntiAddictionInterface {
    /**
     * Log tag for the notices written when no module is loaded.
     */
    private static final String TAG = "YSDK.AntiAddictionApi";

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile AntiAddictionApi instance;
    /**
     * Stays null until a loaded module implementing AntiAddictionInterface is found; once set,
     * this class never clears it.
     */
    private AntiAddictionInterface antiAddictionInterfaceImp = null;

    private AntiAddictionApi() {
    }

    /**
     * The outer null check skips the lock on every call after the first. The inner one, under the
     * class lock, stops two threads that both saw null from creating two objects.
     */
    public static AntiAddictionApi getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionApi.class) {
                if (instance == null) {
                    instance = new AntiAddictionApi();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached module when there is one; otherwise looks it up by name and caches it
     * only if it implements AntiAddictionInterface. A module that is missing from the manager, or
     * registered under the name but of another type, leaves the field null, so the result is null
     * and the lookup repeats on the next call.
     */
    private AntiAddictionInterface getOrLoadAntiAddictionInterface() {
        if (antiAddictionInterfaceImp != null) {
            return antiAddictionInterfaceImp;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        // If the manager's getInstance gives null, the field stays null and so does the result.
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_ANTI_ADDICTION);
            if (module instanceof AntiAddictionInterface) {
                antiAddictionInterfaceImp = (AntiAddictionInterface) module;
            }
        }
        return antiAddictionInterfaceImp;
    }

    /**
     * Without a module this reports false and never calls the callback, so a caller waiting on the
     * callback hears nothing from here.
     */
    @Override
    public boolean checkAntiAddictionLoginRules(JSONObject loginJudgeJson, JSONObject visitorLoginJson, LoginAntiAddictCallBack callback, boolean isVisitor) {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            return ai.checkAntiAddictionLoginRules(loginJudgeJson, visitorLoginJson, callback, isVisitor);
        }
        Logger.e(TAG, CommonUtils.getCommonNotifyMsg("checkAntiAddictionLoginRules"));
        return false;
    }

    /**
     * Falls back to 0 when no module is loaded; a caller cannot tell this apart from a real 0
     * result.
     */
    @Override
    public int getGameDuration() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            return ai.getGameDuration();
        }
        Logger.e(TAG, CommonUtils.getCommonNotifyMsg("getGameDuration"));
        return 0;
    }

    @Override
    public boolean isVisitorState() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            return ai.isVisitorState();
        }
        Logger.e(TAG, CommonUtils.getCommonNotifyMsg("isVisitorState"));
        return false;
    }

    @Override
    public void onRegisterWindowClose() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.onRegisterWindowClose();
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("onRegisterWindowClose"));
        }
    }

    @Override
    public void printLogInDebug(String log) {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.printLogInDebug(log);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("printLogInDebug"));
        }
    }

    /**
     * Without a module, the callback passed in is dropped without being called.
     */
    @Override
    public void queryCertification(QueryCertificationCallback callback) {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.queryCertification(callback);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("queryCertification"));
        }
    }

    @Override
    public void registerRealName() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.registerRealName();
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("registerRealName"));
        }
    }

    @Override
    public void reportExecute(AntiAddictRet antiAddictRet, long costTime) {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.reportExecute(antiAddictRet, costTime);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("reportExecute"));
        }
    }

    @Override
    public void resetGameStartFromBackground() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.resetGameStartFromBackground();
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("resetGameStartFromBackground"));
        }
    }

    /**
     * Without a module, the listener is not stored here and is not handed on when a module turns
     * up later, so it has to be set again.
     */
    @Override
    public void setAntiAddictionListener(AntiAddictListener listener) {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.setAntiAddictionListener(listener);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setAntiAddictionListener"));
        }
    }

    @Override
    public void setGameBackground() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.setGameBackground();
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setGameBackground"));
        }
    }

    /**
     * Without a module, both setGameEnd and setGameStart below report false.
     */
    @Override
    public boolean setGameEnd() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            return ai.setGameEnd();
        }
        Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setGameEnd"));
        return false;
    }

    @Override
    public boolean setGameStart() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            return ai.setGameStart();
        }
        Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setGameStart"));
        return false;
    }

    @Override
    public void setLogEnable(boolean enable) {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.setLogEnable(enable);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setLogEnable"));
        }
    }

    /**
     * As with setAntiAddictionListener, the listener is dropped when no module is loaded.
     */
    @Override
    public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.setRegisterWindowClose(listener);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setRegisterWindowClose"));
        }
    }

    @Override
    public void setVisitorState(boolean visitor) {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.setVisitorState(visitor);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setVisitorState"));
        }
    }

    @Override
    public void visitorLogin() {
        AntiAddictionInterface ai = getOrLoadAntiAddictionInterface();
        if (ai != null) {
            ai.visitorLogin();
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("visitorLogin"));
        }
    }
}
