/*
 * Opens a talk's detail activity with the extras the list passes. It checks the text fields, the
 * HTML body and the navigation intent, then the favourite menu for a logged-in user and for a
 * guest who logs in from the prompt. open waits until the WebView has received its HTML, the sign
 * here that the detail request returned; openTalk2 fixes the extras for talk 2. A favourite is
 * checked twice: in InterviewStore right after the click, and in the backend's favourites table by
 * polling, because the server write arrives later.
 */
package com.renvevio.recruitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.lzzsapp.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The talk detail opened as the list opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReDetailsActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /** Opens talk rid as ReListFragment does, and waits until the detail is shown. */
    static ReDetailsActivity open(int rid, String name, String school, String location, String date, String time)
            throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReDetailsActivity.class);
        intent.putExtra("rid", rid).putExtra("name", name).putExtra("school", school).putExtra("location", location)
                .putExtra("date", date).putExtra("time", time).putExtra("logourl", "");
        final ReDetailsActivity activity = Robolectric.buildActivity(ReDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The last loadDataWithBaseURL call stays null until the activity puts the detail
                // HTML into the WebView.
                return shadowOf((WebView) activity.findViewById(R.id.webview_recruitment_detail))
                        .getLastLoadDataWithBaseURL() != null;
            }
        });
        return activity;
    }

    static ReDetailsActivity openTalk2() throws Exception {
        return open(2, "海川银行管培生宣讲会", "复旦大学", "光华楼报告厅", "2030-10-20", "19:00-21:00");
    }

    @Test
    public void showsTheTalkAndItsDetailAndOpensNavigation() throws Exception {
        ReDetailsActivity activity = openTalk2();

        // The publish time is not among the extras, so it must come from the detail response.
        assertEquals("2015-10-05", text(activity, R.id.txt_recruitment_detail_pubtime));
        assertEquals("复旦大学", text(activity, R.id.txt_recruitment_detail_recruiinfo_school));
        assertEquals("19:00-21:00", text(activity, R.id.txt_recruitment_detail_recruiinfo_clock));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webview_recruitment_detail))
                .getLastLoadDataWithBaseURL().data.contains("招聘管理培训生"));

        activity.findViewById(R.id.rl_recruitment_detail_place).performClick();
        Intent navi = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReNavi_Main_Activity.class.getName(), navi.getComponent().getClassName());
        // The city is not among the extras either; the location is the one passed in.
        assertEquals("上海", navi.getStringExtra("city"));
        assertEquals("光华楼报告厅", navi.getStringExtra("location"));
    }

    @Test
    public void loggedInUserSavesThenRemovesTheTalk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.logIn(2);
        ReDetailsActivity activity = openTalk2();

        shadowOf(activity).clickMenuItem(R.id.re_detail_favorite);
        // isFavorite is already true right after the click, while the backend record is awaited
        // separately.
        assertTrue(InterviewStore.isFavorite(app, 2, 2, ""));
        awaitFavourite(true);

        shadowOf(activity).clickMenuItem(R.id.re_detail_favorite);
        assertFalse(InterviewStore.isFavorite(app, 2, 2, ""));
        awaitFavourite(false);
    }

    @Test
    public void guestIsAskedToLogInAndTheFavouriteFollowsTheLogin() throws Exception {
        ReDetailsActivity activity = openTalk2();
        shadowOf(activity).clickMenuItem(R.id.re_detail_favorite);
        // Idling lets the login dialog fragment be added before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A guest's click saves nothing.
        assertFalse(InterviewStore.isFavorite(RuntimeEnvironment.getApplication(), 2, 2, ""));
        assertTrue(activity.loginDialog.isAdded());

        // Calling onLoginSuccess directly must complete the favourite that the guest requested,
        // which the waits below observe.
        activity.onLoginSuccess(2, "");
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return InterviewStore.isFavorite(RuntimeEnvironment.getApplication(), 2, 2, "");
            }
        });
        awaitFavourite(true);
        // A second click after login removes the record again.
        shadowOf(activity).clickMenuItem(R.id.re_detail_favorite);
        awaitFavourite(false);
    }

    private static void awaitFavourite(final boolean saved) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Spaces are removed so JSON spacing cannot break the match. The trailing comma
                // stops faDetailId 2 from matching 20. The wait ends when the record's presence
                // equals saved.
                return TestBackend.table("favourites").replace(" ", "")
                        .contains("\"faType\":0,\"uid\":2,\"faDetailId\":2,") == saved;
            }
        });
    }

    /**
     * Package-visible so other tests in this package can read TextViews the same way.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
