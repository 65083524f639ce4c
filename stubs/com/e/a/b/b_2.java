// Stand-in for the obfuscated user-analytics SDK class b_2 (no registry serves it), the same role
// as com.stats.sdk.core.AnalyticsTracker and done through it: e() is the analytics id,
// b(Context, uid, profile) reports the user's profile, b(Context) ends the session (logged under
// the tag "AnalyticsTracker").
package com.e.a.b;

import android.content.Context;
import android.util.Log;

import com.stats.sdk.core.AnalyticsTracker;

import org.json.JSONObject;

public class b_2 {

    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    public String e() {
        return AnalyticsTracker.getInstance().getZhugeId();
    }

    public void b(Context context, String uid, JSONObject profile) {
        AnalyticsTracker.getInstance().reportProfile(context, uid, profile);
    }

    public void b(Context context) {
        Log.d("AnalyticsTracker", "session end");
    }
}
