/*
 * Part of the backend stand-in server (not the real service): the paths for cloud config and the
 * plugin files. get_conf answers one plugin_rules entry for host version 1 whose file this server
 * builds and serves itself, with the file's real MD5; the legacy get_ysdk_update_conf answers the
 * request's own values back (and no dex_info).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ConfRoutes {
    /** The plugin version get_conf offers. */
    public static final int PLUGIN_VERSION = 2;
    /** The longest random delay (ms) before the plugin download. */
    public static final int PLUGIN_RANDOM_TIME = 500;

    private static final String PLUGIN_PATH = "/plugin/";

    private ConfRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/conf/get_conf", ConfRoutes::getConf);
        server.route("/conf/get_ysdk_update_conf", ConfRoutes::getUpdateConf);
        server.route(PLUGIN_PATH, ConfRoutes::pluginFile);
    }

    private static StandInServer.Reply getConf(StandInServer.Request req) throws Exception {
        JSONObject rule = new JSONObject()
                .put("plugin_version", PLUGIN_VERSION)
                .put("plugin_min_host_version", 1)
                .put("plugin_max_host_version", 1)
                .put("plugin_disable", 0)
                .put("plugin_random_time", PLUGIN_RANDOM_TIME)
                .put("plugin_download_url", req.origin() + pluginPath(PLUGIN_VERSION))
                .put("plugin_md5", md5(pluginApk(PLUGIN_VERSION)));
        JSONObject sdkConf = new JSONObject().put("plugin_rules", new JSONArray().put(rule));
        JSONObject data = new JSONObject()
                .put("openappid", req.param("openappid"))
                .put("openid", req.param("openid"))
                .put("sdk_conf", sdkConf);
        return StandInServer.Reply.ok(new JSONObject().put("data", data));
    }

    private static StandInServer.Reply getUpdateConf(StandInServer.Request req) throws Exception {
        JSONObject conf = new JSONObject()
                .put("appid", req.param("appid"))
                .put("scene", req.param("scene"))
                .put("sdkVersion", req.param("sdkVersion"))
                .put("openid", req.param("openid"));
        String patch = req.param("soMd5").isEmpty() ? "" : "no patch for so " + req.param("soMd5");
        JSONObject data = new JSONObject()
                .put("patch_info", patch)
                .put("sdk_conf", conf.toString());
        return StandInServer.Reply.ok(new JSONObject()
                .put("time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("data", data));
    }

    /** /plugin/&lt;version&gt;/base.apk */
    private static StandInServer.Reply pluginFile(StandInServer.Request req) throws Exception {
        String[] parts = req.path.substring(PLUGIN_PATH.length()).split("/");
        if (parts.length != 2 || !parts[1].equals("base.apk") || !parts[0].matches("\\d{1,6}")) {
            return new StandInServer.Reply(404, "text/plain", ("no plugin " + req.path).getBytes(StandardCharsets.UTF_8));
        }
        return new StandInServer.Reply(200, "application/vnd.android.package-archive", pluginApk(Integer.parseInt(parts[0])));
    }

    public static String pluginPath(int version) {
        return PLUGIN_PATH + version + "/base.apk";
    }

    /** The plugin file of a version: a zip holding one entry that names the version; the same bytes each time. */
    public static byte[] pluginApk(int version) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            ZipEntry entry = new ZipEntry("assets/ysdk_plugin.properties");
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(("plugin_version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return buf.toByteArray();
    }

    public static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
