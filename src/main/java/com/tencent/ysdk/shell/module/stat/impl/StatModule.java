/*
 * init starts the BeaconReport and UserAction libraries with the application context and QQ app
 * id. After that, each reportEvent call becomes one BeaconEvent. The short reportEvent delegates
 * to the full one as a success with cost -1 and the current time. switchBeaconStrategy sets a flag
 * that every later report reads, so the caller can take all events off the real-time path.
 */
package com.tencent.ysdk.shell.module.stat.impl;

import android.content.Context;

import com.tencent.beacon.event.UserAction;
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.stat.StatCommonParam;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Module "stat": sends events to the analytics library. Each event carries StatCommonParam's
 * common fields (device, user, app) under the caller's own parameters, which win on a clash.
 */
public class StatModule extends Module implements StatInterface {
    private static final String TAG = "YSDK_StatModule";

    /** When set, events asking for real-time sending go the normal way. */
    private volatile boolean mRealTimeClosed = false;

    public StatModule() {
        name = "stat";
    }

    @Override
    public void init() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        BeaconReport.getInstance().start(context, YSDKSystem.getInstance().getQQAppId());
        UserAction.initUserAction(context);
        Logger.d(TAG, "stat module init");
    }

    @Override
    public String getIMEI() {
        return DeviceUtils.getImei(YSDKSystem.getInstance().getApplicationContext());
    }

    @Override
    public void reportEvent(String eventName, Map<String, String> properties, boolean sync) {
        reportEvent(eventName, true, -1, System.currentTimeMillis(), properties, null, sync);
    }

    @Override
    public boolean reportEvent(String eventName, boolean success, long costMs, long timeStamp,
            Map<String, String> properties, Map<String, String> urlParams, boolean sync) {
        try {
            // The layering order sets precedence: common fields, then properties, then urlParams,
            // then the four fixed keys. A caller key such as event_name is therefore overwritten;
            // for example, properties {a=1} with urlParams {a=2} sends a=2.
            HashMap<String, String> params = StatCommonParam.normalParam(new HashMap<String, String>());
            if (properties != null) {
                params.putAll(properties);
            }
            if (urlParams != null) {
                params.putAll(urlParams);
            }
            params.put("event_name", eventName);
            params.put("success", success ? "1" : "0");
            params.put("cost_ms", String.valueOf(costMs));
            params.put("event_timestamp", String.valueOf(timeStamp));
            // Real time only when the caller asked for sync and real time is not switched off;
            // sync true with mRealTimeClosed set gives false.
            boolean realTime = sync && !mRealTimeClosed;
            Logger.d(TAG, "reportEvent " + eventName + " realTime=" + realTime);
            return BeaconReport.getInstance().report(new BeaconEvent(eventName, params, realTime));
        } catch (Throwable e) {
            StatHelper.reportStatError(null, e);
            return false;
        }
    }

    @Override
    public void switchBeaconStrategy(boolean closed) {
        mRealTimeClosed = closed;
    }
}
