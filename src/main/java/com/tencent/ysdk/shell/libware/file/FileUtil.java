package com.tencent.ysdk.shell.libware.file;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String COMMON_DIR = "tencent/ysdk";

    public static boolean isSDCardExistAndCanWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
    }

    /** The SDK's shared folder: on external storage when it is writable, else in the app's files. */
    public static String getCommonRootDir(Context context) {
        File root = isSDCardExistAndCanWrite() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        return new File(root, COMMON_DIR).getAbsolutePath();
    }

    /** The file's text, or "" when it cannot be read. */
    public static String read(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStream(in);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return "";
        } finally {
            Closer.closeStream(in);
        }
    }

    /** The stream's text as UTF-8, read through a buffer; the stream is closed, null gives "". */
    public static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
