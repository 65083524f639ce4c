/*
 * Drives the curated problem list activity against a backend restarted before each test. It checks
 * three things: the list holds two problems, an answered problem prompts a non-member instead of
 * opening and opens its detail for a member, and an answer to the unanswered problem reaches the
 * backend. setUp builds the activity with the type extra and blocks until loading ends, so every
 * test starts from a filled list. The answering test logs in first and then calls setUp again.
 */
package com.renvevio.problembank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.views.CustomListView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 精选 column: the curated list (107 unanswered, then 106 answered), its trial gate and answering. */
@RunWith(RobolectricTestRunner.class)
public class ProductListFragmentTest {
    private Activity activity;
    private CustomListView list;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before the activity is built, because building it issues the
        // first list request.
        TestBackend.start();
        activity = Robolectric.buildActivity(PBProductListActivity.class,
                new Intent().putExtra("type", "精选题库")).setup().get();
        list = (CustomListView) activity.findViewById(R.id.pro_list);
        final RelativeLayout loading = (RelativeLayout) activity.findViewById(R.id.loading_container);
        // Blocks until the loading overlay is hidden; this is the signal these tests use that the
        // list request has finished.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void answeredProblemAsksANonMemberToShareAndOpensForAMember() throws Exception {
        // The adapter count includes header and footer rows, so they are subtracted; for example,
        // one header and one footer around two problems give a raw count of 4 and a result of 2.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position 2 counts from the top of the adapter with header rows included; the detail
        // assertion below shows that it lands on problem 106.
        list.performItemClick(null, 2, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No started activity shows that the dialog took the place of navigation for a non-member.
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestSupport.becomeMember();
        list.performItemClick(null, 2, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(106, detail.getIntExtra("pdid", 0));
    }

    @Test
    public void answerToAnUnansweredProblemIsPosted() throws Exception {
        TestSupport.logIn(1, "张晓明");
        // the fragment reads the user when it is created
        setUp();
        // The row at the header count is the first problem, 107; its comment control starts the
        // compose screen.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.ll_pro_comment).performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductCommentActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(107, compose.getIntExtra("pdid", 0));

        // Builds the result the compose screen returns: the text, parent id 0, the problem id and
        // an empty platform list.
        Intent answer = new Intent().putExtra("comment", "先估算人口再估算拥有率。")
                .putExtra("parentid", 0).putExtra("pdid", 107)
                .putStringArrayListExtra("platform", new ArrayList<String>());
        // The result goes to the activity as RESULT_OK, and the post is checked by polling the
        // discussions table until the text appears.
        shadowOf(activity).receiveResult(compose, Activity.RESULT_OK, answer);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestBackend.table("discussions").contains("先估算人口再估算拥有率。");
            }
        });
    }
}
