/*
 * Drives the home screen through the app's real launch path: each test opens the launcher entry,
 * follows the intent it starts into MainActivity, and then clicks views, sends keys, or waits on
 * state. That state lives in shared preferences and in the JSON tables that TestBackend.table
 * returns. The controller field always holds the most recent MainActivity, so a test can pause and
 * resume the screen it launched last. The login helper seeds preferences before a launch so
 * start-up sees a logged-in user. Work finishing off the main thread is observed with waitFor,
 * which idles the main looper between checks so posted callbacks get to run.
 */
package com.renvevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevio.alipay.PayActivity;
import com.renvevio.backend.TestBackend;
import com.renvevio.knowledge.VipCenterActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.more.CreditStoreActivity;
import com.renvevio.more.MoreFeedbackActivity;
import com.renvevio.more.MoreMainActivity;
import com.renvevio.search.SearchHintActivity;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.SlidingMenu;
import com.renvevio.usercenter.LoginActivity;
import com.renvevio.usercenter.MyMessageListActivity;
import com.renvevio.usercenter.UserCenterActivity;
import com.renvevio.usercenter.UserCenterService;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home screen as the launcher opens it: tabs, top bar, sliding menu and its start-up work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context is used for every preference read and write, so the test and the app
     * share the same stores.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every call to launch, so lifecycle calls such as pause and resume act on the
     * latest home screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Runs before every test so the requests the home screen makes at start-up are answered
        // and recorded in tables the assertions read back.
        TestBackend.start();
    }

    @Test
    public void launcherOpensHomeWithItsTabs() {
        MainActivity main = launch();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        // Titles are compared in pager order, so index 0 must be the first tab shown.
        String[] titles = {"攻略", "真题", "助攻", "AI面试官"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        // selectTab moves the pager directly, and its argument is the same index that
        // getCurrentItem reports.
        main.selectTab(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void topBarTogglesMenuAndOpensMessagesAndSearch() {
        MainActivity main = launch();
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slide_menu);
        // The click goes to the container around the menu icon, which is the view that owns the
        // toggle.
        main.findViewById(R.id.ic_menu_container).performClick();
        assertTrue(menu.isMenuOpen());
        // opened clears earlier starts first, so each assertion sees only the screen started by
        // this one click.
        assertEquals(MyMessageListActivity.class.getName(), opened(main, R.id.ic_message).getComponent().getClassName());
        assertEquals(SearchHintActivity.class.getName(), opened(main, R.id.ic_search_start).getComponent().getClassName());
    }

    @Test
    public void backClosesTheOpenMenuThenExitsOnASecondPress() {
        MainActivity main = launch();
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slide_menu);
        menu.openMenu();
        // The same ACTION_DOWN event is reused for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press returns true because it is used only to close the open menu.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(menu.isMenuOpen());
        // With the menu closed, this press shows the exit hint but keeps the activity alive.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A third press soon after the hint finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuLoggedOutAsksForLoginAndLoginShowsTheUser() throws Exception {
        MainActivity main = launch();
        // With no uid stored in UserInfo, the menu header shows the login prompt.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        // Two separate menu rows both lead to the feedback screen.
        assertEquals(MoreFeedbackActivity.class.getName(), opened(main, R.id.menu_four).getComponent().getClassName());
        assertEquals(MoreFeedbackActivity.class.getName(), opened(main, R.id.menu_feedback).getComponent().getClassName());
        assertEquals(MoreMainActivity.class.getName(), opened(main, R.id.menu_setting).getComponent().getClassName());
        // The credit store and share rows need a user, so while logged out they start nothing.
        assertNull(opened(main, R.id.menu_three));
        assertNull(opened(main, R.id.menu_five));

        // Logged out, the profile row starts nothing and instead shows a dialog fragment tagged
        // "df", whose positive button leads to login.
        assertNull(opened(main, R.id.menu_one));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("df");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's posted work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen is built from the intent the dialog started, so it runs as if it had
        // been opened from home.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret123");
        // The login form is submitted through the options menu item txt_common, not through a
        // button.
        shadowOf(login).clickMenuItem(R.id.txt_common);
        // Login finishes only after the backend has answered, so the test polls for that instead
        // of asserting at once.
        waitFor(login::isFinishing);
        // By now the login dialog is no longer attached to the home screen.
        assertFalse(dialog.isAdded());

        // Pausing and resuming makes the home screen read the login state again; without this, the
        // header would still show the logged-out view.
        controller.pause().resume();
        assertEquals("张晓明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(UserCenterActivity.class.getName(), opened(main, R.id.menu_one).getComponent().getClassName());
        Intent store = opened(main, R.id.menu_three);
        assertEquals(CreditStoreActivity.class.getName(), store.getComponent().getClassName());
        // The store receives the uid as an int extra, and 1 is the user who just logged in.
        assertEquals(1, store.getIntExtra("uid", 0));
        assertEquals(ShareActivity.class.getName(), opened(main, R.id.menu_five).getComponent().getClassName());
    }

    @Test
    public void startRegistersDeviceAndKeepsNonMemberOutOfVipCentre() throws Exception {
        MainActivity main = launch();
        // This is the device id the app reports, and the backend should record it under this same
        // value.
        String device = AppContext.getClientId(app);
        // Waiting for both the updevice flag and a non-empty vipTime ensures that device
        // registration and the membership lookup have both finished.
        waitFor(() -> SharedPrefsManager.getInstance().getInt2(app, "updevice") == 1
                && !SharedPrefsManager.getInstance().getString2(app, "vipTime").equals(""));
        // The devices table is raw JSON text, so wrapping the id in quotes matches a whole string
        // value rather than a fragment of a longer one.
        assertTrue(TestBackend.table("devices").contains("\"" + device + "\""));
        assertEquals("1111-11-11", SharedPrefsManager.getInstance().getString2(app, "vipTime"));
        assertEquals("了解会员特权", ((TextView) main.findViewById(R.id.tv_community_title)).getText().toString());
        Intent pay = opened(main, R.id.menu_two);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The from extra tells the payment screen that it was opened from the VIP centre row.
        assertEquals("vipCenter", pay.getStringExtra("from"));

        // Once membership is granted, a second launch fetches the new expiry into vipTime, and
        // both the menu title and the row's target follow from it.
        TestBackend.grantMembership(device, "2099-12-31");
        main = launch();
        waitFor(() -> SharedPrefsManager.getInstance().getString2(app, "vipTime").equals("2099-12-31"));
        assertEquals("会员中心", ((TextView) main.findViewById(R.id.tv_community_title)).getText().toString());
        Intent centre = opened(main, R.id.menu_two);
        assertEquals(VipCenterActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(88888, centre.getIntExtra("riid", 0));
    }

    @Test
    public void loggedInStartShowsCreditsAndUnreadNoticesAndLinksTheDevice() throws Exception {
        // Because lastLogin is already today, this launch triggers no daily-login reward.
        login(1, "", DateUtils.getNowDate());
        MainActivity main = launch();
        TextView credits = (TextView) main.findViewById(R.id.tv_credit);
        // The credits line is filled in asynchronously; once it has text, it also carries the
        // unread-notice count at its end.
        waitFor(() -> credits.getText().toString().startsWith("积分"));
        assertTrue(credits.getText().toString().endsWith(" 小纸条3"));
        ImageView message = (ImageView) main.findViewById(R.id.ic_message);
        // The icon is identified by the drawable resource it was created from, because Drawable
        // instances cannot be compared directly.
        waitFor(() -> shadowOf(message.getDrawable()).getCreatedFromResId() == R.drawable.appbar_has_msg);
        // record returns an empty object until the users row exists, so optString yields an empty
        // string and the wait keeps going until deviceID matches.
        waitFor(() -> AppContext.getClientId(app).equals(record("users", "uid", 1).optString("deviceID")));
    }

    @Test
    public void dailyLoginEarnsPointsOncePerDayAndMoreOnAConsecutiveDay() throws Exception {
        // A freshly registered user has no reward rows yet, so today's counts start at zero.
        int uid = newUser();
        // This lastLogin is neither today nor yesterday, so the plain daily reward applies (rule
        // 12, +2).
        login(uid, "", "2000-01-01");
        launch();
        waitFor(() -> "登录 +2分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rewardsToday(uid, 12));
        // The app writes today's date as lastLogin into the preferences file named after the uid,
        // and that is what blocks a second reward the same day.
        assertEquals(DateUtils.getNowDate(), app.getSharedPreferences(String.valueOf(uid), 0).getString("lastLogin", ""));
        // the same day again: no second reward request (its answer would toast the daily limit)
        int toasts = ShadowToast.shownToastCount();
        launch();
        // A fixed wait is used instead of waitFor because the test checks that nothing happens;
        // the pause gives any reply time to arrive before the toast count is compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        int next = newUser();
        // A lastLogin of yesterday counts as a consecutive day, so the larger reward applies (rule
        // 13, +5).
        login(next, "", DateUtils.getYesterdayDate());
        launch();
        waitFor(() -> "连续登录 +5分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rewardsToday(next, 13));
    }

    @Test
    public void unreadChatCountKeepsTheMessageIconLitWithoutNotices() throws Exception {
        // the count the message list stores for unread chats (MyMessageListActivity)
        SharedPrefsManager.getInstance().saveInt(app, "ChatUnreadmsg", 2);
        MainActivity main = launch();
        // Waits until the app writes hasReadMsg as "0"; the short sleep and idle then let any
        // follow-up posted to the main thread run before the icon is checked.
        waitFor(() -> SharedPrefsManager.getInstance().getString2(app, "hasReadMsg").equals("0"));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView message = (ImageView) main.findViewById(R.id.ic_message);
        // The unread chat count stored in preferences is enough on its own to keep the icon lit.
        assertEquals(R.drawable.appbar_has_msg, shadowOf(message.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void incompleteProfileIsLoggedOutAtStart() {
        login(2, "", "");
        // Blanking the email leaves the stored profile incomplete, while every other field stays
        // filled.
        app.getSharedPreferences("2", 0).edit().putString("uemail", "").commit();
        MainActivity main = launch();
        // At start-up the app resets user_sp to 0, which is the logged-out value the other checks
        // read.
        assertEquals(0, app.getSharedPreferences("UserInfo", 0).getInt("user_sp", -1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
    }

    /** Launches the app's launcher entry and the home screen it starts. */
    private MainActivity launch() {
        // The launcher intent is resolved from the package, so this test fails if the entry screen
        // ever changes.
        Intent entry = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), entry.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, entry).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // StartActivity finishes itself once it has handed off to the home screen.
        assertTrue(start.isFinishing());
        // setup runs create, start and resume; the controller is kept for later lifecycle calls.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        return controller.get();
    }

    /** Clicks the view and returns the screen it started (null when it started none). */
    private static Intent opened(Activity screen, int id) {
        // Clearing first stops a start left over from an earlier click from being returned for
        // this one.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A logged-in seed user as the login screen stores it, with the profile the home screen checks. */
    private void login(int uid, String face, String lastLogin) {
        // user_sp in UserInfo holds the logged-in uid, and 0 means logged out, as the assertions
        // elsewhere read it.
        app.getSharedPreferences("UserInfo", 0).edit().putInt("user_sp", uid).commit();
        // The profile is written to a preferences file named after the uid; every field is filled
        // so the start-up completeness check passes.
        app.getSharedPreferences(String.valueOf(uid), 0).edit().putInt("uid", uid).putString("uname", "用户" + uid)
                .putString("uface", face).putString("uphone", "1380000000" + uid).putString("uschool", "北京大学")
                .putString("umajor", "金融学").putString("ujob", "市场").putString("uemail", uid + "@example.com")
                .putString("lastLogin", lastLogin).commit();
    }

    /** A new account on the stand-in (no credits gained yet today). */
    private int newUser() throws Exception {
        // The digits come from the current time in microseconds, keeping the last eight
        // zero-padded, so repeated calls give distinct numbers; for example, a nanoTime of 5000
        // gives 5, then "00000005", then "13700000005".
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        // register returns the new uid as a string.
        return Integer.parseInt(new UserCenterService(app).register(phone, "pass1234", "新用户"));
    }

    /**
     * Scans the table in order and returns the first row whose int field equals value, or an empty
     * object when no row matches.
     */
    private static JSONObject record(String kind, String key, int value) throws Exception {
        JSONArray all = new JSONArray(TestBackend.table(kind));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt(key) == value) {
                return all.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    private static int rewardsToday(int uid, int rule) throws Exception {
        JSONArray log = new JSONArray(TestBackend.table("creditLog"));
        int n = 0;
        for (int i = 0; i < log.length(); i++) {
            JSONObject e = log.getJSONObject(i);
            // A row counts only when uid and rule both match and its time begins with today's date
            // in the format getNowDate returns.
            n += e.getInt("uid") == uid && e.getInt("crRuId") == rule
                    && e.getString("time").startsWith(DateUtils.getNowDate()) ? 1 : 0;
        }
        return n;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits at most 20 seconds before failing with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Between checks it sleeps briefly and then idles the main looper, so results posted
            // from background work are delivered before the condition is tested again.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
