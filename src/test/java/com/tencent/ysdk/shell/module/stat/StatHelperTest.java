/*
 * Checks that StatHelper.reportApiEventWithDeviceInfo reaches BeaconReport with the common fields
 * added. It also checks that events raised before DelayReportManager.report() are held, then sent
 * in order. setUp clears DelayReportManager's static instance by reflection, so each test starts
 * without a previously reported manager. Counts are measured relative to the events already
 * recorded, because the test never clears BeaconReport's list.
 */
package com.tencent.ysdk.shell.module.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** StatHelper events through StatApi and the "stat" module to the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatHelperTest {

    @Before
    public void setUp() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Field field = DelayReportManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The field is static, so it is set on a null target.
        field.set(null, null);
    }

    @Test
    public void eventReachesTheStandInWithCommonFields() {
        // report() is called first, so the event below goes straight through instead of being
        // held.
        DelayReportManager.getInstance().report();
        int before = BeaconReport.getInstance().getEvents().size();
        Map<String, String> params = new HashMap<String, String>();
        params.put("scene", "test");

        // Platform value 1 is expected back as login_type "qq", and the final true as a real-time
        // event.
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Test_Event", 0, "ok", 1, "open_1", params,
                System.currentTimeMillis(), true);

        List<BeaconEvent> events = BeaconReport.getInstance().getEvents();
        assertEquals(before + 1, events.size());
        BeaconEvent event = events.get(before);
        Map<String, String> sent = event.getParams();
        assertEquals("YSDK_Test_Event", event.getCode());
        assertTrue(event.isRealTime());
        assertEquals("test", sent.get("scene"));
        assertEquals("0", sent.get("param_FailCode"));
        assertEquals("open_1", sent.get("open_id"));
        assertEquals("qq", sent.get("login_type"));
        assertEquals("ysdk", sent.get("biz_id"));
        assertEquals("1", sent.get("success"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get("package_name"));
        assertEquals("android", sent.get("os_type"));
    }

    @Test
    public void eventsBeforeInitAreKeptUntilReport() {
        int before = BeaconReport.getInstance().getEvents().size();

        // Platform 2 is expected as login_type "wx". The first event is not real time. The second
        // uses the non-zero code 5, expected back as success "0".
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Early_1", 0, "a", 2, "open_2", null, 1L, false);
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Early_2", 5, "b", 2, "open_2", null, 2L, true);
        // Nothing reaches BeaconReport before report() is called.
        assertEquals(before, BeaconReport.getInstance().getEvents().size());

        // Releases both held events, in the order they were raised.
        DelayReportManager.getInstance().report();

        List<BeaconEvent> events = BeaconReport.getInstance().getEvents();
        assertEquals(before + 2, events.size());
        assertEquals("YSDK_Early_1", events.get(before).getCode());
        assertEquals("wx", events.get(before).getParams().get("login_type"));
        assertFalse(events.get(before).isRealTime());
        assertEquals("YSDK_Early_2", events.get(before + 1).getCode());
        assertEquals("0", events.get(before + 1).getParams().get("success"));
    }
}
