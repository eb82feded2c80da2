/*
 * Declares the stat calls StatApi forwards to the stat module: the device IMEI, event reporting in
 * a short and a full form, and turning real-time sending off or on.
 */
package com.tencent.ysdk.shell.module.stat;

import java.util.Map;

/** What the "stat" module offers to StatApi. */
public interface StatInterface {
    String getIMEI();

    void reportEvent(String eventName, Map<String, String> properties, boolean sync);

    boolean reportEvent(String eventName, boolean success, long costMs, long timeStamp,
            Map<String, String> properties, Map<String, String> urlParams, boolean sync);

    void switchBeaconStrategy(boolean closed);
}
