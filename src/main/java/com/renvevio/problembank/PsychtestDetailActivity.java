/*
 * Runs a psychological test as a pager with one question per page, and sends the chosen answers
 * off for an analysis. onCreate inflates the layout, initViews wires the pager and its controls,
 * and loadExercises fetches the questions on a worker thread. The worker reports back only through
 * handler message codes, and on success the handler calls populatePages to build every page at
 * once. Picking an option stores the answer and moves to the next page; on the last page it
 * reveals a submit button that calls submitAnswers. The shared fields currentPage and
 * maxReachedPage keep the user from moving forward past the furthest page reached.
 */
package com.renvevio.problembank;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.PsychtestAanalyse;
import com.renvevio.model.PsychtestAnswer;
import com.renvevio.model.PsychtestChoice;
import com.renvevio.model.PsychtestExercise;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.views.CustomViewPager;
import com.renvevio.tools.views.LoadingDialog;
import com.renvevio.tools.views.SlowScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PsychtestDetailActivity extends Activity {

	private Context context;
	private String type;
	private int exerciseId;
	private String TAG = PsychtestDetailActivity.class.getSimpleName();
	public View rootView;
	private List<PsychtestExercise> exercises = new ArrayList<PsychtestExercise>();
	/**
	 * Keyed by exercise id, so choosing again on the same question replaces the earlier answer
	 * instead of adding a second one.
	 */
	private Map<Integer, PsychtestAnswer> answers = new HashMap<Integer, PsychtestAnswer>();
	private LinearLayout toolbar;
	private TextView toolbarText;
	private CustomViewPager viewPager;
	private ImageView previousIcon, nextIcon;
	private TextView currentCountText, totalCountText;
	private View doneView, notDoneView;
	private RelativeLayout loadingContainer, noDataContainer;
	private TextView mainTipText, subTipText;
	private Button retryButton;
	private static final int MSG_INIT_FINISH = 1;
	private static final int MSG_LOAD_FAILED = 2;
	private static final int MSG_EMPTY = 3;
	private LoadingDialog loadingDialog;
	private static final int MSG_SUBMIT_FAILED = 4;
	private static final int MSG_RESERVED = 5;
	/**
	 * maxReachedPage is the furthest page index reached so far, and currentPage is the page on
	 * screen. touchDownX and touchMoveX hold the x positions used to tell the swipe direction.
	 */
	private int touchDownX, touchMoveX, maxReachedPage, currentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		Intent i = getIntent();
		type = i.getStringExtra("type");
		// Falls back to 0 when the launching intent has no "id" extra.
		exerciseId = i.getIntExtra("id", 0);
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.posi_test_detail_activity, null);
		}
		setContentView(rootView);
		initViews();
		loadExercises();
	}

	public void initViews() {

		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);

		viewPager = (CustomViewPager) rootView
				.findViewById(R.id.detail_viewpager);

		// Uses reflection to replace ViewPager's private mScroller with a SlowScroller. If the
		// field lookup or the assignment throws, the trace is printed and the default scroller
		// stays in place.
		try {
			Field mScroller = null;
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
			public void onPageSelected(int position) {
				// The counter is 1-based, so position 0 shows "1".
				currentCountText.setText("" + (position + 1));
				currentPage = position;
				// A dimmed arrow has alpha 0.27 and an active one has alpha 1. At the first page
				// only "previous" is dimmed, at the last page only "next" is dimmed, and on middle
				// pages "next" starts dimmed.
				if (position == 0) {
					previousIcon.setAlpha(0.27f);
					nextIcon.setAlpha(1f);
				} else if (position == exercises.size() - 1) {
					nextIcon.setAlpha(0.27f);
					previousIcon.setAlpha(1f);
				} else {
					previousIcon.setAlpha(1f);
					nextIcon.setAlpha(0.27f);
				}
				// Pages are normally reached one step at a time, so incrementing by one keeps
				// maxReachedPage equal to the furthest position. On a page behind that mark,
				// "next" is lit again because the pages ahead were already visited.
				if (position > maxReachedPage) {
					maxReachedPage++;
				} else if (position < maxReachedPage) {
					nextIcon.setAlpha(1f);
				}

				// The two bar segments share the width by weight. With 5 exercises at position 2,
				// the weights are 2 and 3.
				notDoneView.setLayoutParams(new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						(float) position));
				doneView.setLayoutParams(new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						(float) (exercises.size() - position)));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Scrolling is switched back on at the start of every event, so a block set during
				// an earlier gesture doesn't carry over.
				viewPager.setScroll(true);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					touchMoveX = (int) event.getX();
					// block swiping forward past the furthest answered page
					if (touchDownX > touchMoveX
							&& currentPage == maxReachedPage) {
						viewPager.setScroll(false);
						return false;
					}
				}
				return false;
			}
		});

		previousIcon = (ImageView) rootView
				.findViewById(R.id.iv_exercise_previous_icon);
		previousIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			}
		});

		nextIcon = (ImageView) rootView
				.findViewById(R.id.iv_exercise_next_icon);
		nextIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forward taps are only allowed onto pages already reached. A page that hasn't
				// been reached yet can only be entered by answering the current one.
				if (currentPage < maxReachedPage) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		});

		currentCountText = (TextView) rootView
				.findViewById(R.id.txt_exercise_current_count);
		totalCountText = (TextView) rootView
				.findViewById(R.id.txt_exercise_total_count);

		doneView = (View) rootView.findViewById(R.id.view_exercise_done);
		notDoneView = (View) rootView.findViewById(R.id.view_exercise_notdone);

		toolbar = (LinearLayout) rootView
				.findViewById(R.id.ll_exercise_toolbar);
		toolbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Tapping the toolbar asks for confirmation before leaving.
                confirmExit();
			}
		});

		toolbarText = (TextView) rootView
				.findViewById(R.id.txt_exercise_toolbar);

	}

	public void populatePages() {

		LayoutInflater inflater = LayoutInflater.from(context);
		List<View> pages = new ArrayList<View>();
		totalCountText.setText("" + exercises.size());
		// With a single exercise there is no next page, so the arrow is dimmed from the start.
		if (exercises.size() == 1) {
			nextIcon.setAlpha(0.27f);
		}
		for (int i = 0; i < exercises.size(); i++) {
			final int pageIndex = i;
			final PsychtestExercise exercise = exercises.get(i);
			View item = inflater.inflate(R.layout.posi_test_detail_pager, null);

			TextView title = (TextView) item
					.findViewById(R.id.txt_exercise_title);
			title.setText(Html.fromHtml(exercise.getExContent()));

			final RadioGroup options = (RadioGroup) item
					.findViewById(R.id.radiogroup_exercise_option);
			options.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the event unconsumed, so the group and its buttons
					// still handle the touch normally.
					return false;
				}
			});

			// each option button's id is set to its choice index
			for (int j = 0; j < exercise.getPc().size(); j++) {
				PsychtestChoice ch = exercise.getPc().get(j);

				// Only the first four choices get a button. Any choices after index 3 hit the
				// default branch and are not shown.
				switch (j) {
				case 0:
					RadioButton option1 = (RadioButton) item
							.findViewById(R.id.radiobutton_exercise_option1);
					option1.setVisibility(View.VISIBLE);
					option1.setText(Html.fromHtml(ch.getChContent()));
					// Each page is inflated separately, so ids 0 to 3 are unique only within their
					// own RadioGroup, and that is the only place they are looked up.
					option1.setId(j);
					break;
				case 1:
					RadioButton option2 = (RadioButton) item
							.findViewById(R.id.radiobutton_exercise_option2);
					option2.setVisibility(View.VISIBLE);
					option2.setText(Html.fromHtml(ch.getChContent()));
					option2.setId(j);
					break;
				case 2:
					RadioButton option3 = (RadioButton) item
							.findViewById(R.id.radiobutton_exercise_option3);
					option3.setVisibility(View.VISIBLE);
					option3.setText(Html.fromHtml(ch.getChContent()));
					option3.setId(j);
					break;
				case 3:
					RadioButton option4 = (RadioButton) item
							.findViewById(R.id.radiobutton_exercise_option4);
					option4.setVisibility(View.VISIBLE);
					option4.setText(Html.fromHtml(ch.getChContent()));
					option4.setId(j);
					break;
				default:
					break;
				}

			}

			final Button submitButton = (Button) item
					.findViewById(R.id.btn_exercise_submit);

			options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// checkedId is the checked button's id, which equals the choice's index in getPc(),
					// so it doubles as the list index; an id outside the list would throw here.
					PsychtestChoice choice = exercise.getPc().get(checkedId);
					PsychtestAnswer answer = new PsychtestAnswer(
							choice.getExid(), choice.getChValue());
					answers.put(choice.getExid(), answer);
					// After the last question, the bar is set to weights 1 and 0, so the not-done
					// segment fills the whole bar. The submit button then slides into view.
					if (pageIndex == exercises.size() - 1) {
						notDoneView.setLayoutParams(new LinearLayout.LayoutParams(
								android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
								android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
								(float) 1.0));
						doneView.setLayoutParams(new LinearLayout.LayoutParams(
								android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
								android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
								(float) 0.0));
						submitButton.setVisibility(View.VISIBLE);
						startButtonAnimation(submitButton);
						submitButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										submitAnswers();
									}
								});
					} else {
						// Answering any other question advances the pager by one, which also
						// raises maxReachedPage through onPageSelected.
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				}
			});
			
			item.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A horizontal drag on a page that has already been passed turns scrolling on
					// and lets the parent intercept, so the move is consumed here. On the furthest
					// page the move is passed on, where the pager's own touch listener can block a
					// forward swipe.
					if (event.getAction() == MotionEvent.ACTION_MOVE){
						if (currentPage < maxReachedPage) {
							viewPager.setScroll(true);
							viewPager.requestDisallowInterceptTouchEvent(false);
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			});

			pages.add(item);
		}

		ExercisePagerAdapter exercisePagerAdapter = new ExercisePagerAdapter(
				pages);
		viewPager.setAdapter(exercisePagerAdapter);

	}

	public void startButtonAnimation(Button button) {
		// Starts the button one full height below its place (Y from 1.0 of its own height) and
		// slides it to its final spot.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		button.startAnimation(translateAnimation);
	}

	/**
	 * Runs the fetch off the UI thread and reports only through handler codes. Any exception or a
	 * null list sends MSG_LOAD_FAILED, an empty list sends MSG_EMPTY, and a non-empty list sends
	 * MSG_INIT_FINISH.
	 */
	public void loadExercises() {
		new Thread() {
			@Override
			public void run() {
				ProblemBankClient client = new ProblemBankClient(context);
				try {
					// The field is replaced wholesale, and the pages are built from it later on
					// the UI thread after MSG_INIT_FINISH.
					exercises = client.getPsychtestExercises(exerciseId);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
					return;
				}
				if (exercises != null) {
					if (exercises.size() > 0) {
						handler.sendEmptyMessage(MSG_INIT_FINISH);
					} else {
						handler.sendEmptyMessage(MSG_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		}.start();

	}

	/**
	 * Shows a modal progress dialog, then sends the collected answers from a worker thread. An
	 * error anywhere in the try block posts MSG_SUBMIT_FAILED.
	 */
	public void submitAnswers() {
		loadingDialog = LoadingDialog.createDialog(context);
		loadingDialog.setMessage("正在提交");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				ProblemBankClient client = new ProblemBankClient(context);
				try {
					PsychtestAanalyse analyse = client
							.getPsychtestAnalyse(
									new Gson().toJson(answers.values()),
									type, exerciseId);
					Intent i = new Intent(context,
							PsychtestAnalyseActivity.class);
					i.putExtra("analyse", analyse);
					i.putExtra("ptid", exerciseId);
                    // The image and title are passed straight through from the intent that opened
                    // this screen, so the analysis screen receives the same values.
                    i.putExtra("img", getIntent().getStringExtra("img"));
					i.putExtra("title", getIntent().getStringExtra("title"));
					i.putExtra("pttype", type);
					context.startActivity(i);
					loadingDialog.dismiss();
					// The test screen is closed after opening the result, so going back does not
					// return to the answered test.
					finish();
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_SUBMIT_FAILED);
				}

			}
		}.start();
	}

	/**
	 * Created as a field while the activity is being built on the main thread, so its messages are
	 * handled on that thread. All view changes requested by the worker threads go through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_FINISH:
				Log.e(TAG, "INIT_FINISH");
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				if (viewPager != null) {
					viewPager.setVisibility(View.VISIBLE);
				}
				populatePages();
				break;

			case MSG_LOAD_FAILED:
				Log.e(TAG, "FIND_ReList_NULL has error");

				if (viewPager != null) {
					viewPager.setVisibility(View.GONE);
				}

				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}

				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}

				// The tip views and the retry button are looked up only the first time a failure
				// or empty result is shown, then kept in fields.
				if (mainTipText == null) {
					mainTipText = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				}

				if (subTipText == null) {
					subTipText = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				}

				if (retryButton == null) {
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}

				if (mainTipText != null) {
					mainTipText.setText("网速不大给力，好东西总要郑重点出场");
				}

				if (subTipText != null) {
					subTipText.setVisibility(View.GONE);
				}

				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);

					// Retry shows the loading panel again and repeats the whole fetch.
					retryButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (loadingContainer != null) {
								loadingContainer.setVisibility(View.VISIBLE);
							}
							if (noDataContainer != null) {
								noDataContainer.setVisibility(View.GONE);
							}
							loadExercises();
						}
					});
				}
				break;

			// Uses the same panel as a load failure but shows the sub tip and hides retry, since
			// fetching again would return the same empty list.
			case MSG_EMPTY:
				if (viewPager != null) {
					viewPager.setVisibility(View.GONE);
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}

				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}

				if (mainTipText == null) {
					mainTipText = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				}

				if (subTipText == null) {
					subTipText = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				}

				if (retryButton == null) {
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}

				if (mainTipText != null) {
					mainTipText.setText("暂无心理测试信息");
				}

				if (subTipText != null) {
					subTipText.setVisibility(View.VISIBLE);
					subTipText.setText("我们会尽快完善更多信息！");
				}

				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
				break;

			case MSG_SUBMIT_FAILED:
				// Dismisses the progress dialog that submitAnswers left showing, then shows a
				// short toast.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(context, "暂无测评结果", Toast.LENGTH_SHORT).show();
				break;

			case MSG_RESERVED:
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Holds every page view built up front. instantiateItem only attaches a page and destroyItem
	 * only detaches it, so a page keeps its checked option while it is off screen.
	 */
	class ExercisePagerAdapter extends PagerAdapter {

		private List<View> pages;

		public ExercisePagerAdapter(List<View> views) {
			this.pages = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The returned key is the view itself, which is why isViewFromObject can compare by
			// identity.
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
	
	/**
	 * Confirming finishes the activity without submitting, so the answers collected so far are
	 * dropped.
	 */
	public void confirmExit() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle("应聘宝");
		builder.setMessage("你还未完成测试，确认退出吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				builder.create().dismiss();
			}
		});
		builder.create().show();
	}
}
