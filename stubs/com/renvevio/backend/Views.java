// Part of the backend stand-in (see BackendServer): the JSON shapes of records that several
// endpoints return (field names are the app's com.renvevio.model field names), and favourites.
package com.renvevio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Views {

    /** Favourite kinds (faType): a recruitment talk, a problem, an article. */
    static final int FAV_RECRUITMENT = 0;
    static final int FAV_PROBLEM = 1;
    static final int FAV_ARTICLE = 2;

    private Views() {
    }

    /** Userinfo: the user's profile without the password. */
    static JsonObject userinfo(JsonObject user) {
        JsonObject o = Endpoint.pick(user, "uid", "uname", "uphone", "uemail", "uintentLocation", "uintentIndustry",
                "uintentJobType", "uloginTime", "ufavoriteKey", "ufaceImg", "ulevel", "ugender", "uschool",
                "udiscipline", "ugrade");
        o.addProperty("id", Endpoint.num(user, "uid"));
        return o;
    }

    static JsonObject user(Store store, int uid) {
        return store.find("users", "uid", uid);
    }

    /** The ids the user saved as favourites of the kind, latest first. */
    static List<Integer> favouriteIds(Store store, int faType, int uid) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonObject f : store.table("favourites")) {
            if (Endpoint.num(f, "faType") == faType && Endpoint.num(f, "uid") == uid) {
                ids.add(0, Endpoint.num(f, "faDetailId"));
            }
        }
        return ids;
    }

    static boolean isFavourite(Store store, int faType, int uid, int id) {
        return uid != 0 && favouriteIds(store, faType, uid).contains(id);
    }

    static int favouriteCount(Store store, int faType, int id) {
        int n = 0;
        for (JsonObject f : store.table("favourites")) {
            if (Endpoint.num(f, "faType") == faType && Endpoint.num(f, "faDetailId") == id) {
                n++;
            }
        }
        return n;
    }

    /** The discussions of a problem, latest first. */
    static List<JsonObject> discussions(Store store, int pdid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject d : store.table("discussions")) {
            if (Endpoint.num(d, "pdid") == pdid) {
                list.add(0, d);
            }
        }
        return list;
    }

    /** Problembank: a problem bank with its company. */
    static JsonObject problembank(Store store, JsonObject bank) {
        JsonObject o = Endpoint.pick(bank, "pbid", "coId", "pbowner", "pbcrossType", "pbpositionType",
                "pbproblemType", "pbproblemTitle", "pbcity", "pbworkType", "pbattendDate", "pbpubDate",
                "pbviewCount", "pbCredits");
        o.addProperty("pbanswerComplete", answered(store, bank) ? 1 : 0);
        return o;
    }

    /** A bank counts as answered when one of its problems has a discussion. */
    static boolean answered(Store store, JsonObject bank) {
        for (JsonObject p : store.table("problems")) {
            if (Endpoint.num(p, "pbid") == Endpoint.num(bank, "pbid") && !discussions(store, Endpoint.num(p, "pdid")).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    static JsonObject company(Store store, JsonObject bank) {
        JsonObject c = store.find("companies", "coId", Endpoint.num(bank, "coId"));
        return c == null ? new JsonObject() : c;
    }

    /** ProblemDetail: a problem with its bank; discussions of onlyUid (all when 0). */
    static JsonObject problemDetail(Store store, JsonObject problem, int uid, int onlyUid) {
        int pdid = Endpoint.num(problem, "pdid");
        JsonObject bank = store.find("banks", "pbid", Endpoint.num(problem, "pbid"));
        JsonObject o = Endpoint.pick(problem, "pdid", "pbid", "pborder", "pbinfo", "pdviewcount", "pdlike", "ifWellChosen");
        List<JsonObject> discussions = discussions(store, pdid);
        boolean fav = isFavourite(store, FAV_PROBLEM, uid, pdid);
        o.addProperty("discountnum", discussions.size());
        o.addProperty("isfavorite", fav ? 1 : 0);
        o.addProperty("ifFa", fav ? 1 : 0);
        if (bank != null) {
            o.addProperty("coName", Endpoint.str(company(store, bank), "coName"));
            o.add("problembank", problembank(store, bank));
        }
        JsonArray list = new JsonArray();
        for (JsonObject d : discussions) {
            if (onlyUid == 0 || Endpoint.num(d, "uid") == onlyUid) {
                list.add(Endpoint.pick(d, "pdicussid", "pdid", "uid", "paparentId", "painfo", "palike", "papubTime"));
            }
        }
        o.add("prodisList", list);
        return o;
    }

    /** RecruitmentList: one recruitment talk in a list. */
    static JsonObject recruitmentList(JsonObject r) {
        return Endpoint.pick(r, "reId", "reTitle", "reSchool", "reLocation", "reDate", "reTime", "reViewCount",
                "reIsReco", "reRank", "coLogo");
    }

    /** RecommendinfoList: one article in a list. */
    static JsonObject recommendinfoList(JsonObject a) {
        return Endpoint.pick(a, "riid", "rititle", "ripubTime", "rieditor", "riIndexPic", "riGuide", "riType",
                "riviewCount", "riIsTop");
    }

    /** Recommendinfo: a whole article, with whether the user saved it. */
    static JsonObject recommendinfo(Store store, JsonObject a, int uid) {
        JsonObject o = Endpoint.pick(a, "riid", "rititle", "ripubTime", "rieditor", "ridetail", "riIndexPic",
                "riGuide", "riType", "riIsTop", "riTag", "riviewCount");
        JsonObject topic = store.find("topics", "srId", Endpoint.num(a, "srId"));
        o.addProperty("srtag", topic == null ? "" : Endpoint.str(topic, "srTag"));
        o.addProperty("ifFav", isFavourite(store, FAV_ARTICLE, uid, Endpoint.num(a, "riid")) ? 1 : 0);
        return o;
    }
}
