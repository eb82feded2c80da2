/*
 * Stores small typed values in one private preferences file of the application context. put picks
 * the editor method from the value's runtime type, and get picks the getter from the default's
 * type. A key must therefore be read with a default of the same type it was written with.
 */
package com.tencent.ysdk.shell.libware.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * The SDK's own SharedPreferences file. Values keep their type: String, Integer, Long, Float or
 * Boolean; get reads a key as the type of its default.
 */
public class AppSharePreferenceMgr {
    private static final String FILE_NAME = "ysdk_share_preference";

    private static SharedPreferences getPreferences() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Anything that is not an Integer, Long, Float or Boolean is stored as its String.valueOf
        // text, including Double and null; for example, 1.5d is stored as "1.5" and null as
        // "null".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but the new value is already visible to reads in
        // this process.
        editor.apply();
    }

    /**
     * Returns the stored value, or defaultValue when the key is absent or stored with another
     * type.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getPreferences();
        try {
            if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            }
            return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
