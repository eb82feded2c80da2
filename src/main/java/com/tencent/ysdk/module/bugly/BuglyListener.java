package com.tencent.ysdk.module.bugly;

/** Asked for extra text and data to attach to the crash record when the app crashes. */
public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
