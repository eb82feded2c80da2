package com.tencent.ysdk.shell.framework.timertask;

/**
 * A named periodic job, run by {@link TaskManager}. Extend it and hand an instance to
 * {@code TaskManager.getInstance().addTask(task)}.
 * <ul>
 * <li>{@link #getName()}: the key the task is kept under. Adding a task replaces (and stops) a
 * running task of the same name; {@code removeTask(name)} stops it and
 * {@code getTaskByName(name)} returns it while it runs.</li>
 * <li>{@link #getPeriod()}: milliseconds between two runs, greater than 0. The first run comes one
 * period after addTask, then one every period until the task is removed.</li>
 * <li>{@link #run()}: the work. It runs on the SDK worker thread (looper 1 of
 * YSDKThreadManager), never on the UI thread, one task at a time. It may remove its own task.
 * An exception is logged and the task keeps its schedule.</li>
 * </ul>
 */
public abstract class YSDKTask {

    public abstract String getName();

    public abstract long getPeriod();

    public abstract void run();
}
