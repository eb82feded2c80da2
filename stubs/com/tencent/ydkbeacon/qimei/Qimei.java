/*
 * Stand-in for the analytics library's device id (not the real library): a QIMEI pair derived from
 * the device's own values (Android ID, brand, model, fingerprint), the same on every call.
 */
package com.tencent.ydkbeacon.qimei;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Qimei {
    private final String mQimeiOld;
    private final String mQimeiNew;

    private Qimei(String qimeiOld, String qimeiNew) {
        mQimeiOld = qimeiOld;
        mQimeiNew = qimeiNew;
    }

    /** The short id (16 hex digits). */
    public String getQimeiOld() {
        return mQimeiOld;
    }

    /** The 36-character id. */
    public String getQimeiNew() {
        return mQimeiNew;
    }

    /** Derives the ids from the device values; null without a context. */
    public static Qimei derive(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String source = androidId + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return new Qimei(hex.substring(0, 16), hex.substring(16, 52));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Qimei{" + mQimeiOld + ", " + mQimeiNew + "}";
    }
}
