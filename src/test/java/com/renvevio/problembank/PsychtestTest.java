/*
 * Takes one psychological test end to end. It waits for the test grid, finds a test by title and
 * starts it from the option dialog. It then answers the three questions on the pager, submits, and
 * checks the analysis screen opened by the result intent. Each activity is built from the intent
 * the previous one started, so the steps must run in this order. The find helper walks the pager's
 * view tree for a visible radio button with a given label.
 */
package com.renvevio.problembank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowDialog;

/** Psych tests: list → option dialog → answer every question → submit → analysis. */
@RunWith(RobolectricTestRunner.class)
public class PsychtestTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void takeATestAndSeeItsAnalysis() throws Exception {
        Activity list = Robolectric.buildActivity(PsychtestListActivity.class).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.gridview_psychtest);
        // The grid is filled asynchronously, so the search below waits for a non-empty adapter.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        // Searches by title instead of using a fixed position, so the seed's order does not
        // matter.
        int position = 0;
        while (!"你适合什么样的工作环境".equals(((com.renvevio.model.PBPsychtestList) grid.getAdapter()
                .getItem(position)).getPtTitle())) {
            position++;
        }
        grid.performItemClick(null, position, position);
        // The latest dialog is the option dialog the grid click just showed.
        Dialog option = ShadowDialog.getLatestDialog();
        option.findViewById(R.id.btn_option_start).performClick();
        Intent start = shadowOf(list).getNextStartedActivity();
        assertEquals(PsychtestDetailActivity.class.getName(), start.getComponent().getClassName());

        final PsychtestDetailActivity detail = Robolectric.buildActivity(PsychtestDetailActivity.class, start)
                .setup().get();
        final View pager = detail.findViewById(R.id.detail_viewpager);
        // Waiting for the first choice's button makes sure the question pages have been laid out
        // before any are clicked.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(pager, "参加户外活动") != null;
            }
        });
        // the third choice (C) on each of the three questions
        for (String choice : new String[] { "参加户外活动", "组织讨论", "挑战" }) {
            // Only visible buttons match, so a hidden button with the same label is never clicked.
            find(pager, choice).performClick();
            // Runs the tasks posted by the click so the pager moves on before the next label is
            // searched.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Three answers leave the current-count text at 3.
        assertEquals("3", ((TextView) detail.findViewById(R.id.txt_exercise_current_count)).getText().toString());
        View submit = null;
        // Keeps the last page whose submit button is visible; if no page shows one, submit stays
        // null.
        for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
            View b = ((ViewGroup) pager).getChildAt(i).findViewById(R.id.btn_exercise_submit);
            if (b.getVisibility() == View.VISIBLE) {
                submit = b;
            }
        }
        submit.performClick();
        // Submitting finishes the detail activity, so waiting for isFinishing makes sure the
        // analysis intent has been started before it is read.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        Intent result = shadowOf(detail).getNextStartedActivity();
        assertEquals(PsychtestAnalyseActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("性格", result.getStringExtra("pttype"));

        // score 3 × C = 9 falls in the seed's third range
        Activity analyse = Robolectric.buildActivity(PsychtestAnalyseActivity.class, result).setup().get();
        assertEquals("开拓进取型", ((TextView) analyse.findViewById(R.id.tv_analyse_text)).getText().toString());
        assertTrue(((TextView) analyse.findViewById(R.id.tv_analyse_title)).getText().toString().contains("工作环境"));
    }

    /**
     * Searches depth-first in child order and returns the first visible radio button whose text
     * equals the label, or null when none does.
     */
    private static RadioButton find(View v, String text) {
        if (v instanceof RadioButton && v.getVisibility() == View.VISIBLE
                && text.equals(((RadioButton) v).getText().toString())) {
            return (RadioButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioButton found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
