// Stand-in for the app's server (a replacement written for local runs and tests): the HTTP front
// end. It answers POST <any prefix>/mobileservice?method=<m>&ProjectId=34 with form or JSON bodies.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Gson gson = new Gson();

    private StubServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Loads the seed (system property stub.seed, else stubs/server/seed.json) and listens on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        Api api = new Api(Store.load(Store.seedPath()));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer s = new StubServer(http, pool, api);
        http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } finally {
                ex.close();
            }
        });
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** Base URL ending with "/", as the app's baseUrl preference wants it. */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith("/mobileservice")) {
            send(ex, 404, "{\"result\":0,\"message\":\"Not found: " + path.replace("\"", "") + "\"}");
            return;
        }
        JsonObject query = form(ex.getRequestURI().getRawQuery());
        String method = query.has("method") ? query.get("method").getAsString() : "";
        JsonObject params;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String host = ex.getRequestHeaders().getFirst("Host");
        String self = host == null ? url() : "http://" + host + "/";
        JsonObject answer;
        try {
            if (type.contains("json") || body.trim().startsWith("{")) {
                params = body.isBlank() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
            } else {
                params = form(body);
            }
        } catch (RuntimeException e) {
            params = null;
        }
        if (params == null) {
            answer = Api.envelope(method, null, "Invalid request body");
        } else if (query.has("ProjectId") && !"34".equals(query.get("ProjectId").getAsString())) {
            answer = Api.envelope(method, null, "Unknown project " + query.get("ProjectId").getAsString());
        } else {
            try {
                answer = api.call(method, params, self);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, gson.toJson(Api.envelope(method, null, "Server error: " + e)));
                return;
            }
        }
        send(ex, 200, gson.toJson(answer));
    }

    /** name=value pairs (first value wins, as each key is sent once). */
    private static JsonObject form(String raw) {
        JsonObject out = new JsonObject();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!out.has(k)) out.addProperty(k, v);
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server listening on " + s.url());
    }
}
