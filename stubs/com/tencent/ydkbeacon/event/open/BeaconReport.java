/*
 * Stand-in for the analytics library's reporter (not the real library): once started with a
 * context it gives the device's QIMEI, and it keeps every reported event in order and logs it.
 */
package com.tencent.ydkbeacon.event.open;

import android.content.Context;
import android.util.Log;

import com.tencent.ydkbeacon.qimei.Qimei;

import java.util.ArrayList;
import java.util.List;

public class BeaconReport {
    private static final String TAG = "BeaconStandIn";
    private static final BeaconReport sInstance = new BeaconReport();

    private final List<BeaconEvent> mEvents = new ArrayList<BeaconEvent>();
    private Context mContext;
    private String mAppKey;

    private BeaconReport() {
    }

    public static BeaconReport getInstance() {
        return sInstance;
    }

    public synchronized void start(Context context, String appKey) {
        mContext = context == null ? null : context.getApplicationContext();
        mAppKey = appKey;
        Log.i(TAG, "start appKey=" + appKey);
    }

    /** Null until start() has been given a context. */
    public synchronized Qimei getQimei() {
        return Qimei.derive(mContext);
    }

    /** Keeps the event; false when not started. */
    public synchronized boolean report(BeaconEvent event) {
        if (mContext == null || event == null) {
            Log.w(TAG, "dropped (not started): " + event);
            return false;
        }
        mEvents.add(event);
        Log.i(TAG, "[" + mAppKey + "] #" + mEvents.size() + " " + event);
        return true;
    }

    /** The events kept so far, oldest first. */
    public synchronized List<BeaconEvent> getEvents() {
        return new ArrayList<BeaconEvent>(mEvents);
    }
}
