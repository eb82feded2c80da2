package com.tencent.ysdk.module.user;

/** One token of a login record: its kind, its value and when it expires (epoch seconds, 0 unknown). */
public class UserToken {
    public static final int TYPE_QQ_ACCESS = 1;
    public static final int TYPE_PAY = 2;
    public static final int TYPE_WX_ACCESS = 3;
    public static final int TYPE_WX_REFRESH = 5;
    public static final int TYPE_FREE_LOGIN = 6;

    public int type;
    public String value = "";
    public long expiration;

    public UserToken() {
    }

    public UserToken(int type, String value, long expiration) {
        this.type = type;
        this.value = value;
        this.expiration = expiration;
    }

    @Override
    public String toString() {
        return "type=" + type + ", value=" + value + ", expiration=" + expiration;
    }
}
