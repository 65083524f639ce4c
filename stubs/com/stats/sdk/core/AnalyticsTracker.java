// Stand-in for the user-analytics SDK's AnalyticsTracker (no registry serves it): getZhugeId() is
// this process's analytics id (made once), and reportProfile writes the user's profile to the log
// under the tag "AnalyticsTracker" instead of sending it. The obfuscated com.e.a.b.b_2 plays the
// same role through this class.
package com.stats.sdk.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private final String id = UUID.randomUUID().toString();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public String getZhugeId() {
        return id;
    }

    public void reportProfile(Context context, String uid, JSONObject profile) {
        Log.d("AnalyticsTracker", "profile of user " + uid + ": " + profile);
    }
}
