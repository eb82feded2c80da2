package com.tencent.ysdk.shell.libware.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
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
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return "";
        } finally {
            Closer.closeStream(in);
        }
    }
}
