package com.tencent.ysdk.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a device value (the Android ID) into an 8-byte DES key: the first 8 bytes of the MD5 of
 * its UTF-8 text. Null counts as "".
 */
public class KeyUtils {
    public static final int DES_KEY_LENGTH = 8;

    public static byte[] getKeyBytes(String key) throws NoSuchAlgorithmException {
        byte[] text = (key == null ? "" : key).getBytes(Charset.forName("UTF-8"));
        byte[] digest = MessageDigest.getInstance("MD5").digest(text);
        byte[] keyBytes = new byte[DES_KEY_LENGTH];
        System.arraycopy(digest, 0, keyBytes, 0, DES_KEY_LENGTH);
        return keyBytes;
    }
}
