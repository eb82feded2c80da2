/*
 * Stand-in for the older analytics library's entry point (not the real library): after
 * initUserAction it gives the QIMEI derived from the device's values.
 */
package com.tencent.beacon.event;

import android.content.Context;

import com.tencent.ydkbeacon.qimei.Qimei;

public class UserAction {
    private static Context sContext;

    public static synchronized void initUserAction(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /** "" before initUserAction. */
    public static synchronized String getQIMEI() {
        Qimei qimei = Qimei.derive(sContext);
        return qimei == null ? "" : qimei.getQimeiOld();
    }
}
