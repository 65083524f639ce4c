/*
 * Works with two layers of preferences: the static methods reach the logged-in user's own file
 * through the number stored under "user_sp" in "UserInfo", while the instance methods, reached
 * through getInstance, read and write plain keys in "UserInfo" itself. Every write commits at
 * once, and reads fall back to 0 or "" for missing keys.
 */
package com.renvevio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user and the app-wide settings (VIP time, unread flags, trial counters...).
 * The login lives in prefs "UserInfo": user_sp names the user's own prefs file, 0 means logged
 * out. The app-wide settings are kept in "UserInfo" too.
 */
public class SharedPrefsManager {

    private static final String PREFS_NAME = "UserInfo";
    private static SharedPrefsManager instance;

    private SharedPrefsManager() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized SharedPrefsManager getInstance() {
        if (instance == null) {
            instance = new SharedPrefsManager();
        }
        return instance;
    }

    private static SharedPreferences userPrefs(Context context) {
        // E.g. user_sp 17 makes the user's file the prefs named "17".
        int userSp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("user_sp", 0);
        if (userSp == 0) {
            return null;
        }
        return context.getSharedPreferences(String.valueOf(userSp), Context.MODE_PRIVATE);
    }

    /** The logged-in uid, 0 when logged out. */
    public static int getUserId(Context context) {
        SharedPreferences prefs = userPrefs(context);
        return prefs == null ? 0 : prefs.getInt("uid", 0);
    }

    /** The logged-in user's name, "" when logged out. */
    public static String getUserName(Context context) {
        SharedPreferences prefs = userPrefs(context);
        return prefs == null ? "" : prefs.getString("uname", "");
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 0 when unset. */
    public int getInt2(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** Never null: "" when unset; a value saved with saveLong reads as its decimal digits. */
    public String getString2(Context context, String key) {
        // Going through getAll skips the type check getString would make, so a long such as 1500
        // comes back as "1500" instead of failing.
        Object value = prefs(context).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public void saveInt(Context context, String key, int value) {
        // commit writes before returning; its success result is dropped.
        prefs(context).edit().putInt(key, value).commit();
    }

    public void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
