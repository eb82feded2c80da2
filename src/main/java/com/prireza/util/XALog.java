package com.prireza.util;

import android.util.Log;

/**
 * The glue layer's log, on android.util.Log under the tag "XALog".
 */
public class XALog {
    private static final String TAG = "XALog";

    public static void I(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
