/*
 * Reads the shipped ini through Config. Switches and numbers resolve to their stored values, and
 * absent keys to the given default. A value whose type does not fit the default falls back to that
 * default. A comment line yields no key.
 */
package com.tencent.ysdk.shell.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the shipped src/main/assets/ysdkconf.ini. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void readsSwitchesAndNumbersFromTheIni() {
        // The application context is set on YSDKSystem before Config.init reads the file.
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Config.init();

        assertTrue(Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false));
        assertFalse(Config.isSwitchEnabled("YSDK_DEBUG", true));
        assertTrue(Config.isSwitchEnabled("NO_SUCH_SWITCH", true));
        assertFalse(Config.isSwitchEnabled("NO_SUCH_SWITCH", false));

        assertEquals(50, Config.readConfig("YSDK_REPORT_CACHE_MAX", 5));
        // YSDK_URL holds a URL, so reading it as an int gives the default 5, while a string read
        // returns the URL itself.
        assertEquals(5, Config.readConfig("YSDK_URL", 5));
        assertEquals("http://localhost:18089", Config.readConfig("YSDK_URL", ""));
        // The ';' comment line holds an '=', yet gives no key.
        assertEquals("none", Config.readConfig("; YSDK settings, read by Config as KEY", "none"));
    }
}
