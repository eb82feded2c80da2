/*
 * Runs the SDK's baseline configuration self-check. First it verifies that the manifest requests
 * each required permission. Then it inspects the app's launcher activity for the required
 * configChanges flags and a singleTop launch mode, and checks that the YSDK_URL setting is one of
 * two accepted addresses. Each failed item is reported on its own through printConfigErrorInfo, so
 * several errors can each produce a log line and a toast.
 */
package com.tencent.ysdk.shell.module;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YSDKBasicSelfCheck extends BaseModuleSelfCheck {

    public static void checkBasicInfo() {
        checkPermission();
        checkGlobalConfig();
    }

    private static void checkGlobalConfig() {
        PackageManager pm = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String pkgName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        // The activity is found through the launch intent, so this checks whichever activity the
        // launcher starts.
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
        try {
            String clazzName = launchIntent.getComponent().getClassName();
            // GET_META_DATA also loads the activity's meta-data; a NameNotFoundException is only
            // printed, and the URL check below still runs.
            ActivityInfo activityInfo = YSDKSystem.getInstance().getApplicationContext().getPackageManager().getActivityInfo(new ComponentName(pkgName, clazzName), PackageManager.GET_META_DATA);
            if (!checkConfigChanges(activityInfo, clazzName)) {
                printConfigErrorInfo("AndroidMainfest: the ScreenOrientation of " + clazzName + " is bad");
            }

            // Any other launch mode, such as standard (0), is reported with its numeric value.
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                printConfigErrorInfo("AndroidMainfest: the launchMode of " + clazzName + " should be singleTop, now is:" + activityInfo.launchMode);
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        List<String> checkYSDKDomains = new ArrayList<String>();
        checkYSDKDomains.add("https://ysdktest.qq.com");
        checkYSDKDomains.add("https://ysdk.qq.com");
        // The empty default means a missing key is reported too. The match is exact string
        // equality, so even a trailing slash or different case fails.
        String YSDKUrl = Config.readConfig("YSDK_URL", "");
        if (!checkYSDKDomains.contains(YSDKUrl))
            printConfigErrorInfo("ysdkconf.ini: the YSDK_URL config is bad, u are usring:" + YSDKUrl);


    }

    private static void checkPermission() {
        String[] permissionList = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE
        };
        PackageManager pm = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String pkgName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);

            // requestedPermissions lists what the manifest declares, not what the user has granted
            // at runtime. A null array is treated as empty, so all five permissions are then
            // reported.
            List<String> grantedPermissionList = Arrays.asList(info.requestedPermissions == null ? new String[0] : info.requestedPermissions);
            for (int i = 0; i < permissionList.length; i++) {
                // Each missing permission gets its own error message and toast.
                if (!grantedPermissionList.contains(permissionList[i])) {
                    printConfigErrorInfo("Missing Android Permission " + permissionList[i]);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be found, a single generic error is shown instead of the
            // per-permission ones.
            printConfigErrorInfo("Check Permission:PackageManager.NameNotFoundException");
        }
    }
}
