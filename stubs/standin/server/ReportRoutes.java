/*
 * Part of the backend stand-in server (not the real service): the CGI speed report post. Each
 * post is a form of appid, releaseversion, qua, device, key and per item i_1..i_10; it is logged
 * and kept, and the reply counts the items received. Test code may take the path down (HTTP 503)
 * to see the SDK keep its items.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReportRoutes {
    public static final String CGI_PATH = "/w.cgi";

    private static final List<Map<String, String>> sPosts = new ArrayList<>();
    private static volatile boolean sDown = false;

    private ReportRoutes() {
    }

    static void register(StandInServer server) {
        server.route(CGI_PATH, ReportRoutes::cgi);
    }

    private static StandInServer.Reply cgi(StandInServer.Request req) throws Exception {
        if (sDown) {
            return new StandInServer.Reply(503, "text/plain", "report path is down".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> form = new LinkedHashMap<>(req.params);
        synchronized (ReportRoutes.class) {
            sPosts.add(form);
        }
        JSONArray commands = new JSONArray();
        for (int i = 0; form.containsKey(i + "_3"); i++) {
            commands.put(form.get(i + "_3"));
        }
        System.out.println("[server] cgi report " + form.get("appid") + " items " + commands);
        return StandInServer.Reply.ok(new JSONObject()
                .put("appid", form.getOrDefault("appid", ""))
                .put("received", commands.length())
                .put("commands", commands));
    }

    /** Every accepted post so far, as its form fields, in order. */
    public static synchronized List<Map<String, String>> posts() {
        return new ArrayList<>(sPosts);
    }

    /** For tests: while down, the report path answers 503. */
    public static void setDown(boolean down) {
        sDown = down;
    }
}
