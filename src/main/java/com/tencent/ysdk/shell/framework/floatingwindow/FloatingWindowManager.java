/*
 * Holds requests to show floating windows until a main activity can display them. addCommand
 * always reports an add event, then either runs the command at once on the current activity or
 * queues it when the current activity is not the main one, is missing or is finishing. onResume
 * drains the queue in FIFO order onto the resumed activity, but empties it without running
 * anything when the stored login record has a nonzero ret. Each command is run by posting it to
 * the activity's decor view, and a show event is reported with display type 0 for immediate runs
 * and 1 for queued ones.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;
import android.view.View;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class FloatingWindowManager {

    private static final String TAG = "FloatingWindowManager";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile FloatingWindowManager instance;

    /**
     * Commands waiting for a usable main activity; only onResume removes them, in the order
     * addCommand queued them.
     */
    private Queue<IShowFloatingWindowCommand> mCommandQueue = new ArrayDeque<>();

    private FloatingWindowManager() {
    }

    public static FloatingWindowManager getInstance() {
        if (null == instance) {
            synchronized (FloatingWindowManager.class) {
                if (null == instance) {
                    instance = new FloatingWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posting to the decor view runs the command later on the UI thread through that view's
     * message queue, so execute never runs inside the caller's stack, even when the caller is on
     * the UI thread.
     */
    private void executeCommand(Activity activity, final IShowFloatingWindowCommand command) {
        Logger.d(TAG, "executeCommand " + activity.toString());
        View vg = activity.getWindow().getDecorView();
        vg.post(new Runnable() {
            @Override
            public void run() {
                command.execute();
            }
        });
    }

    private void reportAddFloatingWindow(int floatingWindowType) {
        Map<String, String> report = new HashMap<String, String>();
        report.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        report.put("media_type", YSDKSystem.getInstance().getAppPkgName());
        report.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance()
                .getApplicationContext()));
        report.put("media_channel", YSDKSystem.getInstance().getChannelId());
        report.put("log_version", YSDKSystem.getInstance().getVersion());
        report.put("floating_window_type", String.valueOf(floatingWindowType));
        UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Add_Floating_Window", 0, "add floating window", userRet.platform
                , userRet.open_id, report, System.currentTimeMillis(), true);
    }

    /**
     * The type is 0 when addCommand shows the window at once and 1 when onResume shows a queued
     * command.
     */
    private void reportShowFloatingWindow(int floatingWindowType, int type) {
        Map<String, String> report = new HashMap<String, String>();
        report.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        report.put("media_type", YSDKSystem.getInstance().getAppPkgName());
        report.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance()
                .getApplicationContext()));
        report.put("media_channel", YSDKSystem.getInstance().getChannelId());
        report.put("log_version", YSDKSystem.getInstance().getVersion());
        report.put("floating_window_type", String.valueOf(floatingWindowType));
        report.put("floating_window_display_type", String.valueOf(type));
        UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Show_Floating_Window", 0, "show floating window",
                userRet.platform, userRet.open_id, report, System.currentTimeMillis(), true);
    }

    /**
     * The add event is reported before the check, so every command counts as added whether it is
     * shown now or queued.
     */
    public void addCommand(IShowFloatingWindowCommand command) {
        boolean checkMain = YSDKSystem.getInstance().checkCurActivityIsMain();
        Activity currActivity = YSDKSystem.getInstance().getActivity();
        reportAddFloatingWindow(command.getFloatingWindowType());
        // Any one failing condition defers the command; for example, a non-main activity in front
        // keeps the command queued until the next onResume with a logged-in user.
        if (!checkMain || currActivity == null || currActivity.isFinishing()) {
            mCommandQueue.add(command);
            return;
        }
        reportShowFloatingWindow(command.getFloatingWindowType(), 0);
        executeCommand(currActivity, command);
    }

    /**
     * A null or finishing activity returns early and leaves the queue intact for a later resume.
     */
    public void onResume(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            Logger.d(TAG, "onResume act is null or finishing");
            return;
        }
        UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        // Drop pending windows when the user is not logged in
        if (userRet.ret != 0) {
            mCommandQueue.clear();
        }
        // Each queued command is posted and reported as shown right away, so the show event is
        // sent before the posted command actually runs.
        while (!mCommandQueue.isEmpty()) {
            IShowFloatingWindowCommand command = mCommandQueue.poll();
            if (command != null) {
                executeCommand(activity, command);
                reportShowFloatingWindow(command.getFloatingWindowType(), 1);
            }
        }
    }
}
