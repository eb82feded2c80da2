package com.tencent.ysdk.module.antiaddiction.model;

/**
 * Real-name state of the logged-in user. code 0 carries isRealName and adultType; any other code
 * (-1 no reply, 6001 no certification info, or the server's flag) carries only msg.
 */
public class CertificationRect {
    public int code;
    public String msg;
    public int isRealName;
    public int adultType;

    public CertificationRect(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public CertificationRect(int isRealName, int adultType) {
        this.code = 0;
        this.msg = "success";
        this.isRealName = isRealName;
        this.adultType = adultType;
    }

    @Override
    public String toString() {
        return "CertificationRect{code=" + code + ", msg=" + msg + ", isRealName=" + isRealName
                + ", adultType=" + adultType + "}";
    }
}
