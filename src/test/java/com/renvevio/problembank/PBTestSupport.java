package com.renvevio.problembank;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renvevio.backend.TestBackend;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.usercenter.CreditsSoapClient;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Waiting for the screens' worker threads, login and a test's own membership grant. */
final class PBTestSupport {
    private PBTestSupport() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Logs seed user uid in, the way the login screen stores it ("UserInfo".user_sp, then uid). */
    static void login(int uid, String name) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("UserInfo", 0).edit().putInt("user_sp", uid).commit();
        app.getSharedPreferences(String.valueOf(uid), 0).edit().putInt("uid", uid).putString("uname", name).commit();
    }

    /** The test's own grant on the stand-in, then the app's VIP record fetch as MainActivity stores it. */
    static void becomeMember() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.grantMembership(AppContext.getClientId(app), "2099-12-31");
        String record = new CreditsSoapClient(app).getVipRecordInfo();
        SharedPrefsManager.getInstance().saveString(app, "vipTime", record);
    }
}
