package com.tencent.ysdk.shell.libware.util;

import java.nio.charset.StandardCharsets;

public class YSDKTextUtils {
    /** True for null, "" and text of blanks only. */
    public static boolean ckIsEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** The text as UTF-8 bytes; null gives an empty array. */
    public static byte[] getBytesUTF8(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
