/*
 * Collects information about installed packages and foreground processes. An APKListUtils instance
 * scans every installed package once in its constructor into a map keyed by package name. Each
 * entry is a LocalApkInfo, including a MANIFEST.MF hash read from the APK file. Lookups read that
 * map. getLocalApkInfos also depends on two static volatile flags that this file only reads:
 * mLocalApkDataReady gates it and mIsLoadInstalledRunning blocks a rescan. Static helpers check
 * whether one package is installed and which packages are in the foreground.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APKListUtils {
    private Context context;

    /**
     * 本地应用数据是否准备就绪
     */
    public static volatile boolean mLocalApkDataReady = false;

    /**
     * Starts as a synchronized map, but the constructor and any rescan replace it with the plain
     * HashMap, or null, that scanInstalledApkInfos returns.
     */
    public Map<String, LocalApkInfo> mInstalledApks = Collections.synchronizedMap(new HashMap<String, LocalApkInfo>());
    public static volatile boolean mIsLoadInstalledRunning = false;

    /**
     * Scanning runs on the calling thread and opens each installed APK to hash its manifest, so
     * construction cost grows with the number of packages.
     */
    public APKListUtils(Context context) {
        this.context = context;
        mInstalledApks = scanInstalledApkInfos();
    }


    /**
     * Returns null for a null or empty name and for any lookup failure, such as a package that is
     * not installed; the exception is printed, not thrown.
     */
    public static PackageInfo checkAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (packageName != null && !packageName.isEmpty()) {
            try {

                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * Returns package names, without duplicates, of apps currently in the foreground; the list may
     * be empty but is never null.
     */
    public static List<String> getForGroundPkgName(Context context) {

        ArrayList<String> returnList = new ArrayList<String>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getForGroundPkgNameUnderJKitkat(returnList, am);
        } else {
            List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
            if (appProcessList != null && appProcessList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo process : appProcessList) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String pName = "";
                        // A process name like "com.example.app:remote" is cut at the first colon
                        // to "com.example.app", so several processes of one app count once.
                        if (process.processName.indexOf(":") == -1) {
                            pName = process.processName;
                        } else {
                            pName = process.processName.split(":")[0];
                        }
                        if (!returnList.contains(pName)) {
                            returnList.add(pName);
                        }

                    }
                }
            }

        }
        return returnList;
    }

    /**
     * Adds only the package of the top activity of the most recent task, at most one name. Any
     * Throwable is logged, leaving the list unchanged.
     */
    private static void getForGroundPkgNameUnderJKitkat(ArrayList<String> returnList, ActivityManager am) {
        try {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList != null && taskList.size() > 0) {
                returnList.add(taskList.get(0).topActivity.getPackageName());
            }
        } catch (Throwable e) {
            Logger.e(e.getLocalizedMessage());
        }
    }

    /**
     * Keys are package names (see scanInstalledApkInfos).
     */
    public LocalApkInfo getLocalApkInfo(String packageName) {
        return this.mInstalledApks == null ? null : this.mInstalledApks.get(packageName);
    }


    /**
     * The given context is kept only if none was set before. Returns null unless
     * mLocalApkDataReady is true and the map is non-empty, in which case it returns a fresh list
     * copy of the values. If the flag is true but the map is empty or null and no load is marked
     * running, it rescans on the calling thread, yet this call still returns null.
     */
    public List<LocalApkInfo> getLocalApkInfos(Context context) {
        if (this.context == null) {
            this.context = context;
        }

        List<LocalApkInfo> infoList = null;

        if (mLocalApkDataReady) {
            if (mInstalledApks != null && mInstalledApks.size() > 0) {
                infoList = new ArrayList<LocalApkInfo>(mInstalledApks.values());
            } else if (!mIsLoadInstalledRunning) {
                new Runnable() {

                    @Override
                    public void run() {
                        mInstalledApks = scanInstalledApkInfos();
                    }
                }.run();

            }
        }
        return infoList;
    }

    /**
     * 扫描所有已安装应用信息
     */
    public Map<String, LocalApkInfo> scanInstalledApkInfos() {

        // Requires a non-null context, set by the constructor or by getLocalApkInfos.
        PackageManager pm = context.getPackageManager();
        Map<String, LocalApkInfo> installedApks = new HashMap<String, LocalApkInfo>();
        List<PackageInfo> pkgInfos = pm.getInstalledPackages(0 /* flag */);
        if (pkgInfos == null) {
            // A null package list makes the whole result null, which callers of mInstalledApks
            // must tolerate.
            return null;
        }
        for (PackageInfo info : pkgInfos) {
            LocalApkInfo localApkInfo = new LocalApkInfo();
            localApkInfo.mPackageName = info.packageName;
            // A missing versionName is stored as "" so later string use needs no null check.
            localApkInfo.mVersionName = null == info.versionName ? "" : info.versionName;
            localApkInfo.mVersionCode = info.versionCode;
            ApplicationInfo appInfo = info.applicationInfo;
            localApkInfo.mLocalFilePath = appInfo.sourceDir;

            localApkInfo.flags = appInfo.flags;
            localApkInfo.mUid = appInfo.uid;
            localApkInfo.mAppName = appInfo.loadLabel(pm).toString().trim();
            localApkInfo.mIsEnabled = appInfo.enabled;
            localApkInfo.mAppIconRes = appInfo.icon;
            // Opens the APK at sourceDir; an unreadable file or one without a manifest entry gives
            // "" rather than failing the scan.
            localApkInfo.manifestMd5 = ManifestMd5Generator.getMd5(localApkInfo.mLocalFilePath);
            // Package names are unique on a device, so each package appears once as key.
            installedApks.put(localApkInfo.mPackageName, localApkInfo);
        }

        return installedApks;
    }


}
