package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

/** The result of the game being started by a platform (QQ, WX) with that platform's account. */
public class WakeupRet extends BaseRet {
    public int platform;

    public WakeupRet() {
    }

    @Override
    public String toString() {
        return "WakeupRet{" + super.toString() + ", platform=" + platform + "}";
    }
}
