package com.tencent.ysdk.framework;

/**
 * The label of the SDK's native part, printed at start. This build loads no native part.
 */
public class NativeLibInfo {
    public static String getLabel() {
        return "none";
    }
}
