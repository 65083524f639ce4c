/*
 * Exercises the settings screen row by row: logout, clearing the cache, rating in a market app,
 * rows that require login, and the about screen. Each click is followed by idling the main looper
 * through the click helper, so toasts, dialogs and started activities can be read straight away.
 * Login state is the uid stored as user_sp in the UserInfo preferences, with 0 meaning logged out.
 */
package com.renvevio.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreMainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private MoreMainActivity open() {
        return Robolectric.buildActivity(MoreMainActivity.class).setup().get();
    }

    private static void click(MoreMainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutClearsTheLoginState() {
        // Seeds a logged-in user before the screen is built, so the screen opens showing the
        // logged-in row.
        TestSupport.logIn(1);
        MoreMainActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linl_logged).getVisibility());

        // Clicking the logged-in row logs the user out and switches the visible row in place.
        click(activity, R.id.linl_logged);
        assertEquals(0, context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("user_sp", -1));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.linl_logged).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linl_unlogged).getVisibility());
    }

    @Test
    public void clearCacheDeletesCachedAndSavedFiles() throws Exception {
        File cached = new File(context.getCacheDir(), "page.tmp");
        File saved = new File(context.getFilesDir(), "saved.tmp");
        // Both files must exist beforehand, or their absence afterwards would prove nothing.
        assertTrue(cached.createNewFile() && saved.createNewFile());

        // Clearing the cache removes files from both the cache directory and the files directory.
        click(open(), R.id.linl_clearcache);
        assertFalse(cached.exists());
        assertFalse(saved.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateWithoutAMarketAppShowsTheMarketsToast() {
        // With checkActivities on, Robolectric throws when no activity can handle an intent, so
        // the market link fails and the fallback toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(open(), R.id.linl_givemark);
        assertEquals("目前只登陆了豌豆荚、应用宝和360安全市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutUserIsAskedToLogIn() {
        MoreMainActivity activity = open();
        // While logged out, the reminder row only shows a toast.
        click(activity, R.id.linl_remindSet);
        assertEquals("您还没有登录哦，请先登录~", ShadowToast.getTextOfLatestToast());

        // The account row shows the login dialog fragment, tagged "df", instead.
        click(activity, R.id.linl_accountSet);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("df") instanceof Dialog_Login_Fragment);
    }

    @Test
    public void aboutOpensTheAboutScreenWithTheVersion() {
        MoreMainActivity activity = open();
        click(activity, R.id.linl_aboutUs);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreAboutActivity.class.getName(), next.getComponent().getClassName());

        MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class, next).setup().get();
        // The about screen shows the app name together with the version.
        assertEquals("应聘宝 1.0", ((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());
    }
}
