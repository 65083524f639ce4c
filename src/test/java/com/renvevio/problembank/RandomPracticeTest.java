/*
 * Covers random practice from the control screen to the wrong-answer list. The practice button
 * opens a position filter dialog, and its only cell starts the exercise activity for all
 * positions. Answering all five exercises with option A starts the report, and the report's button
 * opens the list of the two missed exercises. A second test starts the exercise screen directly
 * for a category with no exercises and checks the empty state. The page, choose and text helpers
 * locate a pager page by its offset, tap an option and read a TextView.
 */
package com.renvevio.problembank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Random practice: 随机练习 → a position → exercise → report → wrong answers. */
@RunWith(RobolectricTestRunner.class)
public class RandomPracticeTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void practiceReportAndWrongAnswers() throws Exception {
        // 真题 → 面试真题 → 随机练习: no position chosen yet, so the filter dialog asks for one
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PBPagerControlActivity.class).putExtra("type", "面试真题");
        PBPagerControlActivity control = Robolectric.buildActivity(PBPagerControlActivity.class, open).setup().get();
        control.findViewById(R.id.ll_tech_shuati).performClick();
        // Idling lets the dialog fragment's transaction commit, so findFragmentByTag can find it
        // under "df".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 面试真题 names no position group, so its position page offers 全部 alone
        Dialog_Main_Fragment dialog = (Dialog_Main_Fragment) control.getSupportFragmentManager().findFragmentByTag("df");
        GridView positions = (GridView) dialog.getDialog().findViewById(R.id.gv_position_filter);
        // getView builds a fresh cell for position 0, and clicking it runs the listener set there.
        positions.getAdapter().getView(0, null, positions).performClick();
        Intent start = shadowOf(control).getNextStartedActivity();
        // Choosing the all-positions cell passes "%" as positype.
        assertEquals("%", start.getStringExtra("positype"));
        final PBNewDoExerciseActivity exercise = Robolectric.buildActivity(PBNewDoExerciseActivity.class, start)
                .setup().get();
        final ViewGroup pager = (ViewGroup) exercise.findViewById(R.id.detail_viewpager);
        // all five seed exercises; option A everywhere is right on three of them
        for (int i = 0; i < 5; i++) {
            // A final copy of the loop index is needed for the anonymous Callable.
            final int index = i;
            // Each page is awaited before it is answered, because answering the previous page
            // moves the pager on.
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return page(pager, index) != null;
                }
            });
            choose(page(pager, i), 0);
        }
        assertEquals("5", ((TextView) exercise.findViewById(R.id.txt_exercise_total_count)).getText().toString());
        // The report starts after the fifth answer, with no submit click.
        Intent report = shadowOf(exercise).getNextStartedActivity();
        assertEquals(PBNewDoExerciseAnalyseActivity.class.getName(), report.getComponent().getClassName());

        Activity analyse = Robolectric.buildActivity(PBNewDoExerciseAnalyseActivity.class, report).setup().get();
        assertEquals("5", text(analyse, R.id.tv_tech_totalnum));
        assertEquals("3", text(analyse, R.id.tv_tech_rightnum));
        // 3 right out of 5 is 3/5 = 0.6, shown as 60.00% with two decimals.
        assertEquals("60.00%", text(analyse, R.id.tv_tech_rate));
        // The report grid has one cell per exercise, 5 here.
        assertEquals(5, ((GridView) analyse.findViewById(R.id.gv_tech_list)).getAdapter().getCount());

        analyse.findViewById(R.id.btn_see_error).performClick();
        Intent errors = shadowOf(analyse).getNextStartedActivity();
        assertEquals(PBNewAnswerListActivity.class.getName(), errors.getComponent().getClassName());
        Activity answers = Robolectric.buildActivity(PBNewAnswerListActivity.class, errors).setup().get();
        // Two missed exercises: 5 answered minus 3 right.
        assertEquals("2", text(answers, R.id.txt_exercise_total_count));
        // both missed exercises have B right; the analysis is that option's own text
        assertEquals("选B", text(answers, R.id.tv_tech_answer));
        // The order of the two missed exercises is not fixed here, so the expected analysis is
        // chosen by the title being shown.
        assertEquals(text(answers, R.id.tv_tech_title).startsWith("开放定址法") ? "开放定址法在冲突时探测下一个空位，是解决哈希冲突的办法。"
                : "群面看的是协作，推动小组得出结论最重要。", text(answers, R.id.tv_tech_analyse));
    }

    /** The pager's page for exercise index, once laid out (pages sit one pager width apart). */
    private static View page(ViewGroup pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Example: with a width of 480, index 2 matches the child whose left edge is 960. The
            // width check rejects an unmeasured pager, where index times 0 would match any child
            // at 0.
            if (pager.getChildAt(i).getLeft() == index * pager.getWidth() && pager.getWidth() > 0) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static void choose(View page, int option) {
        ListView options = (ListView) page.findViewById(R.id.lv_tech_option);
        // getChildAt counts visible rows, so it matches the adapter position only while the list
        // is scrolled to the top.
        options.performItemClick(options.getChildAt(option), option, option);
        // Runs the work posted by the click before the next page is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryWithoutExercisesShowsTheEmptyState() throws Exception {
        // This position and type pair has no exercises in the seed data, so the screen must show
        // its empty state.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PBNewDoExerciseActivity.class)
                .putExtra("positype", "市场").putExtra("probtype", "笔试");
        final Activity exercise = Robolectric.buildActivity(PBNewDoExerciseActivity.class, start).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return exercise.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("暂无该类别题目", text(exercise, R.id.txt_main_tip));
        // The retry button is hidden because an empty result is not a load failure.
        assertEquals(View.GONE, exercise.findViewById(R.id.btn_try_again).getVisibility());
    }
}
