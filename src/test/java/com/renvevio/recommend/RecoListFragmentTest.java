/*
 * Opens MainActivity on its 推荐 tab at index 5 and waits for the newest grid, a two-child topic
 * flipper and the activity list to be filled. The taps on those sections are then followed through
 * the intents they start, which are built into RecoTopicListActivity or RecoListActivity. The test
 * backend is started before each test, and withServerDown makes the service unreachable for the
 * error-page case.
 */
package com.renvevio.recommend;

import static com.renvevio.TestSupport.row;
import static com.renvevio.TestSupport.rows;
import static com.renvevio.TestSupport.waitFor;
import static com.renvevio.TestSupport.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.main.MainActivity;
import com.renvevio.tools.views.CustomViewFlipper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's 推荐 tab (topics, newest, activities), a topic's article list and the paged 最新文章. */
@RunWith(RobolectricTestRunner.class)
public class RecoListFragmentTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /** The home screen with its 推荐 tab selected, once the tab's three sections are filled. */
    private MainActivity openTab() throws Exception {
        final MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) host.findViewById(R.id.main_viewpager);
        // Confirms that index 5 is 推荐 before selectTab(5) relies on it.
        assertEquals("推荐", pager.getAdapter().getPageTitle(5));
        host.selectTab(5);
        // The tab's views may not exist yet, so the null check comes first; the flipper counts as
        // filled once it holds two topics.
        waitFor(() -> host.findViewById(R.id.gv_newest) != null
                && ((GridView) host.findViewById(R.id.gv_newest)).getAdapter() != null
                && ((CustomViewFlipper) host.findViewById(R.id.flipper_special)).getChildCount() == 2
                && ((ListView) host.findViewById(R.id.lv_activity)).getAdapter() != null);
        return host;
    }

    @Test
    public void homeShowsSectionsAndATopicOpensItsArticles() throws Exception {
        MainActivity host = openTab();
        GridView newest = (GridView) host.findViewById(R.id.gv_newest);
        // Five newest articles and two activities.
        assertEquals(5, newest.getAdapter().getCount());
        assertEquals(2, ((ListView) host.findViewById(R.id.lv_activity)).getAdapter().getCount());

        newest.performItemClick(null, 0, 0);
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // The first newest item opens article 6 and passes its view count, 60, along.
        assertEquals(6, article.getIntExtra("riid", 0));
        assertEquals(60, article.getIntExtra("viewCount", 0));

        // Clicking the flipper opens the topic it shows.
        host.findViewById(R.id.flipper_special).performClick();
        Intent topic = shadowOf(host).getNextStartedActivity();
        final RecoTopicListActivity topicList = Robolectric.buildActivity(RecoTopicListActivity.class, topic).setup().get();
        final ListView articles = (ListView) topicList.findViewById(R.id.mRecommendListView);
        waitFor(() -> topicList.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        // The topic lists three articles, the first titled 求职信怎么写.
        assertEquals(3, rows(articles));
        View first = row(articles, 0);
        assertEquals("求职信怎么写", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // Clicking the row view itself opens the article.
        first.performClick();
        assertEquals(6, shadowOf(topicList).getNextStartedActivity().getIntExtra("riid", 0));
    }

    @Test
    public void loadMoreAsksForTheNextPageNotTheFirstAgain() throws Exception {
        MainActivity host = openTab();
        host.findViewById(R.id.more_recommend).performClick();
        Intent more = shadowOf(host).getNextStartedActivity();
        assertEquals(RecoListActivity.class.getName(), more.getComponent().getClassName());
        final RecoListActivity activity = Robolectric.buildActivity(RecoListActivity.class, more).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mRecommendListView);
        waitFor(() -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        final int firstPage = rows(list);
        assertTrue(firstPage > 0);

        // Called by name through reflection, so renaming loadNextPage breaks this test.
        ReflectionHelpers.callInstanceMethod(activity, "loadNextPage");
        // Waits for either more rows or the 没有更多了 toast when no next page exists.
        waitFor(() -> rows(list) > firstPage || "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // Every article once: the next page's rows, if any, and no repeat of the first page.
        int articles = new JSONArray(TestBackend.table("articles")).length();
        // Expected rows: with 10 per page, 15 articles give 15 and 30 articles give 20.
        assertEquals(Math.min(articles, 2 * firstPage), rows(list));
    }

    /** The 推荐 tab opened while the server is unreachable shows the error page; once it is back, 重试 fills the sections. */
    @Test
    public void retryAfterTheServerIsBackShowsTheSections() throws Exception {
        // The tab is opened and fails to load while the service root points at a closed port; the
        // root is restored before the retry.
        final View page = withServerDown(() -> {
            MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.selectTab(5);
            ViewPager pager = (ViewPager) host.findViewById(R.id.main_viewpager);
            // The tab's page view is taken from the pager adapter's item 5.
            View shown = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(5).getView();
            waitFor(() -> shown.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE);
            return shown;
        });
        // Retrying after the root is restored loads the sections into the same page.
        page.findViewById(R.id.btn_try_again).performClick();
        waitFor(() -> ((GridView) page.findViewById(R.id.gv_newest)).getAdapter() != null
                && page.findViewById(R.id.loading_container).getVisibility() == View.GONE);
    }
}
