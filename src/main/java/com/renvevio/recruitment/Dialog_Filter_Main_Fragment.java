/*
 * Bottom dialog with two pager tabs, city and school, each hosting a filter fragment. onCreate
 * reads the starting tab from the "nowIndex" argument and keeps the target fragment as
 * listFragment when it is a ReListFragment. onCreateView inflates the layout and wires the pager
 * and tab strip, and onActivityCreated then sets the window animation and bottom gravity. The
 * pager adapter creates each child once and gives it listFragment as its own target, so choices
 * made in either tab are reported to the list fragment, not to this dialog.
 */
package com.renvevio.recruitment;

import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.views.PagerSlidingTabStrip;

public class Dialog_Filter_Main_Fragment extends DialogFragment {
	
	/**
	 * Index of the first tab shown: TAB_CITY is 0 and TAB_SCHOOL is 1.
	 */
	public int currentIndex=0;
	public String keyword = "";
	ReListFragment listFragment;
	Dialog_Filter_City_Fragment cityFragment;
	Dialog_Filter_School_Fragment schoolFragment;
	private PagerSlidingTabStrip tabStrip;
	private DisplayMetrics metrics;
	private static final int TAB_CITY = 0;
	private static final int TAB_SCHOOL = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mParent = inflater.inflate(
				R.layout.recruitment_list_filter_select_main, container);
		setupPager(mParent);
		return mParent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle; getArguments() returns null
		// otherwise and this line throws.
		currentIndex = getArguments().getInt("nowIndex",0);
		setCancelable(true);
		// setStyle takes effect only if it is called before the dialog is created, which is why it
		// runs here in onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleTop);
		//设置target
		Fragment	contextFragment = getTargetFragment();
		// If the target is not a ReListFragment, listFragment stays null and both children get a
		// null target, so their picks are only saved to preferences.
		if(contextFragment instanceof ReListFragment){
			listFragment = (ReListFragment)contextFragment;
		}
	}
	 @Override  
	    public void onActivityCreated(Bundle savedInstanceState)  
	    {  
	        super.onActivityCreated(savedInstanceState);  
	          
	        Dialog dialog=getDialog();  
	        Window dialogWindow = dialog.getWindow();  
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
	        lp.windowAnimations = R.style.DialogAnimation; // 添加动画  
	        dialogWindow.setGravity(Gravity.BOTTOM); // 可以指定弹出的位置  
	    }  
	public void setupPager(View mParent) {
		
		ViewPager pager = (ViewPager) mParent.findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) mParent.findViewById(R.id.tabs);

		// The child fragment manager is used because the pages are nested inside this fragment.
		MyPagerAdapter adapter = new MyPagerAdapter(this.getChildFragmentManager());
		pager.setAdapter(adapter);
		metrics = this.getResources().getDisplayMetrics();
		styleTabs();
		tabStrip.setViewPager(pager);
		// ViewPager clamps the index into the page range, so a nowIndex above 1 opens the school
		// tab.
		pager.setCurrentItem(currentIndex);
	}
	private void styleTabs() {
		final int screenWidth = metrics.widthPixels;
		// The strip spans the full screen width in pixels, and its 48 dp height is converted with
		// the screen density, e.g. 96 px at density 2.0.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
						metrics));
		tabStrip.setLayoutParams(layoutParams);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, metrics));
		// The 16 sp text size is converted to pixels using the scaled density, so it follows the
		// user's font-size setting.
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
		tabStrip.setIndicatorColor(this.getResources().getColor(R.color.new_red));
		tabStrip.setSelectedTextColor(this.getResources().getColor(R.color.new_red));
		tabStrip.setTabBackground(0);
	}
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The array length fixes the page count at two, and the order must match TAB_CITY and
		 * TAB_SCHOOL.
		 */
		private final String[] titles = { "城市", "高校"};

		public MyPagerAdapter(FragmentManager fm) {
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
			case TAB_CITY:
				// The fragment is cached in a field so repeated getItem calls for a position reuse
				// one instance with its target already set.
				if(cityFragment==null){
					cityFragment = new Dialog_Filter_City_Fragment();
					cityFragment.setTargetFragment(listFragment, 0);
				}
				return cityFragment;
			case TAB_SCHOOL:
				if(schoolFragment==null){
					schoolFragment = new Dialog_Filter_School_Fragment();
					schoolFragment.setTargetFragment(listFragment, 0);
				}
				return schoolFragment;
			default:
				// Only reached for positions outside 0 and 1.
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
		}
	}
	
	/**
	 * 筛选选中回调
	 */
	public interface FilterListener{
		public void onValueSelected(String value);
	}
}
