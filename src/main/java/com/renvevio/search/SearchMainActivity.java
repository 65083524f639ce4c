/*
 * Hosts a keyword box above a ViewPager of four result pages, each a search fragment for one kind
 * of content. The starting keyword comes from the intent's "SearchWord" extra, and getItem copies
 * it into each page's arguments when the page is created. Later searches, from the search icon or
 * the Enter key, go through performSearch, which calls search on the four fragments.
 * ViewPagerAdapter stores each created or restored fragment in the activity's fields, and
 * performSearch acts only when all four are set.
 */
package com.renvevio.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.PagerSlidingTabStrip;

import net.tsz.afinal.FinalBitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索界面
 */
public class SearchMainActivity extends FragmentActivity {


	/**
	 * Search screen: a text box plus a four-tab pager with article, question-bank, recruitment-talk
	 * and tutor tabs. All tabs are searched together.
	 */
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Screen metrics that styleTabs uses to convert dp and sp sizes to pixels.
	 */
	private DisplayMetrics displayMetrics;

	/**
	 * Set by ViewPagerAdapter in getItem and instantiateItem; each stays null until the pager
	 * creates that page.
	 */
	private SearchReListFragment reListFragment;
	private SearchPBListFragment pbListFragment;
	private SearchKnowledgeListFragment knowledgeFragment;
 
	private ViewPager viewPager;
	private SearchTeacherOrderListFragment orderFragment;

	public SharedPreferences userPrefs;
	public SharedPreferences sharedPrefs;
	private FragmentManager fragmentManager;
	private ViewPagerAdapter pagerAdapter;

	private FinalBitmap bitmapLoader;

	/**
	 * The pager has four pages, so this limit keeps all fragments alive. That lets
	 * performSearch reach all at once.
	 */
	private static final int OFFSCREEN_PAGE_LIMIT = 4;
	private String TAG = SearchMainActivity.class.getSimpleName();

	private ImageView homeBackButton;
	private ImageView searchButton;
	private EditText searchInput;

	/**
	 * The intent's keyword at start, then the cleaned text of the last performSearch; getItem
	 * copies it into each new page's arguments.
	 */
	private String searchWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.search_main);

	    this.homeBackButton = ((ImageView) findViewById(R.id.ic_search_homeback));
	    this.searchButton = ((ImageView) findViewById(R.id.ic_search_start));
	    this.searchInput = ((EditText) findViewById(R.id.et_search_input));
		searchWord = null;

		initViews();

		setupListeners();

		// May be null when the intent has no such extra; the fragments then start without loading.
		searchWord = getIntent().getStringExtra("SearchWord");

		searchInput.setText(searchWord);

		// Moves the cursor to the end of the prefilled keyword.
		CharSequence text = searchInput.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

	}

	private void initViews() {

		this.fragmentManager = getSupportFragmentManager();

		this.pagerAdapter = new ViewPagerAdapter(fragmentManager);

		viewPager = ((ViewPager) findViewById(R.id.search_main_viewpager));
	}

	private void setupListeners() {
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(TAB_FIRST);
		viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);

		tabStrip = ((PagerSlidingTabStrip) findViewById(R.id.search_main_tabs));
		displayMetrics = getResources().getDisplayMetrics();
		styleTabs();
		tabStrip.setViewPager(viewPager);
		
		this.homeBackButton.setOnClickListener(new BackClickListener());
		this.searchButton.setOnClickListener(new SearchClickListener());
		
		this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an Enter KeyEvent starts a search; editor actions that arrive without a
				// KeyEvent are ignored. Returning false leaves the default handling in place.
				if (event!=null&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					performSearch();
			    }
				return false;
			}
			
		});
		
		
	}

	/**
	 * Sizes the strip to the screen width and 48 dp high, which is 96 px at density 2.0. Sizes are
	 * converted with TypedValue, so 16 sp text at scale 2.0 becomes 32 px, and the tab padding
	 * uses sp as well.
	 */
	private void styleTabs() {

		LinearLayout.LayoutParams paramsTabStrip = new LinearLayout.LayoutParams(
				displayMetrics.widthPixels, (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 48, displayMetrics));

		tabStrip.setLayoutParams(paramsTabStrip);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
		tabStrip.setTabPaddingLeftRight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 5, displayMetrics));

		tabStrip.setIndicatorColor(getResources()
				.getColor(R.color.new_red));
		tabStrip.setSelectedTextColor(getResources()
				.getColor(R.color.new_red));
		tabStrip.setTabBackground(0);
	}

	/**
	 * Each touch is passed to the activity's own onTouchEvent before normal dispatch, and that
	 * return value is ignored.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Switches pages by index, with values from TAB_FIRST to TAB_FOURTH.
	 */
	public void setCurrentTab(int which) {
		viewPager.setCurrentItem(which);
	}

	static private final int DEFAULT_CODE_A = 10;

	static private final int DEFAULT_CODE_B = 11;

	// 文章，真题，宣讲会，导师
	private static final int TAB_FIRST = 0;

	private static final int TAB_SECOND = 1;

	private static final int TAB_THIRD = 2;

	private static final int TAB_FOURTH = 3;

	/**
	 * The titles array sets the page count. Its order must match the TAB_FIRST to TAB_FOURTH
	 * cases in getItem.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		private final String[] titles = { "文章", "真题", "宣讲会", "导师" };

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
		public Object instantiateItem(ViewGroup container, int position) {
			// Restored pages skip getItem, so the activity fields are refreshed here as well.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case TAB_FIRST:
				knowledgeFragment = (SearchKnowledgeListFragment) item;
				break;
			case TAB_SECOND:
				pbListFragment = (SearchPBListFragment) item;
				break;
			case TAB_THIRD:
				reListFragment = (SearchReListFragment) item;
				break;
			case TAB_FOURTH:
				orderFragment = (SearchTeacherOrderListFragment) item;
				break;
			}
			return item;
		}

		@Override
		public Fragment getItem(int position) {

			// Each new page gets the current searchWord, so a page created after a search starts
			// with that word. A fragment already held in the field is reused, and its arguments
			// are replaced.
			Bundle bundle = new Bundle();
			bundle.putString("SearchWord", searchWord);

			switch (position) {
 
			case TAB_FIRST: {
				if (knowledgeFragment == null)
					knowledgeFragment = new SearchKnowledgeListFragment();
				knowledgeFragment.setArguments(bundle);
				return knowledgeFragment;
			}
 
			case TAB_SECOND: {
				if (pbListFragment == null)
					pbListFragment = new SearchPBListFragment();
				pbListFragment.setArguments(bundle);
				return pbListFragment;
			}

			case TAB_THIRD: {
				if (reListFragment == null)
					reListFragment = new SearchReListFragment();
				reListFragment.setArguments(bundle);
				return reListFragment;
			}

			case TAB_FOURTH: {
				if (orderFragment == null)
					orderFragment = new SearchTeacherOrderListFragment();
				orderFragment.setArguments(bundle);
				return orderFragment;
			}

			// getCount reports four pages, so only positions 0 to 3 reach the cases above; any
			// other position throws.
			default:
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
		}

	}

	@Override
	public void onResume() {

		super.onResume();

	}

	class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View paramView) {
			  performSearch();

		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View paramView) {

			SearchMainActivity.this.finish();

		}
	}

	/**
	 * Cleans the text with StringUtils.clean and ignores empty input. The search is reported as
	 * "do_search" before the fragment check, so it is counted even when no fragment runs it.
	 */
	void performSearch(){
		searchWord = searchInput.getText().toString();
		searchWord = StringUtils.clean(searchWord);

		if (searchWord != null && searchWord.length() > 0) {

			trackSearchEvent("do_search", searchWord);

			// Nothing is searched until the pager has created all four fragments. Each fragment
			// reloads its own results from page 1.
			if (pbListFragment != null && knowledgeFragment != null
					&& reListFragment != null && orderFragment != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchInput.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				 pbListFragment.search(searchWord);
				 knowledgeFragment.search(searchWord);
				 reListFragment.search(searchWord);
				 orderFragment.search(searchWord);

			}
		}
	}
	
	/**
	 * Sends the event with the keyword under "keyWord" through AnalyticsReporter.
	 */
	private  void trackSearchEvent(String event, String messageString) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("keyWord", messageString);
		AnalyticsReporter.reportEvent(this, event, map);

	}

	private  void reserved() {

	}

}
