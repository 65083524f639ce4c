package com.renvevio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renvevio.backend.TestBackend;
import com.renvevio.model.Userinfo;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.usercenter.CreditsSoapClient;
import com.renvevio.usercenter.UserCenterService;

import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Steps the screen tests share: waiting for worker threads, logging in, a test's own membership, list rows. */
public final class TestSupport {

    private static int counter;

    private TestSupport() {
    }

    /** Idles the paused main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(10000, condition);
    }

    /** Idles the paused main looper until the condition holds, failing after millis. */
    public static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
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

    /** Runs steps while the service root points at a closed local port, then restores it; returns what steps return. */
    public static <T> T withServerDown(Callable<T> steps) throws Exception {
        Properties config = ConnectionUtils.getConfig(RuntimeEnvironment.getApplication());
        String root = config.getProperty("severRoot");
        config.setProperty("severRoot", "http://127.0.0.1:1/AppServer/");
        try {
            return steps.call();
        } finally {
            config.setProperty("severRoot", root);
        }
    }

    /** Logs user uid in as LoginActivity leaves it: "UserInfo".user_sp names the user's prefs, which hold uid. */
    public static void logIn(int uid) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("user_sp", uid).commit();
        app.getSharedPreferences(String.valueOf(uid), Context.MODE_PRIVATE).edit().putInt("uid", uid).commit();
    }

    /** As logIn(uid), with the user's name in their prefs. */
    public static void logIn(int uid, String name) {
        logIn(uid);
        RuntimeEnvironment.getApplication().getSharedPreferences(String.valueOf(uid), Context.MODE_PRIVATE).edit()
                .putString("uname", name).commit();
    }

    /** Registers a new account on the stand-in, logs it in and saves it the way LoginActivity does. */
    public static Userinfo logInNewUser(String name) throws Exception {
        TestBackend.start();
        UserCenterService service = new UserCenterService(RuntimeEnvironment.getApplication());
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + counter++) % 100000000L);
        service.register(phone, "pass1234", name);
        Userinfo user = service.login(phone, "pass1234");
        logIn(user.getUid(), user.getUname());
        RuntimeEnvironment.getApplication().getSharedPreferences(String.valueOf(user.getUid()), Context.MODE_PRIVATE)
                .edit().putString("uface", user.getUfaceImg()).putString("uphone", user.getUphone()).commit();
        return user;
    }

    /** The test's own grant on the stand-in, then the app's VIP record fetch saved where MainActivity keeps it. */
    public static void becomeMember() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.grantMembership(AppContext.getClientId(app), "2099-12-31");
        SharedPrefsManager.getInstance().saveString(app, "vipTime", new CreditsSoapClient(app).getVipRecordInfo());
    }

    /** Number of data rows of a list with header views. */
    public static int rows(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getCount() - adapter.getHeadersCount() - adapter.getFootersCount();
    }

    /** Data row i as the list's adapter binds it. */
    public static View row(ListView list, int i) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getView(adapter.getHeadersCount() + i, null, list);
    }

    /** The view with that id inside one of the list's header views. */
    public static View inHeaders(ListView list, int id) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getHeadersCount(); i++) {
            View found = adapter.getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
