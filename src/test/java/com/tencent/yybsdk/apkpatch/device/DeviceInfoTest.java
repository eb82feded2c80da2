/*
 * Checks under Robolectric that DeviceInfo's static fields agree with the simulated Build values,
 * that romInfo has two entries, that at least one CPU core is counted, and that an app-private
 * files path counts as PHONE storage.
 */
package com.tencent.yybsdk.apkpatch.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void readsTheDeviceFacts() {
        assertEquals(Build.VERSION.SDK_INT, DeviceInfo.sdkVersion);
        assertEquals(Build.MODEL, DeviceInfo.model);
        assertEquals(2, DeviceInfo.romInfo.length);
        assertTrue(DeviceInfo.cpuCoreCount >= 1);
        assertEquals(StorageLocation.PHONE, DeviceInfo.getStorageType("/data/data/com.xuegao.sanguogj/files"));
    }
}
