/*
 * Covers the problem bank's screens: the set grid of a column, a set's problem list, and one
 * problem with its follow and discussion actions. Each test starts the test backend and waits with
 * waitGone until an activity's loading view is gone. Navigation is checked through the intents
 * each screen starts, which are then built into the next activity. Posts are checked as text in
 * the backend's "favourites" and "discussions" tables.
 */
package com.renvevio.problembank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.WellChosenModel;
import com.renvevio.tools.views.CustomListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Problem sets of a column, the problems of a set, and one problem with its discussion. */
@RunWith(RobolectricTestRunner.class)
public class PBTechDetailActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /**
     * Idles the main looper until the screen's loading view is GONE, which marks the end of its
     * first load.
     */
    private static void waitGone(final Activity activity) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.loading_container).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void setGridOpensTheSetAndItsProblems() throws Exception {
        // The "type" extra names the column whose sets the grid shows.
        Activity control = Robolectric.buildActivity(PBPagerControlActivity.class,
                new Intent().putExtra("type", "面试真题")).setup().get();
        waitGone(control);
        GridView grid = (GridView) control.findViewById(R.id.gridview_tech);
        // The column has three sets.
        assertEquals(3, grid.getAdapter().getCount());
        int first = 0;
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
            Intent set = shadowOf(control).getNextStartedActivity();
            assertEquals(PBTechListActivity.class.getName(), set.getComponent().getClassName());
            // Only the set with pbid 1 is opened further; it lists two problems.
            if (set.getIntExtra("pbid", 0) == 1) {
                Activity setList = Robolectric.buildActivity(PBTechListActivity.class, set).setup().get();
                waitGone(setList);
                CustomListView problems = (CustomListView) setList.findViewById(R.id.attention_list);
                // Counts data rows alone, leaving out the list's header and footer views.
                assertEquals(2, problems.getAdapter().getCount() - problems.getHeaderViewsCount() - problems.getFooterViewsCount());
                first++;
            }
        }
        // Exactly one of the three sets has pbid 1.
        assertEquals(1, first);
    }

    /** A set whose event gives no end date opens with the event banner, as a running event. */
    @Test
    public void aSetWhoseEventHasNoEndDateOpensWithItsBanner() throws Exception {
        // An event parsed from JSON with a description and start date but no end date.
        WellChosenModel.Event event = new Gson().fromJson("{\"evdes\":\"限时活动\",\"evstart\":\"2015-11-01\"}", WellChosenModel.Event.class);
        Activity setList = Robolectric.buildActivity(PBTechListActivity.class, new Intent()
                .putExtra("pbid", 1).putExtra("name", "星辰科技校招技术面").putExtra("event", event)).setup().get();
        // The banner is shown from the intent's event before the set's load finishes.
        assertEquals(View.VISIBLE, setList.findViewById(R.id.rl_activity_container).getVisibility());
        assertEquals("限时活动", ((TextView) setList.findViewById(R.id.event_decor)).getText().toString());
        waitGone(setList);
    }

    /** 随机练习's filter, 题目类型 → 案例面, finds no set; the sets still shown stay tappable and open their set. */
    @Test
    public void anEmptyProblemTypeFilterKeepsTheShownSetsTappable() throws Exception {
        PBPagerControlActivity control = Robolectric.buildActivity(PBPagerControlActivity.class,
                new Intent().putExtra("type", "面试真题")).setup().get();
        waitGone(control);
        // Opens the random practice filter, a dialog fragment tagged "df" that is shown once the
        // looper runs.
        control.findViewById(R.id.ll_tech_shuati).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((Dialog_Main_Fragment) control.getSupportFragmentManager().findFragmentByTag("df")).getDialog();
        ((ViewPager) dialog.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.ll_category_5).performClick();
        // The backend has no set of that type, so the empty toast appears.
        TestSupport.waitFor(() -> "暂无此类试卷".equals(ShadowToast.getTextOfLatestToast()));
        // 随机练习 starts its practice; back on the grid, the sets shown before are still there.
        assertEquals(PBNewDoExerciseActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());

        GridView grid = (GridView) control.findViewById(R.id.gridview_tech);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping the first shown set still opens its list.
        grid.performItemClick(null, 0, 0);
        assertEquals(PBTechListActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsDiscussionsAndPostsFollowAndAnswer() throws Exception {
        // Logs in uid 1 through prefs alone, without registering on the backend.
        TestSupport.logIn(1, "张晓明");
        Activity detail = Robolectric.buildActivity(PBTechDetailActivity.class,
                new Intent().putExtra("pdid", 101).putExtra("order", 0)).setup().get();
        waitGone(detail);
        assertEquals("请介绍一个你解决过的最难的技术问题。",
                ((TextView) detail.findViewById(R.id.tv_pro_detail_title)).getText().toString());
        // The problem starts with two discussions.
        assertEquals("2", ((TextView) detail.findViewById(R.id.tv_pro_detail_disnum)).getText().toString());

        detail.findViewById(R.id.ll_pro_guanzhu).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Accepts any of the three key spellings for the followed problem id 101, with
                // optional whitespace around the colon.
                return TestBackend.table("favourites").matches("(?s).*\"(faDetailId|fadetailid|pdid)\"\\s*:\\s*101.*");
            }
        });

        detail.findViewById(R.id.tv_pro_detail_comment).performClick();
        Intent compose = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductCommentActivity.class.getName(), compose.getComponent().getClassName());
        // the composer refuses empty text, then hands the answer back
        Activity composer = Robolectric.buildActivity(ProductCommentActivity.class, compose).setup().get();
        // Empty text is refused and the composer stays open.
        composer.findViewById(R.id.btn_comment_send).performClick();
        assertFalse(composer.isFinishing());
        ((EditText) composer.findViewById(R.id.et_comment)).setText(" 先讲背景，再讲方案。 ");
        composer.findViewById(R.id.btn_comment_send).performClick();
        // The composer hands back the answer with the problem's pdid 101.
        Intent answer = shadowOf(composer).getResultIntent();
        assertEquals(101, answer.getIntExtra("pdid", 0));
        // Feeds the composer's result to the detail screen, which posts the answer.
        shadowOf(detail).receiveResult(compose, shadowOf(composer).getResultCode(), answer);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestBackend.table("discussions").contains("先讲背景，再讲方案。");
            }
        });
        // The shown discussion count grows from 2 to 3 after the post.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(((TextView) detail.findViewById(R.id.tv_pro_detail_disnum)).getText().toString());
            }
        });
    }

    /** Share on a problem whose detail could not be loaded leaves the error page up, without a crash. */
    @Test
    public void shareBeforeTheDetailHasLoadedKeepsTheScreen() throws Exception {
        // The detail is opened and fails to load while the service root points at a closed port,
        // leaving the no-data page up.
        Activity detail = TestSupport.withServerDown(() -> {
            Activity opened = Robolectric.buildActivity(PBTechDetailActivity.class,
                    new Intent().putExtra("pdid", 101).putExtra("order", 0)).setup().get();
            TestSupport.waitFor(() -> opened.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE);
            return opened;
        });
        // Share is tapped with no detail loaded.
        shadowOf(detail).clickMenuItem(R.id.recommend_detail_share);
        assertFalse(detail.isFinishing());
    }
}
