package com.tencent.ysdk.framework.common;

/**
 * The platforms a user can log in with. val() is the number stored in login records and sent to the
 * server; getEnum maps it back.
 */
public enum ePlatform {
    None(0, "None", "none"),
    QQ(1, "QQ", "qq"),
    WX(2, "WX", "wx"),
    MyApp(3, "MyApp", "myapp"),
    Guest(7, "Guest", "guest");

    private final int mValue;
    private final String mPlatformStr;
    private final String mPfStr;

    ePlatform(int value, String platformStr, String pfStr) {
        mValue = value;
        mPlatformStr = platformStr;
        mPfStr = pfStr;
    }

    public int val() {
        return mValue;
    }

    public String platformStr() {
        return mPlatformStr;
    }

    public String pfStr() {
        return mPfStr;
    }

    /** The platform whose val() is the given number; None for any other number. */
    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.mValue == value) {
                return platform;
            }
        }
        return None;
    }
}
