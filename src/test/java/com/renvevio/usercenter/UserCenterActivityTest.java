/*
 * Drives UserCenterActivity under Robolectric against the backend that setUp starts, once with a
 * logged-in user and once logged out. The logged-in test stores one favourite through
 * UserCenterService and waits until the counters have loaded. It then checks the name, the counts
 * and which screen each hub row starts. The logged-out test sets user_sp to 0 before building the
 * activity, then checks that rows start nothing and that the login button opens the dialog tagged
 * "df". Last, it calls onLoginSuccess as the login screen would and waits for the logged-in
 * layout.
 */
package com.renvevio.usercenter;

import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Userinfo;
import com.renvevio.more.Dialog_Login_Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user centre hub (UserCenterActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every activity built below has a backend to load its data
        // from.
        TestBackend.start();
    }

    @Test
    public void hubShowsTheUsersCountersAndOpensFollowedProblems() throws Exception {
        Userinfo user = logInNewUser("小红");
        // The single favourite stored here is what the attention count of "1" asserted below
        // expects, against "0" for recruitments.
        new UserCenterService(RuntimeEnvironment.getApplication()).addFavorite(1, user.getUid(), 105, 0);

        final UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        final TextView credit = (TextView) activity.findViewById(R.id.tv_uc_credit);
        // The credit text is still empty when setup() returns, so the test polls until it fills
        // before reading any view.
        waitFor(() -> credit.getText().length() > 0);

        // The whole string is compared, including the two spaces, so any change to this label's
        // format breaks the assert.
        assertEquals("积分0  小纸条0", credit.getText().toString());
        assertEquals("1", text(activity, R.id.tv_attention_num));
        assertEquals("0", text(activity, R.id.tv_recruitment_num));
        assertEquals("小红", text(activity, R.id.tv_uc_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_modify).getVisibility());

        // getNextStartedActivity removes the intent it returns, so each click must be checked
        // right after it and in this order.
        activity.findViewById(R.id.ll_uc_problem).performClick();
        assertEquals(MyPBTentionListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_uc_teacher).performClick();
        assertEquals(MyTeacherListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_uc_collect).performClick();
        assertEquals(UCMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_modify).performClick();
        assertEquals(MoreAccountSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutHubOffersLoginAndShowsTheUserAfterIt() throws Exception {
        // This is written before buildActivity because the asserts straight after setup() expect
        // the logged-out layout at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                .edit().putInt("user_sp", 0).commit();
        final UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_not_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_modify).getVisibility());

        activity.findViewById(R.id.ll_uc_problem).performClick();
        // A logged-out row click starts nothing, so the queue of started intents stays empty and
        // null comes back.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.btn_login).performClick();
        // The dialog is added by a pending fragment commit, and idling the main looper runs it
        // before findFragmentByTag looks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("df") instanceof Dialog_Login_Fragment);

        // What the login dialog's LoginActivity does on success: save the login, then call back.
        Userinfo user = logInNewUser("小刚");
        activity.onLoginSuccess(user.getUid(), "");
        // The user's data loads after onLoginSuccess returns, so the test waits for the logged-in
        // layout before checking the name.
        waitFor(() -> activity.findViewById(R.id.ll_login).getVisibility() == View.VISIBLE);
        assertEquals("小刚", text(activity, R.id.tv_uc_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_modify).getVisibility());
    }

    /**
     * Reads the text of a view by id and fails with a ClassCastException if that view is not a
     * TextView.
     */
    private static String text(UserCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
