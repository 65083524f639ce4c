/*
 * Shows a random set of multiple-choice exercises as swipeable pages, times the session, and
 * passes the results to the analysis screen. onCreate inflates the layout, wires the pager in
 * initViews, starts loadExercises on a background thread and starts a one-second timer. The loader
 * reports through messageHandler, which either builds the pages with populatePager or shows a
 * no-data panel. Tapping an option records the pick and its correctness by page index and moves
 * one page forward; answering the last page calls openAnalysis. currentPage and maxReachedPage,
 * updated on page selection, feed the touch listeners that block swiping forward past the furthest
 * page reached.
 */
package com.renvevio.problembank;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.PsychtestChoice;
import com.renvevio.model.PsychtestExercise;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.views.CustomViewPager;
import com.renvevio.tools.views.LoadingDialog;
import com.renvevio.tools.views.MyListView;
import com.renvevio.tools.views.SlowScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PBNewDoExerciseActivity extends Activity {

	private String logTag  = PBNewDoExerciseActivity.class.getSimpleName();
	private Context context;
	private ActionBar actionBar;
	private CustomViewPager viewPager;
	private TextView currentCountView, totalCountView;
	private View doneView, notDoneView;
	public View rootView;
	/**
	 * currentPage is the page index on screen; maxReachedPage is the furthest index reached,
	 * raised by one whenever a selected page lies beyond it.
	 */
	private int currentPage, maxReachedPage;
	private RelativeLayout loadingContainer,noDataContainer;
	private TextView mainTipView, subTipView;
	private Button tryAgainButton;
	private LoadingDialog scrollHelper;
	/**
	 * The "%" defaults are replaced in onCreate by the intent extras, which are null when the
	 * extra is absent; both go to getRandomProblem.
	 */
	private String problemType = "%";
	private String subType = "%";

	private List<PsychtestExercise> exercises = new ArrayList<PsychtestExercise>();
	/**
	 * Keyed by page index: answers holds whether the picked option counts as correct, and choices
	 * holds the picked option position, or -1 for a visited page with no pick yet.
	 */
	private Map<Integer, Boolean> answers = new HashMap<Integer, Boolean>();
	private Map<Integer, Integer> choices = new HashMap<Integer, Integer>();

	/**
	 * Touch x positions at ACTION_DOWN and at the latest ACTION_MOVE; downX > moveX means the
	 * finger moved left, toward the next page.
	 */
	private int downX;
	private int moveX;
	/**
	 * Codes posted by the loadExercises thread and handled on the main thread by messageHandler.
	 */
	private static final int MSG_INIT_FINISH = 0x1;
	private static final int MSG_LOAD_FAILED = 0x2;
	private static final int MSG_EMPTY = 0x3;

	/**
	 * Seconds counted by the timer since onCreate, sent to the analysis screen as "time".
	 */
	private int elapsedSeconds;
	private Timer timer;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_INIT_FINISH: {
					Log.e(logTag, "INIT_FINISH");
					if (loadingContainer != null)
						loadingContainer.setVisibility(View.GONE);
					if (noDataContainer != null)
						noDataContainer.setVisibility(View.GONE);
					if (viewPager != null)
						viewPager.setVisibility(View.VISIBLE);
					populatePager();
					break;
				}
				// The tip views and retry button are not fetched in initViews, so they are looked
				// up from rootView the first time a no-data case needs them.
				case MSG_LOAD_FAILED:
					Log.e(logTag, "FIND_ReList_NULL has error");
					if (viewPager != null)
						viewPager.setVisibility(View.GONE);
					if (loadingContainer != null)
						loadingContainer.setVisibility(View.GONE);
					if (noDataContainer != null)
						noDataContainer.setVisibility(View.VISIBLE);
					if (mainTipView == null)
						mainTipView = (TextView) rootView
								.findViewById(R.id.txt_main_tip);
					if (subTipView == null)
						subTipView = (TextView) rootView
								.findViewById(R.id.txt_sun_tip);
					if (tryAgainButton == null)
						tryAgainButton = (Button) rootView
								.findViewById(R.id.btn_try_again);
					if (mainTipView != null)
						mainTipView.setText("网速不大给力，好东西总要郑重点出场");
					if (subTipView != null)
						subTipView.setVisibility(View.GONE);
					if (tryAgainButton != null) {
						tryAgainButton.setVisibility(View.VISIBLE);
						// A new listener replaces the previous one on each failure; it shows the
						// loading panel again and reruns the whole load.
						tryAgainButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (loadingContainer != null)
											loadingContainer
													.setVisibility(View.VISIBLE);
										if (noDataContainer != null)
											noDataContainer
													.setVisibility(View.GONE);
										loadExercises();
									}
								});
					}
					break;
				// Same no-data panel as a failure, but with the sub tip shown and no retry button,
				// since an empty list is a valid server answer.
				case MSG_EMPTY:
					if (viewPager != null)
						viewPager.setVisibility(View.GONE);
					if (loadingContainer != null)
						loadingContainer.setVisibility(View.GONE);
					if (noDataContainer != null)
						noDataContainer.setVisibility(View.VISIBLE);
					if (mainTipView == null)
						mainTipView = (TextView) rootView
								.findViewById(R.id.txt_main_tip);
					if (subTipView == null)
						subTipView = (TextView) rootView
								.findViewById(R.id.txt_sun_tip);
					if (tryAgainButton == null)
						tryAgainButton = (Button) rootView
								.findViewById(R.id.btn_try_again);
					if (mainTipView != null)
						mainTipView.setText("暂无该类别题目");
					if (subTipView != null) {
						subTipView.setVisibility(View.VISIBLE);
						subTipView.setText("我们会尽快完善更多信息！");
					}
					if (tryAgainButton != null) {
						tryAgainButton.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		this.context = this;
		problemType = getIntent().getStringExtra("positype");
		subType = getIntent().getStringExtra("probtype");
		// rootView is only inflated when still null, then the same view is set as content and
		// searched by initViews.
		if (rootView == null) {
			rootView = LayoutInflater.from(this.context).inflate(
					R.layout.tech_item_detail, null);
		}
		setContentView(rootView);
		// Views must be found before loadExercises runs, because its messages can arrive at any
		// time and the handler uses them.
		initViews();
		loadExercises();
		// The timer starts at creation, so time spent loading is counted too.
		startTimer();
	}

	/***
	 * 初始化界面
	 */
	public void initViews() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("智能刷题");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);
		viewPager = (CustomViewPager) rootView
				.findViewById(R.id.detail_viewpager);
		// 通过反射替换 ViewPager 内部的 Scroller
		try {
			Field mScroller;
			// The field is looked up by name on the support ViewPager; if it is missing or
			// inaccessible, the exception is printed and the pager keeps its own scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			SlowScroller scroller = new SlowScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				currentCountView.setText(position + 1 + "");
				currentPage = position;
				if (!answers.containsKey(position)) {
					choices.put(position, -1); // 默认为未选
					answers.put(position, false); // 默认为错
				}
				// Example: on page 2 with maxReachedPage 2, selecting page 3 raises it to 3, while
				// going back to page 1 leaves it at 2.
				if (position > maxReachedPage) {
					maxReachedPage++;
				}
				// Progress bar by layout weight: with 10 exercises on page 3, notDoneView gets
				// weight 3 and doneView weight 7.
				notDoneView
						.setLayoutParams(new LinearLayout.LayoutParams(-1, -1,
								position));
				doneView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1,
						exercises.size() - position));
			}
		});
		// 在已到达的最后一题上禁止向后滑动
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Scrolling is re-enabled on every event and disabled only for a leftward drag on
				// the furthest page; returning false lets the pager still process each event.
				viewPager.setScroll(true);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					moveX = (int) event.getX();
					if (downX > moveX && currentPage == maxReachedPage) {
						viewPager.setScroll(false);
						return false;
					}
				}
				return false;
			}
		});
		currentCountView = (TextView) rootView
				.findViewById(R.id.txt_exercise_current_count);
		totalCountView = (TextView) rootView
				.findViewById(R.id.txt_exercise_total_count);
		doneView = (View) rootView.findViewById(R.id.view_exercise_done);
		notDoneView = (View) rootView.findViewById(R.id.view_exercise_notdone);
	}

	/***
	 * 渲染视图
	 */
	public void populatePager() {
		LayoutInflater layoutInflater = LayoutInflater.from(this.context);
		totalCountView.setText(exercises.size() + "");
		List<View> pagerViews = new ArrayList<View>();
		for (int i = 0; i < exercises.size(); i++) {
			final PsychtestExercise exercise = exercises.get(i);
			// Every page is inflated up front and kept by the adapter, so per-page listeners and
			// selected states persist while the activity lives.
			View view = layoutInflater.inflate(R.layout.tech_item_pager, null);
			TextView textView = (TextView) view
					.findViewById(R.id.tv_tech_title);
			textView.setText(Html.fromHtml(exercise.getExContent()));
			final MyListView listView = (MyListView) view
					.findViewById(R.id.lv_tech_option);
			listView.setAdapter(new ChoiceAdapter(this.context, exercise
					.getPc()));
			ListViewUtils.setListViewHeight(listView);
			// A final copy of the loop index lets each page's listener write to its own key in
			// choices and answers.
			final int index = i;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					choices.put(index, position);
					TextView textView = (TextView) view
							.findViewById(R.id.tv_tech_order);
					textView.setSelected(true);
					// Any option whose chValue is not "0" counts as correct, so a question could
					// have several correct options.
					if (!exercise.getPc().get(position).getChValue().equals("0")) {
						answers.put(index, true);
					} else {
						answers.put(index, false);
					}
					// On the last page the bar weights are set to 1 and 0 before the analysis
					// opens; otherwise advancing one page triggers onPageSelected, which raises
					// maxReachedPage.
					if (index == exercises.size() - 1) {
						notDoneView.setLayoutParams(new LinearLayout.LayoutParams(
								-1, -1, 1));
						doneView.setLayoutParams(new LinearLayout.LayoutParams(-1,
								-1, 0));
						openAnalysis();
						listView.setClickable(false);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				}

			});
			// While the page lies behind the furthest reached, a move event re-enables scrolling,
			// lets the pager intercept touches, and is consumed here.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (currentPage < maxReachedPage) {
							viewPager.setScroll(true);
							viewPager.requestDisallowInterceptTouchEvent(false);
							return true;
						}
					}
					return false;
				}
			});
			pagerViews.add(view);
		}
		PagerAdapter pagerAdapter = new ExercisePagerAdapter(pagerViews);
		viewPager.setAdapter(pagerAdapter);
	}

	/***
	 * 从底部滑动出现底部按钮
	 *
	 * @param button
	 */
	public void slideInButton(Button button) {
		// Only the y offset changes, from one full button height below its place to its place, so
		// the button slides up over 500 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		button.startAnimation(translateAnimation);
	}

	/***
	 * 加载习题
	 */
	public void loadExercises() {
		new Thread() {
			@Override
			public void run() {
				final ProblemBankClient client = new ProblemBankClient(context);
				try{
					// Any exception from the client is reported as a load failure and ends the
					// thread before the list checks.
					exercises = client.getRandomProblem(problemType, subType);
				}catch (Exception e){
					messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
					return;
				}
				// null means failure, an empty list means no exercises of this type, anything else
				// builds the pager.
				if (exercises != null) {
					if (exercises.size() > 0) {
						messageHandler.sendEmptyMessage(MSG_INIT_FINISH);
					} else {
						messageHandler.sendEmptyMessage(MSG_EMPTY);
					}
				} else {
					messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		}.start();
	}

	class ExercisePagerAdapter extends PagerAdapter {

		private List<View> pages;

		public ExercisePagerAdapter(List<View> views) {
			pages = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are pre-inflated, so destroyItem only detaches the view and instantiateItem
			// reattaches it, returning the view itself as the key matched by identity in
			// isViewFromObject.
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/***
	 * 确定结束
	 */
	public void confirmExit() {
		// On the first page the activity closes without asking; on any later page a confirmation
		// dialog is shown first.
		if (currentPage == 0) {
			this.finish();
		} else {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					this.context);
			builder.setCancelable(true);
			builder.setTitle("应聘宝");
			builder.setMessage("你还未完成刷题，确认退出吗？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PBNewDoExerciseActivity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.create().dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button goes through confirmExit, and the event is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			confirmExit();
		}
		return super.onOptionsItemSelected(item);
	}

	public void openAnalysis() {
		Intent intent = new Intent(this.context,
				PBNewDoExerciseAnalyseActivity.class);
		Gson gson = new Gson();
		// Gson writes the Integer map keys as JSON object names, e.g. {"0":true,"1":false}, so the
		// receiver must read them back as string keys.
		String answersString = gson.toJson(answers);
		String choicesString = gson.toJson(choices);
		String listString = gson.toJson(exercises);
		intent.putExtra("answers", answersString);
		intent.putExtra("choices", choicesString);
		intent.putExtra("list", listString);
		intent.putExtra("time", elapsedSeconds);
		intent.putExtra("problemType",problemType);
		startActivity(intent);
		// This screen is finished after the analysis starts, so going back does not return to a
		// completed set.
		this.finish();
	}

	private void startTimer() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				elapsedSeconds++;
			}
		};
		timer = new Timer();
		// The first tick comes after one second, then one per second, run on the Timer's own
		// thread rather than the UI thread.
		timer.schedule(timerTask, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the counting thread when the activity goes away; clearing the field
		// keeps a second call from cancelling again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private class ChoiceAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		public List<PsychtestChoice> choices;

		public ChoiceAdapter(Context context,
							 ArrayList<PsychtestChoice> pcs) {
			this.layoutInflater = LayoutInflater.from(context);
			// A null option list becomes empty, so getCount returns 0 and the list shows no rows.
			if (pcs != null) {
				this.choices = pcs;
			} else {
				this.choices = new ArrayList<PsychtestChoice>();
			}
		}

		public int getCount() {
			return this.choices.size();
		}

		public Object getItem(int position) {
			return this.choices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			ChoiceViewHolder viewHolder;
			// A new row is inflated only when none is recycled; its holder is stored as the tag so
			// reused rows skip the view lookups.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.tech_item_detail_option, null);
				viewHolder = new ChoiceViewHolder();
				viewHolder.orderView = (TextView) convertView
						.findViewById(R.id.tv_tech_order);
				viewHolder.contentView = (TextView) convertView
						.findViewById(R.id.tv_tech_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChoiceViewHolder) convertView.getTag();
			}
			PsychtestChoice pc = this.choices.get(position);
			// Letters are set only for positions 0 to 3; a fifth or later option keeps whatever
			// order text the layout or recycled row already had.
			if (position == 0) {
				viewHolder.orderView.setText("A");
			} else if (position == 1) {
				viewHolder.orderView.setText("B");
			} else if (position == 2) {
				viewHolder.orderView.setText("C");
			} else if (position == 3) {
				viewHolder.orderView.setText("D");
			}
			viewHolder.contentView.setText(Html.fromHtml(pc.getChContent()));
			return convertView;
		}
	}

	/**
	 * Holds a row's order and content views, stored as the row's tag by ChoiceAdapter.getView.
	 */
	public static class ChoiceViewHolder {
		private TextView orderView;
		private TextView contentView;
	}
}
