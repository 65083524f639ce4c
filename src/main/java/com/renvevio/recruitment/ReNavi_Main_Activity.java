/*
 * Hosts two tabs in a ViewPager with a PagerSlidingTabStrip above it. onCreate registers the
 * activity with AppContext, initViews creates the adapter and finds the pager, and setupTabs
 * copies the location, city and school extras into one Bundle that each page fragment gets as its
 * arguments. Both pages are ReNavi_Inner_Fragment instances with the same arguments, and only the
 * titles array sets the page count. initViews must run before setupTabs, which uses actionBar,
 * viewPager and pagerAdapter.
 */
package com.renvevio.recruitment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.views.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

public class ReNavi_Main_Activity extends FragmentActivity {
	private String tag = ReNavi_Main_Activity.class.getSimpleName();
	private Context context;
	private static final int PAGE_COUNT = 2;
	private static final int PAGE_OFF_CAMPUS = 0;
	private static final int PAGE_ON_CAMPUS = 1;
	private ActionBar actionBar;
	private ViewPager viewPager;
	private FragmentManager fragmentManager;
	private ViewPagerAdapter pagerAdapter;
	private ReNavi_Inner_Fragment innerFragment;
	private PagerSlidingTabStrip tabStrip;
	private DisplayMetrics displayMetrics;
	Bundle arguments;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.recruitment_navi_main_activity);

		initViews();
		setupTabs();
	}

	private void initViews() {

		actionBar = getActionBar();
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new ViewPagerAdapter(fragmentManager);

		viewPager = (ViewPager) findViewById(R.id.navi_main_viewpager);
	}

	@SuppressWarnings("deprecation")
	private void setupTabs() {
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		Intent intent = getIntent();
		String location = intent.getStringExtra("location");
		String city = intent.getStringExtra("city");
		String school = intent.getStringExtra("school");
		// The bundle is filled before setAdapter because getItem reads it as soon as the pager
		// asks for pages.
		arguments = new Bundle();
		arguments.putString("city", city);
		arguments.putString("school", school);
		arguments.putString("location", location);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(PAGE_OFF_CAMPUS);
		// With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
		// rebuild a page and fetch again.
		viewPager.setOffscreenPageLimit(2);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.navi_main_tabs);

		displayMetrics = this.getResources().getDisplayMetrics();
		styleTabs();
		// The strip is styled before it is bound to the pager, so its tabs are built with these
		// settings.
		tabStrip.setViewPager(viewPager);
	}

	private void styleTabs() {
		// The strip spans the full screen width and is 48dp tall; at a density of 2.0 that is 96
		// pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						48, displayMetrics));
		tabStrip.setLayoutParams(params);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(0x00000000);
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
		// Text size is converted from 16sp to pixels and truncated by the cast, e.g. 24 pixels at
		// a scale of 1.5.
		tabStrip.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				16, displayMetrics));
		// Tab padding is given in sp, so it grows with the user's font-size setting as well as
		// with density.
		tabStrip.setTabPaddingLeftRight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 22, displayMetrics));
		tabStrip.setIndicatorColor(this.getResources().getColor(R.color.blue));
		tabStrip.setSelectedTextColor(this.getResources()
				.getColor(R.color.blue));
		tabStrip.setTabBackground(0);
	}

	// 页面滑动处理函数
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch also goes to onTouchEvent before normal dispatch; its return value is
		// ignored, so dispatch itself is unchanged.
		onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void selectPage(int pageIndex) {
		viewPager.setCurrentItem(pageIndex);
	}

	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private final String[] titles = { "校外导航", "校内指路"};

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call makes a new fragment sharing the same arguments bundle and overwrites
			// innerFragment, so that field holds the most recently created page, not necessarily
			// the visible one.
			innerFragment = new ReNavi_Inner_Fragment();
			innerFragment.setArguments(arguments);
			return innerFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are looked up by position, and getCount returns the array length, so the two
			// always agree.
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is started here and closed in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);// 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟统计
	}

	// 返回按钮
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The home button closes the activity, and the item is still passed to the superclass.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
