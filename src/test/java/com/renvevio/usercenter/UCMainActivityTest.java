/*
 * Checks the tabbed user centre. The header must show the user's name and credits, and the pager
 * has three pages. The saved-talks tab and the problem-notebook tab each list the user's
 * favourites and open the matching detail. Data is seeded through the credits client and
 * UserCenterService before the activity starts. Because tab pages are built after setup, the test
 * polls until their views and adapters exist. A RESULT_OK from a problem detail reloads the
 * notebook. A user with no credits sees 0, and a user with cleared preferences makes the activity
 * finish.
 */
package com.renvevio.usercenter;

import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDetail;
import com.renvevio.model.Userinfo;
import com.renvevio.problembank.ProductDetailActivity;
import com.renvevio.recruitment.ReDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tabbed centre: header with credits, saved talks and the problem notebook. */
@RunWith(RobolectricTestRunner.class)
public class UCMainActivityTest {

    @Test
    public void showsCreditsAndBothTabsListTheUsersFavouritesAndOpenThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Userinfo user = logInNewUser("收藏家");
        // A fresh user changed by 10 credits is expected to show "10" in the header.
        new CreditsSoapClient(app).changeUserCredits(user.getUid(), 10);
        UserCenterService service = new UserCenterService(app);
        // faType 0 saves talk 2; faType 1 saves problems 104 and 106.
        service.addFavorite(0, user.getUid(), 2, 0);
        service.addFavorite(1, user.getUid(), 104, 0);
        service.addFavorite(1, user.getUid(), 106, 0);

        final Activity activity = Robolectric.buildActivity(UCMainActivity.class).setup().get();
        waitFor(() -> "10".equals(text(activity, R.id.txt_personal_credits)));
        assertEquals("收藏家", text(activity, R.id.txt_personal_name));
        // The adapter serves 3 pages.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.uc_main_viewpager)).getAdapter().getCount());

        // Tab pages are inflated after setup, so the view and its adapter can be null at first.
        // The talk list needs more than two rows, and its talk row is read at position 1.
        waitFor(() -> activity.findViewById(R.id.mSearchListView) != null
                && ((ListView) activity.findViewById(R.id.mSearchListView)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.mSearchListView)).getAdapter().getCount() > 2);
        ListView talks = (ListView) activity.findViewById(R.id.mSearchListView);
        View talk = talks.getAdapter().getView(1, null, talks);
        assertEquals("海川银行管培生宣讲会", ((TextView) talk.findViewById(R.id.txt_recruitment_title)).getText());
        talks.performItemClick(talk, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("rid", 0));

        // With two saved problems the notebook adapter reports 4 rows, so it holds more rows than
        // problems.
        waitFor(() -> activity.findViewById(R.id.loading_container) != null
                && ((ListView) activity.findViewById(R.id.list_pb_detail)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.list_pb_detail)).getAdapter().getCount() == 4);
        ListView problems = (ListView) activity.findViewById(R.id.list_pb_detail);
        // The search starts at 1 and casts every row it visits to ProblemDetail, so rows 1 onward
        // up to problem 104 must be problems.
        int at = 1;
        while (((ProblemDetail) problems.getAdapter().getItem(at)).getPdid() != 104) {
            at++;
        }
        View problem = problems.getAdapter().getView(at, null, problems);
        assertTrue(((TextView) problem.findViewById(R.id.txt_problem_content)).getText().toString()
                .contains("写出反转链表的思路"));
        problems.performItemClick(problem, at, 0);
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(104, detail.getIntExtra("pdid", 0));

        // The detail un-favourites the problem and answers RESULT_OK: the notebook reloads.
        service.deleteFavoriteByUid(1, user.getUid(), 104);
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, null);
        // After the reload the count drops from 4 to 3, one problem fewer.
        waitFor(() -> problems.getAdapter().getCount() == 3);
    }

    @Test
    public void userWithoutCreditsSeesZeroAndGuestIsSentAway() throws Exception {
        logInNewUser("零分");
        final Activity activity = Robolectric.buildActivity(UCMainActivity.class).setup().get();
        waitFor(() -> "0".equals(text(activity, R.id.txt_personal_credits)));

        // Clearing the UserInfo preferences removes the login, and a new activity then finishes
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().clear().commit();
        assertTrue(Robolectric.buildActivity(UCMainActivity.class).setup().get().isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
