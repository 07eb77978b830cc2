// Stand-in for the platform's API server (not to be had here): a small working replacement on the JDK's
// com.sun.net.httpserver. It keeps its content in stubs/server/data.json (loaded at start, kept in memory while it
// runs) and answers each endpoint the app calls from that content and the request's params.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

public class StubServer {

    /** Where the data file and the served files live, relative to the project folder. */
    public static final String HOME = "stubs/server";

    public final JsonObject data;
    /** sessionid -> uid of the logged-in users. */
    public final Map<String, String> sessions = new HashMap<>();
    /** mobile -> SMS code the server issued. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** WeChat auth code -> openid of the WeChat user who allowed the login (WeChat hands the code to the app). */
    public final Map<String, String> wxCodes = new HashMap<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    /** path prefix -> the served file ("/files/x") for the rest of the path and the params, or null. */
    private final Map<String, BiFunction<String, Map<String, String>, String>> fileRoutes = new HashMap<>();
    private HttpServer http;

    public StubServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(HOME, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Routes.register(this);
        LoginRoutes.register(this);
        HomeRoutes.register(this);
        StudyRoutes.register(this);
        LiveRoutes.register(this);
        QuestionRoutes.register(this);
        AccountRoutes.register(this);
        OrderRoutes.register(this);
        CacheRoutes.register(this);
        WechatRoutes.register(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + server.baseUrl());
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void route(String path, Function<Map<String, String>, JsonObject> handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("two handlers for " + path);
        }
    }

    /** Serves a file for each path under {@code prefix}, e.g. a media server's /vod/{id}. */
    void fileRoute(String prefix, BiFunction<String, Map<String, String>, String> handler) {
        if (fileRoutes.put(prefix, handler) != null) {
            throw new IllegalStateException("two handlers for " + prefix);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (Map.Entry<String, BiFunction<String, Map<String, String>, String>> e : fileRoutes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                Map<String, String> params = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), params);
                synchronized (this) {
                    String file = e.getValue().apply(path.substring(e.getKey().length()), params);
                    path = file == null ? "/files/" : file;
                }
            }
        }
        byte[] body;
        String type = "application/json;charset=utf-8";
        int status = 200;
        if (path.startsWith("/files/")) {
            File f = new File(HOME + "/files", path.substring(7));
            if (f.isFile() && f.getCanonicalPath().startsWith(new File(HOME + "/files").getCanonicalPath())) {
                body = Files.readAllBytes(f.toPath());
                type = Files.probeContentType(f.toPath()) == null ? "application/octet-stream" : Files.probeContentType(f.toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
        } else {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            params.put("_ip", ex.getRemoteAddress().getAddress().getHostAddress());
            if (path.startsWith("/sns/")) { // WeChat's web API names no charset
                type = "text/plain";
            }
            Function<Map<String, String>, JsonObject> handler = routes.get(path);
            JsonObject reply;
            if (handler == null) {
                reply = error(404, "no such endpoint: " + path);
            } else {
                synchronized (this) {
                    reply = handler.apply(params);
                }
            }
            // files the content names as /files/x are served by this server
            body = reply.toString().replace("\"/files/", "\"" + baseUrl() + "/files/").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) { // the size only, as the stand-ins ask for it
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- helpers for the routes ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "ok");
        return o;
    }

    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object of list {@code name} whose {@code key} equals {@code value}, or null. */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The user of a known session, or null when the session is unknown. */
    JsonObject sessionUser(Map<String, String> p) {
        String uid = sessions.get(p.get("sessionid"));
        return uid == null ? null : find("users", "uid", uid);
    }

    public String newSession(JsonObject user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, user.get("uid").getAsString());
        return id;
    }
}
