/*
 * Checks TaskManager's periodic scheduling on the worker looper, which Robolectric's ShadowLooper
 * moves forward in virtual time. CountingTask has a fixed name and period and counts its runs.
 * Adding a second task under the same name shows that it replaces the first, and removeTask shows
 * that the runs stop.
 */
package com.tencent.ysdk.shell.framework.timertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    private static class CountingTask extends YSDKTask {
        private final long mPeriod;
        int mRuns;

        CountingTask(long period) {
            mPeriod = period;
        }

        @Override
        public String getName() {
            return "TestTask";
        }

        @Override
        public long getPeriod() {
            return mPeriod;
        }

        @Override
        public void run() {
            mRuns++;
        }
    }

    @Test
    public void runsATaskEveryPeriodUntilReplacedOrRemoved() {
        TaskManager manager = TaskManager.getInstance();
        ShadowLooper worker = shadowOf(YSDKThreadManager.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_WORKER));

        CountingTask first = new CountingTask(1000);
        manager.addTask(first);
        // 3500 ms at a 1000 ms period gives runs at 1000, 2000 and 3000. Three runs, not four,
        // means the first run comes one period after addTask rather than at once.
        worker.idleFor(Duration.ofMillis(3500));
        assertEquals(3, first.mRuns);
        assertSame(first, manager.getTaskByName("TestTask"));

        CountingTask second = new CountingTask(2000);
        manager.addTask(second);
        // The first task stays at 3, so the same name replaced it. The second task, with period
        // 2000, runs at 2000 and 4000 within the 4500 ms.
        worker.idleFor(Duration.ofMillis(4500));
        assertEquals(3, first.mRuns);
        assertEquals(2, second.mRuns);

        manager.removeTask("TestTask");
        // Over a further 5000 ms the count stays at 2, and the name no longer finds the task.
        worker.idleFor(Duration.ofMillis(5000));
        assertEquals(2, second.mRuns);
        assertNull(manager.getTaskByName("TestTask"));
    }
}
