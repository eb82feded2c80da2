/*
 * Reads plugin entries from a cloud config JSON array. It keeps the accepted entry in
 * mDownloadInfo and then starts one plugin download with it. resolve calls resolveConfig for each
 * entry. An entry is accepted when it passes the host-version range, is not disabled, has a
 * version no lower than the one already held, and names a URL, MD5 and random time; the accepted
 * entry overwrites mDownloadInfo, so later entries win on equal or higher versions. A disabled
 * entry instead reports an event and clears cached plugin records with the same version from two
 * SharedPreferences files.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.cloud.newconfig.IConfigSettingsResolver;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfigInfoResolver implements IConfigSettingsResolver {

    private static final String TAG = "YSDK_PLUGIN";
    //禁用
    private static final int DISABLED = 1;

    private static final String PLUGIN_MAX_HOST_VERSION = "plugin_max_host_version";
    private static final String PLUGIN_MIN_HOST_VERSION = "plugin_min_host_version";

    private static final String PLUGIN_RANDOM_TIME = "plugin_random_time";
    private static final String PLUGIN_VERSION = "plugin_version";
    private static final String PLUGIN_MD5 = "plugin_md5";
    private static final String PLUGIN_DOWNLOAD_URL = "plugin_download_url";

    private static final String PLUGIN_DISABLE = "plugin_disable";

    /**
     * Null until an entry is accepted. It is never reset, so it carries over into later resolve
     * calls.
     */
    private PluginDownloadInfo mDownloadInfo;

    /**
     * Only checks that the keys are present, not their types or contents.
     */
    private boolean checkConfigInfo(JSONObject object) {
        return object.has(PLUGIN_DOWNLOAD_URL) && object.has(PLUGIN_MD5)
                && object.has(PLUGIN_RANDOM_TIME);
    }

    /**
     * Passes any entry while nothing is accepted. After that, the entry needs a version at least
     * the held one: with 5 held, 3 fails, while 5 or 7 pass and replace it.
     */
    private boolean checkPluginVersion(JSONObject object) {
        boolean ret = true;
        if (mDownloadInfo != null) {
            if (!object.has(PLUGIN_VERSION)) {
                ret = false;
            } else {
                int version = object.optInt(PLUGIN_VERSION);
                if (mDownloadInfo.getPluginVersion() > version) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Does nothing without a version key. Each store is cleared only if its saved versionCode
     * equals the disabled version: disabling 4 clears a preload record at 4 but keeps a download
     * record at 5. commit writes synchronously.
     */
    private void disablePlugin(JSONObject object) {
        if (object.has(PLUGIN_VERSION)) {
            int version = object.optInt(PLUGIN_VERSION);
            reportDisablePluginEvent(version);
            Context context = YSDKSystem.getInstance().getApplicationContext();
            //清除插件的preload和demu中的数据
            SharedPreferences preloadSP = context.getSharedPreferences("sp_preload_plugin",
                    Context.MODE_PRIVATE);
            PluginFileInfo pluginInfo = new PluginFileInfo().readFromSp(preloadSP);
            if (pluginInfo != null && pluginInfo.getVersionCode() == version) {
                preloadSP.edit().clear().commit();
            }
            SharedPreferences demuSP = context.getSharedPreferences("sp_download_plugin",
                    Context.MODE_PRIVATE);
            PluginFileInfo demuInfo = new PluginFileInfo().readFromSp(demuSP);
            if (demuInfo != null && demuInfo.getVersionCode() == version) {
                demuSP.edit().clear().commit();
            }
        }
    }

    /**
     * Has the side effect of disabling the plugin. resolveConfig calls it only after the
     * host-version check passes, so out-of-range entries clear nothing.
     */
    private boolean isDisabled(JSONObject object) {
        boolean ret = false;
        if (object.has(PLUGIN_DISABLE)) {
            ret = object.optInt(PLUGIN_DISABLE) == DISABLED;
        }
        if (ret) {
            disablePlugin(object);
        }
        return ret;
    }

    /**
     * Both keys must be present; if either is missing, the entry is rejected.
     */
    private boolean isFitHostVersion(JSONObject object) {
        boolean ret = false;
        if (object.has(PLUGIN_MAX_HOST_VERSION)) {
            int maxHostVersion = object.optInt(PLUGIN_MAX_HOST_VERSION);
            if (object.has(PLUGIN_MIN_HOST_VERSION)) {
                int minHostVersion = object.optInt(PLUGIN_MIN_HOST_VERSION);
                ret = isFitHostVersion(maxHostVersion, minHostVersion);
            }
        }
        return ret;
    }

    /**
     * Accepts when the range covers 1. For example, max 3 with min 1 passes, while min 2 or max 0
     * fails.
     */
    public static boolean isFitHostVersion(int maxHostVersion, int minHostVersion) {
        return 1 <= maxHostVersion &&
                1 >= minHostVersion;
    }

    /**
     * ext is always the literal "ext", not a value from the config.
     */
    private void reportDisablePluginEvent(int version) {
        String plugin_version = String.valueOf(version);
        String ext = "ext";
        Logger.d(TAG, "reportHotfixEvent disable ver = " + plugin_version + " , ext = " + ext);
        Map<String, String> params = new HashMap<>();
        params.put("plugin_version", plugin_version);
        params.put("plugin_ext", ext);
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Plugin_Disable", 0,
                "report disable plugin", params);
    }

    /**
     * The && order matters: isDisabled runs only after the host check, and it still runs for
     * entries that checkPluginVersion or checkConfigInfo would reject.
     */
    private void resolveConfig(JSONObject object) {
        if (isFitHostVersion(object) && !isDisabled(object) && checkPluginVersion(
                object) && checkConfigInfo(object)) {
            int max_host_version = object.optInt(PLUGIN_MAX_HOST_VERSION);
            int min_host_version = object.optInt(PLUGIN_MIN_HOST_VERSION);
            // The first accepted entry needs no version key, and optInt then yields 0.
            int version = object.optInt(PLUGIN_VERSION);
            String pluginUrl = object.optString(PLUGIN_DOWNLOAD_URL);
            String md5 = object.optString(PLUGIN_MD5);
            int random_time = object.optInt(PLUGIN_RANDOM_TIME);
            mDownloadInfo = new PluginDownloadInfo.DownloadInfoBuilder()
                    .setMaxHostVersion(max_host_version)
                    .setMinHostVersion(min_host_version).setPluginVersion(version)
                    .setDownloadUrl(pluginUrl).setPluginMd5(md5).setRandomTime(random_time)
                    .build();
            Map<String, String> params = new HashMap<>();
            params.put("type", "resolve");
            // This report is sent only for accepted entries.
            PluginStatHelper.reportConfigResolve(params);
        }

    }

    /**
     * Each entry is passed to resolveConfig and then reported as "origin", whether it was accepted
     * or not.
     */
    @Override
    public void resolve(@NonNull JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject tObject = array.getJSONObject(i);
                Logger.d(TAG, "PluginConfigInfoResolver: " + tObject.toString());
                resolveConfig(tObject);

                Map<String, String> params = new HashMap<>();
                params.put("type", "origin");
                params.put("config", tObject.toString());
                PluginStatHelper.reportConfigResolve(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts at most one download per call, using the last accepted entry, which may come from
        // an earlier call.
        if (mDownloadInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("plugin_ver", String.valueOf(mDownloadInfo.getPluginVersion()));
            PluginStatHelper.reportDownloadEvent(true, "ResolveSuccess", params);
            PluginDownloadManager.getInstance().startDownload(YSDKSystem.getInstance().getApplicationContext(), mDownloadInfo);
        }

    }
}
