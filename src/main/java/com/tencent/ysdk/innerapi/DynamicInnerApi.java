package com.tencent.ysdk.innerapi;

import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

/**
 * What the plugin side of the SDK may call on the shell.
 */
public class DynamicInnerApi {

    public static void reportApiEventWithDeviceInfo(String eventName, int code, String msg,
            Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(eventName, code, msg, params);
    }
}
