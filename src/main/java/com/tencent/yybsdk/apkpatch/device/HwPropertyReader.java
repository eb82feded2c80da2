package com.tencent.yybsdk.apkpatch.device;

/** The ROM name and version on devices that carry the EMUI build property. */
public class HwPropertyReader {
    private static final String KEY_EMUI = "ro.build.version.emui";

    public static boolean isAvailable() {
        return !SystemPropertyReader.get(KEY_EMUI).isEmpty();
    }

    public static String[] readInfo() {
        return new String[] {"EMUI", SystemPropertyReader.get(KEY_EMUI)};
    }
}
