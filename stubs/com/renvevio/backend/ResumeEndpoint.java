// Part of the backend stand-in (see BackendServer): resume.ws. Tutors, their consulting items,
// free times and appointments (TutorService), and the user's notes (usercenter.UserCenterService).
package com.renvevio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ResumeEndpoint extends Endpoint {

    private static final String[] TUTOR_FIELDS = {"tutorid", "userid", "tuName", "tuImg", "tuSign", "tuJob", "tuCpy",
            "tuGoodIn", "tuScores", "tuScoreNum", "tuAddTime", "tuTuTime", "ifView", "flag", "exslist", "eduexlist",
            "otherexslistList", "authenticationlist"};

    ResumeEndpoint(Store store) {
        super(store);
    }

    @Override
    String answer(String op, Params p) {
        switch (op) {
            case "getAllTutors": return json(page(tutors(null), p.num("page"), p.num("length")));
            case "searchTutors": return json(page(tutors(p.str("key")), p.num("page"), p.num("length")));
            case "getTutorTimeAndCharge": return timeAndCharge(p.num("tutorid"), p.num("itemid"));
            case "getOneTutorsServers": return services(p.num("tutorid"));
            case "getOneTutorsInfo": return oneTutor(p.num("tutorid"));
            case "saveAppoint": return saveAppoint(p);
            case "getNoteCount": return noteCount(p.num("userid"));
            case "useNote": return useNote(p.num("userid"), p.num("count"));
            default: throw unknown(op);
        }
    }

    /** Shown tutors, best rated first; those matching the keyword when one is given. */
    private List<JsonObject> tutors(String keyword) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : newestFirst(store.table("tutors"), "tuScores")) {
            if (keyword == null || mentions(t, keyword, "tuName", "tuJob", "tuCpy", "tuGoodIn", "tuSign")) {
                list.add(pick(t, TUTOR_FIELDS));
            }
        }
        return list;
    }

    private String oneTutor(int tutorid) {
        JsonObject t = store.find("tutors", "tutorid", tutorid);
        return t == null ? null : json(pick(t, TUTOR_FIELDS));
    }

    private static JsonObject item(JsonObject tutor, int itemid) {
        for (JsonObject c : objects(tutor, "services")) {
            for (JsonObject i : objects(c, "consitemlist")) {
                if (num(i, "itemid") == itemid) {
                    return i;
                }
            }
        }
        return null;
    }

    /** TutorsCharge: the item's charge and the tutor's free times, by date. */
    private String timeAndCharge(int tutorid, int itemid) {
        JsonObject t = store.find("tutors", "tutorid", tutorid);
        JsonObject item = t == null ? null : item(t, itemid);
        if (item == null) {
            return null;
        }
        List<JsonObject> times = new ArrayList<JsonObject>();
        for (JsonObject f : objects(t, "freetimes")) {
            JsonObject o = pick(f, "freeid", "date", "dura");
            o.addProperty("tutorid", tutorid);
            times.add(o);
        }
        List<JsonObject> byDate = newestFirst(times, "date");
        java.util.Collections.reverse(byDate);
        JsonObject o = new JsonObject();
        o.addProperty("charge", num(item, "charge"));
        JsonArray a = new JsonArray();
        for (JsonObject f : byDate) {
            a.add(f);
        }
        o.add("tutortime", a);
        return json(o);
    }

    /** List of Cataofcon: the tutor's consulting categories and items. */
    private String services(int tutorid) {
        JsonObject t = store.find("tutors", "tutorid", tutorid);
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (t != null) {
            for (JsonObject c : objects(t, "services")) {
                JsonObject o = pick(c, "cocid", "cocName", "ifView", "flag");
                JsonArray items = new JsonArray();
                for (JsonObject i : objects(c, "consitemlist")) {
                    JsonObject x = pick(i, "itemid", "itemname", "ifView", "flag");
                    x.addProperty("cocid", num(c, "cocid"));
                    x.addProperty("tutorid", tutorid);
                    items.add(x);
                }
                o.add("consitemlist", items);
                list.add(o);
            }
        }
        return json(list);
    }

    /** 1 when booked; 0 when the tutor, item or time is wrong or the slot overlaps a booking. */
    private String saveAppoint(Params p) {
        int tutorid = p.num("tutorid");
        JsonObject t = store.find("tutors", "tutorid", tutorid);
        String[] span = p.str("appointtime").split("-");
        if (t == null || item(t, p.num("itemid")) == null || span.length != 2 || Views.user(store, p.num("userid")) == null) {
            return "0";
        }
        for (JsonObject a : store.table("appointments")) {
            String[] other = str(a, "appointtime").split("-");
            if (num(a, "tutorid") == tutorid && str(a, "date").equals(p.str("yuyueDate"))
                    && span[0].compareTo(other[1]) < 0 && other[0].compareTo(span[1]) < 0) {
                return "0";
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("appoid", store.nextId("appointments", "appoid"));
        a.addProperty("userid", p.num("userid"));
        a.addProperty("tutorid", tutorid);
        a.addProperty("itemid", p.num("itemid"));
        a.addProperty("date", p.str("yuyueDate"));
        a.addProperty("appointtime", p.str("appointtime"));
        a.addProperty("telephone", p.str("telephone"));
        a.addProperty("email", p.str("email"));
        a.addProperty("apporemarks", p.str("apporemarks"));
        a.addProperty("ifscored", 0);
        a.addProperty("scores", 0);
        store.insert("appointments", a);
        return "1";
    }

    /** AppointsTutorsInfoModel of each of the user's appointments, latest first. */
    static String appointments(Store store, int uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : store.table("appointments")) {
            JsonObject t = store.find("tutors", "tutorid", num(a, "tutorid"));
            if (num(a, "userid") != uid || t == null) {
                continue;
            }
            JsonObject item = item(t, num(a, "itemid"));
            JsonObject o = pick(a, "appoid", "ifscored", "tutorid", "itemid", "scores");
            o.addProperty("tuImg", str(t, "tuImg"));
            o.addProperty("tuName", str(t, "tuName"));
            o.addProperty("itemname", item == null ? "" : str(item, "itemname"));
            o.addProperty("appotime", str(a, "date"));
            o.addProperty("appoduString", str(a, "appointtime"));
            o.addProperty("itemmoney", item == null ? 0 : num(item, "charge"));
            list.add(0, o);
        }
        return json(list);
    }

    /** 1 when stored (the tutor's average score follows); 0 for an unknown or scored appointment. */
    static String scoreTutor(Store store, int appoid, int score) {
        JsonObject a = store.find("appointments", "appoid", appoid);
        if (a == null || num(a, "ifscored") == 1) {
            return "0";
        }
        a.addProperty("ifscored", 1);
        a.addProperty("scores", score);
        JsonObject t = store.find("tutors", "tutorid", num(a, "tutorid"));
        if (t != null) {
            int n = num(t, "tuScoreNum");
            float avg = t.has("tuScores") ? t.get("tuScores").getAsFloat() : 0f;
            t.addProperty("tuScores", (avg * n + score) / (n + 1));
            t.addProperty("tuScoreNum", n + 1);
        }
        return "1";
    }

    private String noteCount(int uid) {
        JsonObject u = Views.user(store, uid);
        return String.valueOf(u == null ? -1 : num(u, "notenum"));
    }

    /** The notes left after using count of them, or -1 when the user has too few. */
    private String useNote(int uid, int count) {
        JsonObject u = Views.user(store, uid);
        if (u == null || count < 0 || num(u, "notenum") < count) {
            return "-1";
        }
        u.addProperty("notenum", num(u, "notenum") - count);
        return String.valueOf(num(u, "notenum"));
    }
}
