/*
 * Exercises CustomListView as an activity's only content view. setUp counts OnLoadListener calls
 * in loads. show() appends items and sets a new adapter, and every step idles the main looper so
 * that layout and posted callbacks run before anything is asserted. The tests cover the position
 * offset seen by click listeners, loading by a footer tap, and refresh by pulling down.
 */
package com.renvevio.tools.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {

    private CustomListView list;
    private final List<String> items = new ArrayList<String>();
    /**
     * OnLoadListener call count; it must stay 0 until the footer is tapped.
     */
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new CustomListView(activity, null);
        activity.setContentView(list);
        list.setOnLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loads++;
            }
        });
    }

    private void show(int count) {
        // items is a field, so repeated calls would keep adding to it; each test calls show once.
        for (int i = 0; i < count; i++) {
            items.add("item" + i);
        }
        list.setAdapter(new ArrayAdapter<String>(list.getContext(),
                android.R.layout.simple_list_item_1, items));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scrollTo(int position) {
        list.setSelection(position);
        idle();
    }

    /** The screens read items.get(position - 1) in onItemClick, refreshing or not. */
    @Test
    public void tappedRowIsOneBelowItsItemIndex() {
        // Refreshing is turned off, yet the positions reported to the click listener are still
        // shifted by one.
        list.setCanRefresh(false);
        show(3);
        final int[] clicked = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        // Child 2 shows item1, so child 0 is the header row and the item rows start at child 1.
        View row = list.getChildAt(2);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        // A down and an up at the same point, 20 ms apart, make a tap. Idling for a second lets
        // the click that the list posts run.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(((TextView) row).getText(), items.get(clicked[0] - 1));
        assertEquals("item1", items.get(clicked[0] - 1));
        // The tap did not start a refresh.
        assertFalse(list.isRefreshing());
    }

    /** Without auto loading, a page loads when the footer is tapped. */
    @Test
    public void footerTapLoadsWhenNotAutomatic() {
        // With auto loading off, scrolling to the end loads nothing on its own.
        list.setAutoLoadMore(false);
        show(40);
        scrollTo(40);
        assertEquals(0, loads);
        // After the scroll the footer is the last visible child, and clicking it loads exactly one
        // page.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(1, loads);
    }

    /** Pulling the list down past the header's height and letting go asks for a refresh. */
    @Test
    public void pullingDownStartsARefresh() {
        show(3);
        final int[] refreshes = {0};
        list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        // Converts 200 dp to pixels so the pull covers the same distance on any screen density.
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        // A press at y=10, a move 200 dp lower and a release: one refresh fires on release, and
        // the list stays refreshing until onRefreshComplete.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 10 + pull, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 10 + pull, 0));
        assertEquals(1, refreshes[0]);
        assertTrue(list.isRefreshing());
        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
    }
}
