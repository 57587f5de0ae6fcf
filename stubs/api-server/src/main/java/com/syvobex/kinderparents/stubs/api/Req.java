// Stand-in for the app's backend, for local runs and tests: one parsed request and the error a handler throws.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** A request as the handlers see it: path parameters, query, JSON or form body, and the caller's session. */
final class Req {
    final String path;
    final Headers headers;
    final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, String> form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, String> pathParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final JsonElement json;
    final Store store;
    Store.Session session;

    Req(String path, String rawQuery, Headers headers, byte[] body, Store store) {
        this.path = path;
        this.headers = headers;
        this.store = store;
        parseForm(rawQuery, query);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonElement parsed = null;
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                parsed = JsonParser.parseString(text);
            } catch (RuntimeException ignored) {
                // not JSON after all; read as a form below
            }
        }
        if (parsed == null && !text.isEmpty()) parseForm(text, form);
        this.json = parsed;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** A {name} segment of the route pattern. */
    String pp(String name) {
        return pathParams.get(name);
    }

    /** The JSON body as an object (empty when the body was not a JSON object). */
    JsonObject body() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private JsonElement bodyField(String name) {
        for (var e : body().entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    /** A scalar parameter from the JSON body, the form body or the query (names compared ignoring case). */
    String param(String name) {
        JsonElement e = bodyField(name);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        if (form.containsKey(name)) return form.get(name);
        return query.get(name);
    }

    JsonObject object(String name) {
        JsonElement e = bodyField(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    JsonArray array(String name) {
        JsonElement e = bodyField(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A yes/no parameter that is on unless it says false. */
    boolean flag(String name) {
        return !"false".equalsIgnoreCase(param(name));
    }

    /** A parameter that must be present and not blank; otherwise a validation error with {@code message}. */
    String require(String name, String message) {
        String v = param(name);
        if (J.blank(v)) throw ApiException.invalid(name, message);
        return v.trim();
    }

    JsonObject parent() {
        return store.parent(session.parentId);
    }

    /** The caller's full name, as shown on what they post. */
    String parentName() {
        return store.fullName(J.o(parent(), "Profile"));
    }

    /** The caller's family id. */
    String familyId() {
        return J.str(parent(), "FamilyId");
    }

    /** A student of the caller's family, or a validation error. */
    JsonObject ownStudent(String studentId) {
        JsonObject s = store.student(studentId == null ? null : studentId.trim());
        if (s == null || !J.eq(s, "FamilyId", familyId())) throw ApiException.invalid("StudentId", "Student not found.");
        return s;
    }

    /** Failure reply: HTTP status plus the app's error envelope. */
    static final class ApiException extends RuntimeException {
        final int status;
        final int code;
        final String key;

        ApiException(int status, int code, String key, String userMessage) {
            super(userMessage);
            this.status = status;
            this.code = code;
            this.key = key;
        }

        static ApiException invalid(String key, String userMessage) {
            return new ApiException(400, 1001, key, userMessage);
        }
    }
}
