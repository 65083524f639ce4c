package com.renvevio.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renvevio.backend.TestBackend;
import com.renvevio.model.Userinfo;
import com.renvevio.usercenter.UserCenterService;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the knowledge and recommend screen tests. */
public final class KnowledgeTestSupport {

    private static int counter;

    private KnowledgeTestSupport() {
    }

    /** Registers a new account, logs it in and stores it the way the login screen does. */
    public static Userinfo loginNewUser() throws Exception {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        UserCenterService service = new UserCenterService(app);
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000 + counter++) % 100000000L);
        service.register(phone, "pass1234", "读者" + counter);
        Userinfo user = service.login(phone, "pass1234");
        app.getSharedPreferences(String.valueOf(user.getUid()), Context.MODE_PRIVATE).edit()
                .putInt("uid", user.getUid()).putString("uname", user.getUname()).putString("uface", "").commit();
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("user_sp", user.getUid()).commit();
        return user;
    }

    /** Idles the main looper until the condition holds (the screens load on their own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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
