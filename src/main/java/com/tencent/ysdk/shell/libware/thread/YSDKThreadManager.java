/*
 * Gives SDK code three places to run work: a cached pool of background threads, one dedicated
 * looper thread, and the main thread. The first getInstance call builds all three and starts the
 * worker thread. Delayed background jobs are timed on the worker looper and then handed to the
 * pool, while UI work is posted to a main-looper handler.
 */
package com.tencent.ysdk.shell.libware.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: a pool for background jobs, one worker looper (type 1) and the UI looper
 * (type 0). Delays are in milliseconds.
 */
public class YSDKThreadManager {
    public static final int LOOPER_TYPE_UI = 0;
    public static final int LOOPER_TYPE_WORKER = 1;

    private static volatile YSDKThreadManager instance;

    private final ExecutorService mExecutor;
    private final HandlerThread mWorkerThread;
    private final Handler mWorkerHandler;
    private final Handler mUiHandler;

    private YSDKThreadManager() {
        final AtomicInteger count = new AtomicInteger();
        // The pool grows on demand and reuses idle threads; the counter names them YSDK_THREAD_1,
        // YSDK_THREAD_2 and so on.
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "YSDK_THREAD_" + count.incrementAndGet());
            }
        });
        mWorkerThread = new HandlerThread("YSDK_WORKER");
        // The thread must be started before getLooper is called, since an unstarted HandlerThread
        // has no looper to return.
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    public static YSDKThreadManager getInstance() {
        if (instance == null) {
            synchronized (YSDKThreadManager.class) {
                if (instance == null) {
                    instance = new YSDKThreadManager();
                }
            }
        }
        return instance;
    }

    public void start(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void start(final Runnable runnable, int delayMs) {
        mWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the timing happens on the worker looper; the job itself runs on the pool,
                // so a long job does not hold up other delayed posts.
                mExecutor.execute(runnable);
            }
        }, delayMs);
    }

    public void runOnUIThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    public void postDelayOnUIThread(Runnable runnable, long delayMs) {
        mUiHandler.postDelayed(runnable, delayMs);
    }

    /**
     * {@link #LOOPER_TYPE_WORKER} gives the worker looper; any other type the UI looper.
     */
    public Looper getLooper(int type) {
        return type == LOOPER_TYPE_WORKER ? mWorkerThread.getLooper() : Looper.getMainLooper();
    }
}
