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

/** Random practice: exercise → report → wrong answers. */
@RunWith(RobolectricTestRunner.class)
public class RandomPracticeTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void practiceReportAndWrongAnswers() throws Exception {
        // what PBTechPagerHaveFragment's 随机练习 sends for 技术 / 笔试 (two seed exercises)
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PBNewDoExerciseActivity.class)
                .putExtra("positype", "技术").putExtra("probtype", "笔试");
        final PBNewDoExerciseActivity exercise = Robolectric.buildActivity(PBNewDoExerciseActivity.class, start)
                .setup().get();
        final ViewGroup pager = (ViewGroup) exercise.findViewById(R.id.detail_viewpager);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() == 2 && pager.getChildAt(0).getLeft() != pager.getChildAt(1).getLeft();
            }
        });
        assertEquals("2", ((TextView) exercise.findViewById(R.id.txt_exercise_total_count)).getText().toString());
        View first = pager.getChildAt(0).getLeft() < pager.getChildAt(1).getLeft() ? pager.getChildAt(0) : pager.getChildAt(1);
        View second = first == pager.getChildAt(0) ? pager.getChildAt(1) : pager.getChildAt(0);
        // the right answer (A) on the first question, the wrong one (B) on the second
        choose(first, 0);
        choose(second, 1);
        Intent report = shadowOf(exercise).getNextStartedActivity();
        assertEquals(PBNewDoExerciseAnalyseActivity.class.getName(), report.getComponent().getClassName());

        Activity analyse = Robolectric.buildActivity(PBNewDoExerciseAnalyseActivity.class, report).setup().get();
        assertEquals("2", text(analyse, R.id.tv_tech_totalnum));
        assertEquals("1", text(analyse, R.id.tv_tech_rightnum));
        assertEquals("50.00%", text(analyse, R.id.tv_tech_rate));
        assertEquals(2, ((GridView) analyse.findViewById(R.id.gv_tech_list)).getAdapter().getCount());

        analyse.findViewById(R.id.btn_see_error).performClick();
        Intent errors = shadowOf(analyse).getNextStartedActivity();
        assertEquals(PBNewAnswerListActivity.class.getName(), errors.getComponent().getClassName());
        Activity answers = Robolectric.buildActivity(PBNewAnswerListActivity.class, errors).setup().get();
        assertEquals("1", text(answers, R.id.txt_exercise_total_count));
        String secondTitle = ((TextView) second.findViewById(R.id.tv_tech_title)).getText().toString();
        assertEquals(secondTitle, text(answers, R.id.tv_tech_title));
        assertEquals("选A", text(answers, R.id.tv_tech_answer));
    }

    private static void choose(View page, int option) {
        ListView options = (ListView) page.findViewById(R.id.lv_tech_option);
        options.performItemClick(options.getChildAt(option), option, option);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryWithoutExercisesShowsTheEmptyState() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PBNewDoExerciseActivity.class)
                .putExtra("positype", "市场").putExtra("probtype", "笔试");
        final Activity exercise = Robolectric.buildActivity(PBNewDoExerciseActivity.class, start).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return exercise.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("暂无该类别题目", text(exercise, R.id.txt_main_tip));
        assertEquals(View.GONE, exercise.findViewById(R.id.btn_try_again).getVisibility());
    }
}
