package com.tencent.ysdk.module.share.impl;

/**
 * The result of a share, and where it went.
 */
public class ShareRet {
    public int ret = -1;
    public String msg = "";
    public ShareType shareType;

    /** Where a picture is shared; its name() is sent with the upload. */
    public enum ShareType {
        QQFriend,
        QZone,
        WXFriend,
        WXTimeline
    }

    @Override
    public String toString() {
        return "ShareRet{ret=" + ret + ", msg='" + msg + "', shareType=" + shareType + "}";
    }
}
