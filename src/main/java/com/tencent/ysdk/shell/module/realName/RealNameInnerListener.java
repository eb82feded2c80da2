package com.tencent.ysdk.shell.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * Result of a real-name registration step, delivered on the main thread.
 */
public interface RealNameInnerListener {
    void OnRegisterRealNameNotify(BaseRet ret);
}
