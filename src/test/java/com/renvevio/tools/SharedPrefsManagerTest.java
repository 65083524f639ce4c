package com.renvevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As LoginActivity saves a login: UserInfo/user_sp, then the per-user file. */
    @Test
    public void userIsLookedUpThroughUserSpThenThePerUserFile() {
        assertEquals(0, SharedPrefsManager.getUserId(context));
        context.getSharedPreferences("42", Context.MODE_PRIVATE).edit().putInt("uid", 42).putString("uname", "li").commit();
        context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("user_sp", 42).commit();
        assertEquals(42, SharedPrefsManager.getUserId(context));
        assertEquals("li", SharedPrefsManager.getUserName(context));

        context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("user_sp", 0).commit();
        assertEquals(0, SharedPrefsManager.getUserId(context));
    }

    /** VipTipDialog's rating-unlock timer: saveLong, then getString2 and decodeTime. */
    @Test
    public void storedTimestampReadsBackAsSeconds() {
        SharedPrefsManager prefs = SharedPrefsManager.getInstance();
        assertEquals("", prefs.getString2(context, "tryHaopinTime"));
        long saved = DateUtils.getCurrentTimestamp();
        prefs.saveLong(context, "tryHaopinTime", saved);
        long read = Long.parseLong(DateUtils.decodeTime(prefs.getString2(context, "tryHaopinTime")));
        assertEquals(saved, read);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - read) < 5);
    }
}
