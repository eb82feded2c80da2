package com.tencent.ysdk.framework.common;

/**
 * Common part of every result handed to a listener: ret 0 is success, flag the detailed code.
 * A fresh result is a failure until it is filled in.
 */
public class BaseRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";

    public BaseRet() {
    }

    @Override
    public String toString() {
        return "ret=" + ret + ", flag=" + flag + ", msg=" + msg;
    }
}
