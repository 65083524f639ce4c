/*
 * Drives search under Robolectric against TestBackend. SearchHintActivity takes a hot word or
 * typed word and starts SearchMainActivity. That screen fills four result lists (talks, tutors,
 * problems, articles) from background work whose replies are posted to the main looper. assertRow
 * and rowView poll until an adapter-built row shows the expected text, and scrollToEnd triggers
 * paging by calling CustomListView's onScroll directly. Some tests point the severRoot config at a
 * closed port to force failures, then restore it. awaitPosted reads the main looper queue to catch
 * a reply that has arrived but not yet been handled.
 */
package com.renvevio.search;

import static com.renvevio.TestSupport.becomeMember;
import static com.renvevio.TestSupport.row;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Tutors;
import com.renvevio.problembank.ProductDetailActivity;
import com.renvevio.recruitment.ReDetailsActivity;
import com.renvevio.teacherorder.TeacherMainActivity;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.views.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Properties;

/** The search entry and its four result tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Application context used to build Intents and to read the ConnectionUtils config.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void hotWordOrTypedWordOpensTheResultsAndAnEmptyWordIsRefused() {
        SearchHintActivity hint = Robolectric.buildActivity(SearchHintActivity.class).setup().get();
        TextView hot = (TextView) hint.findViewById(R.id.tv_search_hint1);
        // Clicking a hot word must start the results with that exact word and finish the hint
        // screen.
        hot.performClick();
        Intent next = shadowOf(hint).getNextStartedActivity();
        assertEquals(SearchMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(hot.getText().toString(), next.getStringExtra("SearchWord"));
        assertTrue(hint.isFinishing());

        hint = Robolectric.buildActivity(SearchHintActivity.class).setup().get();
        ((EditText) hint.findViewById(R.id.et_search_input)).setText("   ");
        hint.findViewById(R.id.ic_search_start).performClick();
        assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hint).getNextStartedActivity());
        assertFalse(hint.isFinishing());

        ((EditText) hint.findViewById(R.id.et_search_input)).setText(" 群面 ");
        hint.findViewById(R.id.ic_search_start).performClick();
        assertEquals("群面", shadowOf(hint).getNextStartedActivity().getStringExtra("SearchWord"));
    }

    @Test
    public void eachTabShowsTheStandInsMatchesAndReSearchReplacesThem() throws Exception {
        SearchMainActivity main = open("星辰科技");
        assertRow(main, R.id.mSearchListView, 0, R.id.txt_recruitment_title, "星辰科技2016校园招聘宣讲会");
        assertRow(main, R.id.teacher_list, 0, R.id.tv_teacher_name, "王工");
        assertRow(main, R.id.list_pb_problem, 0, R.id.tv_pb_title, "哈希表冲突有哪些解决办法？");
        assertEquals(4, rows(main, R.id.list_pb_problem)); // the problems of 星辰科技's two banks

        ((EditText) main.findViewById(R.id.et_search_input)).setText("简历");
        main.findViewById(R.id.ic_search_start).performClick();
        assertRow(main, R.id.list_search_kno, 0, R.id.txt_title_article_kno, "如何写项目经历");
        assertEquals(2, rows(main, R.id.list_search_kno));
        assertRow(main, R.id.teacher_list, 0, R.id.tv_teacher_name, "李老师");
    }

    /** After the screen is recreated (as on rotation), a new search still replaces the results. */
    @Test
    public void reSearchAfterTheScreenIsRecreatedStillUpdatesTheTabs() throws Exception {
        Intent intent = new Intent(context, SearchMainActivity.class).putExtra("SearchWord", "技术");
        ActivityController<SearchMainActivity> screen = Robolectric.buildActivity(SearchMainActivity.class, intent).setup();
        assertRow(screen.get(), R.id.list_search_kno, 0, R.id.txt_title_article_kno, "技术面试前的准备");
        // recreate destroys and rebuilds the activity. The rebuilt screen must show the same first
        // article before the new search replaces it.
        SearchMainActivity main = screen.recreate().get();
        assertRow(main, R.id.list_search_kno, 0, R.id.txt_title_article_kno, "技术面试前的准备");
        ((EditText) main.findViewById(R.id.et_search_input)).setText("简历");
        main.findViewById(R.id.ic_search_start).performClick();
        assertRow(main, R.id.list_search_kno, 0, R.id.txt_title_article_kno, "如何写项目经历");
    }

    @Test
    public void articleLoadMoreAppendsThePageAfterTheFirst() throws Exception {
        SearchMainActivity main = open("面试");
        // Row 9 is the last of a first page of 10. After scrollToEnd, row 10 is the first row of
        // the next page and the total is 11.
        assertRow(main, R.id.list_search_kno, 9, R.id.txt_title_article_kno, "面试着装指南");
        CustomListView list = (CustomListView) main.findViewById(R.id.list_search_kno);
        scrollToEnd(list);
        assertRow(main, R.id.list_search_kno, 10, R.id.txt_title_article_kno, "面试自我介绍怎么说");
        assertEquals(11, rows(main, R.id.list_search_kno));
    }

    /** The article list laid out again while its next page is in but not yet shown keeps working and then shows it. */
    @Test
    public void articleListLaidOutWhileTheNextPageArrivesThenShowsIt() throws Exception {
        SearchMainActivity main = open("面试");
        assertRow(main, R.id.list_search_kno, 9, R.id.txt_title_article_kno, "面试着装指南");
        CustomListView list = (CustomListView) main.findViewById(R.id.list_search_kno);
        scrollToEnd(list);
        awaitPosted(SearchKnowledgeListFragment.class); // the next page is in, not yet handled
        // Laying the list out one pixel taller forces a new layout pass while the page is still
        // queued. The new row must appear once the message is handled.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        assertRow(main, R.id.list_search_kno, 10, R.id.txt_title_article_kno, "面试自我介绍怎么说");
    }

    @Test
    public void reSearchAfterAShortResultStillPages() throws Exception {
        // The first word gives a result shorter than a page. After the re-search, both articles
        // and tutors must still reach row 10 when scrolled to the end.
        SearchMainActivity main = open("技术");
        assertRow(main, R.id.list_search_kno, 0, R.id.txt_title_article_kno, "技术面试前的准备");
        assertRow(main, R.id.teacher_list, 0, R.id.tv_teacher_name, "王工");

        ((EditText) main.findViewById(R.id.et_search_input)).setText("面试");
        main.findViewById(R.id.ic_search_start).performClick();
        assertRow(main, R.id.list_search_kno, 9, R.id.txt_title_article_kno, "面试着装指南");
        assertRow(main, R.id.teacher_list, 9, R.id.tv_teacher_name, "陈老师");
        for (int listId : new int[] {R.id.list_search_kno, R.id.teacher_list}) {
            scrollToEnd((CustomListView) main.findViewById(listId));
        }
        assertRow(main, R.id.list_search_kno, 10, R.id.txt_title_article_kno, "面试自我介绍怎么说");
        assertRow(main, R.id.teacher_list, 10, R.id.tv_teacher_name, "褚老师");
    }

    /** A tutor page that failed while the server was unreachable comes on the next scroll once it answers again. */
    @Test
    public void aFailedTutorPageIsFetchedOnTheNextScroll() throws Exception {
        SearchMainActivity main = open("面试");
        assertRow(main, R.id.teacher_list, 9, R.id.tv_teacher_name, "陈老师");
        CustomListView tutors = (CustomListView) main.findViewById(R.id.teacher_list);
        Properties config = ConnectionUtils.getConfig(context);
        String root = config.getProperty("severRoot");
        // Binding port 0 picks a free port; closing it leaves that port with nothing listening, so
        // requests sent there cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        config.setProperty("severRoot", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        // The finally block restores severRoot even if awaitPosted times out, so the later scroll
        // in this test reaches the configured server again.
        try {
            scrollToEnd(tutors);
            // This returns once the failed reply is queued for the tutor fragment's handler.
            awaitPosted(SearchTeacherOrderListFragment.class);
        } finally {
            config.setProperty("severRoot", root);
        }
        // Handling the failure before scrolling again matters: the next scroll must request the
        // same page again, which now puts 褚老师 at row 10.
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(tutors);
        assertRow(main, R.id.teacher_list, 10, R.id.tv_teacher_name, "褚老师");
    }

    @Test
    public void nothingFoundShowsTheEmptyTip() throws Exception {
        SearchMainActivity main = open("量子力学");
        // Each tab's tip TextView is looked up under its list's parent, and each tab shows its own
        // wording for no results.
        waitForTip((View) main.findViewById(R.id.list_search_kno).getParent(), "没有搜到相关技巧文章");
        waitForTip((View) main.findViewById(R.id.list_pb_problem).getParent(), "暂无结果");
        waitForTip((View) main.findViewById(R.id.mSearchListView).getParent(), "没有搜到相关宣讲会");
        waitForTip((View) main.findViewById(R.id.teacher_list).getParent(), "没有搜到相关导师预约信息");
    }

    @Test
    public void aFailedSearchOffersARetryThatLoadsTheResults() throws Exception {
        Properties config = ConnectionUtils.getConfig(context);
        String root = config.getProperty("severRoot");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Set before the screen opens, so every tab's first search fails and the article tab shows
        // its failure tip with a retry button.
        config.setProperty("severRoot", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        SearchMainActivity main = open("简历");
        View articles = (View) main.findViewById(R.id.list_search_kno).getParent();
        waitForTip(articles, "网速不大给力，好东西总要郑重点出场");

        config.setProperty("severRoot", root);
        // The retry runs after severRoot is restored and must then load the articles normally.
        articles.findViewById(R.id.btn_try_again).performClick();
        assertRow(main, R.id.list_search_kno, 0, R.id.txt_title_article_kno, "如何写项目经历");
    }

    @Test
    public void articleAndProblemOpenOnlyForAMember() throws Exception {
        SearchMainActivity main = open("技术");
        assertRow(main, R.id.list_search_kno, 0, R.id.txt_title_article_kno, "技术面试前的准备");
        // Before membership, tapping an article or a problem only shows a tip dialog and starts
        // nothing. After becomeMember, the same taps must open the detail screens with riid 4 and
        // pdid 101.
        rowView(main, R.id.list_search_kno, 0).performClick();
        assertEquals("本专栏为会员专享", shownTipTitle());
        clickProblem(main, 0);
        assertEquals("本内容为会员专享", shownTipTitle());
        assertNull(shadowOf(main).getNextStartedActivity());

        becomeMember();
        rowView(main, R.id.list_search_kno, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("riid", 0));
        clickProblem(main, 0);
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("pdid", 0));
    }

    @Test
    public void talkAndTutorRowsOpenTheirPages() throws Exception {
        SearchMainActivity main = open("海川银行");
        assertRow(main, R.id.mSearchListView, 0, R.id.txt_recruitment_title, "海川银行管培生宣讲会");
        CustomListView talks = (CustomListView) main.findViewById(R.id.mSearchListView);
        // performItemClick takes the adapter position, which counts header rows, so data row 0 is
        // at getHeaderViewsCount().
        talks.performItemClick(rowView(main, R.id.mSearchListView, 0), talks.getHeaderViewsCount(), 0);
        Intent talk = shadowOf(main).getNextStartedActivity();
        assertEquals(ReDetailsActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(2, talk.getIntExtra("rid", 0));

        assertRow(main, R.id.teacher_list, 0, R.id.tv_teacher_name, "李老师");
        rowView(main, R.id.teacher_list, 0).performClick();
        Intent tutor = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherMainActivity.class.getName(), tutor.getComponent().getClassName());
        assertEquals("李老师", ((Tutors) tutor.getSerializableExtra("teacher")).getTuName());
    }

    /** A talk tapped while a new search is still loading opens the talk the row shows. */
    @Test
    public void aTalkTappedWhileANewSearchLoadsOpensTheOneShown() throws Exception {
        SearchMainActivity main = open("海川银行");
        assertRow(main, R.id.mSearchListView, 0, R.id.txt_recruitment_title, "海川银行管培生宣讲会");
        ((EditText) main.findViewById(R.id.et_search_input)).setText("星辰科技");
        main.findViewById(R.id.ic_search_start).performClick();
        awaitPosted(SearchReListFragment.class); // the new talks are in, not yet handled
        CustomListView talks = (CustomListView) main.findViewById(R.id.mSearchListView);
        // The row built here still shows the old talk, rid 2, because the new results are not yet
        // handled. The click must open rid 2, the talk on screen, and the new results must appear
        // only afterwards.
        talks.performItemClick(row(talks, 0), talks.getHeaderViewsCount(), 0);
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("rid", 0));
        assertRow(main, R.id.mSearchListView, 0, R.id.txt_recruitment_title, "星辰科技2016校园招聘宣讲会");
    }

    /**
     * Asserts the latest AlertDialog is showing and reads its title, then dismisses it so the next
     * tap's dialog becomes the latest one.
     */
    private static String shownTipTitle() {
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        String title = ((TextView) tip.findViewById(R.id.haoping_title)).getText().toString();
        tip.dismiss();
        return title;
    }

    /**
     * Waits for problem row i, then clicks it at adapter position header count plus i.
     */
    private void clickProblem(SearchMainActivity main, int i) throws Exception {
        CustomListView list = (CustomListView) main.findViewById(R.id.list_pb_problem);
        list.performItemClick(rowView(main, R.id.list_pb_problem, i), list.getHeaderViewsCount() + i, 0);
    }

    /** Opens the results for a word. */
    private SearchMainActivity open(String word) {
        Intent intent = new Intent(context, SearchMainActivity.class).putExtra("SearchWord", word);
        return Robolectric.buildActivity(SearchMainActivity.class, intent).setup().get();
    }

    private int rows(SearchMainActivity main, int listId) {
        return TestSupport.rows((ListView) main.findViewById(listId));
    }

    /** Scrolls the list as if its last row came into view, which starts its load-more. */
    private static void scrollToEnd(CustomListView list) {
        // First visible 0 with a visible count equal to the total makes the last item count as
        // visible. For example, 10 rows gives onScroll(list, 0, 10, 10).
        int total = list.getAdapter().getCount();
        list.onScroll(list, 0, total, total);
    }

    /** Row i of a result list as its adapter builds it, once the list has rows. */
    private View rowView(SearchMainActivity main, int listId, int i) throws Exception {
        ListView list = (ListView) main.findViewById(listId);
        // Waits until an adapter is set and holds more than i data rows, then builds row i through
        // TestSupport.row.
        waitFor(() -> list.getAdapter() != null && rows(main, listId) > i);
        return row(list, i);
    }

    /** Waits until row i of a result list shows the text, as the list's adapter builds the row. */
    private void assertRow(SearchMainActivity main, int listId, int i, int textId, String text) throws Exception {
        // The row is rebuilt on every poll, so each check reads the adapter's current data rather
        // than an old view.
        waitFor(() -> text.equals(((TextView) rowView(main, listId, i).findViewById(textId)).getText().toString()));
    }

    /**
     * Waits without running the main looper (10 s at most) until it holds a message for the fragment's handler,
     * i.e. that fragment's worker has its reply in but the screen has not handled it yet.
     */
    private static void awaitPosted(Class<?> fragment) throws Exception {
        // Ten-second deadline; once it passes, the wait fails with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        StringBuilder queue = new StringBuilder();
        // Message.toString lists a queued message's target handler class. A class nested in the
        // fragment shows as the fragment's name followed by $.
        while (queue.indexOf("target=" + fragment.getName() + "$") < 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            queue.setLength(0);
            // The queue is only dumped, never run, so the reply stays queued for the caller to act
            // on before it is handled.
            Looper.getMainLooper().dump(queue::append, "");
        }
    }

    private void waitForTip(View root, String tip) throws Exception {
        // Searching txt_main_tip under root keeps each tab's tip separate from the others'.
        waitFor(() -> tip.equals(((TextView) root.findViewById(R.id.txt_main_tip)).getText().toString()));
    }
}
