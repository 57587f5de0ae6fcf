// Stand-in for the app's backend, for local runs and tests: the in-memory state, seeded from seed.json.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All state of the stand-in. Lists live in {@link #root()} under the names used in seed.json
 * ("Parents", "Students", "Media", "Threads", ...); issued tokens and uploaded files are kept beside
 * them. Reads and writes from tests should synchronize on this object, as the server does.
 */
public final class Store {
    private final JsonObject root;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private Duration tokenLifetime;

    /** An issued token: who it belongs to, for which school, and until when it is valid. */
    public static final class Session {
        public final String token;
        public final String userId;
        public final String parentId;
        public final String schoolId;
        public Instant expiresAt;

        Session(String token, String userId, String parentId, String schoolId, Instant expiresAt) {
            this.token = token;
            this.userId = userId;
            this.parentId = parentId;
            this.schoolId = schoolId;
            this.expiresAt = expiresAt;
        }

        public boolean expired() {
            return !Instant.now().isBefore(expiresAt);
        }
    }

    /** A file the app uploaded (base64 in the request body), served back at /media/{mediaId}. */
    public static final class Upload {
        public final String mediaId;
        public final String fileName;
        public final int mediaEntityTypeId;
        public final byte[] bytes;

        Upload(String mediaId, String fileName, int mediaEntityTypeId, byte[] bytes) {
            this.mediaId = mediaId;
            this.fileName = fileName;
            this.mediaEntityTypeId = mediaEntityTypeId;
            this.bytes = bytes;
        }
    }

    Store(JsonObject seed) {
        this.root = seed.deepCopy();
        this.tokenLifetime = Duration.ofMinutes((long) J.num(settings(), "TokenLifetimeMinutes"));
        if (tokenLifetime.isZero()) tokenLifetime = Duration.ofMinutes(60);
    }

    static Store fromSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json missing from the class path");
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- public view for tests ----

    /** The whole state as JSON; lists are under the names used in seed.json. */
    public JsonObject root() {
        return root;
    }

    /** A top-level list, e.g. "Threads", "Medications", "PaymentIntents"; created empty if absent. */
    public JsonArray list(String name) {
        return J.a(root, name);
    }

    /** The first entry of a top-level list whose {@code key} equals {@code value} (ignoring case), or null. */
    public JsonObject find(String list, String key, String value) {
        return J.first(list(list), o -> J.eq(o, key, value));
    }

    public Map<String, Session> sessions() {
        return Collections.unmodifiableMap(sessions);
    }

    public Map<String, Upload> uploads() {
        return Collections.unmodifiableMap(uploads);
    }

    /** Makes every token issued so far expired; the next call with one gets ErrorCode 2002. */
    public synchronized void expireAllTokens() {
        Instant past = Instant.now().minusSeconds(1);
        for (Session s : sessions.values()) s.expiresAt = past;
    }

    /** Lifetime of tokens issued from now on (the seed sets the default). */
    public synchronized void setTokenLifetime(Duration lifetime) {
        this.tokenLifetime = lifetime;
    }

    // ---- used by the handlers ----

    JsonObject settings() {
        JsonObject s = J.o(root, "Settings");
        return s == null ? new JsonObject() : s;
    }

    String newId(String prefix) {
        return prefix + "-" + ids.incrementAndGet();
    }

    Session issueToken(String userId, String parentId, String schoolId) {
        String token = randomHex(64);
        Session s = new Session(token, userId, parentId, schoolId, Instant.now().plus(tokenLifetime));
        sessions.put(token, s);
        return s;
    }

    Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    void revoke(String token) {
        sessions.remove(token);
    }

    Upload addUpload(String fileName, int mediaEntityTypeId, byte[] bytes) {
        Upload u = new Upload(newId("med"), fileName, mediaEntityTypeId, bytes);
        uploads.put(u.mediaId, u);
        return u;
    }

    Upload upload(String mediaId) {
        return mediaId == null ? null : uploads.get(mediaId);
    }

    /** The MediaModel shape the app reads for a media id (an upload or a seeded image), or null. */
    JsonObject mediaModel(String mediaId) {
        if (J.blank(mediaId)) return null;
        Upload u = upload(mediaId);
        int type = u == null ? 1 : u.mediaEntityTypeId;
        String url = "{base}/media/" + mediaId;
        return J.obj("MediaId", mediaId, "Url", url, "ThumbnailUrl", url, "MediaEntityTypeId", type);
    }

    JsonObject parent(String parentId) {
        return find("Parents", "ParentId", parentId);
    }

    JsonObject student(String studentId) {
        return find("Students", "StudentId", studentId);
    }

    List<JsonObject> familyParents(String familyId) {
        return J.filter(list("Parents"), p -> J.eq(p, "FamilyId", familyId));
    }

    List<JsonObject> familyStudents(String familyId) {
        return J.filter(list("Students"), s -> J.eq(s, "FamilyId", familyId));
    }

    JsonObject classroom(String classroomId) {
        return find("Classrooms", "ClassroomId", classroomId);
    }

    String fullName(JsonObject profile) {
        String full = J.str(profile, "FullName");
        if (!J.blank(full)) return full;
        return nameFromParts(profile);
    }

    /** First and last name, as a profile's FullName is made. */
    static String nameFromParts(JsonObject profile) {
        return (nz(J.str(profile, "FirstName")) + " " + nz(J.str(profile, "LastName"))).trim();
    }

    /** Random lower-case hex digits, as ids, tokens and secrets are made. */
    static String randomHex(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(UUID.randomUUID().toString().replace("-", ""));
        return b.substring(0, length);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static JsonElement copy(JsonElement e) {
        return e == null ? null : e.deepCopy();
    }
}
