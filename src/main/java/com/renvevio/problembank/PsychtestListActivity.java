/*
 * Hosts the newest and hottest psychological test lists as two swipeable pages under a styled tab
 * strip. initViews sets up the action bar and the ViewPager with its adapter, then styles the
 * PagerSlidingTabStrip and hands it the pager last. The adapter creates each list fragment on
 * first request and keeps it in a field, so it returns the same instance afterwards. Page-view
 * analytics start on resume and end on pause under the class's simple name.
 */
package com.renvevio.problembank;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.views.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

public class PsychtestListActivity extends FragmentActivity {

	private TextView cursor;

	/**
	 * Number of pages; updateCursorWidth divides the screen width by it.
	 */
	private static final int TAB_COUNT = 2;

	private static final int TAB_NEW = 0;
	private static final int TAB_HOT = 1;

	private ActionBar actionBar;

	private FragmentManager fragmentManager;
	private PsychtestNewListFragment newListFragment;
	private PsychtestHotListFragment hotListFragment;

	private ViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;

	private float oneOfTwoWidth;

	private Context context;

	private PagerSlidingTabStrip tabStrip;
	private DisplayMetrics displayMetrics;

	/**
	 * The same page name goes to analytics in onResume and onPause, so each start is matched by an
	 * end.
	 */
	private String pageName = PsychtestListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppContext.getInstance().registerActivity(this);
		context = this;
		setContentView(R.layout.posi_test_main_activity);
		initViews();
	}

	@SuppressLint("NewApi")
	public void initViews() {
		actionBar = getActionBar();
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new ViewPagerAdapter(fragmentManager);
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		if (actionBar != null) {
			// The up arrow is shown without a logo or home icon; pressing it finishes the activity
			// in onOptionsItemSelected.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		viewPager.setAdapter(pagerAdapter);
		// The activity opens on the newest tab.
		viewPager.setCurrentItem(TAB_NEW);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);
		displayMetrics = this.getResources().getDisplayMetrics();
		configureTabs();
		tabStrip.setViewPager(viewPager);
	}

	private void configureTabs() {

		// The tab strip spans the full screen width and is 48dp tall, e.g. 144 pixels at a density
		// of 3.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				displayMetrics.widthPixels, (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 48, displayMetrics));
		tabStrip.setLayoutParams(layoutParams);

		// shouldExpand makes the two tabs share the strip's width evenly.
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColorResource(R.color.psychtest_vertical_divider);

		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
		// Text size and horizontal padding are converted from sp to pixels, so they follow the
		// user's font scale.
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
		tabStrip.setTabPaddingLeftRight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 5, displayMetrics));

		tabStrip.setIndicatorColor(getResources().getColor(R.color.new_red));
		tabStrip.setUnderlineColor(getResources().getColor(R.color.abar_underline));
		tabStrip.setSelectedTextColor(getResources().getColor(R.color.black));
		tabStrip.setTabBackground(0);

	}

	public void selectPage(int index) {
		viewPager.setCurrentItem(index);
	}

	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * The titles mean newest and hottest; their order must match TAB_NEW and TAB_HOT, and
		 * their count sets how many pages the pager has.
		 */
		private final String[] titles = { "最新", "最热" };

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case TAB_NEW:
				// Each fragment is created once and cached in the activity's fields, so getItem
				// returns the same instance whenever the pager asks again.
				if (newListFragment == null) {
					newListFragment = new PsychtestNewListFragment();
				}
				return newListFragment;
			case TAB_HOT:
				if (hotListFragment == null) {
					hotListFragment = new PsychtestHotListFragment();
				}
				return hotListFragment;
			// Only positions 0 and 1 are reached, because getCount returns 2.
			default:
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);// 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);// 友盟
	}

	public void updateCursorWidth() {
		// Both the cursor width and oneOfTwoWidth are half the screen width, e.g. 540 on a
		// 1080-pixel screen; i uses integer division while oneOfTwoWidth keeps any fraction.
		int i = getScreenWidth() / 2;
		oneOfTwoWidth = (float) getScreenWidth() / (float) TAB_COUNT;

		int h = (int) getResources().getDimension(R.dimen.cursor_height);
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.height = h;
		lp.width = i;
		cursor.setLayoutParams(lp);
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the current width of the default display in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

}
