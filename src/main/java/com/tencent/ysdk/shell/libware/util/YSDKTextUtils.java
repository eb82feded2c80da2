package com.tencent.ysdk.shell.libware.util;

public class YSDKTextUtils {
    /** True for null, "" and text of blanks only. */
    public static boolean ckIsEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
