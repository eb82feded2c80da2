/*
 * A static front door for the game: each method passes its arguments straight to one of the SDK's
 * singleton modules, either the user, pay, anti-addiction, Bugly or stat module, or to YSDKSystem.
 * No method holds state of its own. init also works out which activity is the game's main one
 * before starting the system.
 */
package com.tencent.ysdk.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.user.UserApi;

/** The game's entry to the SDK; each call goes to the SDK part that does the work. */
public class YSDKApi {

    /**
     * Starts the SDK on the activity the SDK's lifecycle recorded, with the SDK's own auto login
     * from the stored record; the package's launcher activity is the game's main activity.
     */
    public static void init() {
        // The application context comes from YSDKSystem, so the system must already hold it before
        // init is called.
        Context context = YSDKSystem.getInstance().getApplicationContext();
        // The package needs a launcher activity; otherwise this intent is null and the next line
        // throws NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only the class name is passed, as text, not the activity instance.
        YSDKSystem.getInstance().setMainActivity(launch.getComponent().getClassName());
        YSDKSystem.getInstance().init(true);
    }

    public static void setUserListener(UserListener listener) {
        UserApi.getInstance().setUserListener(listener);
    }

    public static void setBuglyListener(BuglyListener listener) {
        BuglyApi.getInstance().setBuglyListener(listener);
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        AntiAddictionApi.getInstance().setAntiAddictionListener(listener);
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        AntiAddictionApi.getInstance().setRegisterWindowClose(listener);
    }

    public static void login(ePlatform platform) {
        UserApi.getInstance().login(platform);
    }

    public static void autoLogin() {
        UserApi.getInstance().autoLogin();
    }

    public static void logout() {
        UserApi.getInstance().logout();
    }

    /** Fills ret with the current login record and returns its platform. */
    public static int getLoginRecord(UserLoginRet ret) {
        // The number is an ePlatform value; ePlatform.getEnum maps it back, and any unknown number
        // becomes None.
        return UserApi.getInstance().getLoginRecord(ret);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the system and the user module get every result, in this order, whatever the
        // request code.
        YSDKSystem.getInstance().onActivityResult(requestCode, resultCode, data);
        UserApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void handleIntent(Intent intent) {
        YSDKSystem.getInstance().handleIntent(intent);
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
            String ext, PayListener listener) {
        // Every argument, including the listener that gets the payment result, is passed through
        // unchanged.
        PayApi.getInstance().recharge(zoneId, saveValue, isCanChange, resData, ext, listener);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timestamp) {
        AntiAddictionApi.getInstance().reportExecute(ret, timestamp);
    }

    public static void setAntiAddictGameStart() {
        AntiAddictionApi.getInstance().setGameStart();
    }

    public static String getQImei() {
        return StatApi.getQImei();
    }
}
