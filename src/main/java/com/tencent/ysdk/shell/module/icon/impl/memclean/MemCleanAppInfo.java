package com.tencent.ysdk.shell.module.icon.impl.memclean;

/**
 * One app found by the memory scan; its processes' memory is summed in bytes.
 */
public class MemCleanAppInfo {
    public String packageName;
    public String appName;
    public boolean isSystem;
    public long totlaMemory;

    @Override
    public String toString() {
        return "MemCleanAppInfo{packageName='" + packageName + "', appName='" + appName + "', isSystem="
                + isSystem + ", totlaMemory=" + totlaMemory + "}";
    }
}
