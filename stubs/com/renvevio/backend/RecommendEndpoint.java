// Part of the backend stand-in (see BackendServer): recommendService.ws. Articles, topics,
// banner activities and article comments.
package com.renvevio.backend;

import com.google.gson.JsonObject;
import com.renvevio.tools.Sha1Utils;

import java.util.ArrayList;
import java.util.List;

class RecommendEndpoint extends Endpoint {

    /** How many articles getLatestArticleList returns. */
    static final int LATEST = 5;

    RecommendEndpoint(Store store) {
        super(store);
    }

    @Override
    String answer(String op, Params p) {
        switch (op) {
            case "getArticleList": return json(page(articles(null, 0), p.num("page"), p.num("length")));
            case "searchRecommend": return json(page(articles(p.str("key"), 0), p.num("page"), p.num("length")));
            case "getArticleDetailById": return article(p.num("id"), 0);
            case "getRecommendInfoByIdWithIfFavV2":
                ProblemBankEndpoint.checkKey(Sha1Utils.sha1(p.str("deviceid") + "ypb"), p.str("key"));
                return article(p.num("riid"), p.num("userid"));
            case "getLatestArticleList": return json(page(articles(null, 0), 1, LATEST));
            case "getSpecialRocommendList": return topics();
            case "getTopicSubinfoList": return json(articles(null, p.num("id")));
            case "getTopicSubinfoList1": return json(page(articles(null, p.num("srInfoID")), p.num("page"), p.num("length")));
            case "getActivityList": return activities();
            case "addRecommendDiscuss": return addComment(p.num("userid"), p.num("pdid"), p.num("paparentid"), p.str("painfo"));
            case "getRecommendDiscuss": return json(page(comments(p.num("pdid")), p.num("page"), p.num("length")));
            default: throw unknown(op);
        }
    }

    /** RecommendinfoList, newest first: all, those matching a keyword, or those of topic srId. */
    private List<JsonObject> articles(String keyword, int srId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : newestFirst(store.table("articles"), "ripubTime")) {
            if ((keyword == null || mentions(a, keyword, "rititle", "riGuide", "riTag"))
                    && (srId == 0 || num(a, "srId") == srId)) {
                list.add(Views.recommendinfoList(a));
            }
        }
        return list;
    }

    /** Recommendinfo of one article; counts as a view. */
    private String article(int riid, int uid) {
        JsonObject a = store.find("articles", "riid", riid);
        if (a == null) {
            return null;
        }
        a.addProperty("riviewCount", num(a, "riviewCount") + 1);
        return json(Views.recommendinfo(store, a, uid));
    }

    private String topics() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : store.table("topics")) {
            list.add(pick(t, "srId", "srTag", "srIntro", "srImage"));
        }
        return json(list);
    }

    private String activities() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : store.table("activities")) {
            JsonObject o = new JsonObject();
            o.addProperty("riid", String.valueOf(num(a, "riid")));
            o.addProperty("srImage", str(a, "srImage"));
            list.add(o);
        }
        return json(list);
    }

    /** The new comment's id, or 0 for an unknown article or user or an empty text. */
    private String addComment(int uid, int riid, int parentId, String text) {
        if (store.find("articles", "riid", riid) == null || Views.user(store, uid) == null || text.trim().isEmpty()) {
            return "0";
        }
        JsonObject c = new JsonObject();
        c.addProperty("pdicussid", store.nextId("articleComments", "pdicussid"));
        c.addProperty("pdid", riid);
        c.addProperty("uid", uid);
        c.addProperty("paparentId", parentId);
        c.addProperty("painfo", text);
        c.addProperty("papubTime", Store.now());
        store.insert("articleComments", c);
        return String.valueOf(num(c, "pdicussid"));
    }

    /** RecommenddiscussWithUser: the article's comments with their authors, latest first. */
    private List<JsonObject> comments(int riid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : store.table("articleComments")) {
            if (num(c, "pdid") == riid) {
                JsonObject o = c.deepCopy();
                JsonObject user = Views.user(store, num(c, "uid"));
                o.addProperty("uname", user == null ? "" : str(user, "uname"));
                o.addProperty("uface", user == null ? "" : str(user, "ufaceImg"));
                list.add(0, o);
            }
        }
        return list;
    }
}
