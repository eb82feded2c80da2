/*
 * Part of the backend stand-in server: the paths for login (QQ, WX, guest) and relation. Tokens
 * the sign-in stand-ins and this server mint are 32 upper-case hex digits; any other token is
 * refused as invalid. Every reply is derived from the request: the openid sent comes back, new ids
 * and tokens are digests of the app id, the device and the time.
 */
package standin.server;

import org.json.JSONObject;

import java.security.MessageDigest;

final class UserRoutes {
    private static final String DEFAULT_REG_CHANNEL = "00000000";
    private static final long WX_ACCESS_LIFETIME = 7200;
    private static final long WX_REFRESH_LIFETIME = 30L * 24 * 3600;
    private static final String[] PROVINCES = {"Guangdong", "Beijing", "Shanghai", "Sichuan", "Zhejiang"};

    private UserRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/auth/qq_verify_login", UserRoutes::qqVerify);
        server.route("/auth/guest_verify_login", UserRoutes::guestVerify);
        server.route("/auth/wx_scan_code_login", UserRoutes::wxScanCode);
        server.route("/auth/wx_verify_login", UserRoutes::wxVerify);
        server.route("/relation/qq_userinfo", UserRoutes::qqUserInfo);
        server.route("/relation/wx_userinfo", UserRoutes::wxUserInfo);
    }

    private static StandInServer.Reply qqVerify(StandInServer.Request req) throws Exception {
        String openId = req.param("openid");
        if (openId.isEmpty()) {
            return fail(3100, "openid is missing");
        }
        if (!isToken(req.param("atk"))) {
            return fail(101001, "access token is invalid");
        }
        if (!isToken(req.param("ptk"))) {
            return fail(101002, "pay token is invalid");
        }
        JSONObject reply = new JSONObject();
        reply.put("openid", openId);
        reply.put("pf", pf("qq", req));
        reply.put("pfkey", md5(openId + ":" + req.param("ptk")).toLowerCase());
        reply.put("regChannel", regChannel(req));
        withLoginRules(reply, AntiAddictRoutes.loginRules(req, openId, false));
        return StandInServer.Reply.ok(reply);
    }

    private static StandInServer.Reply guestVerify(StandInServer.Request req) throws Exception {
        String openId = req.param("openid");
        if (openId.isEmpty()) {
            openId = "G_" + md5("guest:" + req.param("appid") + ":" + req.param("deviceid") + ":" + req.param("mac"));
        }
        JSONObject reply = new JSONObject();
        reply.put("openid", openId);
        reply.put("pf", pf("guest", req));
        reply.put("pfkey", md5(openId + ":" + req.param("timestamp")).toLowerCase());
        reply.put("regChannel", regChannel(req));
        reply.put("token", md5("guest-token:" + openId + ":" + System.nanoTime()));
        reply.put("token_expire", now() + WX_ACCESS_LIFETIME);
        withLoginRules(reply, AntiAddictRoutes.loginRules(req, openId, true));
        return StandInServer.Reply.ok(reply);
    }

    /** Signs the scan-code request: the signature covers app id, nonce and the timestamp returned. */
    private static StandInServer.Reply wxScanCode(StandInServer.Request req) throws Exception {
        String appId = req.param("openappid");
        String nonce = req.param("noncestr");
        if (appId.isEmpty() || nonce.isEmpty()) {
            return fail(-1, "openappid and noncestr are required");
        }
        String timestamp = String.valueOf(now());
        String ticket = md5("ticket:" + appId);
        JSONObject reply = new JSONObject();
        reply.put("signature", sha1("appid=" + appId + "&noncestr=" + nonce + "&sdk_ticket=" + ticket
                + "&timestamp=" + timestamp));
        reply.put("timestamp", timestamp);
        return StandInServer.Reply.ok(reply);
    }

    /** Exchanges an auth code for tokens, or checks a refresh token and renews the access token. */
    private static StandInServer.Reply wxVerify(StandInServer.Request req) throws Exception {
        String code = req.param("code");
        String openId = req.param("openid");
        String refresh = req.param("rtk");
        if (!code.isEmpty()) {
            if (openId.isEmpty()) {
                openId = "o" + md5("wx-openid:" + req.param("appid")).substring(0, 27).toLowerCase();
            }
            refresh = md5("wx-rtk:" + openId + ":" + code);
        } else if (openId.isEmpty() || !isToken(refresh)) {
            return fail(3100, "refresh token is invalid");
        }
        long now = now();
        JSONObject reply = new JSONObject();
        reply.put("openid", openId);
        reply.put("access_token", md5("wx-atk:" + openId + ":" + System.nanoTime()));
        reply.put("access_token_expire", now + WX_ACCESS_LIFETIME);
        if (!code.isEmpty()) {
            reply.put("refresh_token", refresh);
            reply.put("refresh_token_expire", now + WX_REFRESH_LIFETIME);
        }
        reply.put("pf", pf("wx", req));
        reply.put("pfkey", md5(openId + ":" + refresh).toLowerCase());
        reply.put("regChannel", regChannel(req));
        withLoginRules(reply, AntiAddictRoutes.loginRules(req, openId, false));
        return StandInServer.Reply.ok(reply);
    }

    private static StandInServer.Reply qqUserInfo(StandInServer.Request req) throws Exception {
        String openId = req.param("openid");
        if (openId.isEmpty() || !isToken(req.param("openkey"))) {
            return fail(3100, "openid or openkey is invalid");
        }
        int h = Math.abs(openId.hashCode());
        JSONObject reply = new JSONObject();
        reply.put("nickname", "qq_" + openId.substring(0, Math.min(6, openId.length())).toLowerCase());
        reply.put("gender", h % 2 == 0 ? "男" : "女");
        reply.put("figureurl", "http://" + req.headers.getOrDefault("host", "localhost") + "/avatar/qq/" + openId + "/100");
        reply.put("country", "China");
        reply.put("province", PROVINCES[h % PROVINCES.length]);
        reply.put("city", PROVINCES[h % PROVINCES.length]);
        return StandInServer.Reply.ok(reply);
    }

    private static StandInServer.Reply wxUserInfo(StandInServer.Request req) throws Exception {
        String openId = req.param("openid");
        if (openId.isEmpty() || !isToken(req.param("openkey"))) {
            return fail(3100, "openid or openkey is invalid");
        }
        String nickname = "wx_" + openId.substring(0, Math.min(6, openId.length())).toLowerCase();
        return StandInServer.Reply.ok(new JSONObject().put("nickname", nickname));
    }

    private static String pf(String platform, StandInServer.Request req) {
        String channel = req.param("channel").isEmpty() ? DEFAULT_REG_CHANNEL : req.param("channel");
        return platform + "_m_" + platform + "-" + channel + "-android-" + req.param("offerid");
    }

    /** The registration channel sent, or, for a first login, the channel logged in from. */
    private static String regChannel(StandInServer.Request req) {
        String sent = req.param("regChannel");
        if (!sent.isEmpty() && !DEFAULT_REG_CHANNEL.equals(sent)) {
            return sent;
        }
        return req.param("channel").isEmpty() ? DEFAULT_REG_CHANNEL : req.param("channel");
    }

    private static StandInServer.Reply fail(int flag, String msg) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("ret", 1).put("flag", flag).put("msg", msg);
        return StandInServer.Reply.json(reply);
    }

    private static boolean isToken(String token) {
        return token.matches("[0-9A-F]{32}");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    }

    private static String sha1(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))).toLowerCase();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Adds the anti-addiction rules (loginJudge, visitorLogin) to a login reply. */
    private static void withLoginRules(JSONObject reply, JSONObject rules) throws Exception {
        for (java.util.Iterator<String> keys = rules.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, rules.get(key));
        }
    }
}
