package com.tencent.ysdk.shell.libware.util;

import java.util.Calendar;

public class CommonUtils {
    /** The shared message for an API call that found no module to serve it. */
    public static String getCommonNotifyMsg(String method) {
        return "YSDK " + method + " failed: its module is not loaded, check the SDK init and ysdkconf.ini";
    }

    /** True when the time (ms since the epoch) falls on today's local date. */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
