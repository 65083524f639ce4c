// Part of the backend stand-in (see BackendServer): recruitmentService.ws. Campus recruitment
// talks (city, school and keyword arrive AES-encrypted) and venue guides.
package com.renvevio.backend;

import com.google.gson.JsonObject;
import com.renvevio.tools.Sha1Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RecruitmentEndpoint extends Endpoint {

    RecruitmentEndpoint(Store store) {
        super(store);
    }

    @Override
    String answer(String op, Params p) {
        switch (op) {
            case "getENCReList":
                ProblemBankEndpoint.checkKey(Sha1Utils.sha1(p.num("page") + "ypb"), p.str("key"));
                return json(page(talks(decrypt(p.get("city")), decrypt(p.get("school")), null), p.num("page"), p.num("length")));
            case "searchENCReByKeywords":
                ProblemBankEndpoint.checkKey(Sha1Utils.sha1(p.num("page") + "ypb"), p.str("key"));
                return json(page(talks(null, null, decrypt(p.get("keyword"))), p.num("page"), p.num("length")));
            case "getENCReDetailByUser":
                ProblemBankEndpoint.checkKey(Sha1Utils.sha1(p.num("id") + "ypb"), p.str("key"));
                return detail(p.num("id"), p.num("uid"));
            case "getENCReLocation":
                if (!"ypb".equals(decrypt(p.get("key")))) {
                    throw new Fault("bad key");
                }
                return location(p.str("school"), p.str("location"));
            default: throw unknown(op);
        }
    }

    private static String decrypt(String value) {
        try {
            return value == null || value.isEmpty() ? value : AesCipher.decrypt(value);
        } catch (RuntimeException e) {
            throw new Fault("bad parameter");
        }
    }

    /** RecruitmentList by date and time: by city and school, or matching a keyword. */
    private List<JsonObject> talks(String city, String school, String keyword) {
        List<JsonObject> sorted = newestFirst(store.table("recruitments"), "reDate");
        Collections.reverse(sorted);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : sorted) {
            boolean match = keyword != null ? mentions(r, keyword, "reTitle", "reSchool", "reLocation", "reCity")
                    : like(city, str(r, "reCity")) && like(school, str(r, "reSchool"));
            if (match) {
                list.add(Views.recruitmentList(r));
            }
        }
        return list;
    }

    /** ReDetail with whether the user saved the talk; counts as a view. */
    private String detail(int id, int uid) {
        JsonObject r = store.find("recruitments", "reId", id);
        if (r == null) {
            return null;
        }
        r.addProperty("reViewCount", num(r, "reViewCount") + 1);
        JsonObject o = pick(r, "reId", "reCity", "coId", "reDetail", "rePubtime", "reUrl", "reViewCount");
        o.addProperty("isFavitort", Views.isFavourite(store, Views.FAV_RECRUITMENT, uid, id) ? 1 : 0);
        return json(o);
    }

    /** Navi: the guide to the venue (the school's general guide when the place has none). */
    private String location(String school, String place) {
        JsonObject general = null;
        for (JsonObject n : store.table("navis")) {
            if (str(n, "naSchool").equals(school)) {
                if (str(n, "naLocation").equals(place)) {
                    return json(n);
                }
                general = general == null ? n : general;
            }
        }
        return general == null ? null : json(general);
    }
}
