// Part of the backend stand-in (see BackendServer): offlineInterviewService.ws. Offline mock
// interviews and their ordered parts.
package com.renvevio.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OfflineInterviewEndpoint extends Endpoint {

    OfflineInterviewEndpoint(Store store) {
        super(store);
    }

    @Override
    String answer(String op, Params p) {
        switch (op) {
            case "getOffLineInterviewList": return json(page(interviews(null), p.num("page"), p.num("length")));
            case "searchOfflineInterviewByKeywords":
                return json(page(interviews(p.str("keyword")), p.num("page"), p.num("length")));
            case "getOffInterviewDetail": return parts(p.num("id"));
            default: throw unknown(op);
        }
    }

    /** OffLineinterViewList, most viewed first; those matching a keyword when one is given. */
    private List<JsonObject> interviews(String keyword) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject i : newestFirst(store.table("interviews"), "offViewCount")) {
            if (keyword == null || mentions(i, keyword, "offPositionName", "offPositionType")) {
                list.add(pick(i, "offId", "offProblemType", "offPositionType", "offPositionName", "offViewCount",
                        "offLogo", "offSize", "offCredits"));
            }
        }
        return list;
    }

    /** OffInterviewDetailList of the interview in order; none for an unknown one. */
    private String parts(int id) {
        JsonObject i = store.find("interviews", "offId", id);
        if (i == null) {
            return null;
        }
        i.addProperty("offViewCount", num(i, "offViewCount") + 1);
        List<JsonObject> parts = newestFirst(objects(i, "details"), "offDorder");
        Collections.reverse(parts);
        return json(parts);
    }
}
