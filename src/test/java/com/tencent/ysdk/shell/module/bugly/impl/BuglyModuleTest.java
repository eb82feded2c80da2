/*
 * Checks the crash handler on a real thread. The ModuleManager and BuglyApi singletons are cleared
 * by reflection before a recording default handler is set, and getInstance is called only after
 * that. The crash module is therefore set up with the recording handler as the previous one. A
 * listener supplies extra text and bytes, and a thread is then left to die with an exception. The
 * test expects exactly one crash record holding the listener's data, the thread name and the
 * exception, and expects the recording handler to have received the same exception. The original
 * default handler is restored in finally.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BuglyModuleTest {

    @Test
    public void crashOnAThreadWritesTheRecordAndRunsThePreviousHandler() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        clearSingleton(ModuleManager.class);
        clearSingleton(BuglyApi.class);
        final AtomicReference<Throwable> seenByPrevious = new AtomicReference<Throwable>();
        // Saved so the finally block can put the JVM-wide default handler back for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                seenByPrevious.set(e);
            }
        });
        try {
            BuglyApi.getInstance().setBuglyListener(new BuglyListener() {
                @Override
                public String OnCrashExtMessageNotify() {
                    return "extra crash text";
                }

                @Override
                public byte[] OnCrashExtDataNotify() {
                    return new byte[] {1, 2, 3};
                }
            });

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            }, "crash-thread");
            thread.start();
            // join returns only after the dying thread's uncaught handler has returned, so the
            // record and seenByPrevious are complete here.
            thread.join();

            File[] records = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                    BuglyModule.CRASH_DIR).listFiles();
            assertNotNull(records);
            // Exactly one record: the crash directory must hold only this crash.
            assertEquals(1, records.length);
            String text = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("extMessage: extra crash text"));
            assertTrue(text.contains("extData: AQID"));
            assertTrue(text.contains("thread: crash-thread"));
            assertTrue(text.contains("IllegalStateException: boom"));
            // The previous handler must receive the same exception that ended the thread.
            assertEquals("boom", seenByPrevious.get().getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * Nulls the static field named instance by reflection. getDeclaredField throws if the class
     * declares no such field.
     */
    private static void clearSingleton(Class<?> cls) throws Exception {
        Field field = cls.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
