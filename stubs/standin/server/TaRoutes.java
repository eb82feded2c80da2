/* Part of the backend stand-in server: the path the analytics records are posted to (ThinkingAnalyticsSDK stand-in). Each record is logged and kept. */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class TaRoutes {
    private static final List<JSONObject> sRecords = new ArrayList<>();

    private TaRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/sync", req -> {
            JSONObject body = new JSONObject(req.bodyText());
            String appId = body.optString("#app_id");
            JSONArray data = body.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject record = data.getJSONObject(i);
                synchronized (TaRoutes.class) {
                    sRecords.add(record);
                }
                System.out.println("[server] ta " + appId + " " + record);
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("#app_id", appId).put("received", data.length()));
        });
    }

    /** Every record received so far, in order. */
    public static synchronized List<JSONObject> records() {
        return new ArrayList<>(sRecords);
    }
}
