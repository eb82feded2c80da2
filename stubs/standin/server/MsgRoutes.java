/* Part of the backend stand-in server: the paths for message push. */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class MsgRoutes {
    private MsgRoutes() {
    }

    /**
     * One message per scene, addressed to the openid that asked, each shown its own way: a welcome
     * dialog at login (shown once), a thank-you bubble on the floating icon after a pay, an H5 page
     * of this server with the error code after a failed pay.
     */
    static void register(StandInServer server) {
        server.route("/msg/msg_push", req -> {
            String scene = req.param("scene");
            String openId = req.param("openid");
            JSONArray data = new JSONArray();
            switch (scene) {
                case "login":
                    data.put(message("login_" + openId, 0, "Welcome", "Welcome back, " + openId + ".", 1));
                    break;
                case "afterpay":
                    data.put(message("afterpay_" + openId, 2, "Thank you",
                            "Your payment has been received, " + openId + ".", 0)
                            .put("action_after_close", new JSONObject().put("type", 0).put("text", "Payment received")));
                    break;
                case "afterpayFailed":
                    data.put(message("afterpayFailed_" + openId, 1, "Payment not completed",
                            "No payment was taken (code " + req.param("pay_errcode") + ").", 0)
                            .put("h5_url", req.origin() + "/msg/page/afterpayFailed?openid="
                                    + URLEncoder.encode(openId, StandardCharsets.UTF_8)
                                    + "&pay_errcode=" + URLEncoder.encode(req.param("pay_errcode"), StandardCharsets.UTF_8)));
                    break;
                default:
                    break;
            }
            return StandInServer.Reply.ok(new JSONObject().put("data", data));
        });
        server.route("/msg/page/afterpayFailed", MsgRoutes::failedPayPage);
    }

    /** The H5 page of a failed pay: /msg/page/afterpayFailed?openid=...&pay_errcode=... */
    private static StandInServer.Reply failedPayPage(StandInServer.Request req) {
        String text = ("No payment was taken (code " + req.param("pay_errcode") + ") for openid "
                + req.param("openid") + ".").replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment not completed</title></head>"
                + "<body><p>" + text + "</p></body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject message(String id, int showType, String title, String text, int frequency)
            throws Exception {
        return new JSONObject()
                .put("message_id", id)
                .put("message_type", 1)
                .put("show_type", showType)
                .put("title", title)
                .put("text", text)
                .put("show_delay_sec", 0)
                .put("show_frequency", frequency)
                .put("end_time", System.currentTimeMillis() / 1000 + 24 * 3600);
    }
}
