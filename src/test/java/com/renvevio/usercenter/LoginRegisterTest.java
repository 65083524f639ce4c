/*
 * Drives the account screens against TestBackend. Each login test starts from
 * Dialog_Login_Fragment on a plain host, whose callback stores the uid in loggedIn, and then works
 * in the LoginActivity it launches. Registration and phone binding verify a phone by reading the
 * sent code back from the SMSSDK log tag and polling a private phoneVerified flag. Results are
 * checked in SharedPreferences, where UserInfo keeps the current uid under user_sp and a file
 * named after the uid keeps that user's fields, and through UserCenterService reads.
 */
package com.renvevio.usercenter;

import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.main.MainActivity;
import com.renvevio.model.Userinfo;
import com.renvevio.more.Dialog_Login_Fragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login dialog, phone login, registration and QQ login with phone binding (seed user 1: 13800000001 / secret123). */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    /**
     * Written by the login callback; -1 means no login has been reported.
     */
    private final int[] loggedIn = {-1};
    /**
     * Kept so a test can pause and resume LoginActivity after handing it a result.
     */
    private ActivityController<LoginActivity> loginController;
    private Context app;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dialogOpensLoginAndPhoneLoginSavesStateAndCallsBack() throws Exception {
        LoginActivity login = openLoginFromDialog();
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_password, "secret123");
        // Login is submitted through the txt_common action menu item, not a button.
        shadowOf(login).clickMenuItem(R.id.txt_common);

        waitFor(() -> loggedIn[0] != -1);
        assertEquals(1, loggedIn[0]);
        // uid 1 is the seed user; 0 under user_sp means nobody is logged in.
        assertEquals(1, app.getSharedPreferences("UserInfo", 0).getInt("user_sp", 0));
        assertEquals("张晓明", app.getSharedPreferences("1", 0).getString("uname", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyMalformedAndWrongInput() throws Exception {
        LoginActivity login = openLoginFromDialog();
        // Empty fields and a short phone are refused at once, so their toasts can be read right
        // away. A wrong password needs a backend reply, so that toast is polled for.
        shadowOf(login).clickMenuItem(R.id.txt_common);
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_phone, "1380000");
        type(login, R.id.et_login_password, "secret123");
        shadowOf(login).clickMenuItem(R.id.txt_common);
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_password, "wrong");
        shadowOf(login).clickMenuItem(R.id.txt_common);
        waitFor(() -> "未注册或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was saved and the callback never ran.
        assertEquals(0, app.getSharedPreferences("UserInfo", 0).getInt("user_sp", 0));
        assertEquals(-1, loggedIn[0]);
    }

    @Test
    public void registerWithSmsCodeLogsInAndReturnsToLogin() throws Exception {
        LoginActivity login = openLoginFromDialog();
        login.findViewById(R.id.tv_login_reg).performClick();
        // getNextStartedActivity pops the intent, so it is read once and kept both for building
        // the screen and for the later receiveResult.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

        // Opening the agreement consumes that started intent, so the next intent popped from the
        // register screen is the profile screen.
        register.findViewById(R.id.txt_service_agreement).performClick();
        assertEquals(ServiceAgreementActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // A fresh number, so the account cannot clash with the seed user or with earlier runs.
        String phone = newPhone();
        verifyPhone(register, phone);
        type(register, R.id.et_reg_password, "pass1234");
        type(register, R.id.et_reg_name, "新同学");
        shadowOf(register).clickMenuItem(R.id.txt_common);
        // Registration logs the new user in, saves their uid and phone, and finishes with
        // RESULT_OK.
        waitFor(register::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        int uid = app.getSharedPreferences("UserInfo", 0).getInt("user_sp", 0);
        assertEquals(phone, app.getSharedPreferences(String.valueOf(uid), 0).getString("uphone", ""));
        Userinfo user = new UserCenterService(app).getUserinfo(uid);
        assertEquals("新同学", user.getUname());

        // The register result is handed back to LoginActivity, and the pause and resume let it act
        // on the result, report the new uid and finish.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        loginController.pause().resume();
        assertEquals(uid, loggedIn[0]);
        assertTrue(login.isFinishing());

        // the new account fills in the profile screen it is shown, then stays logged in at the next start
        Intent toFill = shadowOf(register).getNextStartedActivity();
        assertEquals(LikeSettingsActivity.class.getName(), toFill.getComponent().getClassName());
        LikeSettingsActivity like = Robolectric.buildActivity(LikeSettingsActivity.class, toFill).setup().get();
        like.findViewById(R.id.ll_choose_school).performClick();
        // School and major are chosen in their picker screens through ProfileTest helpers;
        // position and email are typed into edit dialogs.
        ProfileTest.pick(like, ChooseSchoolActivity.class, R.id.school_list, "复旦大学");
        like.findViewById(R.id.ll_choose_subject).performClick();
        ProfileTest.pick(like, ChooseMajorActivity.class, R.id.major_list, "软件工程");
        like.findViewById(R.id.ll_choose_position).performClick();
        ProfileTest.confirmEdit("产品经理");
        like.findViewById(R.id.ll_set_email).performClick();
        ProfileTest.confirmEdit("xin@example.org");
        // tv_done sits in the action bar's custom view, not in the content view.
        like.getActionBar().getCustomView().findViewById(R.id.tv_done).performClick();
        waitFor(like::isFinishing);
        // A freshly started MainActivity still finds the uid under user_sp and hides its login
        // prompt.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(uid, app.getSharedPreferences("UserInfo", 0).getInt("user_sp", 0));
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void registerRefusesUnverifiedPhone() {
        // Built without an intent. Both refusals show at once: first no code was typed, then a
        // code was typed without the phone ever being verified.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_reg_phone, newPhone());
        shadowOf(register).clickMenuItem(R.id.txt_common);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_reg_vecode, "1234");
        type(register, R.id.et_reg_password, "pass1234");
        type(register, R.id.et_reg_name, "某人");
        shadowOf(register).clickMenuItem(R.id.txt_common);
        assertEquals("手机号未被验证", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void qqLoginWithoutPhoneBindsOneThenAsksForTheProfile() throws Exception {
        LoginActivity login = openLoginFromDialog();
        // QQ login for an account without a phone starts BindPhoneActivity and passes it the new
        // uid.
        login.findViewById(R.id.iv_login_qq).performClick();
        Intent[] toBind = new Intent[1];
        // The QQ login finishes asynchronously, so the test polls and stores the intent as it is
        // popped.
        waitFor(() -> (toBind[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(BindPhoneActivity.class.getName(), toBind[0].getComponent().getClassName());
        int uid = toBind[0].getIntExtra("uid", 0);
        assertTrue(uid > 0);

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind[0]).setup().get();
        String phone = newPhone();
        verifyPhone(bind, phone);
        shadowOf(bind).clickMenuItem(R.id.txt_common);
        waitFor(bind::isFinishing);
        // The bound phone is now stored on the backend for that uid.
        assertEquals(phone, new UserCenterService(app).getUserinfo(uid).getUphone());

        // Returning the bind result completes the login: the callback receives the uid, and the
        // user's preferences record QQ as the platform along with the phone.
        shadowOf(login).receiveResult(toBind[0], Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        waitFor(() -> loggedIn[0] != -1);
        assertEquals(uid, loggedIn[0]);
        SharedPreferences prefs = app.getSharedPreferences(String.valueOf(uid), 0);
        assertEquals("QQ", prefs.getString("uplat", ""));
        assertEquals(phone, prefs.getString("uphone", ""));
        // the new account has no school, major, position or email yet
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(LikeSettingsActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** Shows the login dialog from a host screen, taps 登录 and starts the LoginActivity it asks for. */
    private LoginActivity openLoginFromDialog() {
        // A bare FragmentActivity is enough to host the dialog; the dialog's positive button
        // starts LoginActivity from this host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog_Login_Fragment dialog = new Dialog_Login_Fragment();
        dialog.setLoginCallback((uid, avatar) -> loggedIn[0] = uid);
        // Shown under the tag "df", the same tag the tutor page test looks up.
        dialog.show(host.getSupportFragmentManager().beginTransaction(), "df");
        // Idles so the transaction commits and the dialog exists before its button is fetched; the
        // second idle lets the click start the activity.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        loginController = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return loginController.get();
    }

    /** Types the phone, asks for the SMS code, reads it from the SMS stand-in's log and types it. */
    private static void verifyPhone(Activity screen, String phone) throws Exception {
        // Clears earlier logs so that the newest SMSSDK entry holds the code for this phone.
        ShadowLog.clear();
        type(screen, R.id.et_reg_phone, phone);
        screen.findViewById(R.id.btn_reg_vecode).performClick();
        waitFor(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The greedy pattern strips everything up to the last ": " of the newest SMSSDK line,
        // which leaves only the code.
        type(screen, R.id.et_reg_vecode, logs.get(logs.size() - 1).msg.replaceAll(".*: ", ""));
        // Polls until the screen marks the phone verified; registering or binding before that is
        // refused.
        waitFor(() -> verified(screen));
    }

    private static boolean verified(Activity screen) {
        try {
            // getDeclaredField searches only the screen's own class, not its superclasses. A
            // missing or inaccessible field becomes an AssertionError, so the test fails at once
            // instead of polling until it times out.
            java.lang.reflect.Field f = screen.getClass().getDeclaredField("phoneVerified");
            f.setAccessible(true);
            // Boolean.TRUE.equals works on the boxed value and treats null as not verified.
            return Boolean.TRUE.equals(f.get(screen));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String newPhone() {
        // 139 plus the last eight digits of nanoTime in microseconds, zero-padded; for example,
        // 123456789012 µs gives 13956789012, an 11-digit number.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
