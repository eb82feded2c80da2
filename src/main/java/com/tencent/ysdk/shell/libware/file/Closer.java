/*
 * Closes any Closeable while logging and swallowing its failure, so cleanup in finally blocks
 * never throws.
 */
package com.tencent.ysdk.shell.libware.file;

import java.io.Closeable;

public class Closer {
    /** Closes quietly; null is ignored. */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Exception e) {
            Logger.e("Closer", e);
        }
    }
}
