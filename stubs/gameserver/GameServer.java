// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small local HTTP server answering the client's JSON calls from in-memory state.
 * Routes are path templates like "/sync/{colonyId}" (see {@link Endpoints}); a trailing slash is
 * optional. Every reply is a JSON object with "status" (and "message" on errors), the HTTP code
 * follows "status" for 4xx/5xx. Unknown paths get 404 JSON, known paths with another method 405.
 */
public final class GameServer {

    /** Ends a request with the given status and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    interface Handler { JsonObject handle(Request r); }

    /** One incoming request: decoded path parameters, raw body, Auth header. */
    static final class Request {
        final String method, body, auth;
        final Map<String, String> params;

        Request(String method, Map<String, String> params, String body, String auth) {
            this.method = method; this.params = params; this.body = body; this.auth = auth;
        }

        String str(String name) { return params.get(name); }

        int integer(String name) {
            try { return Integer.parseInt(str(name)); } catch (NumberFormatException e) { throw new Fail(400, "bad " + name); }
        }

        long number(String name) {
            try { return Long.parseLong(str(name)); } catch (NumberFormatException e) { throw new Fail(400, "bad " + name); }
        }

        UUID uuid(String name) { return GameServer.uuid(str(name), name); }

        /** The body as a JSON object; empty when there is no body. */
        JsonObject json() {
            if (body == null || body.isBlank()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "body is not JSON");
            }
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            String t = template.replaceAll("/+$", "");
            StringBuilder re = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(t);
            int at = 0;
            while (m.find()) {
                re.append(Pattern.quote(t.substring(at, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                at = m.end();
            }
            re.append(Pattern.quote(t.substring(at))).append("/?");
            this.pattern = Pattern.compile(re.toString());
        }
    }

    static final Gson GSON = new Gson();

    private final List<Route> routes = new ArrayList<>();
    private final World world = new World();
    final Sectors sectors = new Sectors(world);
    final SectorUse sectorUse = new SectorUse(world, sectors);
    private HttpServer http;
    private ExecutorService pool;

    private GameServer() {
        new Endpoints(world).register(this);
        new ColonyEndpoints(world).register(this);
        sectors.register(this);
        world.reports.register(this);
        sectorUse.register(this);
    }

    void get(String template, Handler h) { routes.add(new Route("GET", template, h)); }

    void post(String template, Handler h) { routes.add(new Route("POST", template, h)); }

    // ------------------------------------------------------------------ lifecycle

    /** Starts a server on 127.0.0.1:port with empty state. */
    public static GameServer start(int port) throws IOException {
        GameServer s = new GameServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::dispatch);
        s.http.createContext("/tiles", Sectors::tile);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    /** The server's state; requests are served under its lock. */
    World world() { return world; }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        GameServer s = start(port);
        System.out.println("game server stand-in listening on http://127.0.0.1:" + s.port());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ------------------------------------------------------------------ dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        JsonObject reply;
        try {
            reply = route(method, path, ex);
        } catch (Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        int status = reply.has("status") ? reply.get("status").getAsInt() : 200;
        System.out.println(method + " " + path + " -> " + status);
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status >= 400 && status <= 599 ? status : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String method, String path, HttpExchange ex) throws IOException {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(method)) continue;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < r.names.size(); i++) params.put(r.names.get(i), decode(m.group(i + 1)));
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Request req = new Request(method, params, body, ex.getRequestHeaders().getFirst("Auth"));
            synchronized (world) {
                sectorUse.settle();
                return r.handler.handle(req);
            }
        }
        return pathKnown ? error(405, "method not allowed") : error(404, "no such endpoint");
    }

    /** Percent-decodes one path segment ("+" stays "+"). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ reply helpers

    static UUID uuid(String s, String what) {
        try { return UUID.fromString(s); } catch (RuntimeException e) { throw new Fail(400, "bad " + what); }
    }

    /** {"status":200, k1:v1, k2:v2, ...}; values are serialized with Gson, nulls left out. */
    static JsonObject ok(Object... fields) { return reply(200, null, fields); }

    static JsonObject error(int status, String message) { return reply(status, message); }

    static JsonObject reply(int status, String message, Object... fields) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) o.add((String) fields[i], GSON.toJsonTree(fields[i + 1]));
        }
        return o;
    }
}
