// Part of the backend stand-in (see BackendServer): problemBankService.ws. Problem banks
// (papers), their problems, discussions and likes, columns, companies, psych tests and practice
// exercises. Filters arrive plain or AES-encrypted (AesCipher) and "%" or "" means "all".
package com.renvevio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvevio.tools.Sha1Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class ProblemBankEndpoint extends Endpoint {

    /** How many practice exercises getRandomProblem hands out. */
    static final int PRACTICE_SIZE = 10;

    private final Random random = new Random();

    ProblemBankEndpoint(Store store) {
        super(store);
    }

    @Override
    String answer(String op, Params p) {
        switch (op) {
            case "getENCPBListByPositionType": return bankList(p, null);
            case "getAnENCPBListByPositionType": return bankList(p, true);
            case "getNoAnENCPBListByPositionType": return bankList(p, false);
            case "getSimilarCompanyListJson1": return json(page(companies(p.str("industry"), 0), p.num("page"), p.num("length")));
            case "getSimilarCompanyListJson": return json(page(companies(null, p.num("ucoid")), p.num("page"), p.num("length")));
            case "getENCPBDetail": return bankProblems(p, p.num("pbId"), 0);
            case "getENCPbDetailByUser": return bankProblems(p, p.num("pbId"), p.num("uid"));
            case "getENCProblemDiscuss": return discussions(p);
            case "getENCProblemAnswer": return answers(p);
            case "addProblemDiscuss": return addDiscuss(p.num("pdid"), p.num("uid"), p.num("paparentId"), p.str("painfo"));
            case "getPbRecomend": return recommended();
            case "searchENCPBByKeywords": return searchBanks(p);
            case "searchWellChosen": return searchProblems(p.str("key"), p.num("page"), p.num("length"));
            case "getPsychtestdbList": return psychtests(p.num("page"), p.num("length"), p.num("ordertype"));
            case "getPsychtestExercises": return psychtestExercises(p.num("ptid"));
            case "getPsychtestAnalyse": return psychtestAnalyse(p.str("userchoices"), p.num("ptid"));
            case "getAnProblemBankExercise": return json(problemDetails(p.num("pbid"), p.num("userid"), p.num("userid")));
            case "getProblemBankColumns": return columns();
            case "getWellChosenListV3": return wellChosenList(p);
            case "getWellChosenDetailV3":
                checkKey(Sha1Utils.sha1(p.str("deviceid") + "ypb"), p.str("key"));
                return problemDetailModel(p);
            case "getProblemDetailInfo": return problemDetailModel(p);
            case "addProblemDiscussLike": return like(0, p.num("pdiscussid"), 1);
            case "deleteProblemDiscussLike": return like(0, p.num("pdiscussid"), -1);
            case "addProblemDiscussLikeV2": return likeAsUser(p, 1);
            case "deleteProblemDiscussLikeV2": return likeAsUser(p, -1);
            case "addWellChosenViewCount": return viewed(p.num("pdid"));
            case "getRandomProblem": return practice(p.get("positiontype"), p.get("problemtype"));
            case "getProblemBankListV2": return bankListV2(p);
            case "getProblemBankDetailInfo": return bankWellChosen(p.num("loginuserid"), p.num("pbid"), p.num("page"), p.num("length"));
            case "addProblemFavorite": return addFavourites(p.num("uid"), p.str("exidlist"));
            default: throw unknown(op);
        }
    }

    static void checkKey(String expected, String key) {
        if (!expected.equalsIgnoreCase(key)) {
            throw new Fault("bad key");
        }
    }

    private static String decrypt(String value) {
        try {
            return value == null || value.isEmpty() ? value : AesCipher.decrypt(value);
        } catch (RuntimeException e) {
            throw new Fault("bad parameter");
        }
    }

    // ---- banks and companies ----

    private JsonObject bankListItem(JsonObject bank) {
        JsonObject o = pick(bank, "pbid", "pbattendDate", "pbcity", "pbproblemTitle", "pbproblemType", "pbviewCount",
                "pbworkType");
        JsonObject company = Views.company(store, bank);
        o.addProperty("pbcomany", str(company, "coName"));
        o.addProperty("coLogo", str(company, "coLogo"));
        o.addProperty("pbanswerComplete", Views.answered(store, bank) ? 1 : 0);
        return o;
    }

    /** ProblemBankList by AES filters; answered null = all banks, else only (un)answered ones. */
    private String bankList(Params p, Boolean answered) {
        checkKey(Sha1Utils.sha1(p.num("page") + "ypb"), p.str("key"));
        String position = decrypt(p.get("positionType"));
        String industry = decrypt(p.get("industry"));
        String problemType = decrypt(p.get("problemType"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject bank : newestFirst(store.table("banks"), "pbpubDate")) {
            if (like(position, str(bank, "pbpositionType")) && like(industry, str(Views.company(store, bank), "industry"))
                    && like(problemType, str(bank, "pbproblemType"))
                    && (answered == null || answered == Views.answered(store, bank))) {
                list.add(bankListItem(bank));
            }
        }
        return json(page(list, p.num("page"), p.num("length")));
    }

    private String searchBanks(Params p) {
        checkKey(Sha1Utils.sha1(p.num("page") + "ypb"), p.str("key"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject bank : newestFirst(store.table("banks"), "pbpubDate")) {
            JsonObject company = Views.company(store, bank);
            if (mentions(bank, p.str("keyword"), "pbproblemTitle", "pbpositionType", "pbproblemType", "pbcity")
                    || mentions(company, p.str("keyword"), "coName")) {
                list.add(bankListItem(bank));
            }
        }
        return json(page(list, p.num("page"), p.num("length")));
    }

    /** PBCoList of an industry, or of the industry of company coId (any when it is unknown). */
    private List<JsonObject> companies(String industry, int coId) {
        JsonObject same = coId == 0 ? null : store.find("companies", "coId", coId);
        if (industry == null) {
            industry = same == null ? "%" : str(same, "industry");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : newestFirst(store.table("companies"), "coViewCount")) {
            if (c != same && like(industry, str(c, "industry"))) {
                JsonObject o = pick(c, "coId", "coName", "coViewCount", "coLogo");
                int banks = 0;
                for (JsonObject b : store.table("banks")) {
                    banks += num(b, "coId") == num(c, "coId") ? 1 : 0;
                }
                o.addProperty("pbCount", banks);
                list.add(o);
            }
        }
        return list;
    }

    /** ProblemBanktestModel of a column's papers, newest first. */
    private String bankListV2(Params p) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject bank : newestFirst(store.table("banks"), "pbpubDate")) {
            if (str(bank, "type").equals(p.str("type")) && like(p.get("positiontype"), str(bank, "pbpositionType"))
                    && like(p.get("problemtype"), str(bank, "pbproblemType"))) {
                JsonObject o = new JsonObject();
                o.addProperty("pbid", num(bank, "pbid"));
                o.addProperty("pbtitle", str(bank, "pbproblemTitle"));
                o.addProperty("pbimg", str(bank, "pbimg"));
                o.addProperty("pbpubtime", str(bank, "pbpubDate"));
                int discussions = 0;
                for (JsonObject problem : problemsOf(num(bank, "pbid"))) {
                    discussions += Views.discussions(store, num(problem, "pdid")).size();
                }
                o.addProperty("pbdiscussnum", discussions);
                JsonObject event = store.find("events", "evref", num(bank, "pbid"));
                if (event != null) {
                    o.add("event", event);
                }
                list.add(o);
            }
        }
        return json(page(list, p.num("page"), p.num("length")));
    }

    private String recommended() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : store.table("pbRecommend")) {
            JsonObject bank = store.find("banks", "pbid", num(r, "pbid"));
            if (bank != null) {
                JsonObject o = pick(r, "srID", "srTag", "srImage");
                for (String f : new String[] {"pbid", "pbproblemTitle", "pbproblemType", "pbcity", "pbworkType",
                        "pbattendDate", "pbviewCount"}) {
                    o.add(f, bank.get(f));
                }
                list.add(o);
            }
        }
        return json(list);
    }

    private String columns() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : store.table("columns")) {
            if (num(c, "ifView") == 1) {
                list.add(c);
            }
        }
        return json(list);
    }

    // ---- problems ----

    /** The problems of a bank in their order. */
    private List<JsonObject> problemsOf(int pbid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject problem : store.table("problems")) {
            if (num(problem, "pbid") == pbid) {
                list.add(problem);
            }
        }
        List<JsonObject> ordered = newestFirst(list, "pborder");
        Collections.reverse(ordered);
        return ordered;
    }

    private List<JsonObject> problemDetails(int pbid, int uid, int onlyUid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject problem : problemsOf(pbid)) {
            list.add(Views.problemDetail(store, problem, uid, onlyUid));
        }
        return list;
    }

    private String bankProblems(Params p, int pbid, int uid) {
        checkKey(Sha1Utils.sha1(pbid + "ypb"), p.str("key"));
        return json(page(problemDetails(pbid, uid, uid), p.num("page"), p.num("length")));
    }

    private String searchProblems(String keyword, int page, int length) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject problem : newestFirst(store.table("problems"), "pdid")) {
            JsonObject bank = store.find("banks", "pbid", num(problem, "pbid"));
            if (mentions(problem, keyword, "pbinfo")
                    || (bank != null && mentions(Views.company(store, bank), keyword, "coName"))) {
                list.add(Views.problemDetail(store, problem, 0, 0));
            }
        }
        return json(page(list, page, length));
    }

    /** WellChosenModel of a problem: its bank's data and its most liked discussion. */
    private JsonObject wellChosen(JsonObject problem, int uid) {
        int pdid = num(problem, "pdid");
        JsonObject bank = store.find("banks", "pbid", num(problem, "pbid"));
        JsonObject o = new JsonObject();
        o.addProperty("pdid", pdid);
        o.addProperty("proType", str(bank, "pbproblemType"));
        o.addProperty("coName", str(Views.company(store, bank), "coName"));
        o.addProperty("attendDate", str(bank, "pbattendDate"));
        o.addProperty("pbinfoString", str(problem, "pbinfo"));
        o.addProperty("pbfav", Views.favouriteCount(store, Views.FAV_PROBLEM, pdid));
        o.addProperty("ifFav", Views.isFavourite(store, Views.FAV_PROBLEM, uid, pdid) ? 1 : 0);
        List<JsonObject> top = newestFirst(Views.discussions(store, pdid), "palike");
        if (top.isEmpty()) {
            o.addProperty("disinfoString", "");
        } else {
            JsonObject d = top.get(0);
            JsonObject user = Views.user(store, num(d, "uid"));
            o.addProperty("disid", num(d, "pdicussid"));
            o.addProperty("disinfoString", str(d, "painfo"));
            o.addProperty("userlike", num(d, "palike"));
            o.addProperty("userimgString", user == null ? "" : str(user, "ufaceImg"));
        }
        JsonObject event = store.find("events", "evpdid", pdid);
        if (event != null) {
            o.add("event", event);
        }
        return o;
    }

    /** A column's problems filtered by position (subclass) and problem type (workType). */
    private String wellChosenList(Params p) {
        checkKey(Sha1Utils.sha1(p.str("deviceid") + "ypb"), p.str("key"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        String order = p.num("OrderType") == 1 ? "pdviewcount" : "pdid";
        for (JsonObject problem : newestFirst(store.table("problems"), order)) {
            JsonObject bank = store.find("banks", "pbid", num(problem, "pbid"));
            if (bank != null && like(p.get("problemType"), str(bank, "type"))
                    && like(p.get("subclass"), str(bank, "pbpositionType"))
                    && like(p.get("workType"), str(bank, "pbproblemType"))) {
                list.add(wellChosen(problem, p.num("userid")));
            }
        }
        return json(page(list, p.num("page"), p.num("length")));
    }

    private String bankWellChosen(int uid, int pbid, int page, int length) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject problem : problemsOf(pbid)) {
            list.add(wellChosen(problem, uid));
        }
        return json(page(list, page, length));
    }

    /** ProblemDetailModel: a problem and a page of its discussions (ordertype 1 = most liked). */
    private String problemDetailModel(Params p) {
        int pdid = p.num("pdid");
        int uid = p.num("userid");
        JsonObject problem = store.find("problems", "pdid", pdid);
        if (problem == null) {
            return null;
        }
        JsonObject bank = store.find("banks", "pbid", num(problem, "pbid"));
        JsonObject o = new JsonObject();
        o.addProperty("proType", str(bank, "pbproblemType"));
        o.addProperty("ifFav", Views.isFavourite(store, Views.FAV_PROBLEM, uid, pdid) ? 1 : 0);
        o.addProperty("pbString", str(problem, "pbinfo"));
        o.addProperty("coNameString", str(Views.company(store, bank), "coName"));
        o.addProperty("attendDateString", str(bank, "pbattendDate"));
        o.addProperty("viewCount", num(problem, "pdviewcount"));
        o.addProperty("like", num(problem, "pdlike"));
        List<JsonObject> discussions = Views.discussions(store, pdid);
        o.addProperty("discussnum", discussions.size());
        if (p.num("ordertype") == 1) {
            discussions = newestFirst(discussions, "palike");
        }
        JsonArray list = new JsonArray();
        for (JsonObject d : page(discussions, p.num("page"), p.num("length"))) {
            JsonObject user = Views.user(store, num(d, "uid"));
            JsonObject m = new JsonObject();
            m.addProperty("prodiscussid", num(d, "pdicussid"));
            m.addProperty("userid", num(d, "uid"));
            m.addProperty("usimgString", user == null ? "" : str(user, "ufaceImg"));
            m.addProperty("usernameString", user == null ? "" : str(user, "uname"));
            m.addProperty("userlevel", user == null ? 0 : num(user, "ulevel"));
            m.addProperty("pubtimeString", str(d, "papubTime"));
            m.addProperty("like", num(d, "palike"));
            m.addProperty("painfoString", str(d, "painfo"));
            list.add(m);
        }
        o.add("problemdiscusslist", list);
        JsonObject event = store.find("events", "evpdid", pdid);
        if (event != null) {
            o.add("event", event);
        }
        return json(o);
    }

    private String viewed(int pdid) {
        JsonObject problem = store.find("problems", "pdid", pdid);
        if (problem == null) {
            return "0";
        }
        problem.addProperty("pdviewcount", num(problem, "pdviewcount") + 1);
        return String.valueOf(num(problem, "pdviewcount"));
    }

    // ---- discussions, answers, likes, favourites ----

    private String discussions(Params p) {
        int pdid = p.num("pdid");
        checkKey(Sha1Utils.sha1(pdid + "ypb"), p.str("key"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject d : Views.discussions(store, pdid)) {
            JsonObject o = pick(d, "pdicussid", "pdid", "uid", "paparentId", "painfo", "palike", "papubTime");
            JsonObject user = Views.user(store, num(d, "uid"));
            o.addProperty("uname", user == null ? "" : str(user, "uname"));
            o.addProperty("uface", user == null ? "" : str(user, "ufaceImg"));
            list.add(o);
        }
        return json(page(list, p.num("page"), p.num("length")));
    }

    /** ProblemAnswer: the reference answers of the problems of bank pbId. */
    private String answers(Params p) {
        int pbid = p.num("pbId");
        checkKey(Sha1Utils.sha1(pbid + "ypb"), p.str("key"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject problem : problemsOf(pbid)) {
            JsonElement answer = problem.get("answer");
            if (answer != null) {
                JsonObject o = answer.getAsJsonObject().deepCopy();
                o.addProperty("pdid", num(problem, "pdid"));
                list.add(o);
            }
        }
        return json(page(list, p.num("page"), p.num("length")));
    }

    /** The new discussion's id, or 0 for an unknown problem or user or an empty text. */
    private String addDiscuss(int pdid, int uid, int parentId, String text) {
        if (store.find("problems", "pdid", pdid) == null || Views.user(store, uid) == null || text.trim().isEmpty()) {
            return "0";
        }
        JsonObject d = new JsonObject();
        d.addProperty("pdicussid", store.nextId("discussions", "pdicussid"));
        d.addProperty("pdid", pdid);
        d.addProperty("uid", uid);
        d.addProperty("paparentId", parentId);
        d.addProperty("painfo", text);
        d.addProperty("palike", 0);
        d.addProperty("papubTime", Store.now());
        store.insert("discussions", d);
        return String.valueOf(num(d, "pdicussid"));
    }

    /** Changes a discussion's like count by delta (not below 0); the new count, or 0 if unknown. */
    private String like(int uid, int discussId, int delta) {
        JsonObject d = store.find("discussions", "pdicussid", discussId);
        if (d == null) {
            return "0";
        }
        d.addProperty("palike", Math.max(0, num(d, "palike") + delta));
        return String.valueOf(num(d, "palike"));
    }

    /** A user's like (1) or its removal (-1): "1" when done, "0" when already so or unknown. */
    private String likeAsUser(Params p, int delta) {
        int uid = p.num("uid");
        int discussId = p.num("pdiscussid");
        checkKey(Sha1Utils.sha1(uid + "ypb"), p.str("md5"));
        if (store.find("discussions", "pdicussid", discussId) == null) {
            return "0";
        }
        JsonObject mine = null;
        for (JsonObject l : store.table("likes")) {
            if (num(l, "uid") == uid && num(l, "pdiscussid") == discussId) {
                mine = l;
            }
        }
        if ((delta > 0) == (mine != null)) {
            return "0";
        }
        if (delta > 0) {
            JsonObject l = new JsonObject();
            l.addProperty("uid", uid);
            l.addProperty("pdiscussid", discussId);
            store.insert("likes", l);
        } else {
            store.table("likes").remove(mine);
        }
        like(uid, discussId, delta);
        return "1";
    }

    /** Adds each listed problem to the user's favourites: "1", or "0" for a bad list or user. */
    private String addFavourites(int uid, String idList) {
        if (Views.user(store, uid) == null || idList.trim().isEmpty()) {
            return "0";
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : idList.split(",")) {
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                return "0";
            }
        }
        for (int id : ids) {
            if (store.find("problems", "pdid", id) != null && !Views.isFavourite(store, Views.FAV_PROBLEM, uid, id)) {
                JsonObject f = new JsonObject();
                f.addProperty("faType", Views.FAV_PROBLEM);
                f.addProperty("uid", uid);
                f.addProperty("faDetailId", id);
                f.addProperty("faTag", 0);
                f.addProperty("faTime", Store.now());
                store.insert("favourites", f);
            }
        }
        return "1";
    }

    // ---- psych tests and practice ----

    private String psychtests(int page, int length, int ordertype) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : newestFirst(store.table("psychtests"), ordertype == 1 ? "ptViewCount" : "reTime")) {
            list.add(pick(t, "ptid", "ptType", "ptOrigin", "ptViewCount", "ptTitle", "ptRe", "ptImage", "reTime",
                    "ifView", "ptViewType"));
        }
        return json(page(list, page, length));
    }

    private static JsonObject exercise(JsonObject e, int ptid) {
        JsonObject o = pick(e, "exid", "exContent", "exflag");
        o.addProperty("ptid", ptid);
        JsonArray choices = new JsonArray();
        for (JsonObject c : objects(e, "pc")) {
            JsonObject x = pick(c, "chid", "chContent", "chValue");
            x.addProperty("exid", num(e, "exid"));
            choices.add(x);
        }
        o.add("pc", choices);
        return o;
    }

    /** A test's exercises with their choices; counts as one view of the test. */
    private String psychtestExercises(int ptid) {
        JsonObject t = store.find("psychtests", "ptid", ptid);
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (t != null) {
            t.addProperty("ptViewCount", num(t, "ptViewCount") + 1);
            for (JsonObject e : objects(t, "exercises")) {
                list.add(exercise(e, ptid));
            }
        }
        return json(list);
    }

    /** Scores the choices (A=1 ... E=5) and returns the analysis whose range holds the score. */
    private String psychtestAnalyse(String userChoices, int ptid) {
        JsonObject t = store.find("psychtests", "ptid", ptid);
        if (t == null) {
            return null;
        }
        int score = 0;
        try {
            for (JsonElement c : JsonParser.parseString(userChoices).getAsJsonArray()) {
                String value = str(c.getAsJsonObject(), "chValue");
                score += value.isEmpty() ? 0 : "ABCDE".indexOf(value.charAt(0)) + 1;
            }
        } catch (RuntimeException e) {
            throw new Fault("bad userchoices");
        }
        for (JsonObject a : objects(t, "analyses")) {
            if (num(a, "min") <= score && score <= num(a, "max")) {
                JsonObject o = pick(a, "anid", "anText", "anContentTitle", "anContent", "anImage");
                o.addProperty("ptid", ptid);
                return json(o);
            }
        }
        return null;
    }

    /** Up to PRACTICE_SIZE practice exercises for the position and type, in random order. */
    private String practice(String position, String problemType) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject e : store.table("practice")) {
            if (like(position, str(e, "positiontype")) && like(problemType, str(e, "problemtype"))) {
                list.add(exercise(e, 0));
            }
        }
        Collections.shuffle(list, random);
        return json(list.subList(0, Math.min(PRACTICE_SIZE, list.size())));
    }
}
