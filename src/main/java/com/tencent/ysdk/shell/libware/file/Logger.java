/*
 * Writes tagged log lines through android.util.Log, filtered by one shared level and marked with
 * one shared prefix. init sets both values; until it runs, debug and above are logged with no
 * prefix.
 */
package com.tencent.ysdk.shell.libware.file;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log, on android.util.Log. The level from ysdkconf.ini is a number: 0 turns logging off,
 * 1 logs debug and up, 2 warnings and errors, 3 errors only. The prefix (the QQ app id) starts each tag.
 */
public class Logger {
    private static final String DEFAULT_TAG = "YSDK";
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_WARN = 2;
    private static final int LEVEL_ERROR = 3;

    private static volatile int sLevel = LEVEL_DEBUG;
    private static volatile String sPrefix = "";

    /**
     * A null or non-numeric level such as "abc" falls back to debug, and a null prefix becomes
     * empty.
     */
    public static void init(Context context, String prefix, String level) {
        sPrefix = prefix == null ? "" : prefix;
        try {
            sLevel = Integer.parseInt(level.trim());
        } catch (Exception e) {
            sLevel = LEVEL_DEBUG;
        }
    }

    private static boolean enabled(int level) {
        // A message passes when its own level is at least the configured one. With level 2, d (1)
        // is dropped while w (2) and e (3) pass. A level of 0 or below drops everything, and so
        // does 4 or above.
        return sLevel > 0 && level >= sLevel;
    }

    private static String tag(String tag) {
        // With prefix "p", the tag "MD5" becomes "p_MD5".
        return sPrefix.isEmpty() ? tag : sPrefix + "_" + tag;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, Object msg) {
        if (enabled(LEVEL_DEBUG)) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled(LEVEL_WARN)) {
            Log.w(tag(tag), String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled(LEVEL_ERROR)) {
            Log.e(tag(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable t) {
        if (enabled(LEVEL_ERROR)) {
            // The throwable is passed as well, so its stack trace is logged.
            Log.e(tag(tag), String.valueOf(t), t);
        }
    }
}
