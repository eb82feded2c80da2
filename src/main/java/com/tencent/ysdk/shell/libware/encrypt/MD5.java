/*
 * Computes MD5 digests of strings and streams as 32 lower-case hex characters; failures are logged
 * and give "" instead of an exception.
 */
package com.tencent.ysdk.shell.libware.encrypt;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 digests as lower-case hex text. */
public class MD5 {
    private static final String TAG = "MD5";

    public static String toMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.e(TAG, e);
            return "";
        }
    }

    /** The digest of the whole stream, or "" when it cannot be read; the stream is left open. */
    public static String getInputStreamMd5(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB blocks, so a large file is hashed without being held in memory.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            Logger.e(TAG, e);
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff maps a signed byte to 0 to 255, so -1 prints as "ff"; %02x pads 10
            // to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
