/*
 * Stand-in for the app's own back end (/frontdoor/api/...), which can't be had: a small HTTP server
 * on 127.0.0.1:8088 with real logic over its own data (stubs/server/data). stubs/hosts points every
 * host name the app uses here. Each area of the API is one class that installs its routes.
 */
package cn.talvizo.silkroad.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackEnd {

    public static final int PORT = 8088;
    public static final String BASE = "http://api.example:" + PORT;
    private static BackEnd running;

    /** One request as the routes see it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final HttpExchange exchange;
        public final byte[] body;
        private final BackEnd backEnd;

        Call(HttpExchange exchange, BackEnd backEnd) throws IOException {
            this.exchange = exchange;
            this.backEnd = backEnd;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            body = exchange.getRequestBody().readAllBytes();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON, or an empty object when it is empty or no JSON. */
        public JSONObject json() {
            try {
                return body.length == 0 ? new JSONObject() : new JSONObject(text());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /** The path after the given prefix, e.g. the id in /frontdoor/api/user/profile/{id}. */
        public String rest(String prefix) {
            return path.length() > prefix.length() ? path.substring(prefix.length()).replaceAll("^/", "") : "";
        }

        /** The signed-in user's id from the PHPSESSID cookie, or null. */
        public String userId() {
            String cookie = header("Cookie");
            if (cookie == null) {
                return null;
            }
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID")) {
                    return backEnd.sessions.get(kv[1]);
                }
            }
            return null;
        }
    }

    /** An answer: status, content type and bytes. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] bytes;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        /** {"errorCode":200,"errorMessage":"OK","data":data} */
        public static Reply ok(Object data) {
            return envelope(200, "OK", data);
        }

        /** A logical error: HTTP 200 with another errorCode. */
        public static Reply error(int code, String message) {
            return envelope(code, message, null);
        }

        public static Reply envelope(int code, String message, Object data) {
            JSONObject json = new JSONObject();
            try {
                json.put("errorCode", code);
                json.put("errorMessage", message);
                if (data != null) {
                    json.put("data", data);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json(200, json);
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private static class Entry {
        final String method;
        final String prefix;
        final Route route;

        Entry(String method, String prefix, Route route) {
            this.method = method;
            this.prefix = prefix;
            this.route = route;
        }
    }

    private final List<Entry> routes = new ArrayList<>();
    private final HttpServer server;
    /** PHPSESSID -> user id. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user id -> user (phoneNumber, password, name, signature, iconUrl, ...). */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    private BackEnd() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        Accounts.install(this);
        Articles.install(this);
        PhraseBook.install(this);
        Maps.install(this);
        Trips.install(this);
        Hotspots.install(this);
        TravelInfo.install(this);
        Flights.install(this);
        server.start();
    }

    /**
     * Starts the server and returns it. Each Robolectric sandbox loads this class anew, so the
     * listening server is kept in the JVM's properties: a sandbox whose server is not the one
     * listening stops that one and starts its own.
     */
    public static synchronized BackEnd start() throws IOException {
        Object listening = System.getProperties().get(BackEnd.class.getName());
        if (running == null || running.server != listening) {
            if (listening instanceof HttpServer) {
                ((HttpServer) listening).stop(0);
            }
            running = new BackEnd();
            System.getProperties().put(BackEnd.class.getName(), running.server);
        }
        return running;
    }

    /**
     * Adds a route: the longest matching prefix wins; method "*" takes any method. Paths are
     * matched whole or up to a '/' after the prefix.
     */
    public void on(String method, String prefix, Route route) {
        routes.add(new Entry(method, prefix, route));
    }

    /** Opens a session for the user and returns its id. */
    public String openSession(String userId) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, userId);
        return id;
    }

    /** A data file of the server's own, under stubs/server/data. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/server/data", name).toPath()), StandardCharsets.UTF_8);
    }

    public static JSONArray dataArray(String name) throws IOException, JSONException {
        return new JSONArray(data(name));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, this);
            Entry best = null;
            for (Entry e : routes) {
                boolean methodOk = e.method.equals("*") || e.method.equalsIgnoreCase(call.method);
                boolean pathOk = call.path.equals(e.prefix) || call.path.startsWith(e.prefix.endsWith("/") ? e.prefix : e.prefix + "/");
                if (methodOk && pathOk && (best == null || e.prefix.length() > best.prefix.length())) {
                    best = e;
                }
            }
            reply = best == null ? Reply.error(404, "no such path " + call.path)
                    : best.route.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("back end on 127.0.0.1:" + PORT);
    }
}
