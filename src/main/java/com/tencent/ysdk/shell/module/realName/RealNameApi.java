/*
 * Exposes the real-name verification features through a lazily created singleton that forwards
 * each call to the module registered under "realName" in ModuleManager. The module is looked up on
 * first use and cached once found. While it is absent, each public method logs a notice and then
 * either returns a neutral value (ePlatform.None or an empty nickname) or does nothing.
 */
package com.tencent.ysdk.shell.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;

@YSDKSupportVersion("1.2.0")
public class RealNameApi {

    private static final String TAG = "YSDK.RealNameApi";

    /**
     * The volatile field lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile RealNameApi instance = null;
    /**
     * The field stays null until a lookup finds a module implementing RealNameInterface, so a
     * failed lookup is retried on every later call.
     */
    private RealNameInterface realNameInterfaceImp = null;

    private RealNameApi() {

    }

    /**
     * The unlocked read skips the monitor once the instance exists; the second read inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static RealNameApi getInstance() {
        if (instance == null) {
            synchronized (RealNameApi.class) {
                if (instance == null) {
                    instance = new RealNameApi();
                }
            }
        }
        return instance;
    }

    /**
     * A module registered as "realName" that does not implement RealNameInterface, or a null
     * ModuleManager, is treated as absent, and null is returned.
     */
    private RealNameInterface getOrLoadRealNameInnerInterface() {
        if (this.realNameInterfaceImp != null) {
            return this.realNameInterfaceImp;
        }
        ModuleManager mange = ModuleManager.getInstance();
        if (mange != null) {
            Module m = mange.getModuleByName("realName");
            if (m instanceof RealNameInterface) {
                this.realNameInterfaceImp = (RealNameInterface) m;
            }
        }
        return this.realNameInterfaceImp;
    }

    /**
     *
     * 功能：查询当前登录态的渠道来源
     *
     * @return 登录渠道，实名模块不可用时返回 None
     */
    public ePlatform getUserLoginPltform() {
        RealNameInterface ri = getOrLoadRealNameInnerInterface();
        if (ri != null) {
            return ri.getUserLoginPltform();
        } else {
            // This method and showRegisterPage log the missing module at error level; the other
            // forwarders log at debug level.
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("getUserLoginPltform"));
            return ePlatform.None;
        }
    }

    /**
     * 功能：获取用户昵称
     *
     */
    public String getUserNickname() {
        RealNameInterface ri = getOrLoadRealNameInnerInterface();
        if (ri != null) {
            return ri.getUserNickname();
        } else {
            Logger.d(TAG, CommonUtils.getCommonNotifyMsg("getUserNickname"));
        }

        // This line is reached only when the module is absent; it returns an empty string rather
        // than null.
        return "";
    }

    /**
     * 功能：通知登录模块实名信息
     * <p/>
     * @param bRet 登录模块的回调结构体
     */
    public void notifyRegisterRealName(BaseRet bRet) {
        RealNameInterface ri = getOrLoadRealNameInnerInterface();
        if (ri != null) {
            ri.notifyRegisterRealNameToLoginModule(bRet);
        } else {
            Logger.d(TAG, CommonUtils.getCommonNotifyMsg("notifyRegisterRealName"));
        }
    }

    /**
     * 功能：实名认证
     * <p/>
     * @param para     实名认证业务需要的参数
     * @param realNameInnerListener 实名认证回调
     */
    public void registerRealName(RegisterRealNameRequestPara para, RealNameInnerListener realNameInnerListener) {
        // Without the module, the request is dropped and the listener is never called, so callers
        // get no callback.
        RealNameInterface ri = getOrLoadRealNameInnerInterface();
        if (ri != null) {
            ri.registerRealName(para, realNameInnerListener);
        } else {
            Logger.d(TAG, CommonUtils.getCommonNotifyMsg("registerRealName"));
        }
    }

    /**
     * Passes the platform, token key, token and extra data through unchanged; as with
     * registerRealName, the listener is not invoked when the module is absent.
     */
    public void showRegisterPage(ePlatform currentPlatform, String token_key, String token, String user_extra, RealNameInnerListener realNameInnerListener) {
        RealNameInterface ri = getOrLoadRealNameInnerInterface();
        if (ri != null) {
            ri.showRegisterPage(currentPlatform, token_key, token, user_extra, realNameInnerListener);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("showRegisterPage"));
        }
    }

}
