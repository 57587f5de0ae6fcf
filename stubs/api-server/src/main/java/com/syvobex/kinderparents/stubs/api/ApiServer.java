// Stand-in for the app's backend, for local runs and tests: HTTP server, routing, reply envelope and checks.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A small working replacement of the app's backend. It listens on 127.0.0.1 and answers the
 * calls of all four backend hosts by method and path (the app swaps scheme and host for
 * {@link #baseUrl()}). State is in memory ({@link #store()}), seeded from seed.json.
 *
 * <pre>
 *   ApiServer api = ApiServer.start(0);   // 0 = any free port
 *   String base = api.baseUrl();          // http://127.0.0.1:PORT
 *   ...
 *   api.stop();
 * </pre>
 */
public final class ApiServer {
    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final boolean auth;
        final Handler handler;
        final int params;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.segs = split(pattern);
            this.auth = auth;
            this.handler = handler;
            int n = 0;
            for (String s : segs) if (s.startsWith("{")) n++;
            this.params = n;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private volatile boolean log;

    private ApiServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        AccountApi.register(this);
        FamilyApi.register(this);
        GalleryApi.register(this);
        ReportsApi.register(this);
        MessagesApi.register(this);
        // Literal segments win over {params}: /communication/message/bytype before /communication/message/{id}.
        routes.sort(Comparator.comparingInt(r -> r.params));
    }

    /** Starts a server on 127.0.0.1:{@code port} (0 picks a free port), seeded from seed.json. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            });
            ApiServer server = new ApiServer(http, executor, Store.fromSeed());
            http.createContext("/", server::serve);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stand-in on port " + port, e);
        }
    }

    /** e.g. http://127.0.0.1:8089 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The in-memory state; synchronize on it while reading it from another thread. */
    public Store store() {
        return store;
    }

    /** Expires every token issued so far (tokens also expire by themselves after their lifetime). */
    public void expireAllTokens() {
        store.expireAllTokens();
    }

    /** Runs the stand-in in the foreground: {@code java ... ApiServer [port]} (default 8089). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = start(port);
        server.log = true;
        System.out.println("API stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- route registration (used by the *Api classes) ----

    /** A call that needs a valid kinderlink-token. */
    void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    /** A call made before login (no token checked). */
    void open(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, false, h));
    }

    // ---- serving ----

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    private Route match(String method, String[] segs, Req.ApiException[] notAllowed, Map<String, String> params) {
        for (Route r : routes) {
            if (r.segs.length != segs.length) continue;
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                ok = r.segs[i].startsWith("{") || r.segs[i].equalsIgnoreCase(segs[i]);
            }
            if (!ok) continue;
            if (!r.method.equals(method)) {
                notAllowed[0] = new Req.ApiException(405, 1002, "Method", "This action is not supported.");
                continue;
            }
            for (int i = 0; i < segs.length; i++) {
                if (r.segs[i].startsWith("{")) params.put(r.segs[i].substring(1, r.segs[i].length() - 1), segs[i]);
            }
            return r;
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String[] segs = split(ex.getRequestURI().getRawPath());
            for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i], StandardCharsets.UTF_8);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            if (method.equals("GET") && segs.length >= 2 && segs[segs.length - 2].equals("media")) {
                serveMedia(ex, segs[segs.length - 1]);
                return;
            }
            int status;
            String text;
            Req.ApiException[] notAllowed = new Req.ApiException[1];
            Req req = new Req("/" + String.join("/", segs), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body, store);
            Route route = match(method, segs, notAllowed, req.pathParams);
            try {
                if (route == null) {
                    throw notAllowed[0] != null ? notAllowed[0] : new Req.ApiException(404, 1404, "Route", "The requested resource was not found.");
                }
                synchronized (store) {
                    checkAppVersion(req);
                    if (route.auth) req.session = checkToken(req);
                    Object data = route.handler.handle(req);
                    // Serialized under the lock: handlers may hand back live parts of the state.
                    text = GSON.toJson(J.obj("Success", true, "Data", J.el(data), "Errors", new JsonArray()));
                }
                status = 200;
            } catch (Req.ApiException e) {
                status = e.status;
                text = GSON.toJson(failure(e.key, e.code, e.getMessage(), ""));
            } catch (RuntimeException e) {
                status = 500;
                text = GSON.toJson(failure("Server", 1500, "Something went wrong. Please try again.", String.valueOf(e)));
                e.printStackTrace();
            }
            text = text.replace("{base}", baseUrl());
            if (log) System.out.println(method + " " + req.path + " -> " + status);
            send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static JsonObject failure(String key, int code, String userMessage, String developerMessage) {
        JsonArray collection = new JsonArray();
        collection.add(J.obj("ErrorCode", code, "UserMessage", userMessage, "DeveloperMessage", developerMessage));
        JsonArray errors = new JsonArray();
        errors.add(J.obj("Key", key, "ErrorCollection", collection));
        return J.obj("Success", false, "Data", null, "Errors", errors);
    }

    /** An app version (kinderlink-appversion) below Settings.MinAppVersion gets ErrorCode 2082. */
    private void checkAppVersion(Req r) {
        String version = r.header("kinderlink-appversion");
        String min = J.str(store.settings(), "MinAppVersion");
        if (J.blank(version) || J.blank(min)) return;
        if (compareVersions(version.trim(), min.trim()) < 0) {
            throw new Req.ApiException(426, 2082, "AppVersion",
                    "A newer version of the app is available. Please update the app to continue.");
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    /** Unknown, logged-out or expired tokens get ErrorCode 2002, which makes the app log in again or log out. */
    private Store.Session checkToken(Req r) {
        Store.Session s = store.session(r.header("kinderlink-token"));
        if (s == null || s.expired()) {
            throw new Req.ApiException(401, 2002, "Token", "Your session has expired. Please log in again.");
        }
        return s;
    }

    private void serveMedia(HttpExchange ex, String mediaId) throws IOException {
        Store.Upload u;
        synchronized (store) {
            u = store.upload(mediaId);
        }
        if (u != null) {
            String name = u.fileName == null ? "" : u.fileName.toLowerCase();
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                    : name.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
            send(ex, 200, type, u.bytes);
        } else {
            send(ex, 200, "image/png", png(mediaId.hashCode()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 96x96 single-colour PNG, the picture behind every seeded image URL. */
    private static byte[] png(int seed) {
        int size = 96;
        byte r = (byte) (120 + (seed & 0x7f)), g = (byte) (120 + ((seed >> 8) & 0x7f)), b = (byte) (120 + ((seed >> 16) & 0x7f));
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = r;
                raw[p++] = g;
                raw[p++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
