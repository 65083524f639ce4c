/*
 * Loads a tutor's bookable times and per-half-hour charge on a worker thread, then builds one
 * swipeable page per date. onCreate reads the booking context from the Intent, binds the views,
 * starts loadTeacherTimes and styles the tab strip. The worker stores its result in tutorsCharge
 * and tutorTimes and posts exactly one message to messageHandler. That handler runs on the main
 * thread and either fills the ViewPager, shows a retryable error, or shows a no-schedule notice.
 * ViewPagerAdapter hands each TeacherOrderFragment its DateItem plus the shared uid, tid, itemId,
 * tname, type and charge as arguments.
 */
package com.renvevio.teacherorder;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.DateItem;
import com.renvevio.model.TutorsCharge;
import com.renvevio.model.Tutorsfreetime;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.views.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 为学员和导师预约时间的主界面Activity
 */
public class TeacherOrderActivity extends FragmentActivity {
	/** 定义一些消息类型 */
	private static final int MSG_INIT_FINISH = 1;// 数据准备就绪
	private static final int MSG_LOAD_ERROR = 2;// 加载数据出错
	private static final int MSG_NO_SCHEDULE = 3;// 获取到的是空的Tutorsfreetime集合

	/**
	 * Found and styled in initActionBarAndTabs, but bound to the ViewPager only when
	 * MSG_INIT_FINISH arrives.
	 */
	private PagerSlidingTabStrip tabStrip;

	private DisplayMetrics displayMetrics;
	private ActionBar actionBar;
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;

	private FragmentManager fragmentManager;

	private int uid;// 当前登录用户的uid
	private int tid;// 被支持老师的id
	private int itemId;// 项目的id，即用户点击的支持项目id
	private String tname;// 老师的姓名
	// 项目名称
	private String type;

	private Context context;
	private RelativeLayout loadingContainer;
	private RelativeLayout noDataContainer;

	private String tag = TeacherOrderActivity.class.getSimpleName();

	// 老师的可预约时间
	private List<Tutorsfreetime> tutorTimes = new ArrayList<Tutorsfreetime>();
	// 导师的可预约时间及收费
	private TutorsCharge tutorsCharge;

	private TextView mainTipView;
	private TextView sunTipView;
	private Button tryAgainButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);

		setContentView(R.layout.teacher_order_activity);

		// 接收传递过来的参数
		context = this;
		// Missing int extras fall back to 0 and missing strings to null; all five values are
		// passed unchanged to every page fragment.
		uid = getIntent().getIntExtra("uid", 0);
		tid = getIntent().getIntExtra("tid", 0);
		itemId = getIntent().getIntExtra("itemid", 0);
		tname = getIntent().getStringExtra("tname");
		type = getIntent().getStringExtra("type");

		initViews();

		// Loading can start before the tab strip is configured because results arrive through
		// messageHandler on the main thread, which cannot run until onCreate returns, by which
		// time tabStrip is set.
		loadTeacherTimes();

		initActionBarAndTabs();
		MobclickAgent.onEvent(this, "order_main");
	}

	/** 初始化相关组件和变量 */
	private void initViews() {
		actionBar = getActionBar();
		fragmentManager = getSupportFragmentManager();
		viewPager = (ViewPager) findViewById(R.id.teacher_order_viewpager);

		loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) findViewById(R.id.nodata_container);
	}

	/** 加载导师的可预约时间及收费 */
	public void loadTeacherTimes() {
		// 启动一个线程去加载老师给出的可预约时间单
		new Thread() {
			@Override
			public void run() {
				// 获得Service类实例
				TutorService tutorService = new TutorService(context);

				// Only the service call runs off the main thread; the views are touched only after
				// the handler receives the message.
				try {
					// 获得老师在该项目下的可预约时间及收费
					tutorsCharge = tutorService.getTutorTimeAndCharge(tid,
							itemId);

				} catch (Exception e) {
					messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
					return;
				}

				// A null TutorsCharge leaves tutorTimes as it was; on the first load that is the
				// initial empty list, so the run ends with MSG_NO_SCHEDULE.
				if (tutorsCharge != null) {
					tutorTimes = tutorsCharge.getTutortime();
				}

				// A null time list counts as a load error, an empty list as "no schedule", and any
				// non-empty list as ready to display.
				if (tutorTimes != null) {
					if (tutorTimes.size() > 0) {
						messageHandler.sendEmptyMessage(MSG_INIT_FINISH);
					} else {
						messageHandler.sendEmptyMessage(MSG_NO_SCHEDULE);
					}

				} else {
					messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
				}

			}
		}.start();
	}

	/**
	 * The action bar shows only the up arrow, which onOptionsItemSelected turns into finish(); the
	 * null check covers themes without an action bar.
	 */
	private void initActionBarAndTabs() {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.teacher_order_tabs);
		displayMetrics = getResources().getDisplayMetrics();
		configureTabStrip();
	}

	/** 用于设置PagerSlidingTabStrip的各项样式。 */
	private void configureTabStrip() {
		// Makes the tab strip as wide as the screen in pixels, with a 10dp bottom padding.
		LinearLayout .LayoutParams lpTabs = new LinearLayout.LayoutParams(
				displayMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
		tabStrip.setLayoutParams(lpTabs);
		tabStrip.setPadding(0, 0, 0, ListViewUtils.dpToPx(context, 10.0F));
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(0); // 去掉tab之间的分割线
		// applyDimension scales by the display density, e.g. 4dp at density 2.0 gives 8px; the int
		// cast drops any fraction.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
		tabStrip.setTabPaddingLeftRight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 5, displayMetrics));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.new_red));
		tabStrip.setSelectedTextColor(getResources().getColor(R.color.new_red));
		tabStrip.setTabBackground(0); // 去掉tab的背景
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the screen; the item is still passed to the superclass afterwards.
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 处理加载结果的Handler */
	private Handler messageHandler = new Handler() {
		// Created during field initialisation on the main thread, so messages from the loading
		// thread are handled here on the main thread, where views may be changed.
		@Override
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
			// 数据准备阶段完成
			case MSG_INIT_FINISH:
				// Groups the free time slots by date; each resulting DateItem becomes one page and
				// one tab.
				Log.e(tag, "INIT_FINISH");

				// 填充viewpager
				ArrayList<DateItem> dateItems = DateUtils
						.groupFreeTimeByDate(tutorTimes);
				adapter = new ViewPagerAdapter(fragmentManager, dateItems);
				viewPager.setAdapter(adapter);

				// The strip is bound after the adapter is set so it can read the page count and
				// titles.
				tabStrip.setViewPager(viewPager);

				// 显示主界面
				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (noDataContainer != null)
					noDataContainer.setVisibility(View.GONE);

				break;

			// Reached on an exception or a null time list: hides the loader, shows the no-data
			// view and offers a retry.
			case MSG_LOAD_ERROR:
				Log.e(tag, "FIND_ReList_NULL has error");
				// 显示无数据界面
				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (noDataContainer != null)
					noDataContainer.setVisibility(View.VISIBLE);

				// The tip views and retry button are looked up once on first use and kept in
				// fields shared with the no-schedule branch.
				if (mainTipView == null) {
					mainTipView = (TextView) findViewById(R.id.txt_main_tip);
				}
				if (sunTipView == null) {
					sunTipView = (TextView) findViewById(R.id.txt_sun_tip);
				}
				if (tryAgainButton == null) {
					tryAgainButton = (Button) findViewById(R.id.btn_try_again);
				}

				if (mainTipView != null) {
					mainTipView.setText("网速不大给力，好东西总要郑重点出场");
				}

				if (sunTipView != null) {
					sunTipView.setVisibility(View.GONE);
				}

				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.VISIBLE);
					// A tap shows the loading view again and starts a fresh background load, which
					// ends in one of the three messages once more.
					tryAgainButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 显示正在加载界面，隐藏其他
							if (loadingContainer != null)
								loadingContainer.setVisibility(View.VISIBLE);
							if (noDataContainer != null)
								noDataContainer.setVisibility(View.GONE);

							loadTeacherTimes();
						}
					});
				}

				break;

			// Unlike the error case, there is no retry button here; the secondary tip explains
			// that booking is not open.
			case MSG_NO_SCHEDULE:
				// 导师没空安排时间，显示无数据界面
				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (noDataContainer != null)
					noDataContainer.setVisibility(View.VISIBLE);

				if (mainTipView == null) {
					mainTipView = (TextView) findViewById(R.id.txt_main_tip);
				}
				if (sunTipView == null) {
					sunTipView = (TextView) findViewById(R.id.txt_sun_tip);
				}
				if (tryAgainButton == null) {
					tryAgainButton = (Button) findViewById(R.id.btn_try_again);
				}

				if (mainTipView != null) {
					mainTipView.setText("抱歉~暂时无法预约");
				}

				if (sunTipView != null) {
					sunTipView.setVisibility(View.VISIBLE);
					sunTipView.setText("导师暂未开通此预约");
				}

				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.GONE);
				}

				break;

			}

		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity on key down and consumes the event so the default handling
		// does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pager adapter with one TeacherOrderFragment per date; page titles are each DateItem's day.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<TeacherOrderFragment> fragments = new ArrayList<TeacherOrderFragment>();
		private ArrayList<DateItem> dates = new ArrayList<DateItem>();

		public ViewPagerAdapter(FragmentManager fm, ArrayList<DateItem> dates) {
			super(fm);
			this.dates = dates;

			// Fragments are created up front, so each position keeps the same fragment instance.
			for (int i = 0; i < this.dates.size(); i++) {
				TeacherOrderFragment fragment = new TeacherOrderFragment();

				fragments.add(fragment);
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Arguments are filled each time the pager asks for a page, and the fragment reads
			// them in its onCreate; price is the tutor's charge from tutorsCharge.
			TeacherOrderFragment fragment = fragments.get(position);
			Bundle args = new Bundle();
			args.putSerializable("date", dates.get(position));
			args.putInt("price", tutorsCharge.getCharge());
			args.putInt("uid", uid);
			args.putInt("tid", tid);
			args.putInt("itemid", itemId);
			args.putString("tname", tname);
			args.putString("type", type);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return dates.get(position).getDay();
		}

		@Override
		public int getCount() {
			return dates.size();
		}
	}
}
