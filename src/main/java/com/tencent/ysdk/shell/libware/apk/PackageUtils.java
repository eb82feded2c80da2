/*
 * Static package-level helpers: numeric version-string comparison, installed checks, and version
 * code, version name and label lookups for the current or a named package. Package lookups report
 * a failure through a default value (false, 0, "") rather than an exception. getPackageName caches
 * the first non-empty name in a static field.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    /**
     * Process-wide cache for getPackageName; once filled it is never refreshed.
     */
    private static String mPackageName = "";

    /**
     * 比较两个数字字符串的大小
     */
    private static int compare(String str1, String str2) {
        str1 = removeFrontZero(str1);
        str2 = removeFrontZero(str2);

        if (str1.length() > str2.length()) {
            return 1;
        } else if (str1.length() < str2.length()) {
            return -1;
        }

        for (int i = 0; i < str1.length(); i++) {
            int diff = str1.charAt(i) - str2.charAt(i);
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Returns 1, -1 or 0, and 0 if either argument is null. Example: "1.0.10" vs "1.0.9" equals on
     * "1" and "0", then "10" vs "9" gives 1. "1.0" vs "1.0.0" pads the shorter with "0" and gives
     * 0.
     */
    public static int compareVersion(String version1, String version2) {
        if (null == version1 || null == version2) {
            return 0;
        }

        String[] nums1, nums2;
        nums1 = version1.split("\\.");
        nums2 = version2.split("\\.");

        // i and j always move together, so they act as one index; the loop runs to the longer
        // array's length.
        int i = 0, j = 0;
        while (i < nums1.length || j < nums2.length) {//取第一个字符串和第二个字符串的每一位比较，长度不同的用0补齐，比如1.0.1.3 和 1.0.1 补齐后就是 1.0.1.0 -- 1.0.1.3
            int ret = compare((i < nums1.length) ? nums1[i] : "0", (j < nums2.length) ? nums2[j] : "0");
            if (0 != ret) {
                return ret;   //只要有一个位不等就返回
            }
            i++;
            j++;
        }
        return 0;
    }

    /**
     * 去除字符串的前导0
     */
    private static String removeFrontZero(String s) {
        // An all-zero string like "000" becomes "", which compare treats as equal to "0" since
        // that also strips to "".
        String result = "";

        int pos = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '0') {
                pos++;
            } else {
                break;
            }
        }

        result = s.substring(pos);

        return result;
    }


    /**
     * 判断包是否存在
     *
     * @return 存在或者不存在
     */
    public static boolean isInstalledApp(Context context, String packageName) {
        boolean installed = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {

                installed = true;

            } else {
                installed = false;
            }
        } catch (Exception e) {
            installed = false;
        }

        return installed;
    }

    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    /**
     * Returns 0 when the package is not found or the manager is null; the exception is printed.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        int version = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
            if (packageInfo != null) {
                version = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getAppVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    /**
     * Returns "" on failure, otherwise packageInfo.versionName as is, which Android allows to be
     * null.
     */
    public static String getAppVersionName(Context context, String packageName) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
            if (packageInfo != null) {
                version = packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 如果需要频繁使用，可能需要缓存下来
     */
    public static String getAppName(Context context) {

        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * The first call's context fixes the answer; later calls ignore their context once the cache
     * is non-empty.
     */
    public static String getPackageName(Context context) {

        if (!TextUtils.isEmpty(mPackageName)) {
            return mPackageName;
        } else {
            mPackageName = context.getPackageName();
            return mPackageName;
        }
    }

}
