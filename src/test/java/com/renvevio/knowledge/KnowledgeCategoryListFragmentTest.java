/*
 * Hosts KnowledgeCategoryListFragment in a bare FragmentActivity and checks its category rows and
 * its banner header. The fragment comes from getInstance, and its static "instance" field is set
 * to null before each test so every test starts without one. Tapping a grid cell starts
 * KnowledgeCateDetailListActivity with that topic's id and tag. Tapping the banner flipper starts
 * ArticleDetailActivity for article 1.
 */
package com.renvevio.knowledge;

import static com.renvevio.TestSupport.inHeaders;
import static com.renvevio.TestSupport.row;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.views.CustomViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The 攻略 tab: banner flipper and the topic grids, from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCategoryListFragmentTest {

    @Before
    public void setUp() {
        TestBackend.start();
        // Each test starts with no instance left over from an earlier test.
        ReflectionHelpers.setStaticField(KnowledgeCategoryListFragment.class, "instance", null);
    }

    @Test
    public void tabShowsBannersAndTopicsAndOpensThem() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, KnowledgeCategoryListFragment.getInstance()).commit();
        // The wait needs three things: the list exists, loading is done, and the flipper header
        // has been added.
        waitFor(() -> host.findViewById(R.id.mKnowledgeListView) != null
                && host.findViewById(R.id.loading_container).getVisibility() == View.GONE
                && inHeaders((ListView) host.findViewById(R.id.mKnowledgeListView), R.id.flipper_special_kno) != null);
        ListView list = (ListView) host.findViewById(R.id.mKnowledgeListView);

        View firstRow = row(list, 0);
        assertEquals("求职必备", ((TextView) firstRow.findViewById(R.id.cateTitle)).getText().toString());
        // Each category row holds a grid of its topics.
        GridView grid = (GridView) firstRow.findViewById(R.id.cate_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // The cell is built from the adapter with no view to reuse, rather than taken from the
        // laid-out grid.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("面试技巧", ((TextView) cell.findViewById(R.id.decor)).getText().toString());
        // Cell 1 is the topic with id 2, the category KnowledgeCateDetailListActivityTest opens.
        grid.performItemClick(cell, 1, 1);
        Intent category = shadowOf(host).getNextStartedActivity();
        assertEquals(KnowledgeCateDetailListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("id_data", 0));
        assertEquals("面试技巧", category.getStringExtra("srTag"));

        CustomViewFlipper flipper = (CustomViewFlipper) inHeaders(list, R.id.flipper_special_kno);
        // The flipper holds two banners.
        assertEquals(2, flipper.getChildCount());
        flipper.performClick();
        Intent banner = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(1, banner.getIntExtra("riid", 0));
    }
}
