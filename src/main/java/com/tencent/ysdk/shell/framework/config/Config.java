package com.tencent.ysdk.shell.framework.config;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK settings from assets/ysdkconf.ini: KEY=VALUE lines, keys and values trimmed. Lines
 * starting with ';' or '#', and lines without '=', are skipped. Until {@link #init()} has read the
 * file, every read gives its default.
 */
public class Config {
    private static final String TAG = "YSDK_CONFIG";
    private static final String CONFIG_FILE = "ysdkconf.ini";

    private static final Map<String, String> sConfig = new TreeMap<String, String>();

    public static synchronized void init() {
        sConfig.clear();
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            Logger.e(TAG, "Config init: context is null");
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith(";") || line.startsWith("#") || eq <= 0) {
                    continue;
                }
                sConfig.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            Logger.e(TAG, "read " + CONFIG_FILE + " fail: " + e.getMessage());
        } finally {
            Closer.closeStream(reader);
        }
    }

    /**
     * Returns the value, or defaultValue when the key is absent or its value empty.
     */
    public static synchronized String readConfig(String key, String defaultValue) {
        String value = sConfig.get(key);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    /**
     * Returns the value as an int, or defaultValue when it is absent or not a number.
     */
    public static int readConfig(String key, int defaultValue) {
        try {
            return Integer.parseInt(readConfig(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            Logger.e(TAG, key + " is not a number");
            return defaultValue;
        }
    }

    /**
     * "true" (any case) turns a switch on, any other value off; an absent switch gives
     * defaultValue.
     */
    public static boolean isSwitchEnabled(String key, boolean defaultValue) {
        String value = readConfig(key, "");
        if (value.length() == 0) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value);
    }

    public static synchronized void printAllConfig() {
        for (Map.Entry<String, String> entry : sConfig.entrySet()) {
            Logger.d(TAG, entry.getKey() + "=" + entry.getValue());
        }
    }
}
