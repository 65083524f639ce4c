// Part of the backend stand-in (see BackendServer): favoriteService.ws, the user's favourites
// (faType 0 recruitment talk, 1 problem, 2 article) and the lists made from them.
package com.renvevio.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FavoriteEndpoint extends Endpoint {

    FavoriteEndpoint(Store store) {
        super(store);
    }

    @Override
    String answer(String op, Params p) {
        switch (op) {
            case "addFavorite": return add(p.num("faType"), p.num("uid"), p.num("faDetailId"), p.num("faTag"));
            case "delFaByUid": return delete(p.num("faType"), p.num("uid"), p.num("faDetailId"));
            case "getFavoriteRecruitmentList": return favouriteRecruitments(p.num("uid"), p.num("page"), p.num("length"));
            case "getFavoriteProblembankList": return favouriteProblems(store, p.num("uid"), p.num("page"), p.num("length"));
            case "getOnesRecommendFavouritelist":
                return favouriteArticles(store, p.num("userid"), p.num("page"), p.num("length"), true);
            default: throw unknown(op);
        }
    }

    /** 1 when added, 0 when the user is unknown or it was already there. */
    private String add(int faType, int uid, int id, int faTag) {
        if (Views.user(store, uid) == null || Views.isFavourite(store, faType, uid, id)) {
            return "0";
        }
        JsonObject f = new JsonObject();
        f.addProperty("faType", faType);
        f.addProperty("uid", uid);
        f.addProperty("faDetailId", id);
        f.addProperty("faTag", faTag);
        f.addProperty("faTime", Store.now());
        store.insert("favourites", f);
        return "1";
    }

    /** 1 when removed, 0 when there was no such favourite. */
    private String delete(int faType, int uid, int id) {
        for (Iterator<JsonObject> it = store.table("favourites").iterator(); it.hasNext(); ) {
            JsonObject f = it.next();
            if (num(f, "faType") == faType && num(f, "uid") == uid && num(f, "faDetailId") == id) {
                it.remove();
                return "1";
            }
        }
        return "0";
    }

    private String favouriteRecruitments(int uid, int page, int length) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int id : Views.favouriteIds(store, Views.FAV_RECRUITMENT, uid)) {
            JsonObject r = store.find("recruitments", "reId", id);
            if (r != null) {
                list.add(Views.recruitmentList(r));
            }
        }
        return json(page(list, page, length));
    }

    /** ProblemDetail of the user's favourite problems, latest first. */
    static String favouriteProblems(Store store, int uid, int page, int length) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int id : Views.favouriteIds(store, Views.FAV_PROBLEM, uid)) {
            JsonObject problem = store.find("problems", "pdid", id);
            if (problem != null) {
                list.add(Views.problemDetail(store, problem, uid, 0));
            }
        }
        return json(page(list, page, length));
    }

    /** The user's favourite articles as Recommendinfo (whole) or RecommendinfoList. */
    static String favouriteArticles(Store store, int uid, int page, int length, boolean whole) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int id : Views.favouriteIds(store, Views.FAV_ARTICLE, uid)) {
            JsonObject a = store.find("articles", "riid", id);
            if (a != null) {
                list.add(whole ? Views.recommendinfo(store, a, uid) : Views.recommendinfoList(a));
            }
        }
        return json(page(list, page, length));
    }
}
