package com.tencent.ysdk.shell.module.bugly;

import com.tencent.ysdk.module.bugly.BuglyListener;

/** What the "bugly" module offers to BuglyApi. */
public interface BuglyInterface {
    void setBuglyListener(BuglyListener listener);
}
