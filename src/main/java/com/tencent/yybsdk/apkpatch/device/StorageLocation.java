/*
 * Names where something is stored: on the phone, on the SD card, or unknown.
 */
package com.tencent.yybsdk.apkpatch.device;

public enum StorageLocation {
    PHONE, SDCARD, UNKNOWN
}
