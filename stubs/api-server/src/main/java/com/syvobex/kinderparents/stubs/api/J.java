// Stand-in for the app's backend, for local runs and tests: small JSON and date helpers.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** JSON building/reading and the date formats the app exchanges. */
final class J {
    private J() {}

    /** The format the app parses dates and date-times with: yyyy-MM-dd'T'HH:mm:ss. */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.add((String) keyValues[i], el(keyValues[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<JsonObject> filter(JsonArray a, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objects(a)) if (p.test(o)) out.add(o);
        return out;
    }

    static JsonObject first(JsonArray a, Predicate<JsonObject> p) {
        for (JsonObject o : objects(a)) if (p.test(o)) return o;
        return null;
    }

    static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return false;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String s = e.getAsString();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static JsonObject o(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray created = new JsonArray();
        if (o != null) o.add(key, created);
        return created;
    }

    static boolean eq(JsonObject o, String key, String value) {
        String s = str(o, key);
        return s != null && s.equalsIgnoreCase(value);
    }

    static boolean blank(String s) {
        return s == null || s.isBlank() || "null".equals(s);
    }

    /** Copies every key of {@code from} (that is present there) onto {@code to}. */
    static void merge(JsonObject to, JsonObject from) {
        if (from == null) return;
        for (var e : from.entrySet()) to.add(e.getKey(), e.getValue().deepCopy());
    }

    // ---- dates ----

    private static final Pattern YMD = Pattern.compile("^(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?.*)?$");
    private static final Pattern MDY = Pattern.compile("^(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?.*)?$");

    /** Reads the date forms the app sends (yyyy-MM-dd, yyyy/MM/dd, yyyy-M-d, MM-dd-yyyy, MM/dd/yyyy, with or without a time). */
    static LocalDateTime parseDateTime(String s) {
        if (blank(s)) return null;
        s = s.trim();
        Matcher m = YMD.matcher(s);
        int y, mo, d;
        if (m.matches()) {
            y = Integer.parseInt(m.group(1));
            mo = Integer.parseInt(m.group(2));
            d = Integer.parseInt(m.group(3));
        } else {
            m = MDY.matcher(s);
            if (!m.matches()) return null;
            mo = Integer.parseInt(m.group(1));
            d = Integer.parseInt(m.group(2));
            y = Integer.parseInt(m.group(3));
        }
        try {
            int h = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
            int mi = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
            int se = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
            return LocalDateTime.of(y, mo, d, h, mi, se);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    static LocalDate parseDate(String s) {
        LocalDateTime t = parseDateTime(s);
        return t == null ? null : t.toLocalDate();
    }

    /** A date the app sent, rewritten in the form the app reads back; null when it is not a date. */
    static String normDate(String s) {
        LocalDateTime t = parseDateTime(s);
        return t == null ? null : t.format(DATE_TIME);
    }

    private static final Pattern TIME = Pattern.compile("^\\s*(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?\\s*([AaPp][Mm])?\\s*$");

    /** Whether {@code d} lies in the range; a null bound leaves that side open. */
    static boolean inRange(LocalDate d, LocalDate from, LocalDate to) {
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** A time of day ("9:05", "09:05", "09:05:00", "9:05 AM") as HH:mm:ss; null when blank or unreadable. */
    static String normTime(String s) {
        if (blank(s)) return null;
        Matcher m = TIME.matcher(s);
        if (!m.matches()) return null;
        int h = Integer.parseInt(m.group(1));
        int mi = Integer.parseInt(m.group(2));
        int se = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        if (m.group(4) != null) {
            boolean pm = m.group(4).equalsIgnoreCase("pm");
            if (h == 12) h = 0;
            if (pm) h += 12;
        }
        if (h > 23 || mi > 59 || se > 59) return null;
        return String.format("%02d:%02d:%02d", h, mi, se);
    }

    static String fmt(LocalDateTime t) {
        return t.format(DATE_TIME);
    }

    static String fmt(LocalDate d) {
        return d.atStartOfDay().format(DATE_TIME);
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }
}
