/*
 * Adds ReListFragment to a bare FragmentActivity with its visible hint set to false, as a pager
 * tab not yet selected. It checks the rows, opening a talk, the city and school filters, the saved
 * city, and the list shown when the server is unreachable. rows flattens the adapter into
 * pipe-joined header dates and talk titles. awaitRows polls until that string matches, so each
 * check also fixes the order. pick opens a bottom-bar filter dialog and taps a labelled cell. A
 * second open replaces activity, fragment and list, and later calls act on the new ones.
 */
package com.renvevio.recruitment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.ConnectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The talk list as MainActivity's pager adds it (a tab not yet selected), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReListFragmentTest {

    private FragmentActivity activity;
    private ReListFragment fragment;
    private ListView list;

    /**
     * The expected rows with no filter: four talks, each after its own date header, in this order.
     */
    private static final String ALL = "10月15日|星辰科技2016校园招聘宣讲会|10月20日|海川银行管培生宣讲会|10月22日|云帆网络宣讲会"
            + "|11月3日|远山咨询校园宣讲";

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /** Adds a fresh list to a fresh activity, as a pager tab that is not yet selected. */
    private void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ReListFragment();
        // The tests expect the list to load even though this hint is false.
        fragment.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the add now so the fragment's view exists before mListView is looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        list = (ListView) activity.findViewById(R.id.mListView);
    }

    @Test
    public void listsTalksUnderDateHeadersAndOpensOne() throws Exception {
        open();
        awaitRows(ALL);
        int position = 0;
        // Skips entries that are not ListItem, header entries whose recruitment is null, and other
        // talks until reId 2; the loop has no upper bound.
        while (!(list.getAdapter().getItem(position) instanceof ReListFragment.ListItem)
                || ((ReListFragment.ListItem) list.getAdapter().getItem(position)).recruitment == null
                || ((ReListFragment.ListItem) list.getAdapter().getItem(position)).recruitment.getReId() != 2) {
            position++;
        }
        list.performItemClick(null, position, position);

        // The detail screen is started for a result, so it is read from the for-result queue.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("rid", 0));
        assertEquals("复旦大学", intent.getStringExtra("school"));
        assertEquals("2030-10-20", intent.getStringExtra("date"));
        // The logo URL is the severClogo config value followed by "co2.png".
        assertEquals(ConnectionUtils.getConfig(activity).getProperty("severClogo") + "co2.png", intent.getStringExtra("logourl"));
    }

    @Test
    public void cityThenSchoolFilterNarrowTheList() throws Exception {
        open();
        awaitRows(ALL);
        pick(R.id.linl_recruitment_bottom_cities, R.id.gridview, "北京");
        awaitRows("10月15日|星辰科技2016校园招聘宣讲会|10月22日|云帆网络宣讲会|11月3日|远山咨询校园宣讲");
        assertEquals("北京", ((TextView) activity.findViewById(R.id.txt_recruitment_bottom_cities)).getText().toString());
        // The chosen city is saved under likeCity in the UserInfo preferences, which the reopening
        // test depends on.
        assertEquals("北京", activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("likeCity", ""));

        pick(R.id.linl_recruitment_bottom_schools, R.id.school_gridview, "北京大学");
        // The school filter narrows the city's talks further: three talks become two.
        awaitRows("10月15日|星辰科技2016校园招聘宣讲会|11月3日|远山咨询校园宣讲");

        pick(R.id.linl_recruitment_bottom_cities, R.id.gridview, "全国");
        awaitRows(ALL);
        // Choosing every city resets the school label as well as the rows.
        assertEquals("所有高校", ((TextView) activity.findViewById(R.id.txt_recruitment_bottom_schools)).getText().toString());
    }

    @Test
    public void aFilteredListReopensWithThatCitysTalksOnly() throws Exception {
        open();
        awaitRows(ALL);
        pick(R.id.linl_recruitment_bottom_cities, R.id.gridview, "上海");
        awaitRows("10月20日|海川银行管培生宣讲会");
        // A fresh fragment shows only the saved city's talk, so the saved city is applied on load.
        open();
        awaitRows("10月20日|海川银行管培生宣讲会");
    }

    @Test
    public void unreachableServerShowsRetryAndAReopenedListShowsTheCache() throws Exception {
        Properties config = ConnectionUtils.getConfig(RuntimeEnvironment.getApplication());
        String root = config.getProperty("severRoot");
        // Every request after this point fails until the root is restored.
        config.setProperty("severRoot", "http://127.0.0.1:1/AppServer/");
        open();
        final View noData = activity.findViewById(R.id.nodata_container);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("网速不大给力，好东西总要郑重点出场",
                ((TextView) activity.findViewById(R.id.txt_main_tip)).getText().toString());

        // Restoring the root before retrying is what lets btn_try_again load all four talks.
        config.setProperty("severRoot", root);
        activity.findViewById(R.id.btn_try_again).performClick();
        awaitRows(ALL);

        config.setProperty("severRoot", "http://127.0.0.1:1/AppServer/");
        // With the server unreachable again, a new fragment still shows every talk, so those rows
        // come from data kept by the successful load.
        open();
        awaitRows(ALL);
    }

    /** Opens the filter dialog from the bottom bar and taps the grid cell with the label. */
    private void pick(int barId, final int gridId, String label) throws Exception {
        activity.findViewById(barId).performClick();
        // The dialog is read from the fragment's filterDialog field after the bar click has set
        // it.
        final Dialog_Filter_Main_Fragment dialog = fragment.filterDialog;
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog, its grid and the grid's adapter appear at different times, so all
                // three are awaited.
                return dialog.getDialog() != null && dialog.getDialog().findViewById(gridId) != null
                        && ((GridView) dialog.getDialog().findViewById(gridId)).getAdapter() != null;
            }
        });
        GridView grid = (GridView) dialog.getDialog().findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView builds a fresh cell, and clicking its ll_category runs the listener set
            // there.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.txt_category)).getText().toString())) {
                cell.findViewById(R.id.ll_category).performClick();
                return;
            }
        }
        // Fails with the missing label when no cell matches.
        throw new AssertionError("no cell " + label);
    }

    private void awaitRows(final String expected) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(rows());
            }
        });
    }

    /** Each row's header date (month and day) or talk title, as the list shows them. */
    private String rows() {
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<String>();
        // A null adapter yields an empty string, so awaitRows keeps polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ReListFragment.ListItem) {
                ReListFragment.ListItem item = (ReListFragment.ListItem) adapter.getItem(i);
                View row = adapter.getView(i, null, list);
                // A header entry has no recruitment and shows its date in tv_date2; a talk shows
                // its title, so one header and one talk join as "date|title".
                TextView title = (TextView) row.findViewById(item.recruitment == null ? R.id.tv_date2 : R.id.txt_recruitment_title);
                shown.add(title.getText().toString());
            }
        }
        return android.text.TextUtils.join("|", shown);
    }
}
