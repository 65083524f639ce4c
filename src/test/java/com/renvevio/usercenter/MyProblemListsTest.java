/*
 * Checks the user's followed-problem and discussed-problem lists. The entries are written first,
 * either by the service, by the follow control on a problem page, or by an answer result handed
 * back to that page. Each test waits for the backend table to show the write before building the
 * list screen. Both list screens are read through the same attention_list id. Rows are found by
 * problem id, and the screen a row opens depends on the problem's kind: curated problems open
 * ProductDetailActivity and ordinary ones open PBTechDetailActivity.
 */
package com.renvevio.usercenter;

import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDetail;
import com.renvevio.model.Userinfo;
import com.renvevio.problembank.PBTechDetailActivity;
import com.renvevio.problembank.ProductDetailActivity;
import com.renvevio.tools.views.CustomListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's followed and discussed problems, written on the problem pages, then listed. */
@RunWith(RobolectricTestRunner.class)
public class MyProblemListsTest {

    @Test
    public void followedProblemsAreListedAndOpenByKind() throws Exception {
        final Userinfo user = logInNewUser("关注者");
        // faType 1 is the problem favourite type, as checked in the favourites table below.
        new UserCenterService(RuntimeEnvironment.getApplication()).addFavorite(1, user.getUid(), 104, 0); // curated
        openTechDetail(105).findViewById(R.id.ll_pro_guanzhu).performClick(); // an ordinary one, followed on its page
        waitFor(() -> TestBackend.table("favourites").replace(" ", "")
                .contains("\"faType\":1,\"uid\":" + user.getUid() + ",\"faDetailId\":105,"));

        Activity activity = Robolectric.buildActivity(MyPBTentionListActivity.class).setup().get();
        CustomListView list = loaded(activity);

        // Rows are found by pdid, not by fixed position, because the order of the two followed
        // problems is not fixed by the test.
        int curated = position(list, 104);
        View row = list.getAdapter().getView(curated, null, list);
        assertEquals("写出反转链表的思路。", ((TextView) row.findViewById(R.id.tv_pb_title)).getText().toString());

        list.performItemClick(row, curated, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The curated problem opens ProductDetailActivity, while the ordinary problem 105 below
        // opens PBTechDetailActivity.
        assertEquals(104, detail.getIntExtra("pdid", 0));

        int ordinary = position(list, 105);
        list.performItemClick(list.getAdapter().getView(ordinary, null, list), ordinary, 0);
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PBTechDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(105, detail.getIntExtra("pdid", 0));
    }

    @Test
    public void discussedProblemsAreListedAndOpenTheirDetail() throws Exception {
        logInNewUser("讨论者");
        Activity problem = openTechDetail(105);
        // The comment tap starts an answer screen for a result. The test does not run that screen
        // and delivers its reply directly.
        problem.findViewById(R.id.tv_pro_detail_comment).performClick();
        // The reply carries the comment text, parentid 0 for a top-level answer, the problem id
        // and an empty platform list.
        Intent answer = new Intent().putExtra("comment", "开放地址法和链地址法。").putExtra("parentid", 0)
                .putExtra("pdid", 105).putStringArrayListExtra("platform", new ArrayList<String>());
        // receiveResult matches the recorded intent and calls the page's onActivityResult with
        // RESULT_OK, which posts the discussion.
        shadowOf(problem).receiveResult(shadowOf(problem).getNextStartedActivity(), Activity.RESULT_OK, answer);
        // The comment text is matched as it is, so no spaces are stripped here.
        waitFor(() -> TestBackend.table("discussions").contains("开放地址法和链地址法。"));

        Activity activity = Robolectric.buildActivity(MyPBAnswerListActivity.class).setup().get();
        CustomListView list = loaded(activity);
        int position = position(list, 105);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PBTechDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(105, detail.getIntExtra("pdid", 0));
    }

    @Test
    public void noFollowedProblemsShowsTheEmptyState() throws Exception {
        logInNewUser("新人");
        final Activity activity = Robolectric.buildActivity(MyPBTentionListActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE);
        // The empty state also requires the loading container to be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
    }

    /** The ordinary problem's page as the lists open it, once loaded. */
    private static Activity openTechDetail(int pdid) throws Exception {
        // The page is opened with both pdid and an order of 0. It is returned only after loading
        // finishes, so its controls act on loaded data.
        final Activity detail = Robolectric.buildActivity(PBTechDetailActivity.class,
                new Intent().putExtra("pdid", pdid).putExtra("order", 0)).setup().get();
        waitFor(() -> detail.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return detail;
    }

    private static CustomListView loaded(final Activity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return (CustomListView) activity.findViewById(R.id.attention_list);
    }

    private static int position(CustomListView list, int pdid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ProblemDetail && ((ProblemDetail) item).getPdid() == pdid) {
                return i;
            }
        }
        // A missing problem fails with its id instead of returning -1 and failing later in
        // getView.
        throw new AssertionError("problem " + pdid + " not listed");
    }
}
