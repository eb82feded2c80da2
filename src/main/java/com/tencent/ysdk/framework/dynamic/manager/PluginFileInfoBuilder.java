/*
 * Fills a single PluginFileInfo by setting its package-private fields one at a time. The preload
 * flag has no setter here and stays false. Each call to build returns the same instance.
 */
package com.tencent.ysdk.framework.dynamic.manager;

public class PluginFileInfoBuilder {
    private final PluginFileInfo mInfo = new PluginFileInfo();

    public PluginFileInfoBuilder setMaxHostVersion(int maxHostVersion) {
        mInfo.mMaxHostVersion = maxHostVersion;
        return this;
    }

    public PluginFileInfoBuilder setMinHostVersion(int minHostVersion) {
        mInfo.mMinHostVersion = minHostVersion;
        return this;
    }

    public PluginFileInfoBuilder setPluginVersion(int pluginVersion) {
        mInfo.mVersionCode = pluginVersion;
        return this;
    }

    public PluginFileInfoBuilder setPluginMd5(String pluginMd5) {
        mInfo.mPluginMd5 = pluginMd5;
        return this;
    }

    public PluginFileInfoBuilder setFilePath(String filePath) {
        mInfo.mFilePath = filePath;
        return this;
    }

    public PluginFileInfoBuilder setDownloadUrl(String downloadUrl) {
        mInfo.mDownloadUrl = downloadUrl;
        return this;
    }

    /**
     * Any setter called after this still changes the record that was already returned.
     */
    public PluginFileInfo build() {
        return mInfo;
    }
}
