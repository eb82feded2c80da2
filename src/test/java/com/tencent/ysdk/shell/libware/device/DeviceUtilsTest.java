/*
 * Checks what DeviceUtils reports about the device: the JSON from getAllDeviceInfo, the query
 * string for CGI reports, and the qImei value. The first test turns the sensitive-permission
 * switch off before reading, and the IMEI field and the MAC address then come back empty. The
 * second test expects getQImei to match UserAction.getQIMEI once initUserAction has run.
 */
package com.tencent.ysdk.shell.libware.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.tencent.beacon.event.UserAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void allDeviceInfoHasNoImeiOnAndroid10AndNoMacWhileTheSwitchIsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The switch is turned off before any read in this test, and getLocalMacAddress is
        // expected to return "" with it off.
        DeviceUtils.setSensitivePermissionSwitchStatus(false);

        JSONObject info = DeviceUtils.getAllDeviceInfo(context);

        assertEquals("android", info.getString("osSystem"));
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        assertEquals(Build.BRAND, info.getString("deviceTradeMark"));
        assertEquals(APNUtil.getApnName(context), info.getString("deviceApn"));
        // The resolution is only checked for being non-empty, since its value depends on the
        // emulated screen.
        assertFalse(info.getString("deviceResolution").isEmpty());
        assertTrue(info.has("qImei"));
        assertEquals("", info.getString("deviceImei"));
        assertEquals("", DeviceUtils.getLocalMacAddress(context));
    }

    @Test
    public void cgiQueryStringAndQimeiFromTheStandIn() {
        Context context = RuntimeEnvironment.getApplication();

        String cgi = DeviceUtils.getDeviceinfoForCgiReport(context);
        // Fields are joined with '&' and imei comes first. model, os, apilevel and network run
        // together in that order, as do manu and wifi.
        assertTrue(cgi, cgi.startsWith("imei="));
        assertTrue(cgi, cgi.contains("&model=" + Build.MODEL + "&os=" + Build.VERSION.RELEASE
                + "&apilevel=" + Build.VERSION.SDK_INT + "&network="));
        assertTrue(cgi, cgi.contains("&display=") && cgi.contains("&manu=" + Build.MANUFACTURER + "&wifi="));

        // getQImei is read only after initUserAction, and must then be non-empty and equal to what
        // UserAction gives.
        UserAction.initUserAction(context);
        assertFalse(DeviceUtils.getQImei().isEmpty());
        assertEquals(UserAction.getQIMEI(), DeviceUtils.getQImei());
    }
}
