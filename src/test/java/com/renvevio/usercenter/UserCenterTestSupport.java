package com.renvevio.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renvevio.backend.TestBackend;
import com.renvevio.model.Userinfo;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** A fresh user on the backend stand-in, logged in the way LoginActivity saves it. */
final class UserCenterTestSupport {

    private static int counter;

    private UserCenterTestSupport() {
    }

    /** Registers a new account, logs it in and writes UserInfo/user_sp plus the per-user file. */
    static Userinfo loginNewUser(String name) throws Exception {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        UserCenterService service = new UserCenterService(app);
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + counter++) % 100000000L);
        service.register(phone, "pass1234", name);
        Userinfo user = service.login(phone, "pass1234");
        SharedPreferences.Editor own = app.getSharedPreferences(String.valueOf(user.getUid()), Context.MODE_PRIVATE).edit();
        own.putInt("uid", user.getUid());
        own.putString("uname", user.getUname());
        own.putString("uface", user.getUfaceImg());
        own.commit();
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("user_sp", user.getUid()).commit();
        return user;
    }

    /** Idles the main looper until the condition holds (the screens load on their own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
