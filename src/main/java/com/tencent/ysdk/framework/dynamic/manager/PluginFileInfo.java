/*
 * A plugin's file record, saved as seven keys in a SharedPreferences file. It is built either by
 * PluginFileInfoBuilder or by readFromSp, and written back with writeToSp.
 * PluginManager.loadPlugin reads its path and MD5. After building, only the preload flag can be
 * changed.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.SharedPreferences;

/**
 * A plugin APK on disk: its version, the host versions it fits, where it came from and whether it
 * was preloaded. Kept in the sp_download_plugin and sp_preload_plugin preferences.
 */
public class PluginFileInfo {

    /**
     * These key names are the stored format, so renaming one makes records that are already saved
     * unreadable.
     */
    private static final String KEY_VERSION = "plugin_version";
    private static final String KEY_MAX_HOST_VERSION = "plugin_max_host_version";
    private static final String KEY_MIN_HOST_VERSION = "plugin_min_host_version";
    private static final String KEY_MD5 = "plugin_md5";
    private static final String KEY_FILE_PATH = "plugin_file_path";
    private static final String KEY_DOWNLOAD_URL = "plugin_download_url";
    private static final String KEY_PRELOAD = "plugin_has_preload";

    /**
     * These fields are package-private, so PluginFileInfoBuilder can set them directly.
     */
    int mVersionCode;
    int mMaxHostVersion;
    int mMinHostVersion;
    /**
     * Strings start as "", not null, so the getters and toString work on a record that is only
     * partly filled.
     */
    String mPluginMd5 = "";
    String mFilePath = "";
    String mDownloadUrl = "";
    boolean mHasPreload;

    /**
     * Fills this from the preferences; null when they hold no plugin.
     */
    public PluginFileInfo readFromSp(SharedPreferences sp) {
        // Only the version key marks a saved record; any other key that is missing is read as 0,
        // "" or false.
        if (!sp.contains(KEY_VERSION)) {
            return null;
        }
        mVersionCode = sp.getInt(KEY_VERSION, 0);
        mMaxHostVersion = sp.getInt(KEY_MAX_HOST_VERSION, 0);
        mMinHostVersion = sp.getInt(KEY_MIN_HOST_VERSION, 0);
        mPluginMd5 = sp.getString(KEY_MD5, "");
        mFilePath = sp.getString(KEY_FILE_PATH, "");
        mDownloadUrl = sp.getString(KEY_DOWNLOAD_URL, "");
        mHasPreload = sp.getBoolean(KEY_PRELOAD, false);
        return this;
    }

    public void writeToSp(SharedPreferences sp) {
        // commit writes synchronously on the calling thread, and all seven keys go in one edit.
        sp.edit().putInt(KEY_VERSION, mVersionCode)
                .putInt(KEY_MAX_HOST_VERSION, mMaxHostVersion)
                .putInt(KEY_MIN_HOST_VERSION, mMinHostVersion)
                .putString(KEY_MD5, mPluginMd5)
                .putString(KEY_FILE_PATH, mFilePath)
                .putString(KEY_DOWNLOAD_URL, mDownloadUrl)
                .putBoolean(KEY_PRELOAD, mHasPreload)
                .commit();
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public int getMaxHostVersion() {
        return mMaxHostVersion;
    }

    public int getMinHostVersion() {
        return mMinHostVersion;
    }

    public String getPluginMd5() {
        return mPluginMd5;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public boolean isHasPreload() {
        return mHasPreload;
    }

    /**
     * The change stays in memory until writeToSp is called again.
     */
    public void setPreload(boolean preload) {
        mHasPreload = preload;
    }

    @Override
    public String toString() {
        // The download URL is left out of this text.
        return "version=" + mVersionCode + ", host=" + mMinHostVersion + "-" + mMaxHostVersion
                + ", md5=" + mPluginMd5 + ", path=" + mFilePath + ", preload=" + mHasPreload;
    }
}
