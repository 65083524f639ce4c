// Part of the backend stand-in (see BackendServer): userCenterService.ws. Accounts, login,
// notices and the user's own lists and counters; also the older profile operations that
// more.UserCenterService calls on the same file (getUserInfo vs getUserinfo differ in case only).
package com.renvevio.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class UserCenterEndpoint extends Endpoint {

    UserCenterEndpoint(Store store) {
        super(store);
    }

    @Override
    String answer(String op, Params p) {
        switch (op) {
            case "managerUserRegister": return register(p.str("uemail_uphone"), decrypt(p.get("upass")), p.str("uname"));
            case "wmanagerUserLogin": return login(p.str("uemail_uphone"), decrypt(p.get("upass")));
            case "authorNewUserLoginInfo": return thirdPartyLogin(p.str("auOpenID"), p.str("uname"), p.str("uFaceImg"));
            case "authorUserLogin": return thirdPartyLogin(p.str("uauOpenID"), p.str("uname"), p.str("uFaceImg"));
            case "changeUserDeviceID": return changeDevice(p.num("userid"), p.str("deviceID"));
            case "getNoticeList": return json(page(notices(p.num("uid")), p.num("page"), p.num("length")));
            case "delNoticeWithUserid": return deleteNotice(p.num("userid"), p.num("nid"));
            case "getNoticeCount": return String.valueOf(unreadNotices(p.num("userid")));
            case "updateIfReadNotice": return readNotice(p.num("uid"), p.num("nid"));
            case "getMyDiscussProblem": return json(page(discussedProblems(p.num("uid")), p.num("page"), p.num("length")));
            case "getMyProblemFavourite": return FavoriteEndpoint.favouriteProblems(store, p.num("uid"), p.num("page"), p.num("length"));
            case "getMyFaviouriteRecruiment": return favouriteRecruitments(p.num("uid"), p.num("isvail"), p.num("page"), p.num("length"));
            case "getMyAppoints": return ResumeEndpoint.appointments(store, p.num("uid"));
            case "getMyFaviouriteRecommend": return FavoriteEndpoint.favouriteArticles(store, p.num("uid"), p.num("page"), p.num("length"), false);
            case "getMyCenterInfo": return FavoriteEndpoint.favouriteArticles(store, p.num("userid"), 1, Integer.MAX_VALUE, true);
            case "getMyCenter": return myCenter(p.num("uid"));
            case "bingPhone": return bindPhone(p.num("uid"), p.str("phonenum"));
            case "scoreTutor": return ResumeEndpoint.scoreTutor(store, p.num("appoid"), p.num("score"));
            case "ifHasBinded": return hasPhone(p.num("userid"));
            case "isPhoneBindedoRegister": return phoneState(p.str("phone"));
            case "getUserinfo": return profile(p.num("userid"));
            case "getUserInfo": return profile(p.num("uid"));
            case "updateUserInfo": return updateProfile(p, false);
            case "updateUserinfo": return updateProfile(p, true);
            case "addUserFeedback": return feedback(p);
            default: throw unknown(op);
        }
    }

    private static String decrypt(String upass) {
        try {
            return AesCipher.decrypt(upass);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject byAccount(String account) {
        if (account.isEmpty()) {
            return null;
        }
        JsonObject u = store.find("users", "uphone", account);
        return u != null ? u : store.find("users", "uemail", account);
    }

    /** The new user's id, or -1 when the account is taken or incomplete. */
    private String register(String account, String pass, String name) {
        if (account.isEmpty() || pass == null || pass.isEmpty() || byAccount(account) != null) {
            return "-1";
        }
        JsonObject u = newUser(name, "");
        u.addProperty(account.contains("@") ? "uemail" : "uphone", account);
        u.addProperty("upass", pass);
        return String.valueOf(num(u, "uid"));
    }

    private JsonObject newUser(String name, String face) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", store.nextId("users", "uid"));
        u.addProperty("uname", name);
        u.addProperty("upass", "");
        for (String f : new String[] {"uphone", "uemail", "uintentLocation", "uintentIndustry", "uintentJobType",
                "ufavoriteKey", "uschool", "udiscipline", "ugrade"}) {
            u.addProperty(f, "");
        }
        u.addProperty("ufaceImg", face);
        u.addProperty("ulevel", 0);
        u.addProperty("ugender", 0);
        u.addProperty("credits", 0);
        u.addProperty("notenum", 0);
        return store.insert("users", u);
    }

    /** The user's profile when the password matches, else -1. */
    private String login(String account, String pass) {
        JsonObject u = byAccount(account);
        if (u == null || pass == null || !pass.equals(str(u, "upass"))) {
            return "-1";
        }
        u.addProperty("uloginTime", Store.now());
        return json(Views.userinfo(u));
    }

    /** The user of a third-party account, made on its first login; -1 without an open id. */
    private String thirdPartyLogin(String openId, String name, String face) {
        if (openId.isEmpty()) {
            return "-1";
        }
        JsonObject u = store.find("users", "auOpenID", openId);
        if (u == null) {
            u = newUser(name, face);
            u.addProperty("auOpenID", openId);
        }
        u.addProperty("uloginTime", Store.now());
        return json(Views.userinfo(u));
    }

    private String changeDevice(int uid, String deviceId) {
        JsonObject u = Views.user(store, uid);
        if (u == null) {
            return "0";
        }
        u.addProperty("deviceID", deviceId);
        return "1";
    }

    private List<JsonObject> notices(int uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject n : store.table("notices")) {
            if (num(n, "userid") == uid) {
                list.add(n);
            }
        }
        return newestFirst(list, "noaddtime");
    }

    private String deleteNotice(int uid, int nid) {
        for (Iterator<JsonObject> it = store.table("notices").iterator(); it.hasNext(); ) {
            JsonObject n = it.next();
            if (num(n, "noid") == nid && num(n, "userid") == uid) {
                it.remove();
                return "1";
            }
        }
        return "0";
    }

    private int unreadNotices(int uid) {
        int count = 0;
        for (JsonObject n : notices(uid)) {
            if (num(n, "noifread") == 0) {
                count++;
            }
        }
        return count;
    }

    private String readNotice(int uid, int nid) {
        for (JsonObject n : notices(uid)) {
            if (num(n, "noid") == nid) {
                n.addProperty("noifread", 1);
                return "1";
            }
        }
        return "0";
    }

    /** ProblemDetail of each problem the user discussed, with the user's discussions. */
    private List<JsonObject> discussedProblems(int uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<Integer> seen = new ArrayList<Integer>();
        List<JsonObject> discussions = store.table("discussions");
        for (int i = discussions.size() - 1; i >= 0; i--) {
            JsonObject d = discussions.get(i);
            JsonObject problem = store.find("problems", "pdid", num(d, "pdid"));
            if (num(d, "uid") == uid && problem != null && !seen.contains(num(d, "pdid"))) {
                seen.add(num(d, "pdid"));
                list.add(Views.problemDetail(store, problem, uid, uid));
            }
        }
        return list;
    }

    /** isvail 0: talks already held; 1: talks still to come. */
    private String favouriteRecruitments(int uid, int isvail, int page, int length) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String today = Store.today();
        for (int id : Views.favouriteIds(store, Views.FAV_RECRUITMENT, uid)) {
            JsonObject r = store.find("recruitments", "reId", id);
            if (r != null && (str(r, "reDate").compareTo(today) >= 0) == (isvail == 1)) {
                list.add(Views.recruitmentList(r));
            }
        }
        return json(page(list, page, length));
    }

    private String myCenter(int uid) {
        JsonObject u = Views.user(store, uid);
        JsonObject o = new JsonObject();
        o.addProperty("notenum", u == null ? 0 : num(u, "notenum"));
        o.addProperty("myfavrecruit", Views.favouriteIds(store, Views.FAV_RECRUITMENT, uid).size());
        o.addProperty("myfavrecommend", Views.favouriteIds(store, Views.FAV_ARTICLE, uid).size());
        o.addProperty("problemfavnum", Views.favouriteIds(store, Views.FAV_PROBLEM, uid).size());
        o.addProperty("creditsnum", u == null ? 0 : num(u, "credits"));
        int appoints = 0;
        for (JsonObject a : store.table("appointments")) {
            if (num(a, "userid") == uid) {
                appoints++;
            }
        }
        o.addProperty("appointsnum", appoints);
        o.addProperty("problemanswersnum", discussedProblems(uid).size());
        return json(o);
    }

    /** -1 when the user is unknown or the phone belongs to another account. */
    private String bindPhone(int uid, String phone) {
        JsonObject u = Views.user(store, uid);
        JsonObject owner = store.find("users", "uphone", phone);
        if (u == null || phone.isEmpty() || (owner != null && owner != u)) {
            return "-1";
        }
        u.addProperty("uphone", phone);
        return "1";
    }

    private String hasPhone(int uid) {
        JsonObject u = Views.user(store, uid);
        return u != null && !str(u, "uphone").isEmpty() ? "1" : "0";
    }

    /** 0 no number; 1 not registered; 2 registered; 3 / 4 bound to a QQ / Weibo account. */
    private String phoneState(String phone) {
        if (phone.isEmpty()) {
            return "0";
        }
        JsonObject u = store.find("users", "uphone", phone);
        if (u == null) {
            return "1";
        }
        String type = str(u, "auType");
        return type.equals("qq") ? "3" : type.equals("sina") ? "4" : "2";
    }

    private String profile(int uid) {
        JsonObject u = Views.user(store, uid);
        return u == null ? null : json(Views.userinfo(u));
    }

    /** The full form (updateUserinfo) also sets gender, school, discipline and grade. */
    private String updateProfile(Params p, boolean full) {
        JsonObject u = Views.user(store, p.num("uid"));
        if (u == null) {
            return "0";
        }
        u.addProperty("uname", p.str("uname"));
        u.addProperty("ufaceImg", p.str("ufaceImg"));
        u.addProperty("uphone", p.str("uphone"));
        u.addProperty("uemail", p.str("uemail"));
        u.addProperty("uintentJobType", p.str("uintentJobType"));
        u.addProperty("uintentLocation", p.str("uintentLocation"));
        if (full) {
            u.addProperty("ugender", p.num("sex"));
            u.addProperty("uschool", p.str("school"));
            u.addProperty("udiscipline", p.str("discipline"));
            u.addProperty("ugrade", p.str("grade"));
        } else {
            u.addProperty("uintentIndustry", p.str("uintentIndustry"));
        }
        return "1";
    }

    private String feedback(Params p) {
        if (p.str("ufeDetail").trim().isEmpty()) {
            return "0";
        }
        JsonObject f = new JsonObject();
        f.addProperty("ufeid", store.nextId("feedback", "ufeid"));
        f.addProperty("uid", p.num("uid"));
        f.addProperty("ufeType", p.str("ufeType"));
        f.addProperty("ufeDetail", p.str("ufeDetail"));
        f.addProperty("ufeContactWay", p.str("ufeContactWay"));
        f.addProperty("ufeTime", Store.now());
        store.insert("feedback", f);
        return "1";
    }
}
