// Part of the backend stand-in (see BackendServer): creditsService.ws. Credits by rule, device
// and event records, VIP prices and the VIP record. Membership is a purchase: a device has none
// unless a test granted one (Store.grantMembership), and purchase records change nothing.
package com.renvevio.backend;

import com.google.gson.JsonObject;
import com.renvevio.tools.HashUtils;
import com.renvevio.tools.Sha1Utils;

import java.util.ArrayList;
import java.util.List;

class CreditsEndpoint extends Endpoint {

    /** The VIP record of a device without membership. */
    static final String NO_MEMBERSHIP = "1111-11-11";
    /** Most credits a user gains in one day. */
    static final int DAILY_CAP = 50;

    CreditsEndpoint(Store store) {
        super(store);
    }

    @Override
    String answer(String op, Params p) {
        switch (op) {
            case "getUserCredits": return credits(p.num("uid"), p.str("md5"));
            case "changeUserCredits": return changeCredits(p.num("uid"), p.num("crRuId"), p.str("md5"));
            case "upDeviceInfo": return device(p);
            case "upAppEvent": return event(p);
            case "upVipRecordInfo": return vipPurchase(p.str("deviceID"), p.num("vipPriceID"));
            case "getVipRecordInfo": return vipRecord(p.str("deviceID"), p.str("key"));
            case "getVipPriceListWithTag": return json(prices(p.str("from")));
            case "getVipPriceWithTag": return firstPrice(prices(p.str("from")));
            case "getVipPrice": return firstPrice(prices(""));
            default: throw unknown(op);
        }
    }

    private static boolean signed(int uid, String md5) {
        return Sha1Utils.sha1(uid + "ypb").equalsIgnoreCase(md5);
    }

    private static String md5u(String text) {
        return HashUtils.digest("MD5", text).toUpperCase();
    }

    private String credits(int uid, String md5) {
        JsonObject u = Views.user(store, uid);
        return u == null || !signed(uid, md5) ? "-1" : String.valueOf(num(u, "credits"));
    }

    /**
     * Applies rule crRuId: the credits granted (>1) or deducted (<-1); 1 when the rule's daily
     * count is used up; -1 when not granted (unknown rule or user, daily cap, too few credits);
     * 0 for a bad signature.
     */
    private String changeCredits(int uid, int ruleId, String md5) {
        if (!signed(uid, md5)) {
            return "0";
        }
        JsonObject u = Views.user(store, uid);
        JsonObject rule = store.find("creditRules", "crRuId", ruleId);
        if (u == null || rule == null) {
            return "-1";
        }
        int change = num(rule, "credits");
        int timesToday = 0;
        int gainedToday = 0;
        String today = Store.today();
        for (JsonObject log : store.table("creditLog")) {
            if (num(log, "uid") == uid && str(log, "time").startsWith(today)) {
                gainedToday += Math.max(0, num(log, "credits"));
                timesToday += num(log, "crRuId") == ruleId ? 1 : 0;
            }
        }
        if (num(rule, "dailyTimes") > 0 && timesToday >= num(rule, "dailyTimes")) {
            return "1";
        }
        if ((change > 0 && gainedToday + change > DAILY_CAP) || num(u, "credits") + change < 0) {
            return "-1";
        }
        u.addProperty("credits", num(u, "credits") + change);
        JsonObject log = new JsonObject();
        log.addProperty("uid", uid);
        log.addProperty("crRuId", ruleId);
        log.addProperty("credits", change);
        log.addProperty("time", Store.now());
        store.insert("creditLog", log);
        return String.valueOf(change);
    }

    /** The device's record id (>0), made on its first report; 0 without a device id. */
    private String device(Params p) {
        String id = p.str("deviceID");
        if (id.isEmpty()) {
            return "0";
        }
        JsonObject d = store.find("devices", "deviceID", id);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("devid", store.nextId("devices", "devid"));
            d.addProperty("deviceID", id);
            store.insert("devices", d);
        }
        d.addProperty("channelID", p.str("channelID"));
        d.addProperty("issTime", p.str("issTime"));
        d.addProperty("appversion", p.str("appversion"));
        return String.valueOf(num(d, "devid"));
    }

    private String event(Params p) {
        JsonObject e = new JsonObject();
        e.addProperty("evid", store.nextId("appEvents", "evid"));
        e.addProperty("deviceID", p.str("deviceID"));
        e.addProperty("userID", p.num("userID"));
        e.addProperty("eventName", p.str("eventName"));
        e.addProperty("eventDetail", p.str("eventDetail"));
        e.addProperty("time", Store.now());
        store.insert("appEvents", e);
        return String.valueOf(num(e, "evid"));
    }

    /** A purchase is never paid here: 0 (unpaid) for a known price, -1 for an unknown one. */
    private String vipPurchase(String deviceId, int priceId) {
        return deviceId.isEmpty() || store.find("vipPrices", "id", priceId) == null ? "-1" : "0";
    }

    /** "record&MD5(record+ypb)": the membership's end date, or 1111-11-11 for none; "" for a bad key. */
    private String vipRecord(String deviceId, String key) {
        if (deviceId.isEmpty() || !md5u(deviceId + "ypb").equals(key)) {
            return "";
        }
        String until = store.membershipUntil(deviceId);
        String record = until == null ? NO_MEMBERSHIP : until;
        return record + "&" + md5u(record + "ypb");
    }

    /** The offers for the tag (those without a tag apply everywhere). */
    private List<JsonObject> prices(String from) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject v : store.table("vipPrices")) {
            if (str(v, "from").isEmpty() || str(v, "from").equals(from)) {
                list.add(pick(v, "id", "nowPrice", "descrip", "validtime", "type", "descripType"));
            }
        }
        return list;
    }

    private static String firstPrice(List<JsonObject> prices) {
        return prices.isEmpty() ? "" : json(prices.get(0));
    }
}
