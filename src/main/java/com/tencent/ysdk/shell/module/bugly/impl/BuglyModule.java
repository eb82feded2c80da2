/*
 * Installs a process-wide default handler for uncaught exceptions. The handler first writes a
 * plain-text crash record under the app's files directory, then passes the same thread and error
 * to the handler that was the default before init. If writing the record fails, the failure is
 * logged and the crash is still handed on. The listener can be replaced at any time and is read
 * once per crash.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import android.content.Context;
import android.util.Base64;

import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.bugly.BuglyInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Module "bugly": when a thread dies of an uncaught exception, writes a crash record file (time,
 * thread, stack, and the listener's extra message and data) to files/ysdk_crash, then hands the
 * crash to the handler that was installed before.
 */
public class BuglyModule extends Module implements BuglyInterface {
    private static final String TAG = "YSDK_BuglyModule";
    static final String CRASH_DIR = "ysdk_crash";

    private volatile BuglyListener mListener;
    /**
     * The default handler found at init. When it is null, nothing is called after the record is
     * written.
     */
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public BuglyModule() {
        name = "bugly";
    }

    @Override
    public void init() {
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                // Catches Throwable, not just Exception, so that even an error while writing the
                // record cannot keep the crash from reaching the previous handler.
                try {
                    writeCrashRecord(thread, error);
                } catch (Throwable e) {
                    Logger.e(TAG, "crash record failed: " + e);
                }
                if (mPreviousHandler != null) {
                    mPreviousHandler.uncaughtException(thread, error);
                }
            }
        });
        Logger.d(TAG, "crash handler installed");
    }

    @Override
    public void setBuglyListener(BuglyListener listener) {
        mListener = listener;
    }

    private void writeCrashRecord(Thread thread, Throwable error) throws Exception {
        String extMessage = "";
        byte[] extData = null;
        // Read into a local once, so both callbacks go to the same listener even if
        // setBuglyListener runs during the crash.
        BuglyListener listener = mListener;
        if (listener != null) {
            extMessage = listener.OnCrashExtMessageNotify();
            extData = listener.OnCrashExtDataNotify();
        }
        StringWriter stack = new StringWriter();
        error.printStackTrace(new PrintWriter(stack));
        long now = System.currentTimeMillis();
        // With no listener, the extMessage and extData lines stay empty. NO_WRAP keeps the Base64
        // data on one line, which preserves the line-per-field layout.
        String record = "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now))
                + "\nthread: " + thread.getName()
                + "\nextMessage: " + extMessage
                + "\nextData: " + (extData == null ? "" : Base64.encodeToString(extData, Base64.NO_WRAP))
                + "\nstack:\n" + stack;

        Context context = YSDKSystem.getInstance().getApplicationContext();
        File dir = new File(context.getFilesDir(), CRASH_DIR);
        // Creates the directory only when it is missing. If that fails, nothing is written, but
        // the caller still hands the crash on.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.e(TAG, "cannot create " + dir);
            return;
        }
        // The file name carries the crash time in epoch milliseconds, e.g. crash_1234.txt when now
        // is 1234.
        File file = new File(dir, "crash_" + now + ".txt");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(record.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        Logger.e(TAG, "crash record written: " + file.getAbsolutePath());
    }
}
