/* Part of the backend stand-in server: the paths for pay-info encode. */
package standin.server;

import org.json.JSONObject;

import java.util.Base64;

final class PayRoutes {
    static final String ENCODE_PAY_INFO = "/pay/encode_pay_info";

    private PayRoutes() {
    }

    /**
     * The sandbox pay's encode: the posted billing request comes back Base64-encoded in "data",
     * once it names an offer id and an open id.
     */
    static void register(StandInServer server) {
        server.route(ENCODE_PAY_INFO, req -> {
            JSONObject payInfo;
            try {
                payInfo = new JSONObject(req.bodyText());
            } catch (Exception e) {
                return error(1001, "pay info is not JSON");
            }
            if (payInfo.optString("offerId").isEmpty() || payInfo.optString("openId").isEmpty()) {
                return error(1002, "pay info lacks offerId or openId");
            }
            String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(req.body);
            return StandInServer.Reply.ok(new JSONObject().put("data", encoded));
        });
    }

    private static StandInServer.Reply error(int code, String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("ret", 1).put("flag", code).put("msg", msg));
    }
}
