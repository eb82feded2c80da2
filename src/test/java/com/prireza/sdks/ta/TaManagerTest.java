/*
 * Drives channel 211 through XAMain.callManager against the local StandInServer and reads back
 * what arrived through TaRoutes. Each test configures the channel with initParams and then init,
 * under an account id unique to that test. It uploads events by eventType, then polls the server
 * records, keeping only its own account's. The tests check three things: the track event's
 * calibrated time and stripped meta fields, the mapping of property uploads to user_setOnce and
 * user_set, and that an upload without eventValues sends nothing.
 */
package com.prireza.sdks.ta;

import android.os.Looper;

import com.prireza.main.XAMain;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.engine.GameActivity;
import standin.server.StandInServer;
import standin.server.TaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channel 211 through XAMain: the records must reach the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaManagerTest {
    /**
     * Epoch milliseconds sent as ServerTime. The recorded #time must fall within 60 s of this
     * value, which checks the calibration.
     */
    private static final long SERVER_TIME = 1700000000000L;

    /**
     * Unique per test through nanoTime, so records that other tests left on the shared server are
     * filtered out by #account_id.
     */
    private String mAccount;

    @Before
    public void setUp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // setup() takes the activity to resumed before channel 211 is configured.
        XAMain.setUp(Robolectric.buildActivity(GameActivity.class).setup().get(), (o, m, msg) -> { });
        mAccount = "acc-" + System.nanoTime();
        // initParams comes before init, so init sees the app id and the server URL; the app id is
        // made unique with the account.
        XAMain.callManager(211, "initParams", new JSONObject()
                .put("TaAppId", "ta-" + mAccount).put("TaServerUrl", "http://localhost:18089"));
        XAMain.callManager(211, "init", new JSONObject());
        assertEquals("true", XAMain.callManager(211, "inited", new JSONObject()));
    }

    /**
     * Sends eventValues as a JSON string, not as a nested object, under the given eventType.
     */
    private static String upload(String type, JSONObject values) throws Exception {
        return XAMain.callManager(211, "upload", new JSONObject()
                .put("eventType", type).put("eventValues", values.toString()));
    }

    /** The records of this test's account, once at least atLeast have arrived (or after 3 s). */
    private List<JSONObject> records(int atLeast) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        // Polls up to 100 rounds, 30 ms apart. Each round idles the main looper so posted work
        // runs, then rebuilds the list from all records.
        for (int i = 0; i < 100 && mine.size() < atLeast; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            mine.clear();
            for (JSONObject record : TaRoutes.records()) {
                if (mAccount.equals(record.optString("#account_id"))) {
                    mine.add(record);
                }
            }
        }
        return mine;
    }

    /**
     * Builds a role_login event: each of the eleven listed keys gets the value key-v, plus gold
     * and the meta fields event_id, ServerTime and event_time.
     */
    private static JSONObject roleLogin(String account) throws Exception {
        JSONObject values = new JSONObject().put("event_id", "role_login").put("ServerTime", SERVER_TIME)
                .put("event_time", "2023-11-14 22:13:20").put("#account_id", account).put("gold", "7");
        String[] keys = {"server_id", "server_name", "account_id", "channel_id", "role_id", "role_name",
                "level", "vip_level", "total_fight", "coins_amount", "diamond_amount"};
        for (String key : keys) {
            values.put(key, key + "-v");
        }
        return values;
    }

    @Test
    public void trackUploadCalibratesLogsInAndSendsTheEvent() throws Exception {
        upload("ta_track_upload", roleLogin(mAccount));

        JSONObject event = null;
        // If several role_login records arrive, the last one is checked.
        for (JSONObject record : records(1)) {
            if ("role_login".equals(record.optString("#event_name"))) {
                event = record;
            }
        }
        assertTrue(event != null);
        assertEquals("track", event.getString("#type"));
        // #time carries milliseconds, hence the .SSS pattern; Locale.US keeps parsing independent
        // of the default locale.
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(event.getString("#time")).getTime();
        assertTrue(Math.abs(time - SERVER_TIME) < 60_000);
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("diamond_amount-v", properties.getString("diamond_amount"));
        assertEquals("server_id-v", properties.getString("server_id"));
        assertEquals("7", properties.getString("gold"));
        // The meta fields steer the upload and must not leak into the event's properties.
        assertFalse(properties.has("event_id") || properties.has("ServerTime") || properties.has("event_time"));
    }

    @Test
    public void propertyUploadSetsTheListedIdsOnce() throws Exception {
        // Three uploads, so records(3) waits for all of them: role_create_time must arrive as
        // user_setOnce and level as user_set.
        upload("ta_track_upload", roleLogin(mAccount));
        upload("ta_property_upload", new JSONObject().put("event_id", "role_create_time")
                .put("ServerTime", SERVER_TIME).put("role_create_time", "2023-11-14"));
        upload("ta_property_upload", new JSONObject().put("event_id", "level")
                .put("ServerTime", SERVER_TIME).put("level", "13"));

        List<String> types = new ArrayList<>();
        for (JSONObject record : records(3)) {
            JSONObject properties = record.getJSONObject("properties");
            // The role_login record also carries level, so a lone level property is what marks the
            // user_set record.
            if (properties.has("role_create_time") || (properties.length() == 1 && properties.has("level"))) {
                assertFalse(properties.has("event_id") || properties.has("ServerTime"));
                types.add(record.getString("#type") + ":" + properties.keys().next());
            }
        }
        // The expected order is upload order, so this relies on the server keeping records in
        // arrival order.
        assertEquals(List.of("user_setOnce:role_create_time", "user_set:level"), types);
    }

    @Test
    public void uploadWithoutEventValuesSendsNothing() throws Exception {
        // Counts every record, not only this account's, because nothing at all should arrive; the
        // 300 ms sleep gives a stray send time to land.
        int before = TaRoutes.records().size();
        // No eventValues key here.
        XAMain.callManager(211, "upload", new JSONObject().put("eventType", "ta_track_upload"));
        Thread.sleep(300);
        assertEquals(before, TaRoutes.records().size());
    }
}
