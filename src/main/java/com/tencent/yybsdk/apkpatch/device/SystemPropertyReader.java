/*
 * Reads one Android system property by calling SystemProperties.get through reflection, and gives
 * back the empty string instead of null or any failure.
 */
package com.tencent.yybsdk.apkpatch.device;

import java.lang.reflect.Method;

/** Reads android.os.SystemProperties through reflection; "" when absent. */
final class SystemPropertyReader {
    private SystemPropertyReader() {
    }

    static String get(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            // The "" default makes a missing key come back empty.
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
