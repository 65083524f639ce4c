// Part of the backend stand-in (see BackendServer): the data it answers from. Tables of JSON
// records, seeded from seed.json beside this class and extended by everything the app writes
// (users, favourites, discussions, likes, appointments, devices, ...), kept in memory.
// Membership is a purchase: no device has one unless a test calls grantMembership.
package com.renvevio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, String> memberships = new HashMap<String, String>();

    /** A store holding the records of seed.json. */
    public static Store fromSeed() {
        Store store = new Store();
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> rows = store.table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
        }
        return store;
    }

    /** The records of one kind, in insertion order (an empty table is made on first use). */
    synchronized List<JsonObject> table(String kind) {
        List<JsonObject> rows = tables.get(kind);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(kind, rows);
        }
        return rows;
    }

    /** The first record of the kind whose field has this value, or null. */
    JsonObject find(String kind, String field, Object value) {
        for (JsonObject o : table(kind)) {
            JsonElement e = o.get(field);
            if (e != null && !e.isJsonNull() && e.getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** One more than the highest id in the field (1 for an empty table). */
    int nextId(String kind, String field) {
        int max = 0;
        for (JsonObject o : table(kind)) {
            if (o.has(field)) {
                max = Math.max(max, o.get(field).getAsInt());
            }
        }
        return max + 1;
    }

    /** Adds a record to the kind and returns it. */
    JsonObject insert(String kind, JsonObject row) {
        table(kind).add(row);
        return row;
    }

    /**
     * Grants the device a membership until the date (yyyy-MM-dd). Only tests call this: the
     * service has no operation that grants one, and purchases stay unpaid.
     */
    public synchronized void grantMembership(String deviceId, String untilDate) {
        memberships.put(deviceId, untilDate);
    }

    /** The date the device's membership runs to, or null when it has none. */
    synchronized String membershipUntil(String deviceId) {
        return memberships.get(deviceId);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
