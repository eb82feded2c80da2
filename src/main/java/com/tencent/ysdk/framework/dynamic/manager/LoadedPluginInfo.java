package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * The plugin the SDK runs with: its file record and the context its resources are looked up in.
 */
public class LoadedPluginInfo {
    public Context mPluginContext;
    private final PluginFileInfo mPluginFileInfo;

    public LoadedPluginInfo(Context pluginContext, PluginFileInfo pluginFileInfo) {
        mPluginContext = pluginContext;
        mPluginFileInfo = pluginFileInfo;
    }

    public PluginFileInfo getPluginFileInfo() {
        return mPluginFileInfo;
    }
}
