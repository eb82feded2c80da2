/*
 * Builds fixed tip messages about SDK setup and the notifications sent to the game, and hands each
 * to show. show logs the tip at error or debug level. When an application context exists and the
 * system is in dev or debug mode, it also posts a long toast on the UI thread. Only the three
 * missing-config tips (QQ, WX, pay) set the error flag.
 */
package com.tencent.ysdk.shell.framework.verification;

import android.content.Context;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

/**
 * Tips for the game developer. Each tip is logged; in dev or debug builds it is also toasted.
 */
public class UserTips {
    private static final String TAG = "YSDK_TIPS";

    public static void showTestDomainInfo(String domain) {
        show("YSDK is using the test domain: " + domain, false);
    }

    public static void showTestVersionInfo() {
        show("YSDK debug mode is on (YSDK_DEBUG), do not release this build", false);
    }

    public static void showYSDKInit() {
        // The version is read when the tip is built, so it reflects YSDKSystem at that moment.
        show("YSDK init finished, version " + YSDKSystem.getInstance().getVersion(), false);
    }

    public static void showQQModuleNotGoodTips() {
        show("QQ_APP_ID is empty in ysdkconf.ini, QQ login is off", true);
    }

    public static void showWXModuleNotGoodTips() {
        show("WX_APP_ID is empty in ysdkconf.ini, WX login is off", true);
    }

    public static void showPayModuleNotGoodTips() {
        show("OFFER_ID is empty in ysdkconf.ini, pay is off", true);
    }

    public static void showStartSelfCheck() {
        show("YSDK config self-check started", false);
    }

    public static void showEndSelfCheck() {
        show("YSDK config self-check finished, errors (if any) are in the log", false);
    }

    public static void showLoginNotifyTips() {
        show("YSDK OnLoginNotify is sent to the game", false);
    }

    public static void showWakeupNotifyTips() {
        show("YSDK OnWakeupNotify is sent to the game", false);
    }

    public static void showRelationNotifyTips() {
        show("YSDK OnRelationNotify is sent to the game", false);
    }

    private static void show(final String tip, boolean error) {
        if (error) {
            Logger.e(TAG, tip);
        } else {
            Logger.d(TAG, tip);
        }
        YSDKSystem system = YSDKSystem.getInstance();
        final Context context = system.getApplicationContext();
        // With no context yet, or outside dev and debug builds, the tip is only logged.
        if (context == null || !(system.isDev() || system.isDebug())) {
            return;
        }
        // Callers may be on any thread and a Toast needs the UI thread, so the toast is posted
        // there using the final tip and context.
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
            }
        });
    }
}
