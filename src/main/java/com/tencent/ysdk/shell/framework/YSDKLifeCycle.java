package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;

import java.util.UUID;

/**
 * Passes the app's activity lifecycle to YSDKSystem (and, after init, resume to
 * FloatingWindowManager and the move to the background and back to anti-addiction), and keeps the session: a session starts when the first activity starts
 * after none was started.
 */
public class YSDKLifeCycle implements Application.ActivityLifecycleCallbacks {
    private static final YSDKLifeCycle INSTANCE = new YSDKLifeCycle();

    private static boolean sRegistered = false;
    private static int sStartedCount = 0;
    private static String sSessionId = "";
    private static String sLastSessionId = "";
    private static long sSessionStartTime = 0;

    public static synchronized void register(Application application) {
        if (!sRegistered) {
            application.registerActivityLifecycleCallbacks(INSTANCE);
            sRegistered = true;
        }
    }

    public static synchronized boolean isForeground() {
        return sStartedCount > 0;
    }

    public static synchronized String getSessionId() {
        return sSessionId;
    }

    public static synchronized String getLastSessionId() {
        return sLastSessionId;
    }

    /**
     * Milliseconds since the epoch, as text; "0" before the first session.
     */
    public static synchronized String getSessionStartTime() {
        return String.valueOf(sSessionStartTime);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        YSDKSystem.getInstance().onCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean toForeground;
        synchronized (YSDKLifeCycle.class) {
            toForeground = sStartedCount++ == 0;
            if (toForeground) {
                sLastSessionId = sSessionId;
                sSessionId = UUID.randomUUID().toString();
                sSessionStartTime = System.currentTimeMillis();
            }
        }
        if (toForeground && YSDKSystem.getInstance().isInit()) {
            AntiAddictionApi.getInstance().resetGameStartFromBackground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        YSDKSystem.getInstance().onResume(activity);
        // Windows are queued only after init; before it, the login lookup would load modules early.
        if (YSDKSystem.getInstance().isInit()) {
            FloatingWindowManager.getInstance().onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        YSDKSystem.getInstance().onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean toBackground;
        synchronized (YSDKLifeCycle.class) {
            toBackground = sStartedCount > 0 && --sStartedCount == 0;
        }
        if (toBackground && YSDKSystem.getInstance().isInit()) {
            AntiAddictionApi.getInstance().setGameBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        YSDKSystem.getInstance().onDestroy(activity);
    }
}
