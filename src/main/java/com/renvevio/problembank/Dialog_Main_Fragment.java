/*
 * A cancelable, title-less dialog anchored to the bottom, with a tab strip over a two-page
 * ViewPager: Dialog_Position_Fragment and Dialog_ProblemType_Fragment. It mirrors
 * Dialog_Filter_Pro_Fragment, but its target is a PBTechPagerHaveFragment and its layout is
 * problem_list_filter_select_main. onCreate stores "nowIndex", "type" and the target first;
 * onCreateView then builds the pager, whose getItem hands each child the "type" argument and that
 * target. The children are created once and kept in fields.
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

public class Dialog_Main_Fragment extends DialogFragment {
	private final static int TAB_POSITION = 0;
	/**
	 * Index of the problem-type page, second in the titles array.
	 */
	private final static int TAB_PROBLEM_TYPE = 1;
	Dialog_Position_Fragment positionFragment;
	Dialog_ProblemType_Fragment problemTypeFragment;
	PBTechPagerHaveFragment pbTechFragment;
	private PagerSlidingTabStrip tabStrip;
	private DisplayMetrics displayMetrics;
	/**
	 * Page shown when the dialog opens; set from the "nowIndex" argument with a default of 0.
	 */
	public int selectedIndex = 0;
	private String type;

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		private final String[] titles = { "职位细分", "题目类型" };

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
			Bundle bundle = new Bundle();
			// Both children receive the same "type" string; the bundle only matters the first time
			// a child is built.
			bundle.putString("type", type);
			switch (position) {
			case TAB_POSITION:
				// The instance is cached here, so later getItem calls return it unchanged, even if
				// type or the target has changed since.
				if (positionFragment == null) {
					positionFragment = new Dialog_Position_Fragment();
					positionFragment.setArguments(bundle);
					// pbTechFragment stays null unless the dialog's own target was a
					// PBTechPagerHaveFragment, and the child then gets a null target.
					positionFragment.setTargetFragment(pbTechFragment, 0);
				}
				return positionFragment;
			case TAB_PROBLEM_TYPE:
				if (problemTypeFragment == null) {
					problemTypeFragment = new Dialog_ProblemType_Fragment();
					problemTypeFragment.setArguments(bundle);
					problemTypeFragment.setTargetFragment(pbTechFragment, 0);
				}
				return problemTypeFragment;
			}
			// Reached only for positions other than 0 and 1; getCount limits the pager to those
			// two.
			throw new IllegalStateException("No fragment at position "
					+ position);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.problem_list_filter_select_main,
				container);
		initViews(v);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to have been set before the dialog was shown; getArguments()
		// returning null would throw here.
		selectedIndex = getArguments().getInt("nowIndex", 0);
		type = getArguments().getString("type");
		setCancelable(true);
		setStyle(STYLE_NO_TITLE, R.style.MyDialogStyleTop);
		// Read in onCreate so the pager adapter built later in onCreateView can pass it to the
		// children.
		Fragment target = getTargetFragment();
		if (target instanceof PBTechPagerHaveFragment) {
			pbTechFragment = (PBTechPagerHaveFragment) target;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		// 去掉系统默认的一些效果
		window.getAttributes().windowAnimations = R.style.DialogAnimation;
		// Bottom gravity plus the custom animation make the dialog slide in at the screen's lower
		// edge.
		window.setGravity(Gravity.BOTTOM);
	}

	public void initViews(View v) {
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		// Nested pages are managed by the child fragment manager, so they are removed along with
		// the dialog.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		displayMetrics = getResources().getDisplayMetrics();
		configureTabs();
		// 把Tab标签与ViewPager关联起来
		tabStrip.setViewPager(pager);
		// Called after setViewPager so the strip's indicator starts on the same page.
		pager.setCurrentItem(selectedIndex);

	}

	private void configureTabs() {
		// Full screen width by 48dp; applyDimension converts dp to pixels, for example 144 px at
		// density 3.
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
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.new_red));
		tabStrip.setSelectedTextColor(getResources().getColor(R.color.new_red));
		tabStrip.setTabBackground(0);
	}

	public interface MainSelectionListener {
		void onSelected(String title);
	}
}
