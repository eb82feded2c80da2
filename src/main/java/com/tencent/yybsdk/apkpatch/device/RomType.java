/*
 * Declares a ROM type enum whose only constant is UNKNOWN.
 */
package com.tencent.yybsdk.apkpatch.device;

public enum RomType {
    UNKNOWN
}
