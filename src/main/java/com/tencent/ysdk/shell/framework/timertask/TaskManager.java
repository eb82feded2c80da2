/*
 * Keeps named periodic jobs in a map and runs each one through a Handler on the SDK worker looper.
 * After each run, a runner posts itself again only while the map still holds that same runner.
 * addTask, removeTask, getTaskByName and the repost step all lock the manager, so a removal
 * between two runs stops the next post.
 */
package com.tencent.ysdk.shell.framework.timertask;

import android.os.Handler;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs named periodic {@link YSDKTask}s on the SDK worker looper.
 */
public class TaskManager {
    private static final String TAG = "YSDK_TASK";

    private static volatile TaskManager instance;

    private final Handler mHandler;
    private final Map<String, TaskRunner> mTasks = new HashMap<String, TaskRunner>();

    private TaskManager() {
        // Every runner posts to this one worker looper, so tasks run one at a time on that thread
        // and never on the UI thread.
        mHandler = new Handler(YSDKThreadManager.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_WORKER));
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the task; its first run is one period from now. A task of the same name is stopped
     * first.
     */
    public synchronized void addTask(YSDKTask task) {
        String name = task.getName();
        // Removing first cancels the old runner's pending post under this name, so two runners
        // never share a name.
        removeTask(name);
        TaskRunner runner = new TaskRunner(task);
        mTasks.put(name, runner);
        mHandler.postDelayed(runner, task.getPeriod());
        Logger.d(TAG, "addTask " + name + " period " + task.getPeriod());
    }

    public synchronized void removeTask(String name) {
        TaskRunner runner = mTasks.remove(name);
        if (runner != null) {
            mHandler.removeCallbacks(runner);
            Logger.d(TAG, "removeTask " + name);
        }
    }

    /**
     * Returns the running task of that name, or null.
     */
    public synchronized YSDKTask getTaskByName(String name) {
        TaskRunner runner = mTasks.get(name);
        return runner == null ? null : runner.mTask;
    }

    private class TaskRunner implements Runnable {
        private final YSDKTask mTask;

        TaskRunner(YSDKTask task) {
            mTask = task;
        }

        @Override
        public void run() {
            try {
                // A failing run is logged and still falls through to the repost below, so the task
                // keeps its period.
                mTask.run();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
            synchronized (TaskManager.this) {
                // The identity check stops a runner that was replaced or removed, even one removed
                // from inside its own run.
                if (mTasks.get(mTask.getName()) == this) {
                    mHandler.postDelayed(this, mTask.getPeriod());
                }
            }
        }
    }
}
