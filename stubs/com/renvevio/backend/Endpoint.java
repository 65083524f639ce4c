// Part of the backend stand-in (see BackendServer): one service endpoint (a .ws file) and the
// JSON helpers its operations share. An operation's result text goes back as the SOAP return value.
package com.renvevio.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

abstract class Endpoint {

    /** Turned into a SOAP Fault (an unknown operation, a malformed request). */
    static class Fault extends RuntimeException {
        Fault(String message) {
            super(message);
        }
    }

    private static final Gson GSON = new Gson();

    protected final Store store;

    Endpoint(Store store) {
        this.store = store;
    }

    /** The result text of operation op, or null for an empty response element. */
    abstract String answer(String op, Params p);

    static Fault unknown(String op) {
        return new Fault("unknown operation " + op);
    }

    static String json(JsonElement e) {
        return GSON.toJson(e);
    }

    static String json(Collection<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return GSON.toJson(a);
    }

    static int num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<JsonObject> objects(JsonObject o, String field) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonElement e = o.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(x.getAsJsonObject());
            }
        }
        return list;
    }

    /** A copy of the named fields of src (those it has). */
    static JsonObject pick(JsonObject src, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            if (src.has(f)) {
                o.add(f, src.get(f).deepCopy());
            }
        }
        return o;
    }

    /** Page (1-based) of the list, length items long. */
    static <T> List<T> page(List<T> list, int page, int length) {
        int from = Math.max(0, (page - 1) * length);
        if (length <= 0 || from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + length)));
    }

    /** SQL LIKE test: a null, empty or "%" filter passes everything; "%" in it matches any text. */
    static boolean like(String filter, String value) {
        if (filter == null || filter.isEmpty() || filter.equals("%")) {
            return true;
        }
        StringBuilder re = new StringBuilder();
        for (String part : filter.split("%", -1)) {
            if (re.length() > 0 || filter.startsWith("%")) {
                re.append(".*");
            }
            re.append(Pattern.quote(part));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(value == null ? "" : value).matches();
    }

    /** Whether any of the fields contains the keyword; an empty keyword matches nothing. */
    static boolean mentions(JsonObject o, String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return false;
        }
        for (String f : fields) {
            if (str(o, f).contains(keyword.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Sorts by the field, highest (or latest, for date text) first. */
    static List<JsonObject> newestFirst(List<JsonObject> list, final String field) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(list);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                JsonElement x = a.get(field);
                JsonElement y = b.get(field);
                if (x != null && y != null && x.isJsonPrimitive() && x.getAsJsonPrimitive().isNumber()) {
                    return Double.compare(y.getAsDouble(), x.getAsDouble());
                }
                return str(b, field).compareTo(str(a, field));
            }
        });
        return sorted;
    }
}
