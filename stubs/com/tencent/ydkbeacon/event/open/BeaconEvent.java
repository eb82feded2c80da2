/*
 * Stand-in for the analytics library's event (not the real library): an event code, its
 * parameters and whether it asks for real-time sending.
 */
package com.tencent.ydkbeacon.event.open;

import java.util.HashMap;
import java.util.Map;

public class BeaconEvent {
    private final String mCode;
    private final Map<String, String> mParams;
    private final boolean mRealTime;

    public BeaconEvent(String code, Map<String, String> params, boolean realTime) {
        mCode = code;
        mParams = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        mRealTime = realTime;
    }

    public String getCode() {
        return mCode;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public boolean isRealTime() {
        return mRealTime;
    }

    @Override
    public String toString() {
        return "BeaconEvent{" + mCode + (mRealTime ? ", realtime" : "") + ", " + mParams + "}";
    }
}
