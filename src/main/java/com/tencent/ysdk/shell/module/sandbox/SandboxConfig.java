/*
 * Holds process-wide sandbox settings in static fields that other code sets and reads through
 * plain accessors, with no synchronization. The strings start empty and the flags start false. The
 * sandbox flag can only be switched on, since setSandBoxEnv sets it to true and no shown method
 * resets it.
 */
package com.tencent.ysdk.shell.module.sandbox;

import com.tencent.ysdk.shell.libware.file.Logger;

public class SandboxConfig {
    public static final String PIN = "YOUR_PIN";
    public static final String ENV = "sandbox";
    public static final String TAG = "sandbox";
    /// 米大师offerId
    private static String sOfferId = "";
    /// 米大师appKey
    private static String sMidasKey = "";
    // 包名
    private static String sPackageName = "";
    /**
     * Session type and id are copied into pay requests when the login platform is QQ.
     */
    private static String sSessionType = "";
    private static String sSessionId = "";
    private static boolean sIsLogin = false;
    private static boolean isSandboxEnv = false;

    public static String getMidasKey() {
        return sMidasKey;
    }

    public static String getOfferId() {
        return sOfferId;
    }

    public static String getPackageName() {
        return sPackageName;
    }
    public static String getSessionId() {
        return sSessionId;
    }

    public static String getSessionType() {
        return sSessionType;
    }

    public static boolean isLogin() {
        return sIsLogin;
    }

    public static boolean isSandboxEnv() {
        return isSandboxEnv;
    }


    public static void setLogin(boolean isLogin) {
        sIsLogin = isLogin;
    }

    public static void setMidasKey(String midasKey) {
        // Only the call is logged here, unlike setOfferId, which logs the value passed in.
        Logger.d(TAG,"setMidasKey");
        sMidasKey = midasKey;
    }

    public static void setOfferId(String offerId) {
        Logger.d(TAG,"setOfferId: " + offerId);
        sOfferId = offerId;
    }

    public static void setPackageName(String packageName) {
        sPackageName = packageName;
    }

    public static void setSandBoxEnv() {
        isSandboxEnv = true;
    }

    public static void setSessionId(String sessionId) {
        sSessionId = sessionId;
    }


    public static void setSessionType(String sessionType) {
        sSessionType = sessionType;
    }
}
