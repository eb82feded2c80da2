/*
 * Holds the version bounds, plugin version, URL, MD5 and random time of one plugin download. The
 * constructor is private, so an instance comes only from DownloadInfoBuilder, whose setters write
 * straight into one held object; checkParam then tells whether it is enough to download.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.text.TextUtils;

/**
 * A plugin_rules entry the resolver accepted: what to download, and which hosts it fits.
 */
public class PluginDownloadInfo {

    /**
     * The int fields stay 0 and the strings null for any builder setter not called.
     */
    private int mMaxHostVersion;
    private int mMinHostVersion;
    private int mPluginVersion;
    private String mDownloadUrl;
    private String mPluginMd5;
    private int mRandomTime;

    private PluginDownloadInfo() {
    }

    public int getMaxHostVersion() {
        return mMaxHostVersion;
    }

    public int getMinHostVersion() {
        return mMinHostVersion;
    }

    public int getPluginVersion() {
        return mPluginVersion;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getPluginMd5() {
        return mPluginMd5;
    }

    public int getRandomTime() {
        return mRandomTime;
    }

    /**
     * A download needs a URL and an MD5 to check it against.
     */
    public boolean checkParam() {
        // TextUtils.isEmpty treats null and "" alike, so an info built without setDownloadUrl or
        // setPluginMd5 fails.
        return !TextUtils.isEmpty(mDownloadUrl) && !TextUtils.isEmpty(mPluginMd5);
    }

    public static class DownloadInfoBuilder {
        private final PluginDownloadInfo mInfo = new PluginDownloadInfo();

        public DownloadInfoBuilder setMaxHostVersion(int maxHostVersion) {
            mInfo.mMaxHostVersion = maxHostVersion;
            return this;
        }

        public DownloadInfoBuilder setMinHostVersion(int minHostVersion) {
            mInfo.mMinHostVersion = minHostVersion;
            return this;
        }

        public DownloadInfoBuilder setPluginVersion(int pluginVersion) {
            mInfo.mPluginVersion = pluginVersion;
            return this;
        }

        public DownloadInfoBuilder setDownloadUrl(String downloadUrl) {
            mInfo.mDownloadUrl = downloadUrl;
            return this;
        }

        public DownloadInfoBuilder setPluginMd5(String pluginMd5) {
            mInfo.mPluginMd5 = pluginMd5;
            return this;
        }

        public DownloadInfoBuilder setRandomTime(int randomTime) {
            mInfo.mRandomTime = randomTime;
            return this;
        }

        /**
         * Returns the held object itself rather than a copy, so setters called after build change
         * the info already handed out, and every build of one builder gives the same object.
         */
        public PluginDownloadInfo build() {
            return mInfo;
        }
    }
}
