/*
 * Finds the zip end-of-central-directory record by scanning backwards from the end of the APK and
 * returns its comment as trimmed UTF-8 text.
 */
package com.tencent.ysdk.shell.framework.channel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the channel from an APK: the zip file comment. Returns "" when the APK has no comment;
 * the caller then uses its default channel.
 */
public class ApkChannelTool {
    private static final int END_OF_CENTRAL_DIR_SIGNATURE = 0x06054b50;
    private static final int END_OF_CENTRAL_DIR_SIZE = 22;
    private static final int MAX_COMMENT_LENGTH = 0xffff;

    public static String readChannel(String apkPath) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apkPath, "r");
        try {
            long length = file.length();
            long lowest = Math.max(0, length - END_OF_CENTRAL_DIR_SIZE - MAX_COMMENT_LENGTH);
            // The record is 22 bytes plus a comment of up to 65535, so only that tail is searched;
            // a file under 22 bytes skips the loop and throws.
            for (long pos = length - END_OF_CENTRAL_DIR_SIZE; pos >= lowest; pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) != END_OF_CENTRAL_DIR_SIGNATURE) {
                    continue;
                }
                file.seek(pos + END_OF_CENTRAL_DIR_SIZE - 2);
                int commentLength = Short.reverseBytes(file.readShort()) & 0xffff;
                // Rejects a signature that appears inside comment bytes: a 1000-byte file with a
                // 10-byte comment has its record at 968, and 968+22+10 must equal 1000.
                if (pos + END_OF_CENTRAL_DIR_SIZE + commentLength != length) {
                    continue;
                }
                byte[] comment = new byte[commentLength];
                file.readFully(comment);
                return new String(comment, Charset.forName("UTF-8")).trim();
            }
            throw new IOException("not a zip file: " + apkPath);
        } finally {
            file.close();
        }
    }
}
