package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Keeps the plugin files under &lt;files&gt;/ysdk_plugin/&lt;version&gt;/ and the plugin that is
 * loaded. Loading checks the APK file against its recorded MD5 and records it; the plugin holds no
 * code that runs here.
 */
public class PluginManager {

    private static final String TAG = "YSDK_PLUGIN";
    private static final String PLUGIN_DIR = "ysdk_plugin";

    private static volatile PluginManager instance;

    private LoadedPluginInfo mLoadedPluginInfo;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    public static String getPluginBaseDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + PLUGIN_DIR;
    }

    /**
     * &lt;base&gt;/&lt;version&gt;/&lt;sub&gt;, created if missing.
     */
    public static String makePluginDir(int version, String sub) {
        File dir = new File(getPluginBaseDir(YSDKSystem.getInstance().getApplicationContext())
                + File.separator + version + File.separator + sub);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e(TAG, "makePluginDir failed: " + dir);
        }
        return dir.getAbsolutePath();
    }

    public LoadedPluginInfo getLoadedPluginInfo() {
        return mLoadedPluginInfo;
    }

    /**
     * The loaded plugin's version, 0 when none is loaded.
     */
    public int getLoadedPluginVersion() {
        return mLoadedPluginInfo != null ? mLoadedPluginInfo.getPluginFileInfo().getVersionCode() : 0;
    }

    /**
     * True when the APK exists and matches its MD5; it is then the loaded plugin.
     */
    public boolean loadPlugin(Context context, PluginFileInfo fileInfo, boolean preload) {
        Logger.d(TAG, "loadPlugin preload=" + preload + " " + fileInfo);
        File apk = new File(fileInfo.getFilePath());
        if (!apk.isFile()) {
            Logger.e(TAG, "loadPlugin: no file " + apk);
            return false;
        }
        String md5;
        try (InputStream in = new FileInputStream(apk)) {
            md5 = MD5.getInputStreamMd5(in);
        } catch (Exception e) {
            Logger.e(TAG, "loadPlugin: " + e);
            return false;
        }
        if (!TextUtils.isEmpty(fileInfo.getPluginMd5()) && !fileInfo.getPluginMd5().equalsIgnoreCase(md5)) {
            Logger.e(TAG, "loadPlugin: md5 " + md5 + " != " + fileInfo.getPluginMd5());
            return false;
        }
        mLoadedPluginInfo = new LoadedPluginInfo(context, fileInfo);
        return true;
    }
}
