/*
 * Static checks that compare an activity's manifest settings against what the SDK needs, and check
 * whether an intent resolves to a given activity class in this app. Each check returns false on a
 * mismatch and reports it through printConfigErrorInfo. That method always logs an error and, by
 * default, also shows a long toast with the same message. Subclasses such as YSDKBasicSelfCheck
 * call these helpers from their own self-check code.
 */
package com.tencent.ysdk.shell.module;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.List;

public abstract class BaseModuleSelfCheck {

    public static final String LOG_TAG = "YSDK_CHECK";

    protected static boolean checkScreenOrientation(ActivityInfo activityInfo, String activityName) {
        return true;
    }

    protected static boolean checkConfigChanges(ActivityInfo activityInfo, String activityName) {
        int configChanges = activityInfo.configChanges;
        // The required flag set depends on the platform level: below HONEYCOMB_MR2 (API 13)
        // screenSize is not part of it.
        int defaultConfigChanges = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            defaultConfigChanges =
                    ActivityInfo.CONFIG_ORIENTATION |
                            ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        } else {
            defaultConfigChanges =
                    ActivityInfo.CONFIG_ORIENTATION |
                            ActivityInfo.CONFIG_KEYBOARD_HIDDEN |
                            ActivityInfo.CONFIG_SCREEN_SIZE;
        }
        // Every required bit must be set; extra bits are allowed. For example, on API 13 or later
        // an activity declaring only orientation|keyboardHidden masks to two of the three bits, so
        // it fails.
        if ((configChanges & defaultConfigChanges) != defaultConfigChanges) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                printConfigErrorInfo("AndroidMainfest: the configChanges of " + activityName + " must be orientation|keyboardHidden");
            } else {
                printConfigErrorInfo("AndroidMainfest: the configChanges of " + activityName + " must be orientation|screenSize|keyboardHidden");
            }
            return false;
        }
        return true;
    }


    protected static boolean checkActivityTheme(ActivityInfo activityInfo, String activityName) {
        int theme = activityInfo.theme;

        // This compares resource ids exactly, so a custom theme whose parent is
        // Theme.Translucent.NoTitleBar is still reported.
        if (theme != android.R.style.Theme_Translucent_NoTitleBar) {
            printConfigErrorInfo("AndroidMainfest: the theme of " + activityName + " must be Theme.Translucent.NoTitleBar");
            return false;
        }
        return true;
    }

    public static void printConfigErrorInfo(String message) {
        // The one-argument form always shows the toast as well as logging.
        printConfigErrorInfo(message, true);
    }

    public static void printConfigErrorInfo(String message, boolean toast) {
        Logger.e(LOG_TAG, "YSDK Error: " + message);
        if (toast)
            Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), "YSDK配置自检发现配置错误,请结合日志进一步分析 \nYSDK Error: " + message, Toast.LENGTH_LONG).show();
    }

    public static boolean queryIntentFilter(Intent intent, String clazzName) {
        PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        if (packageManager != null) {
            // MATCH_DEFAULT_ONLY keeps only activities whose filter also declares the default
            // category, so a filter without it does not count.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String pkgName = YSDKSystem.getInstance().getApplicationContext().getPackageName();

            boolean ret = false;
            for (ResolveInfo resolveInfo : resolveInfoList) {
                // A match needs both this app's package and the exact class name, so an activity
                // in another app that handles the same intent does not satisfy the check.
                if (pkgName.equals(resolveInfo.activityInfo.packageName) && clazzName.equals(resolveInfo.activityInfo.name)) {
                    ret = true;
                    break;
                }
            }
            if (!ret) {
                Logger.e(LOG_TAG, "the intent-filter of " + clazzName + " has not be configured correctly");
            }
            return ret;
        } else {
            Logger.e(LOG_TAG, "PackageManager is null, check fail.");
            return false;
        }
    }
}
