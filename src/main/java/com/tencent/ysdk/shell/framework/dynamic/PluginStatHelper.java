package com.tencent.ysdk.shell.framework.dynamic;

import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat events of the cloud config pull and the plugin update.
 */
public class PluginStatHelper {

    private static final String EVENT_CONFIG_REQUEST = "YSDK_Plugin_Config_Request";
    private static final String EVENT_CONFIG_RESPONSE = "YSDK_Plugin_Config_Response";
    private static final String EVENT_CONFIG_RESOLVE = "YSDK_Plugin_Config_Resolve";
    private static final String EVENT_DOWNLOAD = "YSDK_Plugin_Download";

    public static void reportConfigRequestEvent() {
        StatHelper.reportApiEventWithDeviceInfo(EVENT_CONFIG_REQUEST, 0, "config request",
                new HashMap<String, String>());
    }

    public static void reportConfigResponse(Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(EVENT_CONFIG_RESPONSE, 0, "config response", params);
    }

    public static void reportConfigResolve(Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(EVENT_CONFIG_RESOLVE, 0, "config resolve", params);
    }

    /**
     * step is one of ResolveSuccess, StartDownload, DownloadSuccess, DownloadFailed; the event
     * code is 0 when success is true and -1 otherwise.
     */
    public static void reportDownloadEvent(boolean success, String step, Map<String, String> params) {
        params.put("step", step);
        StatHelper.reportApiEventWithDeviceInfo(EVENT_DOWNLOAD, success ? 0 : -1, step, params);
    }
}
