/*
 * Adds the column-list fragment to a bare FragmentActivity, waits for its grid to load, and taps
 * cells to check which screen each one opens. A tap routes by the column at that position. The
 * last cell checks membership at tap time, so the same grid sends a non-member to payment and a
 * member to the feedback screen. Later taps reuse the grid already loaded, without reloading it.
 */
package com.renvevio.problembank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.renvevio.TestSupport;
import com.renvevio.alipay.PayActivity;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.more.MoreFeedbackActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 真题 tab: the column grid from the stand-in and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class PBCoListFragmentTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void columnsLoadAndATapRoutesByType() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PBCoListFragment fragment = new PBCoListFragment();
        fragment.setUserVisibleHint(true); // the tab pager marks its current page visible before it resumes
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the pending transaction now creates the fragment's view, so rootView is set
        // before the grid is looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        final GridView grid = (GridView) fragment.rootView.findViewById(R.id.grid);
        // The grid has no adapter until the columns have loaded.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // the four visible seed columns and the trailing "..." cell
        assertEquals(5, grid.getAdapter().getCount());

        // The view is null, and the position and id are both the cell index.
        grid.performItemClick(null, 1, 1);
        Intent chosen = shadowOf(activity).getNextStartedActivity();
        assertEquals(PBProductListActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals("精选题库", chosen.getStringExtra("type"));

        // The column at position 0 opens a different screen from the one at position 1.
        grid.performItemClick(null, 0, 0);
        assertEquals(PBPagerControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // "..." is the "more" column: a non-member is sent to payment
        grid.performItemClick(null, 4, 4);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), more.getComponent().getClassName());
        // The from extra tells the payment screen that it was opened from this grid.
        assertEquals("pbcolist", more.getStringExtra("from"));

        // a member granted by the stand-in reaches the "more" column's feedback screen
        TestSupport.becomeMember();
        grid.performItemClick(null, 4, 4);
        assertEquals(MoreFeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        grid.performItemClick(null, 2, 2);
        assertEquals(PsychtestListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
