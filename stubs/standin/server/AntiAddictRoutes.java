/*
 * Part of the backend stand-in server: the paths for anti-addiction and real name.
 * Stand-in (not the real service): every answer follows from the request's own values and from
 * what earlier requests of this process registered (real names by openid, visitor logins).
 * Minors follow the play window the rules here set: Friday to Sunday, 20:00 to 21:00, judged on
 * the request's timestamp. The play-time cap in seconds is the system property
 * standin.playLimitSeconds (default 3600).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

final class AntiAddictRoutes {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final int MAX_REGISTER_TRIES = 5;

    /** openid -> birth date (yyyyMMdd) of the registered real name. */
    private static final Map<String, String> sRegistered = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sRegisterTries = new ConcurrentHashMap<>();
    private static final Set<String> sVisitorsSeen = new HashSet<>();

    private AntiAddictRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/hope/judgeTiming", AntiAddictRoutes::judgeTiming);
        server.route("/hope/queryCertification", AntiAddictRoutes::queryCertification);
        server.route("/hope/reportExecute", AntiAddictRoutes::reportExecute);
        server.route("/hope/registerRealName", AntiAddictRoutes::registerRealName);
        server.route("/hope/page/", AntiAddictRoutes::page);
    }

    /**
     * The anti-addiction part of a login reply, for the login routes: "loginJudge" (ret, msg,
     * traceId, context, instructions) and "visitorLogin" (visitorSwitch, visitorLoginState,
     * visitorLoginUrl, visitorLoginConfirmUrl, judgeLoginData). Empty when the request's
     * client_hope_switch is not 1.
     */
    static JSONObject loginRules(StandInServer.Request req, String openId, boolean guest) throws Exception {
        JSONObject rules = new JSONObject();
        if (!"1".equals(req.param("client_hope_switch"))) {
            return rules;
        }
        String traceId = traceId("login", openId, req);
        JSONArray instructions = new JSONArray();
        String birth = sRegistered.get(openId);
        if (birth == null) {
            instructions.put(instruction(3, 0, "xg_smrz", "smrz_login", "实名登记",
                    "根据国家规定，游戏用户需要进行实名登记", pageUrl(req, "realName", openId)));
        } else if (!isAdult(birth, requestTime(req))) {
            if (inMinorPlayWindow(requestTime(req))) {
                instructions.put(instruction(2, 0, "xg_holiday_tip", "minor_window_tip", "健康游戏提示",
                        "您今日可游戏至21:00，请合理安排游戏时间", ""));
            } else {
                instructions.put(instruction(1, 1, "xg_work_noplay", "minor_out_of_window", "健康游戏提示",
                        "未成年人仅可在周五、周六、周日20:00至21:00进行游戏", ""));
            }
        }
        JSONObject judge = new JSONObject()
                .put("ret", 0).put("msg", "success").put("traceId", traceId).put("context", "")
                .put("instructions", instructions);
        rules.put("loginJudge", judge);

        JSONObject visitor = new JSONObject();
        boolean seen;
        synchronized (sVisitorsSeen) {
            seen = !sVisitorsSeen.add(openId);
        }
        visitor.put("visitorSwitch", guest ? 1 : 0);
        visitor.put("visitorLoginState", guest && seen ? 1 : 0);
        visitor.put("visitorLoginUrl", pageUrl(req, "visitor", openId));
        visitor.put("visitorLoginConfirmUrl", pageUrl(req, "visitorGuide", openId));
        rules.put("visitorLogin", visitor);
        return rules;
    }

    /**
     * factType 11 start or resume, 12 heartbeat, 13 left; the duration sent is what counts. At or
     * past the cap the reply carries a limit instruction: for a visitor a web page that forces out
     * when closed, else a dialog (forced out for minors).
     */
    private static StandInServer.Reply judgeTiming(StandInServer.Request req) throws Exception {
        String openId = req.param("openid");
        int duration = intParam(req, "duration");
        boolean visitor = "1".equals(req.param("visitor_switch"));
        String birth = sRegistered.get(openId);
        boolean minor = birth != null && !isAdult(birth, requestTime(req));
        JSONArray instructions = new JSONArray();
        if (visitor && duration >= playLimitSeconds()) {
            instructions.put(instruction(3, 1, "xg_guset", "visitor_time_cap", "健康游戏提示",
                    "游客体验时间已到，请登录后继续游戏", pageUrl(req, "visitorLimit", openId)));
        } else if (duration >= playLimitSeconds()) {
            instructions.put(instruction(1, minor ? 1 : 0, "xg_alltime_noplaytime", "play_time_cap",
                    "健康游戏提示", "您已累计游戏" + (duration / 60) + "分钟，请注意休息", ""));
        }
        JSONObject reply = new JSONObject()
                .put("duration", duration)
                .put("traceId", traceId("timing" + req.param("factType"), openId, req))
                .put("instructions", instructions);
        return StandInServer.Reply.ok(reply);
    }

    /**
     * No openid: no certInfo. No token: ret 1 with flag 3100. Otherwise the registered state of
     * the openid; adultType 1 adult, 2 minor, 0 not registered.
     */
    private static StandInServer.Reply queryCertification(StandInServer.Request req) throws Exception {
        String openId = req.param("openid");
        if (req.param("atk").isEmpty()) {
            return StandInServer.Reply.json(new JSONObject().put("ret", 1).put("flag", 3100)
                    .put("msg", "token missing for " + openId));
        }
        JSONObject reply = new JSONObject().put("traceId", traceId("cert", openId, req));
        if (!openId.isEmpty()) {
            String birth = sRegistered.get(openId);
            int adultType = birth == null ? 0 : (isAdult(birth, requestTime(req)) ? 1 : 2);
            reply.put("certInfo", new JSONObject().put("isRealName", birth == null ? 0 : 1).put("adultType", adultType));
        }
        return StandInServer.Reply.ok(reply);
    }

    private static StandInServer.Reply reportExecute(StandInServer.Request req) throws Exception {
        return StandInServer.Reply.ok(new JSONObject()
                .put("instrTraceId", req.param("instrTraceId"))
                .put("ruleName", req.param("ruleName"))
                .put("execTime", intParam(req, "execTime")));
    }

    /**
     * Flags: 0 registered, 1 already, 2 too many tries, 3 bad ID number, 4 bad birth date,
     * 5 bad name, 6 a value missing, 100105 no user to register.
     */
    private static StandInServer.Reply registerRealName(StandInServer.Request req) throws Exception {
        String openId = req.param("openid");
        String name = req.param("real_name").trim();
        String certType = req.param("cert_type");
        String certId = req.param("cert_id").trim().toUpperCase(Locale.ROOT);
        int flag;
        String birth = null;
        if (openId.isEmpty()) {
            flag = 100105;
        } else if (name.isEmpty() || certType.isEmpty() || certId.isEmpty()) {
            flag = 6;
        } else if (sRegistered.containsKey(openId)) {
            flag = 1;
        } else if (sRegisterTries.merge(openId, 1, Integer::sum) > MAX_REGISTER_TRIES) {
            flag = 2;
        } else if (!name.matches("[^0-9\\p{Punct}]{2,30}")) {
            flag = 5;
        } else if ("0".equals(certType) && !certId.matches("\\d{17}[0-9X]")) {
            flag = 3;
        } else if ("0".equals(certType) && (birth = birthOf(certId, requestTime(req))) == null) {
            flag = 4;
        } else if (!"0".equals(certType) && !certId.matches("[A-Z0-9]{6,20}")) {
            flag = 3;
        } else {
            flag = 0;
        }
        if (flag == 0) {
            // Other ID types carry no birth date; they count as adult.
            sRegistered.put(openId, birth != null ? birth : "19700101");
            return StandInServer.Reply.ok(new JSONObject().put("openid", openId));
        }
        return StandInServer.Reply.json(new JSONObject().put("ret", 1).put("flag", flag)
                .put("msg", "register real name failed: " + flag).put("openid", openId));
    }

    /** The web windows the instructions point at: /hope/page/<kind>?openid=... */
    private static StandInServer.Reply page(StandInServer.Request req) {
        String kind = req.path.substring("/hope/page/".length());
        String openId = req.param("openid");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + kind + "</title></head><body>"
                + "<p>" + kind + " page for openid " + openId.replace("<", "&lt;") + "</p></body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject instruction(int type, int modal, String family, String ruleName, String title,
                                          String content, String url) throws Exception {
        return new JSONObject().put("type", type).put("modal", modal).put("ruleFamily", family)
                .put("ruleName", ruleName).put("title", title).put("content", content).put("url", url);
    }

    private static String pageUrl(StandInServer.Request req, String kind, String openId) {
        return req.origin() + "/hope/page/" + kind + "?openid=" + java.net.URLEncoder.encode(openId, StandardCharsets.UTF_8);
    }

    private static String traceId(String what, String openId, StandInServer.Request req) {
        return what + "-" + Integer.toHexString((openId + req.param("timestamp")).hashCode());
    }

    private static int intParam(StandInServer.Request req, String name) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long playLimitSeconds() {
        return Long.getLong("standin.playLimitSeconds", 3600L);
    }

    /** The request's timestamp (seconds) if it sent one, else now. */
    private static Date requestTime(StandInServer.Request req) {
        long seconds = intParam(req, "timestamp");
        return new Date(seconds > 0 ? seconds * 1000 : System.currentTimeMillis());
    }

    /** The yyyyMMdd birth date inside an 18-character resident ID, or null if it is no past date. */
    private static String birthOf(String certId, Date now) {
        String birth = certId.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        format.setTimeZone(ZONE);
        try {
            Date date = format.parse(birth);
            return date.after(now) ? null : birth;
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean isAdult(String birth, Date now) {
        Calendar cal = Calendar.getInstance(ZONE);
        cal.setTime(now);
        int today = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        return today - Integer.parseInt(birth) >= 180000;
    }

    private static boolean inMinorPlayWindow(Date now) {
        Calendar cal = Calendar.getInstance(ZONE);
        cal.setTime(now);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        return weekend && cal.get(Calendar.HOUR_OF_DAY) == 20;
    }
}
