package com.tencent.ysdk.shell.module.stat.delayreport;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the reports made before the SDK has finished its init. report(), run once by the init,
 * sends them in the order they came; after it every report is sent at once.
 */
public class DelayReportManager {
    private static final String TAG = "YSDK_DelayReport";
    private static volatile DelayReportManager instance;

    private final List<Runnable> mPending = new ArrayList<Runnable>();
    private boolean mReported = false;

    private DelayReportManager() {
    }

    public static DelayReportManager getInstance() {
        if (instance == null) {
            synchronized (DelayReportManager.class) {
                if (instance == null) {
                    instance = new DelayReportManager();
                }
            }
        }
        return instance;
    }

    /** Runs the report now when report() has run, else keeps it for report(). */
    public void reportOrDelay(Runnable reportTask) {
        synchronized (this) {
            if (!mReported) {
                mPending.add(reportTask);
                Logger.d(TAG, "delay report, pending " + mPending.size());
                return;
            }
        }
        reportTask.run();
    }

    public void report() {
        List<Runnable> pending;
        synchronized (this) {
            mReported = true;
            pending = new ArrayList<Runnable>(mPending);
            mPending.clear();
        }
        Logger.d(TAG, "report delayed events: " + pending.size());
        for (Runnable task : pending) {
            try {
                task.run();
            } catch (Throwable e) {
                Logger.e(TAG, "delayed report failed: " + e);
            }
        }
    }
}
