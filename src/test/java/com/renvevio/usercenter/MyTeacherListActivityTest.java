/*
 * Books tutor 1 for a fresh user through TutorService, then checks MyTeacherListActivity. The
 * booking first sits in the not-rated list, and setting a rating in the dialog moves it to the
 * rated list. The score and the ifscored flag are written to the backend's appointments table.
 * Tapping a rated row opens the tutor's page and finishes the list. A user with no bookings sees
 * the empty container.
 */
package com.renvevio.usercenter;

import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Userinfo;
import com.renvevio.teacherorder.TeacherMainActivity;
import com.renvevio.teacherorder.TutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A tutor booked through the booking client, rated on the user's tutor list, then opened. */
@RunWith(RobolectricTestRunner.class)
public class MyTeacherListActivityTest {

    @Test
    public void bookedTutorIsRatedWithScoreTutorAndOpens() throws Exception {
        final Userinfo user = logInNewUser("学员");
        // The day of the booking depends on the uid: uid % 9 + 1 gives 1 to 9. For example, uid 23
        // gives 23 % 9 + 1 = 6 and the date "2031-03-06".
        String booked = new TutorService(RuntimeEnvironment.getApplication()).saveAppoint(
                String.valueOf(user.getUid()), "1", "2", "2031-03-0" + (user.getUid() % 9 + 1), "10:00-11:00",
                "13900000000", "", "");
        // saveAppoint returns "1" when the booking is stored.
        assertEquals("1", booked);

        final Activity activity = Robolectric.buildActivity(MyTeacherListActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        final ListView rated = (ListView) activity.findViewById(R.id.teacher_end_list);
        final ListView notRated = (ListView) activity.findViewById(R.id.teacher_notend_list);
        assertEquals(0, rated.getAdapter().getCount());
        View row = notRated.getAdapter().getView(0, null, notRated);
        assertEquals("李老师", ((TextView) row.findViewById(R.id.tv_teacher_name)).getText().toString());
        assertEquals("价格：200积分", ((TextView) row.findViewById(R.id.tv_teacher_price)).getText().toString());

        // Tapping the not-done control opens the rating dialog. Setting the rating alone is enough
        // to submit the score, with no confirm tap.
        row.findViewById(R.id.tv_teacher_notdone).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar)).setRating(4f);
        waitFor(() -> rated.getAdapter().getCount() == 1 && notRated.getAdapter().getCount() == 0);
        String appointments = TestBackend.table("appointments").replace(" ", "");
        assertTrue(appointments.contains("\"userid\":" + user.getUid() + ",\"tutorid\":1,"));
        // (?s) lets .* cross line breaks. [^}]* keeps the match inside this user's record, so
        // ifscored 1 and score 4 must belong to it.
        assertTrue(appointments.matches("(?s).*\"userid\":" + user.getUid() + ",[^}]*\"ifscored\":1,\"scores\":4.*"));

        rated.performItemClick(rated.getAdapter().getView(0, null, rated), 0, 0);
        Intent tutor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherMainActivity.class.getName(), tutor.getComponent().getClassName());
        assertEquals(1, tutor.getIntExtra("tid", 0));
        // Opening the tutor's page also finishes the list activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userWithoutBookingsSeesTheEmptyState() throws Exception {
        logInNewUser("没约过");
        final Activity activity = Robolectric.buildActivity(MyTeacherListActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE);
    }
}
