/*
 * Launches the full MainActivity and checks that its first ViewPager page is 攻略 with the category
 * fragment already added. It then presses btn_qzbb_bottom_kno to show KnowledgeRecoListFragment
 * and waits until that list has rows. Both fragments' static "instance" fields are cleared first,
 * so getInstance gives the ones this activity creates. The newest article is listed first, and
 * tapping it starts ArticleDetailActivity without becomeMember, unlike a category list.
 */
package com.renvevio.knowledge;

import static com.renvevio.TestSupport.row;
import static com.renvevio.TestSupport.rows;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's 攻略 tab (KnowledgeMainFragment): its 推荐 switch lists free articles, opened without a membership. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeMainFragmentTest {

    @Before
    public void setUp() {
        TestBackend.start();
        ReflectionHelpers.setStaticField(KnowledgeCategoryListFragment.class, "instance", null);
        // Both singletons are reset, since the test reads each one back through getInstance.
        ReflectionHelpers.setStaticField(KnowledgeRecoListFragment.class, "instance", null);
    }

    @Test
    public void recoTabListsArticlesAndOpensOneForFree() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("攻略", ((ViewPager) host.findViewById(R.id.main_viewpager)).getAdapter().getPageTitle(0));
        assertTrue(KnowledgeCategoryListFragment.getInstance().isAdded());
        host.findViewById(R.id.btn_qzbb_bottom_kno).performClick();
        final KnowledgeRecoListFragment reco = KnowledgeRecoListFragment.getInstance();
        // The recommended fragment's view and rows arrive later, so the test polls for both.
        waitFor(() -> reco.getView() != null
                && rows((ListView) reco.getView().findViewById(R.id.mKnowledgeListView)) > 0);

        ListView list = (ListView) reco.getView().findViewById(R.id.mKnowledgeListView);
        View newest = row(list, 0);
        assertEquals("求职信怎么写", ((TextView) newest.findViewById(R.id.txt_title_article_kno)).getText().toString());
        // The newest article comes first, shown with its publication date.
        assertEquals("2015-11-12", ((TextView) newest.findViewById(R.id.txt_date_article_kno)).getText().toString());

        newest.performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(6, article.getIntExtra("riid", 0));
        // The view count is passed on from the list row.
        assertEquals(60, article.getIntExtra("viewcount", 0));
    }
}
