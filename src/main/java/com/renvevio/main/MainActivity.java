/*
 * Hosts the app's main screen: a ViewPager of up to six content fragments, picked by per-tab
 * "isOpen" flags in the "UserInfo" preferences, plus a sliding side menu that shows the logged-in
 * user's avatar, name and credits. onCreate runs initViews and then initData, which loads the
 * login state from preferences and starts background threads (push alias, login points, device
 * registration, VIP time, credits, unread notices). Those threads report back by sending message
 * codes to the main-thread handler, which updates views and preferences. A new-chat broadcast
 * receiver and the unread check in onResume both drive the message icon through the shared
 * "hasReadMsg" and "ChatUnreadmsg" counters. onResume reloads the user panel every time, and the
 * back key either closes the menu or needs two presses within two seconds to exit.
 */
package com.renvevio.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.renvevio.alipay.PayActivity;
import com.renvevio.interview.InOFFListFragment;
import com.renvevio.knowledge.KnowledgeMainFragment;
import com.renvevio.knowledge.VipCenterActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.MycenterNum;
import com.renvevio.more.CreditStoreActivity;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.more.MoreFeedbackActivity;
import com.renvevio.more.MoreMainActivity;
import com.renvevio.problembank.PBCoListFragment;
import com.renvevio.recommend.RecoListFragment;
import com.renvevio.recruitment.ReListFragment;
import com.renvevio.search.SearchHintActivity;
import com.renvevio.teacherorder.TOListFragment;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.PointsReporter;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.PagerSlidingTabStrip;
import com.renvevio.tools.views.RoundImageView;
import com.renvevio.tools.views.SlidingMenu;
import com.renvevio.usercenter.CreditsSoapClient;
import com.renvevio.usercenter.LoginActivity;
import com.renvevio.usercenter.MyMessageListActivity;
import com.renvevio.usercenter.UserCenterActivity;
import com.renvevio.usercenter.UserCenterService;
import com.qq.gdt.action.GDTAction;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnClickListener, LoginActivity.LoginCallback {

	/**
	 * Message codes for handler; each value in this class is distinct, so a background thread
	 * picks the main-thread action by the code it sends.
	 */
	private static final int MSG_DISMISS_LOGIN_DIALOG = 13;
	private static final int MSG_SHOW_MSG_ICON = 14;
	private static final int MSG_CHECK_UNREAD_ICON = 15;
	private static final int MSG_UPDATE_CREDITS = 16;
	private static final int MSG_USER_INFO_FAILED = 17;
	private static final int MSG_DEVICE_UPDATED = 18;
	private static final int MSG_SYNC_DONE = 19;

	private static final int MSG_VIP_TIME = 21;

	/**
	 * Zero means no logged-in user. Set by loadUserInfo, onLoginSuccess and several onClick
	 * branches; reset to zero by clearLoginState and onRestart.
	 */
	private int userId;
	private MessageReceiver receiver;
	Dialog_Login_Fragment loginDialog;
	private ImageView messageIcon;
	private RoundImageView userIcon;
	private TextView userNameView;
	private TextView creditsView;
	private TextView titleView;
	private Button loginButton;
	private FinalBitmap imageLoader;
	private SlidingMenu slidingMenu;
	private int currentPage;
	private TextView communityTitle;
	private ImageView searchIcon;
	/**
	 * Written by the fetchVipTime thread before it sends MSG_VIP_TIME; the handler then persists
	 * this value as "vipTime".
	 */
	private String vipTimeStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering lets AppContext.finishAllActivities close this activity together with the
		// others when the user exits by double back press.
		AppContext.getInstance().registerActivity(this);
		// appContext must be set before initViews and initData, because loadUserInfo and the
		// SharedPrefsManager reads in initData pass it as their context.
		appContext = MainActivity.this;
		setContentView(R.layout.main_activity);
		// initViews must run first: initData uses viewPager, tabStrip, pagerAdapter, messageIcon
		// and the menu views that it looks up and creates.
		initViews();
		initData();

		receiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// If the broadcast is ordered, priority 1 lets this receiver run ahead of default-priority
		// receivers, and abortBroadcast in MessageReceiver then stops delivery to them.
		intentFilter.setPriority(1);
		registerReceiver(receiver, intentFilter);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			int appVersionCode = packageInfo.versionCode;
			// userInfoPrefs was assigned by loadUserInfo inside initData. The shortcut is created
			// once per versionCode: a stored 0 against versionCode 5 creates it and stores 5, the
			// next launch skips it, and an upgrade to 6 creates it again.
			if (userInfoPrefs.getInt("firstAppInstall", 0) != appVersionCode) {
				createShortcut();
				SharedPreferences.Editor editor = userInfoPrefs.edit();
				editor.putInt("firstAppInstall", appVersionCode);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Time of the last back press that showed the exit toast; onKeyDown compares the next press
	 * against it.
	 */
	private long lastBackPressTime = 0;

	// 用户信息相关
	public SharedPreferences userInfoPrefs;
	public SharedPreferences userPrefs;
	Properties properties;
	private String tag = MainActivity.class.getSimpleName();
	// >>>滚动菜单相关
	private PagerSlidingTabStrip tabStrip;
	private LinearLayout menuContainer;
	private DisplayMetrics displayMetrics;
	private ActionBar actionBar;
	private LinearLayout actionBarLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private PageChangeListener pageChangeListener;
	private FragmentManager fragmentManager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Number of visible tabs; the adapter reports it as its count. initFragments resets it and
	 * counts the tabs it adds.
	 */
	private int fragmentCount = 1;
	/**
	 * One flag per TAB_ index, loaded from the keys "isOpen0" to "isOpen5".
	 */
	private List<Boolean> openFlags = new ArrayList<Boolean>();
	private KnowledgeMainFragment knowledgeFragment;
	private PBCoListFragment problemBankFragment;
	private TOListFragment teacherOrderFragment;
	private InOFFListFragment interviewFragment;
	private ReListFragment recruitmentFragment;
	private RecoListFragment recommendFragment;
	private Context appContext;
	private int pointsEarned;
	private MycenterNum userCenterNum = new MycenterNum();
	private DisplayMetrics screenMetrics = new DisplayMetrics();

	private void initData() {
		imageLoader = FinalBitmap.create(this);
		// loadUserInfo sets userPrefs and userId, which every check below depends on.
		loadUserInfo();
		int hasRegPush = SharedPrefsManager.getInstance().getInt2(appContext,
				"havePushCode");
		// The push alias is bound only for a logged-in user whose "havePushCode" value is still 0.
		if (userId != 0 && hasRegPush == 0) {
			bindPushAlias();
		}
		if (userId != 0) {
			String phone = userPrefs.getString("uphone", "");
			String school = userPrefs.getString("uschool", "");
			String major = userPrefs.getString("umajor", "");
			String job = userPrefs.getString("ujob", "");
			String email = userPrefs.getString("uemail", "");
			// If any of these five profile fields is empty, the user is logged out:
			// clearLoginState writes user_sp 0 and sets userId to 0. After that, uploadUserInfo
			// below returns at once, and loadLoginPoints sends a userId of 0.
			if (phone.equals("") || school.equals("") || major.equals("")
					|| job.equals("") || email.equals("")) {
				clearLoginState();
			} else {
				// The day check is also repeated inside checkDailyReward. Here it just skips the
				// call when today's login has already been recorded.
				if (!userPrefs.getString("lastLogin", "").equals(
						DateUtils.getNowDate())) {
					checkDailyReward();
				}
			}
			loadLoginPoints();
			uploadUserInfo();
		}
		// initFragments fills fragments and tabTitles and sets fragmentCount. The adapter returns
		// these from getItem, getPageTitle and getCount, so they must be complete before the pager
		// reads them.
		initFragments();
		viewPager.setAdapter(pagerAdapter);// 坑: 一定要在initFragments以后再setAdaper
		viewPager.setCurrentItem(0);
		currentPage = 0;
		// With the limit equal to the tab count, every page stays within the offscreen range, so
		// FragmentStatePagerAdapter keeps all fragments alive instead of destroying distant ones.
		viewPager.setOffscreenPageLimit(fragmentCount);
		// With a single enabled tab, the strip is hidden because there is nothing to switch
		// between.
		if (fragmentCount == 1) {
			tabStrip.setVisibility(View.GONE);
		}
		// displayMetrics must be set before setupTabStrip, which converts all its dp and sp sizes
		// with it.
		displayMetrics = getResources().getDisplayMetrics();
		setupTabStrip();
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(pageChangeListener);
		int hasReadMsg = SharedPrefsManager.getInstance().getInt2(appContext,
				"hasReadMsg");
		unreadChatCount = SharedPrefsManager.getInstance().getInt2(appContext,
				"ChatUnreadmsg");
		// The icon shows unread state if either stored counter is nonzero. For example, hasReadMsg
		// 1 and ChatUnreadmsg 0 give a sum of 1.
		if (hasReadMsg + unreadChatCount != 0) {
			messageIcon.setImageResource(R.drawable.appbar_has_msg);
		}
		menuContainer.setOnClickListener(this);
		messageIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		slidingMenu.setMenuListener(menuListener);
		// These ignored views are the starting set; onPageSelected and onMenuClosed rebuild the
		// same set later, adding viewPager when the current page is not the first.
		slidingMenu.addIgnoredView(tabStrip);
		slidingMenu.addIgnoredView((actionBarLayout));

		// Device registration is retried on each launch until the handler stores "updevice" as 1
		// after a positive result.
		if (SharedPrefsManager.getInstance().getInt2(appContext, "updevice") != 1) {
			registerDevice();
		}

		// fetchVipTime runs asynchronously, so the check below uses the "vipTime" cached by an
		// earlier run. The MSG_VIP_TIME handler repeats the check once the new value arrives.
		fetchVipTime();
		String vipTime = SharedPrefsManager.getInstance().getString2(appContext,
				"vipTime");
		Log.d("onStartTime", vipTime);
		// An empty value or "1111-11-11" is skipped. Otherwise the user counts as VIP when
		// DateUtils.isDateAfter(vipTime, today) returns false. This path only ever sets the flag
		// true; only the handler clears it.
		if (!vipTime.equals("") && !vipTime.equals("1111-11-11")) {
			if (!DateUtils.isDateAfter(vipTime, DateUtils.getNowDate())) {
				isVipFlag = true;
				communityTitle.setText("会员中心");
			}
		}
	}

	/**
	 * Call this only once per activity. openFlags, fragments and tabTitles are appended to and
	 * never cleared, so a second call would add duplicate tabs and push fragmentCount past the 6
	 * slots of tabTitles, which throws ArrayIndexOutOfBoundsException.
	 */
	private void initFragments() {
		for (int i = 0; i < tab_count; i++) {
			// Flags are read from keys "isOpen0" to "isOpen5" and default to true when a key has
			// not been stored.
			Boolean isOpen = userInfoPrefs.getBoolean("isOpen" + i, true);
			openFlags.add(isOpen);
		}

		// The count is rebuilt from zero and doubles as the next free slot in tabTitles.
		fragmentCount = 0;
		if (openFlags != null && openFlags.size() > 0) {
			for (int i = 0; i < tab_count; i++) {
				// A missing or false flag leaves that tab out, and later tabs shift left to fill
				// the gap.
				if (openFlags.get(i) == null || !openFlags.get(i)) {
					continue;
				}
				// Tabs are added in TAB_ constant order: 攻略, 真题, 助攻, AI面试官, 宣讲会, 推荐. An existing fragment
				// instance is reused instead of replaced.
				switch (i) {
				case TAB_KNOWLEDGE:
					if (knowledgeFragment == null) {
						knowledgeFragment = new KnowledgeMainFragment();
					}
					fragments.add(knowledgeFragment);
					tabTitles[fragmentCount++] = "攻略";
					break;
				case TAB_PROBLEM:
					if (problemBankFragment == null) {
						problemBankFragment = new PBCoListFragment();
					}
					fragments.add(problemBankFragment);
					tabTitles[fragmentCount++] = "真题";
					break;
				case TAB_ASSIST:
					if (teacherOrderFragment == null) {
						teacherOrderFragment = new TOListFragment();
					}
					fragments.add(teacherOrderFragment);
					tabTitles[fragmentCount++] = "助攻";
					break;
				case TAB_INTERVIEW:
					if (interviewFragment == null) {
						interviewFragment = new InOFFListFragment();
					}
					fragments.add(interviewFragment);
					tabTitles[fragmentCount++] = "AI面试官";
					break;
				case TAB_RECRUIT:
					if (recruitmentFragment == null) {
						recruitmentFragment = new ReListFragment();
					}
					fragments.add(recruitmentFragment);
					tabTitles[fragmentCount++] = "宣讲会";
					break;
				case TAB_RECOMMEND:
					if (recommendFragment == null) {
						recommendFragment = new RecoListFragment();
					}
					fragments.add(recommendFragment);
					tabTitles[fragmentCount++] = "推荐";
					break;
				}
			}

		}
		// Reached only when all six flags are false. For example, with every "isOpen" key stored
		// as false, the pager gets four tabs in this order: 刷真题, 涨知识, 求助攻, AI模拟面试, with
		// fragmentCount 4.
		if (fragmentCount == 0) {
			if (problemBankFragment == null) {
				problemBankFragment = new PBCoListFragment();
			}
			fragments.add(problemBankFragment);
			tabTitles[fragmentCount++] = "刷真题";

			if (knowledgeFragment == null) {
				knowledgeFragment = new KnowledgeMainFragment();
			}
			fragments.add(knowledgeFragment);
			tabTitles[fragmentCount++] = "涨知识";

			if (teacherOrderFragment == null) {
				teacherOrderFragment = new TOListFragment();
			}
			fragments.add(teacherOrderFragment);
			tabTitles[fragmentCount++] = "求助攻";

			if (interviewFragment == null) {
				interviewFragment = new InOFFListFragment();
			}
			fragments.add(interviewFragment);
			tabTitles[fragmentCount++] = "AI模拟面试";

		}

	}

	/**
	 * After the menu closes, the ignored views are rebuilt the same way onPageSelected builds
	 * them: on page 0 viewPager is left out, on any other page it is added.
	 */
	private SlidingMenu.MenuListener menuListener = new SlidingMenu.MenuListener() {

		@Override
		public void onMenuOpened() {
		}

		@Override
		public void onMenuClosed() {
			if (currentPage == 0) {
				slidingMenu.clearIgnoredViews();
			} else {
				slidingMenu.clearIgnoredViews();
				slidingMenu.addIgnoredView(viewPager);
			}
			slidingMenu.addIgnoredView(tabStrip);
			slidingMenu.addIgnoredView(actionBarLayout);
		}
	};

	/**
	 * Sizes are converted to pixels with displayMetrics and truncated by the int cast. For
	 * example, at density 2.0 the 48dp strip is 96 px high and the 4dp indicator is 8 px. The
	 * width is the full screen width in pixels.
	 */
	private void setupTabStrip() {
		LinearLayout.LayoutParams tabStripParams = new LinearLayout.LayoutParams(
				displayMetrics.widthPixels,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						48, displayMetrics));
		tabStrip.setLayoutParams(tabStripParams);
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
		tabStrip.setIndicatorColor(getResources().getColor(R.color.new_red));
		tabStrip.setUnderlineColor(getResources().getColor(R.color.abar_underline));
		tabStrip.setSelectedTextColor(getResources().getColor(R.color.black));
		tabStrip.setTabBackground(0);
	}

	/**
	 * Reads the activity's fragments, tabTitles and fragmentCount directly, so the pages always
	 * match what initFragments produced.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A position outside the list raises IllegalStateException with the position in the
			// message.
			if (fragments.size() > position) {
				return fragments.get(position);
			} else {
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Only slots below fragmentCount are filled, and getCount keeps the pager within that
			// range.
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return fragmentCount;
		}
	}

	/**
	 * Only onPageSelected acts: it rebuilds the sliding menu's ignored views and records
	 * currentPage, which onMenuClosed reads.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				slidingMenu.clearIgnoredViews();
				slidingMenu.setIsfirstItem(true);
			} else {
				slidingMenu.setIsfirstItem(false);
				slidingMenu.clearIgnoredViews();
				slidingMenu.addIgnoredView(viewPager);
			}
			slidingMenu.addIgnoredView(tabStrip);
			slidingMenu.addIgnoredView((actionBarLayout));
			currentPage = position;
		}
	}

	/**
	 * index is a pager position, that is, an index into fragments, not a TAB_ constant.
	 */
	public void selectTab(int index) {
		viewPager.setCurrentItem(index);
	}

	private RelativeLayout menuOne, headerLayout;
	private LinearLayout menuTwo, menuThree, menuFour, menuFive,
			menuSetting, menuFeedback;
	private LinearLayout tabContainer, bottomLayout;
	private TextView cursorView;
	private float cursorOffset;
	private int currentCursorLeft;
	/**
	 * tab_count sizes tabTitles and bounds both loops in initFragments. The TAB_ constants are the
	 * flag indices behind the keys "isOpen0" to "isOpen5".
	 */
	private final static int tab_count = 6;
	private final static int TAB_KNOWLEDGE = 0;
	private final static int TAB_PROBLEM = 1;
	private final static int TAB_ASSIST = 2;
	private final static int TAB_INTERVIEW = 3;
	private final static int TAB_RECRUIT = 4;
	private final static int TAB_RECOMMEND = 5;
	private final static int MSG_REFRESH_USER = 20;
	private int unreadChatCount = 0;
	private String[] tabTitles = new String[tab_count];

	/**
	 * Toast codes for login points; the handler shows the current value of pointsEarned with them.
	 */
	private final static int MSG_DAILY_LOGIN = 10;
	private final static int MSG_CONTINUOUS_LOGIN = 11;
	private final static int MSG_CREDIT_LIMIT = 12;

	/**
	 * Creates the adapter and page listener, which initData attaches later, and routes every
	 * side-menu item through this activity's onClick.
	 */
	private void initViews() {
		// 去掉系统支持的ActionBar
		actionBar = getActionBar();
		// getActionBar returns the framework action bar; hiding it leaves only the custom bar in
		// R.id.actionbar.
		actionBar.hide();

		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new ViewPagerAdapter(fragmentManager);
		pageChangeListener = new PageChangeListener();

		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);
		menuContainer = (LinearLayout) findViewById(R.id.ic_menu_container);
		messageIcon = (ImageView) findViewById(R.id.ic_message);
		searchIcon = (ImageView) findViewById(R.id.ic_search_start);
		actionBarLayout = (LinearLayout) findViewById(R.id.actionbar);

		// 设置菜单布局

		slidingMenu = (SlidingMenu) findViewById(R.id.slide_menu);
		userIcon = (RoundImageView) findViewById(R.id.iv_user_icon);
		userNameView = (TextView) findViewById(cn.smssdk.gui.R.id.tv_name);
		creditsView = (TextView) findViewById(R.id.tv_credit);
		loginButton = (Button) findViewById(R.id.tv_login);

		menuOne = (RelativeLayout) findViewById(R.id.menu_one);
		menuTwo = (LinearLayout) findViewById(R.id.menu_two);
		menuThree = (LinearLayout) findViewById(R.id.menu_three);
		menuFour = (LinearLayout) findViewById(R.id.menu_four);
		menuFive = (LinearLayout) findViewById(R.id.menu_five);
		menuSetting = (LinearLayout) findViewById(R.id.menu_setting);
		menuFeedback = (LinearLayout) findViewById(R.id.menu_feedback);
		menuOne.setOnClickListener(this);
		menuTwo.setOnClickListener(this);
		menuThree.setOnClickListener(this);
		menuFour.setOnClickListener(this);
		menuFive.setOnClickListener(this);
		menuSetting.setOnClickListener(this);
		menuFeedback.setOnClickListener(this);

		// 登录按钮添加监听事件
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a logged-in user the button does nothing; it appears only while logged out,
				// as set by loadUserInfo.
				if (userId == 0) {
					showLoginDialog();
				} else {
					return;
				}
			}
		});

		communityTitle = (TextView) findViewById(R.id.tv_community_title);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		// Runs on every return to the foreground, for example after the login dialog or
		// UserCenterActivity, so the user panel and message icon reflect any changes made there.
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);

		// 加载用户信息
		loadUserInfo();

		// 加载未读站内信息
		loadUnreadMessages();
		// record app user
		GDTAction.logAction("START_APP");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Without a result intent there is nothing to read, so no tab is switched.
		if (intent == null || intent.equals(""))
			return;

		// resultCode 1 switches the pager to position TAB_PROBLEM (1). The "coid" extra is only
		// logged.
		if (resultCode == 1) {
			int coid = intent.getIntExtra("coid", 0);
			Log.e(tag, "GetResult coid:" + coid);
			selectTab(TAB_PROBLEM);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open menu takes the back key first and is closed without starting the exit timer.
			if (slidingMenu.isMenuOpen()) {
				slidingMenu.closeMenu();
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Two presses within 2000 ms exit. For example, a press at 10000 ms shows the
				// toast; the next at 11500 ms (diff 1500) finishes every registered activity,
				// while one at 12500 ms (diff 2500) shows the toast again.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					Toast.makeText(appContext, "再按一次退出程序", Toast.LENGTH_SHORT)
							.show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					this.finish();
					AppContext.getInstance().finishAllActivities();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Most branches reload userId from SharedPrefsManager.getUserId before deciding, so a
		// login made elsewhere is seen here. The user center, credit store and share pages need a
		// nonzero id; otherwise the login dialog opens.
		switch (v.getId()) {
		case R.id.ic_menu_container:
			slidingMenu.toggleMenu();
			break;
		case R.id.menu_one:
			userId = SharedPrefsManager.getUserId(appContext);
			if (userId == 0) {
				showLoginDialog();
			} else {
				Intent intent = new Intent(this, UserCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.menu_two:
			// A VIP user goes to VipCenterActivity with the "riid" extra; anyone else goes to
			// PayActivity tagged "from" = "vipCenter". Both paths return instead of breaking.
			Intent intent = new Intent(appContext, VipCenterActivity.class);
			userId = SharedPrefsManager.getUserId(appContext);
			if (isVipFlag) {
				intent.putExtra("riid", 88888);
				startActivity(intent);
				reportClick("see_userCenter", "会员中心");
				return;
			} else {
				Intent intentUpdate = new Intent(appContext, PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("fromDetail", "");
				bundle.putString("from", "vipCenter");
				intentUpdate.putExtras(bundle);
				startActivity(intentUpdate);
				reportClick("see_userCenter", "了解会员特权");
				return;
			}
		case R.id.menu_three: {
			reportClick("see_userCenter", "积分商城");
			userId = SharedPrefsManager.getUserId(appContext);
			if (userId == 0) {
				showLoginDialog();
			} else {
				Intent intent2 = new Intent(appContext,
						CreditStoreActivity.class);
				intent2.putExtra("uid", userId);
				startActivity(intent2);
			}
			break;
		}
		case R.id.menu_four:
			// intent, declared in the menu_two case, is in scope for the whole switch block, so
			// later cases assign it before using it.
			intent = new Intent(appContext, MoreFeedbackActivity.class);
			startActivity(intent);
			reportClick("see_userCenter", "联系助教老师");
			break;
		case R.id.menu_five:
			reportClick("see_userCenter", "分享APP-战友礼包");
			userId = SharedPrefsManager.getUserId(appContext);
			if (userId == 0) {
				showLoginDialog();
			} else {
				Intent intent2 = new Intent(this, ShareActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.menu_setting:
			reportClick("see_userCenter", "设置");
			intent = new Intent(this, MoreMainActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_feedback:
			reportClick("see_userCenter", "意见反馈");
			intent = new Intent(appContext, MoreFeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			userId = SharedPrefsManager.getUserId(appContext);
			if (userId == 0) {
				showLoginDialog();
			} else {
				intent = new Intent(this, UserCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ic_message:
			reportClick("see_userCenter", "通知中心");
			intent = new Intent(this, MyMessageListActivity.class);
			startActivity(intent);
			break;
		case R.id.ic_search_start:
			reportClick("see_userCenter", "搜索");
			intent = new Intent(this, SearchHintActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Deletes the two WebView databases, then the "webviewCache" directory under the app cache
	 * dir. A failure deleting the databases is only printed, and the directory step still runs.
	 */
	public void clearWebViewCache() {
		try {
			// 清除历史记录
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File file = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
		Log.e(tag, "webviewCacheDir path=" + file.getAbsolutePath());

		// 删除webview 缓存目录
		if (file.exists()) {
			deleteFileRecursively(file);
		}
	}

	/**
	 * Depth first: a directory's children are deleted before the directory itself, because a
	 * non-empty directory cannot be deleted.
	 */
	public void deleteFileRecursively(File file) {
		Log.i(tag, "delete file path=" + file.getAbsolutePath());
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFileRecursively(files[i]);
				}
			}
			// Removes the now-empty directory. For a plain file this second delete finds nothing
			// left and just returns false.
			file.delete();
		} else {
			Log.e(tag, "delete file no exists " + file.getAbsolutePath());
		}
	}

	// 按页数均分屏幕宽度设置游标尺寸
	public void initCursor() {
		// Splits the screen width evenly between the tabs. For example, 1000 px over 3 tabs gives
		// a cursor width of 333 px (integer division) and a cursorOffset of 333.33.
		int cursorWidth = getScreenWidth() / fragmentCount;
		cursorOffset = (float) getScreenWidth() / fragmentCount;
		int cursorHeight = (int) getResources().getDimension(
				R.dimen.cursor_height);
		ViewGroup.LayoutParams layoutParams = cursorView.getLayoutParams();
		layoutParams.height = cursorHeight;
		layoutParams.width = cursorWidth;
		cursorView.setLayoutParams(layoutParams);
	}

	public int getScreenWidth() {
		// Reads the default display's metrics fresh on each call instead of reusing
		// displayMetrics.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;// 屏幕宽度（像素）
		return screenWidth;
	}

	BacklistFragment backlistFragment;

	/**
	 * Uses the framework fragment manager, unlike showLoginDialog, which uses the support manager.
	 * Both dialogs are shown under the tag "df".
	 */
	private void showBacklistDialog() {
		backlistFragment = new BacklistFragment();
		android.app.FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction
				.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		backlistFragment.show(fragmentTransaction, "df");
	}

	private String vipTimeText;

	@Override
	public void onLoginSuccess(int uid, String nickname) {
		if (uid != 0) {
			userId = uid;
			appContext = MainActivity.this;
			handler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
		}
	}

	/**
	 * Called on the main thread for each new-chat broadcast. It recomputes the message icon
	 * through onNewChatMessage, then aborts the broadcast.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onNewChatMessage();
			abortBroadcast();
		}
	}

	/*
	 * 在桌面上创建shortcut
	 */
	public void createShortcut() {
		/**
		 * 删除原快捷图标
		 */
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		String title = getString(R.string.app_name_ori);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		// The uninstall request names this activity's component, while the install request below
		// launches StartActivity instead.
		String className = getPackageName() + "."+getLocalClassName();
		ComponentName component = new ComponentName(this.getPackageName(),
				className);
		shortcut.putExtra(
				Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).setComponent(component));
		sendBroadcast(shortcut);

		/**
		 * 创建快捷方式
		 */
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// 是否允许重建
		shortcutintent.putExtra("duplicate", false);
		// 设置名字
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getResources().getString(R.string.app_name_ori));
		// 设置图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.app_icon144x144);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		shortcutintent.putExtra(
				Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this,
						R.drawable.app_icon144x144));
		// 设置意图和快捷方式关联程序
		Intent intentRun = new Intent(Intent.ACTION_MAIN);
		// The new shortcut's launch intent is a launcher-category MAIN intent aimed at
		// StartActivity, with reset-task-if-needed and launched-from-history flags.
		intentRun.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intentRun.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intentRun.addCategory(Intent.CATEGORY_LAUNCHER);
		intentRun.setClass(this, StartActivity.class);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentRun);

		// 发送广播
		sendBroadcast(shortcutintent);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// If the stored login was cleared while the activity was stopped, userId is dropped here;
		// onResume then reloads the panel from preferences.
		int user_sp = userInfoPrefs.getInt("user_sp", 0);
		if (user_sp == 0) {
			userId = 0;
		}
	}

	/**
	 * Three cases based on the stored "lastLogin": today means nothing happens; yesterday's date
	 * reports code 13; any other value, including empty, reports code 12. In the last two cases
	 * today's date is then stored, so a second call on the same day does nothing.
	 */
	private void checkDailyReward() {
		if (userPrefs == null || userId == 0) {
			return;
		}
		String date = userPrefs.getString("lastLogin", "");
		if (!date.equals(DateUtils.getNowDate())) {
			if (!date.equals(DateUtils.getYesterdayDate())) {
				// reward non-continuous days
				new PointsReporter(appContext, userId, 12);
			} else {
				new PointsReporter(appContext, userId, 13);
			}
			SharedPreferences.Editor editor = userPrefs.edit();
			editor.putString("lastLogin", DateUtils.getNowDate());
			editor.commit();
		}
	}

	/**
	 * Logs out by writing user_sp 0 to "UserInfo" and zeroing userId. The per-user preference file
	 * itself is left as it is.
	 */
	void clearLoginState() {
		if (userPrefs == null) {
			userPrefs = getSharedPreferences((userId + ""), Context.MODE_PRIVATE);
		}
		userPrefs.getString("uplat", "");
		if (userInfoPrefs == null) {
			userInfoPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = userInfoPrefs.edit();
		editor.putInt("user_sp", 0);
		editor.commit();
		userId = 0;
	}

	/**
	 * "user_sp" in "UserInfo" names the per-user preference file by its string form; for example,
	 * 42 opens the file "42". That file's "uid" must also be nonzero, or the logged-out panel is
	 * shown.
	 */
	private void loadUserInfo() {
		userInfoPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		int user_sp = userInfoPrefs.getInt("user_sp", 0);
		if (user_sp == 0) {
			userIcon.setImageResource(R.drawable.bears);
			userNameView.setVisibility(View.GONE);
			creditsView.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
		} else {
			userPrefs = getSharedPreferences(user_sp + "", Context.MODE_PRIVATE);
			userId = userPrefs.getInt("uid", 0);
			if (userId == 0) {
				userIcon.setImageResource(R.drawable.bears);
				userNameView.setVisibility(View.GONE);
				creditsView.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
			} else {
				loginButton.setVisibility(View.GONE);
				userNameView.setVisibility(View.VISIBLE);
				creditsView.setVisibility(View.VISIBLE);
				final String avatarUrl = userPrefs.getString("uface", "");
				if (!avatarUrl.equals("")) {
					// run() is called directly, so this executes at once on the calling thread.
					new Runnable() {
						@Override
						public void run() {
							imageLoader.display(userIcon, avatarUrl);
						}
					}.run();
				} else {
					// A missing gender defaults to "男", which shows the product drawable.
					String gender = userPrefs.getString("ugender", "男");
					if (gender.equals("女")) {
						userIcon.setImageResource(R.drawable.test);
					} else {
						userIcon.setImageResource(R.drawable.product);
					}
				}
				userNameView.setText(userPrefs.getString("uname", ""));
				// Credits are fetched for every logged-in user, with or without an avatar.
				loadCredits();
			}
		}

		// 根据vip时间判断
		String vipTime = SharedPrefsManager.getInstance().getString2(appContext,
				"vipTime");
		// Same VIP test as in initData, repeated here so each resume applies the cached "vipTime".
		if (!vipTime.equals("") && !vipTime.equals("1111-11-11")) {
			if (!DateUtils.isDateAfter(vipTime, DateUtils.getNowDate())) {
				isVipFlag = true;
				communityTitle.setText("会员中心");
			}
		}
	}

	/**
	 * Runs the lookup off the main thread. The result is stored in userCenterNum before
	 * MSG_UPDATE_CREDITS is sent, so the handler reads the new numbers.
	 */
	private void loadCredits() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCenterService userCenterService = new UserCenterService(appContext);
				MycenterNum centerNum = userCenterService.getMyCenter(userId);
				if (centerNum != null) {
					userCenterNum = centerNum;
					handler.sendEmptyMessage(MSG_UPDATE_CREDITS);
				} else {
					handler.sendEmptyMessage(MSG_USER_INFO_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Notice count greater than 0: sets "hasReadMsg" to 1 and shows the icon. Otherwise it stores
	 * 0 and then either shows the icon for unread chats or lets the handler decide from
	 * "ChatUnreadmsg". For example, 0 notices and 3 chats store 0 and show the icon. An exception
	 * keeps the previous field values.
	 */
	private void loadUnreadMessages() {
		new Thread() {
			@Override
			public void run() {
				// Looper.prepare gives this thread a looper; UserCenterService is created on it.
				Looper.prepare();
				UserCenterService usc = new UserCenterService(MainActivity.this);
				try {
					pointsEarned = usc.getNoticeCount(userId);
					unreadChatCount = getUnreadCount();
				} catch (Exception e) {
				}
				if (pointsEarned > 0) {
					SharedPrefsManager.getInstance().saveInt(appContext,
							"hasReadMsg", 1);
					handler.sendEmptyMessage(MSG_SHOW_MSG_ICON);
				} else {
					SharedPrefsManager.getInstance().saveInt(appContext,
							"hasReadMsg", 0);
					if (unreadChatCount == 0) {
						handler.sendEmptyMessage(MSG_CHECK_UNREAD_ICON);
					} else {
						handler.sendEmptyMessage(MSG_SHOW_MSG_ICON);
					}
				}
			}
		}.start();
	}

	public void onNewChatMessage() {
		// Runs on the main thread. A positive count is cached as "ChatUnreadmsg"; a zero count
		// re-evaluates the icon only while "hasReadMsg" is positive.
		int unreadmsgs = getUnreadCount();
		if (unreadmsgs > 0) {
			SharedPrefsManager.getInstance().saveInt(appContext,
					"ChatUnreadmsg", unreadmsgs);
			handler.sendEmptyMessage(MSG_SHOW_MSG_ICON);
		} else {
			if (SharedPrefsManager.getInstance().getInt2(appContext,
					"hasReadMsg") > 0) {
				handler.sendEmptyMessage(MSG_CHECK_UNREAD_ICON);
			}
		}
	}

	public int getUnreadCount() {
		int unreadmsgCount = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadmsgCount;
	}

	/**
	 * The alias of type "user_id" is first deleted and then added with the same value, the string
	 * form of userId. Both callbacks ignore their result.
	 */
	private void bindPushAlias() {
		if (userId == 0) {
			return;
		}
		final PushAgent pushAgent = PushAgent.getInstance(appContext);
		new Thread() {
			@Override
			public void run() {
				// Looper.prepare allows the error Toast below to be created on this background
				// thread.
				Looper.prepare();
				try {
					pushAgent.deleteAlias(userId + "", "user_id",
							new UTrack.ICallBack() {
								@Override
								public void onMessage(boolean arg0, String arg1) {
								}
							});
					pushAgent.addAlias(userId + "", "user_id",
							new UTrack.ICallBack() {
								@Override
								public void onMessage(boolean arg0, String arg1) {
								}
							});
				} catch (Exception e) {
					Toast.makeText(appContext, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is unregistered here. Any exception from this block
		// is swallowed.
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
			com.e.a.b.b_2.a().b(getApplicationContext());
		} catch (Exception e) {
		}

	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there. Background
	 * threads send codes here whenever a view or preference must change.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_DISMISS_LOGIN_DIALOG:
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
				break;
			case MSG_SHOW_MSG_ICON:
				messageIcon.setImageResource(R.drawable.appbar_has_msg);
				break;
			case MSG_CHECK_UNREAD_ICON:
				// The message icon keeps its unread look while the cached chat count is positive,
				// even if there are no notices.
				if (SharedPrefsManager.getInstance().getInt2(appContext,
						"ChatUnreadmsg") > 0) {
					messageIcon.setImageResource(R.drawable.appbar_has_msg);
				} else {
					messageIcon.setImageResource(R.drawable.appbar_icon_msg);
				}
				break;
			case MSG_UPDATE_CREDITS:
				creditsView.setText("积分" + userCenterNum.getCreditsnum() + " 小纸条"
						+ userCenterNum.getNotenum());
				break;
			case MSG_DEVICE_UPDATED:
				// 设备注册成功后，在本地记录状态1
				SharedPrefsManager.getInstance().saveInt(appContext, "updevice",
						1);
				break;
			case MSG_VIP_TIME:
				// The fetched value is stored first and then read back, so the check below sees
				// the same value that later launches will use.
				SharedPrefsManager.getInstance().saveString(appContext,
						"vipTime", vipTimeStr);
				String vipTime = SharedPrefsManager.getInstance().getString2(
						appContext, "vipTime");
				Log.d("getNET", vipTime);
				// Unlike the checks in initData and loadUserInfo, this path also sets isVipFlag to
				// false when the date test fails or the value is empty or "1111-11-11". The title
				// text is changed only in the true case.
				if (!vipTime.equals("") && !vipTime.equals("1111-11-11")) {
					if (!DateUtils.isDateAfter(vipTime, DateUtils.getNowDate())) {
						isVipFlag = true;
						communityTitle.setText("会员中心");
					} else {
						isVipFlag = false;
					}
				} else {
					isVipFlag = false;
				}
				break;
			case MSG_DAILY_LOGIN:
				// pointsEarned is a shared field that background threads overwrite, so the toast
				// shows whatever value was written last.
				Toast.makeText(MainActivity.this,
						"每日登录  + " + pointsEarned + "分", Toast.LENGTH_LONG)
						.show();
				break;
			case MSG_CONTINUOUS_LOGIN:
				Toast.makeText(MainActivity.this,
						"连续登录" + " + " + pointsEarned + "分", Toast.LENGTH_LONG)
						.show();
				break;
			case MSG_CREDIT_LIMIT:
				Toast.makeText(MainActivity.this, "您的积分已达每日50分上限 ",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private void showLoginDialog() {
		// A new dialog is created on each call and kept in loginDialog, so
		// MSG_DISMISS_LOGIN_DIALOG closes the latest one. This activity receives onLoginSuccess.
		loginDialog = new Dialog_Login_Fragment();
		loginDialog.setLoginCallback(this);
		android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction
				.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		loginDialog.show(fragmentTransaction, "df");
	}

	private void registerDevice() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				CreditsSoapClient csc = new CreditsSoapClient(appContext);
				String devId = AppContext.getClientId(appContext);
				String channel = AppContext.getChannel(appContext);
				String installTime = AppContext.getInstallTime(appContext);
				String versionName = AppContext.getVersionName(appContext);
				try {
					// A positive result makes the handler store "updevice" = 1, which stops
					// initData from registering again on later launches.
					pointsEarned = csc.upDeviceInfo(devId, channel, installTime, versionName);
				} catch (Exception e) {
					Log.d("MainActivity", e.toString());
				}
				if (pointsEarned > 0) {
					handler.sendEmptyMessage(MSG_DEVICE_UPDATED);
				}
			}
		}.start();
	}

	private void loadLoginPoints() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				UserCenterService usc = new UserCenterService(appContext);
				String devId = AppContext.getClientId(appContext);
				try {
					// Reports the current device id for this userId; a positive result sends
					// MSG_SYNC_DONE.
					pointsEarned = usc.changeUserDeviceId(devId, userId);
				} catch (Exception e) {
					Log.d("MainActivity", e.toString());
				}
				if (pointsEarned > 0) {
					handler.sendEmptyMessage(MSG_SYNC_DONE);
				}
			}
		}.start();
	}

	private void fetchVipTime() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				CreditsSoapClient csc = new CreditsSoapClient(appContext);
				try {
					// If the call throws, vipTimeStr keeps its previous value, initially "".
					vipTimeStr = csc.getVipRecordInfo();
				} catch (Exception e) {
					Log.d("MainActivity", e.toString());
				}
				if (null != vipTimeStr && vipTimeStr != "") {
					handler.sendEmptyMessage(MSG_VIP_TIME);
				}
			}
		}.start();
	}

	/**
	 * Only called from initData, after loadUserInfo has opened userPrefs for a nonzero userId.
	 * Each field comes from the per-user preferences or a cached SharedPrefsManager key.
	 */
	private void uploadUserInfo() {
		if (userId == 0) {
			return;
		}
		JSONObject userObj = new JSONObject();
		try {
			userObj.put("uid", userPrefs.getInt("uid", 0) + "");
			userObj.put("uname", userPrefs.getString("uname", ""));
			userObj.put("uface", userPrefs.getString("uface", ""));
			userObj.put("uworkPlace", userPrefs.getString("uworkPlace", ""));
			userObj.put("uschool", userPrefs.getString("uschool", ""));
			userObj.put("ujob", userPrefs.getString("ujob", ""));
			userObj.put("umajor", userPrefs.getString("umajor", ""));
			userObj.put("ugrade", userPrefs.getString("ugrade", ""));
			userObj.put("uzhugeid", com.e.a.b.b_2.a().e());
			userObj.put("uumengid", AppContext.getClientId(appContext));
			userObj.put("lasthaopin",
					SharedPrefsManager.getInstance().getString2(appContext,
							"lastHaopin"));
			userObj.put("lastSharePro",
					SharedPrefsManager.getInstance().getString2(appContext,
							"lastSharePro"));
			userObj.put("vipTime",
					SharedPrefsManager.getInstance().getString2(appContext,
							"vipTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		com.e.a.b.b_2.a().b(getApplicationContext(), userId + "", userObj);
	}

	/**
	 * Set by the VIP date checks and read by the menu_two click to choose between the VIP center
	 * and the payment page.
	 */
	private boolean isVipFlag = false;

	/**
	 * Sends eventName with a single "itemName" attribute through AnalyticsReporter.
	 */
	private void reportClick(String eventName, String itemName) {
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("itemName", itemName);
		AnalyticsReporter.reportEvent(appContext, eventName, attr);
	}
}
