/*
 * A cancelable, title-less dialog anchored to the bottom of the screen, with a tab strip over a
 * two-page ViewPager: position sub-categories and problem types. onCreate reads the "nowIndex" and
 * "type" arguments and keeps the dialog's target when it is a ProductListFragment. onCreateView
 * then builds the pager, whose adapter gives each child page the same "type" and that target, so
 * child clicks reach the list directly. The call order matters, because getItem reads fields that
 * onCreate has already filled.
 */
package com.renvevio.problembank;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.views.PagerSlidingTabStrip;

public class Dialog_Filter_Pro_Fragment extends DialogFragment {
	/**
	 * Tab indexes match the order of the titles array in MyPagerAdapter.
	 */
	private final static int TAB_POSITION = 0;
	private final static int TAB_TYPE = 1;
	Dialog_Filter_Position_Fragment positionFragment;
	Dialog_Filter_Type_Fragment typeFragment;
	ProductListFragment productListFragment;
	private PagerSlidingTabStrip tabStrip;
	private DisplayMetrics displayMetrics;
	/**
	 * The page opened first, taken from the "nowIndex" argument and defaulting to 0.
	 */
	public int selectedIndex = 0;
	public String searchText = "";
	private String type;

	private void configureTabs() {
		// The strip spans the full screen width and is 48dp tall in pixels, for example 96 px at
		// density 2.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(displayMetrics.widthPixels,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						48, displayMetrics));
		tabStrip.setLayoutParams(lp);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
		// The text size is given in sp and converted to pixels using the current font scale.
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.new_red));
		tabStrip.setSelectedTextColor(getResources()
				.getColor(R.color.new_red));
		tabStrip.setTabBackground(0);
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		private final String[] titles = { "职位细分",  "题目类型"  };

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
			// A new bundle is built on each call, but it is only attached when the child is
			// created for the first time.
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			switch (position) {
			case TAB_POSITION:
				// The children are kept in fields, so a repeated getItem for a position returns
				// the same instance with its original arguments and target.
				if (positionFragment == null) {
					positionFragment = new Dialog_Filter_Position_Fragment();
					positionFragment.setArguments(bundle);
					// productListFragment is null when the dialog's target is not a
					// ProductListFragment; the child's instanceof check then skips notifying
					// anyone.
					positionFragment.setTargetFragment(productListFragment, 0);
				}
				return positionFragment;
			case TAB_TYPE:
				if (typeFragment == null) {
					typeFragment = new Dialog_Filter_Type_Fragment();
					typeFragment.setArguments(bundle);
					typeFragment.setTargetFragment(productListFragment, 0);
				}
				return typeFragment;
			}
			// Only positions 0 and 1 exist, matching getCount of 2. Any other position ends here.
			throw new IllegalStateException("No fragment at position "
					+ position);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recruitment_list_filter_select_main,
				container);
		initViews(v);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here. A missing "type" leaves type null, which the
		// position page later calls contains on.
		selectedIndex = getArguments().getInt("nowIndex", 0);
		type = getArguments().getString("type");
		
		setCancelable(true);
		setStyle(STYLE_NO_TITLE, R.style.MyDialogStyleTop);
		// The target is captured before any view exists, so getItem can pass it on as each child's
		// target.
		Fragment target = getTargetFragment();
		if (target instanceof ProductListFragment) {
			productListFragment = (ProductListFragment) target;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getDialog() is read here rather than in onCreate because the dialog's window is only
		// available once the dialog has been created.
		Window window = getDialog().getWindow();
		// 去掉系统默认的一些效果
		window.getAttributes().windowAnimations = R.style.DialogAnimation;
		window.setGravity(Gravity.BOTTOM);
	}

	public void initViews(View v) {
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		// The child fragment manager ties the nested pages to this dialog's lifecycle rather than
		// the activity's.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		displayMetrics = getResources().getDisplayMetrics();
		configureTabs();
		/* 把Tab标签与ViewPager关联起来 */
		tabStrip.setViewPager(pager);
		// The page is selected after the strip is bound to the pager, so the strip highlights the
		// same tab.
		pager.setCurrentItem(selectedIndex);

	}

	public interface FilterSelectionListener {
		void onFilterSelected(String filter);
	}
}
