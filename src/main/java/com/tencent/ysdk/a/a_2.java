package com.tencent.ysdk.a;

/**
 * The label of the SDK's native part, printed at start. This build loads no native part.
 */
public class a_2 {
    public static String e() {
        return "none";
    }
}
