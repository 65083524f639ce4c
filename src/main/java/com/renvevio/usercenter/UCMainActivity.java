/*
 * Shows the logged-in user's avatar, name and credit score above a three-tab pager of user-center
 * lists, and closes itself when no user is stored. onCreate calls initViews to look up views and
 * build the adapter, then initData. initData reads the user key from the "UserInfo" prefs, opens
 * the per-user prefs named by that key, starts the background credit fetch and links the pager to
 * the tab strip. The credit thread writes score and posts a message that the main-thread handler
 * turns into text. Leaving by the back key or the home icon clears the "DelPD" prefs before
 * finishing.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.views.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;
import net.tsz.afinal.FinalBitmap;

/**
 * 个人中心
 */
public class UCMainActivity extends FragmentActivity {
	private String simpleName = UCMainActivity.class.getSimpleName();
	private FragmentManager fragmentManager;// fragment的管理者
	private ViewPagerAdapter pagerAdapter;

	private TextView creditsText, nameText;
	private ImageView headImage;
	private FinalBitmap imageLoader;
	String userName;
	String userFace;
	/**
	 * 0 means no stored uid; the adapter copies this value into page arguments when it creates
	 * pages.
	 */
	int userId = 0;// 用户id
	/**
	 * Written by the loadScore worker thread and read by handler once MSG_SCORE_LOADED arrives.
	 */
	int score = 0;// 积分
	private ActionBar actionBar;
	// --------------用户中心的fragment类---------------------
	private UCReListFragment reListFragment;
	private UCPBDetailsListFragment pbDetailsFragment;
	private UCInterviewListFragment interviewListFragment;
	// 滑动栏
	private PagerSlidingTabStrip tabStrip;
	private DisplayMetrics displayMetrics;
	private ViewPager viewPager;
	// 标签
	private final static int TAB_FIRST = 0, TAB_SECOND = 1, TAB_THIRD = 2,
			TAB_FOURTH = 3, TAB_INTERVIEW_RECORDS = 2;
	/**
	 * What values handler switches on; the credit thread sends exactly one of them per fetch.
	 */
	private final static int MSG_SCORE_FAILED = 11, MSG_SCORE_LOADED = 10;
	// 用户信息本地存储
	public SharedPreferences userInfoPrefs;
	public SharedPreferences userPrefs;
	// 删除掉包笔记本
	public SharedPreferences delPdPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.usercenter_main);
		initViews();// 初始化控件
		initData();// 初始化数据
		MobclickAgent.onEvent(this, "user_center");
	}

	private void initViews() {
		actionBar = getActionBar();
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new ViewPagerAdapter(fragmentManager);
		viewPager = (ViewPager) findViewById(R.id.uc_main_viewpager);
		headImage = (ImageView) findViewById(R.id.img_personal_head);
		nameText = (TextView) findViewById(R.id.txt_personal_name);
		creditsText = (TextView) findViewById(R.id.txt_personal_credits);
	}

	// 初始化数据
	private void initData() {
		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// 获取用户信息
		userInfoPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// The stored value is used as the name of the per-user prefs file, and 0 is treated as no
		// logged-in user.
		int userSp = userInfoPrefs.getInt("user_sp", 0);
		if (userSp != 0) {
			userPrefs = getSharedPreferences(String.valueOf(userSp), MODE_PRIVATE);
			// 如果用户存在就获取信息
			userId = userPrefs.getInt("uid", 0);
			// userId must be read before loadScore starts, because the worker thread passes it to
			// the credit request.
			loadScore();
			userName = userPrefs.getString("uname", "");
			userFace = userPrefs.getString("uface", "");
			imageLoader = FinalBitmap.create(this);
			imageLoader.display(headImage, userFace);
			nameText.setText(userName);
		} else { // 如果用户不存在就关闭页面
			// finish() does not return from this method, so the pager and tab setup below still
			// run before the activity closes.
			finish();
		}
		// 获取viewpager
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(TAB_FIRST);
		// With three pages, a limit of 4 keeps every page alive while the user swipes between
		// tabs.
		viewPager.setOffscreenPageLimit(4);
		// 获取tab栏
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.uc_main_tabs);
		displayMetrics = this.getResources().getDisplayMetrics();
		// Must run after displayMetrics is set on the line above; setViewPager follows so the
		// strip reads titles from an adapter that is already attached.
		initTabStrip();
		tabStrip.setViewPager(viewPager);
	}

	private void initTabStrip() {
		// Full screen width, and a height of 48dp converted to pixels, e.g. 96 px at density 2.0.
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
		// SP values scale with the user's font setting as well as screen density, unlike the DIP
		// sizes above.
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
		tabStrip.setTabPaddingLeftRight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 5, displayMetrics));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.new_red));
		tabStrip.setSelectedTextColor(getResources()
				.getColor(R.color.new_red));
		tabStrip.setTabBackground(Color.TRANSPARENT);
	}

	/**
	 * Pages for the user center tabs. getItem keeps one instance per tab and gives the two favourite
	 * lists the current uid as their arguments each time they are asked for.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The array length sets the page count, and its order must match positions 0, 1 and 2 used
		 * in getItem.
		 */
		private final String[] titles = { "宣讲会", "好题本", "面试记录" };

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// 加载fragment
			Bundle bundle = new Bundle();
			bundle.putInt("uid", userId);
			// TAB_INTERVIEW_RECORDS has the value 2, the same as TAB_THIRD, so the third page is
			// the interview list.
			switch (position) {
			case TAB_FIRST:
				if (reListFragment == null) {
					reListFragment = new UCReListFragment();
				}
				reListFragment.setArguments(bundle);
				return reListFragment;
			case TAB_SECOND:
				if (pbDetailsFragment == null) {
					pbDetailsFragment = new UCPBDetailsListFragment();
				}
				pbDetailsFragment.setArguments(bundle);
				return pbDetailsFragment;
			case TAB_INTERVIEW_RECORDS:
				if (interviewListFragment == null) {
					interviewListFragment = new UCInterviewListFragment();
				}
				return interviewListFragment;
			default:
				// Reached only for a position outside 0 to 2, which getCount keeps the pager from
				// asking for.
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so this Handler is bound to
	 * the main looper and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCORE_LOADED:
				// The int is turned into text by concatenation, e.g. 120 becomes "120".
				creditsText.setText(score + "");
				break;
			case MSG_SCORE_FAILED:
				creditsText.setText("获取失败");
				break;
			}
		}
	};

	// 取得用户积分
	private void loadScore() {
		new Thread() {
			public void run() {
				// Gives this worker thread its own Looper before the client is built.
				Looper.prepare();
				CreditsSoapClient cs = new CreditsSoapClient(UCMainActivity.this);
				boolean loaded = false;
				try {
					score = cs.getUserCredits(userId);
					loaded = true;
				} catch (Exception e) {
				}
				// An exception leaves score at 0 and shows the failure text; a returned 0 is
				// shown as the score.
				if (loaded) {
					handler.sendEmptyMessage(MSG_SCORE_LOADED);
				} else {
					handler.sendEmptyMessage(MSG_SCORE_FAILED);
				}
			}
		}.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to onTouchEvent first, then through the normal dispatch, whose result
		// is returned.
		onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// 选中导航栏标签
	public void selectTab(int selectPosition) {
		viewPager.setCurrentItem(selectPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 点击返回图标时清除本地记录并关闭页面
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			clearDelPdPrefs();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 按下返回键时清除本地记录并关闭页面
		// Only the key-down half of a back press is handled; returning true consumes it, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			clearDelPdPrefs();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//从本地清除用户存储的删除题目信息
	public void clearDelPdPrefs(){
		delPdPrefs = getSharedPreferences("DelPD", MODE_PRIVATE);
		// commit() writes synchronously, so the prefs are empty before finish() runs.
		delPdPrefs.edit().clear().commit();
	}

}
