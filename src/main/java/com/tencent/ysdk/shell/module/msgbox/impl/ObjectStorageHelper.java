/*
 * Stores one Java-serialized object per key in a file under the app's private files directory,
 * named by the MD5 of the key. read and save are synchronized on the class, so through this helper
 * a read never overlaps a write from another thread. Failures are logged and surface as a null
 * read or a false save, not as exceptions.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps small serializable values across starts, one file per key in the app's private files.
 */
public class ObjectStorageHelper {
    private static final String TAG = "ObjectStorageHelper";
    private static final String DIR_NAME = "ysdk_objects";

    private ObjectStorageHelper() {
    }

    private static File fileOf(String key) {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        File dir = new File(context.getFilesDir(), DIR_NAME);
        // A failed mkdirs is only logged; a later read finds no file and returns null, and a later
        // write fails to open the file and returns false.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e(TAG, "cannot create " + dir);
        }
        // Hashing the key gives a fixed-form file name, whatever characters the key holds.
        return new File(dir, MD5.toMD5(key));
    }

    /**
     * The value saved under key, or null when none was saved or it cannot be read.
     */
    public static synchronized Object read(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        } finally {
            Closer.closeStream(in);
        }
    }

    /**
     * Saves value under key; null removes the key.
     */
    public static synchronized boolean save(String key, Object value) {
        File file = fileOf(key);
        if (value == null) {
            // Returns true when the file is absent or was deleted.
            return !file.exists() || file.delete();
        }
        // Only the top-level object is checked here; a non-serializable field inside it makes
        // writeObject throw, which is caught and returns false.
        if (!(value instanceof Serializable)) {
            Logger.e(TAG, "not serializable: " + value.getClass().getName());
            return false;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        } finally {
            Closer.closeStream(out);
        }
    }
}
