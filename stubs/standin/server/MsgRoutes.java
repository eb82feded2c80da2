/* Part of the backend stand-in server: the paths for message push. */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class MsgRoutes {
    private MsgRoutes() {
    }

    /**
     * One text message per scene, addressed to the openid that asked: a welcome at login (shown
     * once), a thank-you after a pay, a notice with the error code after a failed pay.
     */
    static void register(StandInServer server) {
        server.route("/msg/msg_push", req -> {
            String scene = req.param("scene");
            String openId = req.param("openid");
            JSONArray data = new JSONArray();
            switch (scene) {
                case "login":
                    data.put(message("login_" + openId, "Welcome", "Welcome back, " + openId + ".", 1));
                    break;
                case "afterpay":
                    data.put(message("afterpay_" + openId, "Thank you",
                            "Your payment has been received, " + openId + ".", 0));
                    break;
                case "afterpayFailed":
                    data.put(message("afterpayFailed_" + openId, "Payment not completed",
                            "No payment was taken (code " + req.param("pay_errcode") + ").", 0));
                    break;
                default:
                    break;
            }
            return StandInServer.Reply.ok(new JSONObject().put("data", data));
        });
    }

    private static JSONObject message(String id, String title, String text, int frequency) throws Exception {
        return new JSONObject()
                .put("message_id", id)
                .put("message_type", 1)
                .put("show_type", 0)
                .put("title", title)
                .put("text", text)
                .put("show_delay_sec", 0)
                .put("show_frequency", frequency)
                .put("end_time", System.currentTimeMillis() / 1000 + 24 * 3600);
    }
}
