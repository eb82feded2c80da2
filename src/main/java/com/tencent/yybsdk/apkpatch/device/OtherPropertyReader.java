package com.tencent.yybsdk.apkpatch.device;

import android.os.Build;

/** The ROM name and version from the build's display id, for other devices. */
public class OtherPropertyReader {
    private static final String KEY_DISPLAY_ID = "ro.build.display.id";

    public static boolean isAvailable() {
        return !SystemPropertyReader.get(KEY_DISPLAY_ID).isEmpty();
    }

    public static String[] readInfo() {
        return new String[] {Build.MANUFACTURER, SystemPropertyReader.get(KEY_DISPLAY_ID)};
    }
}
