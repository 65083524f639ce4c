/*
 * Covers the job-profile screen shown after login, the account settings screen and the school,
 * major and city pickers. Text fields are edited through a dialog that confirmEdit fills and
 * confirms. Pickers are started for a result, and pick plays one, taps a row and returns its
 * result to the caller. Both helpers then idle the main looper so posted work runs. Saved values
 * are checked by reading the user back through UserCenterService. Invalid e-mails are rejected
 * with a toast, and an incomplete profile keeps the screen open.
 */
package com.renvevio.usercenter;

import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Userinfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job profile after login (LikeSettingsActivity), account settings and the pickers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Both fields are set again before every test.
     */
    private Context app;
    private UserCenterService service;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The service reads the user back from the backend, so assertions check what was stored,
        // not what the screen shows.
        service = new UserCenterService(app);
    }

    @Test
    public void likeSettingsCompletesTheJobProfileWithThePickers() throws Exception {
        int uid = logInNewUser("小李").getUid();
        LikeSettingsActivity like = Robolectric.buildActivity(LikeSettingsActivity.class).setup().get();
        like.findViewById(R.id.ll_choose_school).performClick();
        pick(like, ChooseSchoolActivity.class, R.id.school_list, "复旦大学");
        like.findViewById(R.id.ll_choose_subject).performClick();
        pick(like, ChooseMajorActivity.class, R.id.major_list, "软件工程");
        like.findViewById(R.id.ll_choose_position).performClick();
        // The position field uses the same edit dialog as the e-mail, not a picker.
        confirmEdit("产品经理");
        like.findViewById(R.id.ll_set_email).performClick();
        confirmEdit("xiaoli@example.org");
        like.getActionBar().getCustomView().findViewById(R.id.tv_done).performClick();
        // The screen finishes only once the completed profile has been accepted.
        waitFor(like::isFinishing);

        Userinfo user = service.getUserinfo(uid);
        assertEquals("复旦大学", user.getUschool());
        assertEquals("软件工程", user.getUdiscipline());
        assertEquals("产品经理", user.getUintentJobType());
        assertEquals("xiaoli@example.org", user.getUemail());
    }

    @Test
    public void likeSettingsKeepsAnIncompleteProfileOpen() throws Exception {
        logInNewUser("小李");
        LikeSettingsActivity like = Robolectric.buildActivity(LikeSettingsActivity.class).setup().get();
        like.findViewById(R.id.ll_set_email).performClick();
        confirmEdit("not-an-email");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        like.getActionBar().getCustomView().findViewById(R.id.tv_done).performClick();
        // The rejected e-mail leaves the profile incomplete, so tapping done only shows a toast.
        assertEquals("童鞋，信息不完整，offer会迷路的~", ShadowToast.getTextOfLatestToast());
        assertFalse(like.isFinishing());
    }

    @Test
    public void accountSettingsSaveNameGenderAndCityAndReadThemBack() throws Exception {
        int uid = logInNewUser("小李").getUid();
        MoreAccountSetActivity account = Robolectric.buildActivity(MoreAccountSetActivity.class).setup().get();
        waitFor(() -> "小李".contentEquals(((TextView) account.findViewById(R.id.txt_name)).getText()));

        account.findViewById(R.id.ll_set_name).performClick();
        confirmEdit("李同学");
        account.findViewById(R.id.ll_set_gender).performClick();
        AlertDialog genders = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the gender list is stored as gender 1 and later shown as 女.
        genders.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        account.findViewById(R.id.ll_set_workPlace).performClick();
        pick(account, ChooseCityActivity.class, R.id.choose_list, "上海");
        // The city is uploaded asynchronously, so the test polls the backend for it.
        waitFor(() -> "上海".equals(service.getUserinfo(uid).getUintentLocation()));

        Userinfo user = service.getUserinfo(uid);
        assertEquals("李同学", user.getUname());
        assertEquals(Integer.valueOf(1), user.getUgender());
        // A new activity instance must load all three values from the backend.
        MoreAccountSetActivity again = Robolectric.buildActivity(MoreAccountSetActivity.class).setup().get();
        waitFor(() -> "上海".contentEquals(((TextView) again.findViewById(R.id.txt_workPlace)).getText()));
        assertEquals("女", ((TextView) again.findViewById(R.id.txt_gender)).getText().toString());
    }

    /** An invalid e-mail typed in account settings is refused, and the next edit (the name) does not upload it. */
    @Test
    public void accountSettingsRefuseAnInvalidEmail() throws Exception {
        int uid = logInNewUser("小李").getUid();
        MoreAccountSetActivity account = Robolectric.buildActivity(MoreAccountSetActivity.class).setup().get();
        waitFor(() -> "小李".contentEquals(((TextView) account.findViewById(R.id.txt_name)).getText()));
        account.findViewById(R.id.ll_set_email).performClick();
        confirmEdit("not-an-email");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.ll_set_name).performClick();
        confirmEdit("李同学");
        waitFor(() -> "李同学".equals(service.getUserinfo(uid).getUname()));
        // The refused e-mail was never stored, so it is still empty after the name upload.
        assertEquals("", service.getUserinfo(uid).getUemail());
    }

    @Test
    public void schoolSearchListsMatchesPlusOtherAndHeadersCannotBeChosen() {
        Activity school = Robolectric.buildActivity(ChooseSchoolActivity.class).setup().get();
        ListView sections = school.findViewById(R.id.school_list);
        // Position 0 is a section header, and the adapter reports it as disabled so it cannot be
        // chosen.
        assertFalse(sections.getAdapter().isEnabled(0)); // 北京

        ((EditText) school.findViewById(R.id.auto_search_school)).setText("复旦");
        ListView results = school.findViewById(R.id.search_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        // One match plus the fixed 其他 entry.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("复旦大学", results.getAdapter().getItem(0));
        assertEquals("其他", results.getAdapter().getItem(1));
        // Choosing a result sets the picker's result intent with the name under "choose".
        results.performItemClick(null, 0, 0);
        assertEquals("复旦大学", shadowOf(school).getResultIntent().getStringExtra("choose"));
    }

    /** Opens the picker the caller just started, taps the row with the text and hands the result back. */
    static void pick(Activity caller, Class<? extends Activity> picker, int listId, String text) {
        // Consumes the intent the caller just started, so each call must follow exactly one picker
        // launch.
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        ListView list = screen.findViewById(listId);
        int position = 0;
        // The search is unbounded: if the text is not listed, getItem runs past the end and
        // throws.
        while (!text.equals(list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(null, position, position);
        // Tapping a row must finish the picker with its result set.
        assertTrue(screen.isFinishing());
        // The result is delivered against the same started intent, so the caller's request code
        // matches.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirmEdit(String value) {
        // Uses the most recent dialog, so it must be called right after the tap that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.setting_account_bind_text)).setText(value);
        dialog.findViewById(R.id.setting_account_bind_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
