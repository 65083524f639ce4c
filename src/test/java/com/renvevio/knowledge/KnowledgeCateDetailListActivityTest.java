/*
 * Opens one category's article list by its "id_data" and "srTag" extras while TestBackend runs,
 * and checks what the rows show and what a tap does. Without a membership, a tap only shows a
 * dialog and starts nothing. After becomeMember, the same tap starts ArticleDetailActivity with
 * the article's id, title and view count. The paging test loads a first page of 10 articles,
 * scrolls to the last one, and expects an 11th, different article appended at the end.
 */
package com.renvevio.knowledge;

import static com.renvevio.TestSupport.becomeMember;
import static com.renvevio.TestSupport.row;
import static com.renvevio.TestSupport.rows;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A category's articles: listed for everyone, opened only by members. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCateDetailListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private KnowledgeCateDetailListActivity openInterviewTopic() throws Exception {
        Intent intent = new Intent(context, KnowledgeCateDetailListActivity.class)
                .putExtra("id_data", 2).putExtra("srTag", "面试技巧");
        final KnowledgeCateDetailListActivity activity =
                Robolectric.buildActivity(KnowledgeCateDetailListActivity.class, intent).setup().get();
        // Rows are read only after loading_container is GONE.
        waitFor(() -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void nonMemberSeesTheListButGetsTheVipTip() throws Exception {
        KnowledgeCateDetailListActivity activity = openInterviewTopic();
        ListView list = (ListView) activity.findViewById(R.id.mKnowledgeListView);
        // Category 2 holds three articles.
        assertEquals(3, rows(list));
        View first = row(list, 0);
        assertEquals("面试结束后该问什么", ((TextView) first.findViewById(R.id.txt_recommend_title)).getText().toString());
        // The field named for time shows the article's rating text.
        assertEquals("干货指数 90", ((TextView) first.findViewById(R.id.txt_recommend_time)).getText().toString());

        first.performClick();
        // A non-member's tap starts no activity; a showing dialog appears instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void memberOpensTheArticle() throws Exception {
        // Membership is granted before the activity is built.
        becomeMember();
        KnowledgeCateDetailListActivity activity = openInterviewTopic();

        // Row 2 is the article with riid 3, the one ArticleDetailActivityTest opens.
        row((ListView) activity.findViewById(R.id.mKnowledgeListView), 2).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3, article.getIntExtra("riid", 0));
        assertEquals("群面的三个角色", article.getStringExtra("title"));
        // The list passes on the view count it already holds.
        assertEquals(310, article.getIntExtra("viewcount", 0));
    }

    @Test
    public void memberScrollingToTheEndGetsTheSecondPageAppended() throws Exception {
        becomeMember();
        Intent intent = new Intent(context, KnowledgeCateDetailListActivity.class)
                .putExtra("id_data", 3).putExtra("srTag", "面试经验");
        KnowledgeCateDetailListActivity activity =
                Robolectric.buildActivity(KnowledgeCateDetailListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.mKnowledgeListView);
        // The first page of category 3 holds 10 articles.
        waitFor(() -> rows(list) == 10);

        // With 10 articles plus the footer the count is 11, so 11 - 2 = 9 selects the tenth
        // article.
        list.setSelection(list.getAdapter().getCount() - 2); // the last article, above the footer
        waitFor(() -> rows(list) == 11);
        Set<String> titles = new HashSet<String>();
        // A set of the 11 titles must keep all 11, so the second page repeats nothing from the
        // first.
        for (int i = 0; i < 11; i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.txt_recommend_title)).getText().toString());
        }
        assertEquals(11, titles.size());
        // The appended article comes after the first page.
        assertEquals("入职前要准备的材料",
                ((TextView) row(list, 10).findViewById(R.id.txt_recommend_title)).getText().toString());
    }
}
