/*
 * Stand-in for the SDK's backend server (not the real service): a small JDK HTTP server on
 * loopback. Each area registers its paths in its own *Routes class; every reply is derived from
 * the request's own parameters. Start: java -cp <classes>:<android-all> standin.server.StandInServer [port]
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int DEFAULT_PORT = 18089;

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.body = body;
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            parse(ex.getRequestURI().getRawQuery(), params);
            String type = headers.getOrDefault("content-type", "");
            if (body.length > 0 && !type.startsWith("multipart") && !type.contains("json")) {
                parse(bodyText(), params);
            }
        }

        public String param(String name) {
            return params.getOrDefault(name, "");
        }

        /** http://host:port of this server as the request named it, for the links in a reply. */
        public String origin() {
            String host = headers.getOrDefault("host", "");
            return "http://" + (host.contains(":") ? host : "localhost:" + DEFAULT_PORT);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static void parse(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JSONObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** ret 0 / flag 0 / msg "success" plus the given fields. */
        public static Reply ok(JSONObject fields) throws Exception {
            JSONObject json = fields == null ? new JSONObject() : fields;
            json.put("ret", 0).put("flag", 0).put("msg", "success");
            return json(json);
        }
    }

    private static StandInServer sRunning;

    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new LinkedHashMap<>();
    private final List<String> mLog = new ArrayList<>();
    private int mAnswered;

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newCachedThreadPool());
        Routes.registerAll(this);
    }

    /** Starts the server once per process; a port already served by another process is left to it. */
    public static synchronized StandInServer start(int port) {
        if (sRunning == null) {
            try {
                sRunning = new StandInServer(port);
                sRunning.mServer.start();
            } catch (IOException e) {
                System.out.println("[server] port " + port + " is served already: " + e.getMessage());
                return null;
            }
        }
        return sRunning;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        if (start(port) == null) {
            System.exit(1);
        }
        System.out.println("[server] listening on 127.0.0.1:" + port);
    }

    /** Registers a path; a path ending in '/' takes every path below it. */
    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(mLog);
    }

    /** How many of the logged requests have had their reply sent. */
    public synchronized int answered() {
        return mAnswered;
    }

    private Route find(String path) {
        Route exact = mRoutes.get(path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Route> e : mRoutes.entrySet()) {
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            Request request = new Request(ex, buf.toByteArray());
            synchronized (this) {
                mLog.add(request.method + " " + request.path);
            }
            System.out.println("[server] " + request.method + " " + ex.getRequestURI());
            Route route = find(request.path);
            reply = route == null
                    ? new Reply(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8))
                    : route.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        try {
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            synchronized (this) {
                mAnswered++;
            }
        }
    }
}
