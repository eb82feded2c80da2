package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * The app store app (YYB) on this device.
 */
public class YYBUtils {
    public static final String YYB_PACKAGE_NAME = "com.tencent.android.qqdownloader";

    /**
     * The installed YYB package, or null when it is not installed.
     */
    public static PackageInfo getInstalledYYBInfo() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(YYB_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
