/*
 * Part of the backend stand-in server: the paths for menu, ads, share upload. The menu, the
 * immersive features and the ad are derived from the request (openid, pf, app id, menu tag);
 * pictures are solid PNGs whose colour is derived from their name; pages are small HTML pages
 * naming the item they belong to.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class IconRoutes {
    private static final String BASE = "http://localhost:" + StandInServer.DEFAULT_PORT;
    /** Menu entries: id, title. The last one has no show_me, so the SDK drops it. */
    private static final String[][] MENU = {{"gift", "Gifts"}, {"forum", "Forum"}, {"service", "Service"}};

    private IconRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/icon/myapp_game_assist_menu", IconRoutes::menu);
        server.route("/icon/pic/", IconRoutes::picture);
        server.route("/icon/page/", IconRoutes::page);
        server.route("/ad/getadinfo", IconRoutes::adInfo);
        server.route("/iconshare/share_info", IconRoutes::shareUpload);
        server.route("/iconshare/pic/", IconRoutes::picture);
    }

    private static StandInServer.Reply menu(StandInServer.Request req) throws Exception {
        String cmd = req.param("cmd");
        String openId = req.param("openid");
        if (openId.isEmpty()) {
            return fail(1001, "openid is missing");
        }
        if ("get_menu".equals(cmd)) {
            return getMenu(req, openId);
        }
        if ("get_game_menu".equals(cmd)) {
            return getGameMenu(req, openId);
        }
        return fail(1002, "unknown cmd " + cmd);
    }

    /** One red point a day per item and platform, so a read point comes back the next day. */
    private static JSONObject redPoint(String id, String pf, boolean showMe) throws Exception {
        JSONObject red = new JSONObject()
                .put("has_red", 1)
                .put("id", "red_" + id + "_" + pf)
                .put("last_ts", System.currentTimeMillis() / 86400000L * 86400L);
        if (showMe) {
            red.put("show_me", 1);
        }
        return red;
    }

    private static String pageUrl(String id, String openId) throws Exception {
        return BASE + "/icon/page/" + id + "?openid=" + URLEncoder.encode(openId, "UTF-8");
    }

    private static StandInServer.Reply getMenu(StandInServer.Request req, String openId) throws Exception {
        String pf = req.param("pf");
        String sentTag = req.param("menu_tag");
        JSONArray list = new JSONArray();
        for (int i = 0; i < MENU.length; i++) {
            String id = MENU[i][0];
            list.put(new JSONObject()
                    .put("uniq_id", id)
                    .put("title", MENU[i][1])
                    .put("jmp_url", pageUrl(id, openId))
                    .put("pic_url", BASE + "/icon/pic/" + id + ".png")
                    .put("click_pic_url", BASE + "/icon/pic/" + id + "_selected.png")
                    .put("red_point", redPoint(id, pf, i < MENU.length - 1)));
        }
        JSONObject data = new JSONObject().put("static", new JSONObject()
                .put("icon_can_be_showed", 1)
                .put("menu_tag", sentTag.isEmpty() ? "menu_" + req.param("openappid") + "_" + pf : sentTag)
                .put("menu_msg_url", pageUrl("msg", openId))
                .put("yyb_pic_url", BASE + "/icon/pic/icon_" + pf + ".png")
                .put("menu_list", list));
        return StandInServer.Reply.ok(new JSONObject().put("data", data));
    }

    private static StandInServer.Reply getGameMenu(StandInServer.Request req, String openId) throws Exception {
        String pf = req.param("pf");
        JSONArray list = new JSONArray();
        for (int i = 0; i < MENU.length - 1; i++) {
            String id = MENU[i][0];
            list.put(new JSONObject()
                    .put("desc", id)
                    .put("jmp_url", pageUrl(id, openId))
                    .put("red_point", redPoint("feature_" + id, pf, true)));
        }
        JSONObject data = new JSONObject().put("static", new JSONObject()
                .put("icon_version", req.param("icon_version"))
                .put("menu_list", list));
        return StandInServer.Reply.ok(new JSONObject().put("data", data));
    }

    private static StandInServer.Reply adInfo(StandInServer.Request req) throws Exception {
        String appId = req.param("openappid");
        long now = System.currentTimeMillis();
        JSONObject data = new JSONObject()
                .put("pic_url", BASE + "/icon/pic/ad_" + appId + ".png")
                .put("action", BASE + "/icon/page/ad?openappid=" + URLEncoder.encode(appId, "UTF-8"))
                .put("start_time", now - 60_000L)
                .put("end_time", now + 3_600_000L);
        return StandInServer.Reply.ok(new JSONObject().put("data", data));
    }

    /** A solid 64x64 PNG; the colour is a digest of the file name, "_selected" pictures are darker. */
    private static StandInServer.Reply picture(StandInServer.Request req) throws Exception {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        Color color = new Color(name.replace("_selected", "").hashCode() | 0x404040);
        if (name.contains("_selected")) {
            color = color.darker();
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }

    private static StandInServer.Reply page(StandInServer.Request req) {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        String html = "<html><body><h1>" + id + "</h1><p>" + req.params + "</p></body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Multipart upload: the text fields and the image's size name the stored picture. */
    private static StandInServer.Reply shareUpload(StandInServer.Request req) throws Exception {
        String type = req.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return fail(2001, "not multipart");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        int imageSize = parseMultipart(req.body, "--" + type.substring(at + 9), fields);
        if (imageSize <= 0) {
            return fail(2002, "image is missing");
        }
        String openId = fields.getOrDefault("openid", "");
        String shareType = fields.getOrDefault("shareType", "");
        String name = openId + "_" + shareType + "_" + imageSize + ".png";
        JSONObject data = new JSONObject()
                .put("pic_url", BASE + "/iconshare/pic/" + URLEncoder.encode(name, "UTF-8"))
                .put("share_url", pageUrl("share_" + shareType, openId))
                .put("appid", fields.getOrDefault("appid", ""))
                .put("orientation", fields.getOrDefault("orientation", ""));
        return StandInServer.Reply.ok(new JSONObject().put("data", data));
    }

    /** Fills the text fields; returns the size in bytes of the part named "image", or -1. */
    private static int parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int imageSize = -1;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if ("image".equals(name)) {
                imageSize = value.length();
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return imageSize;
    }

    private static StandInServer.Reply fail(int ret, String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("ret", ret).put("flag", ret).put("msg", msg));
    }
}
