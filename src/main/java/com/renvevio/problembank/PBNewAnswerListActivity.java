/*
 * Shows a read-only review of a finished exercise set, one swipeable page per question. onCreate
 * decodes the exercises and the user's answers from Intent extras as JSON, works out each
 * question's correct option index, then inflates the layout. initViews wires the pager listener
 * and header bar, and populatePager builds every page up front. The correct-index list and the
 * user-choice map are shared by the page listener, the page builder and the option adapter, all
 * keyed by question position. On each page the correct option is drawn blue and a different user
 * pick red, while the header bar takes a warning colour when the two differ.
 */
package com.renvevio.problembank;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.PsychtestChoice;
import com.renvevio.model.PsychtestExercise;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.views.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/** 查看所有试题详细解析
 * 
 */
public class PBNewAnswerListActivity extends FragmentActivity {
	public View rootView;
	private Context context;
	private ActionBar actionBar;
	private ViewPager viewPager;

	private TextView currentCountText, totalCountText;
	private View doneView, notDoneView;
	PsychtestExercise currentExercise;

	private RelativeLayout loadingContainer, noDataContainer, barLayout;

	private String tag = PBNewAnswerListActivity.class.getSimpleName();
	private List<PsychtestExercise> exercises = new ArrayList<PsychtestExercise>();
	/**
	 * Correct option index per question, in exercise order, filled in onCreate by scanning each
	 * question's choices.
	 */
	private List<Integer> selectedIndexes = new ArrayList<Integer>();

	/**
	 * Option index the user picked, keyed by question position, parsed from the "choices" extra.
	 */
	private Map<Integer, Integer> userChoices = new HashMap<Integer, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		actionBar = this.getActionBar();
		// The "list" extra is a JSON array, read through a TypeToken so that Gson yields
		// PsychtestExercise elements.
		this.exercises = new Gson().fromJson(getIntent().getStringExtra("list"),
				new TypeToken<List<PsychtestExercise>>() {
				}.getType());
		// The "choices" extra is a JSON object whose keys are question positions as strings, so
		// {"0":2} becomes the entry 0 -> 2.
		JsonObject jObject = new JsonParser().parse(getIntent().getStringExtra("choices")).getAsJsonObject();
		for (Entry<String, JsonElement> entryUserChoice : jObject.entrySet()) {
			String i = entryUserChoice.getKey();
			Integer j = entryUserChoice.getValue().getAsInt();
			this.userChoices.put(Integer.parseInt(i), j);
		}
		// A choice counts as the answer when its chValue is anything but "0", and the first such
		// choice wins; with values "0","0","5","0" the stored index is 2.
		for (int i = 0; i < this.exercises.size(); i++) {
			List<PsychtestChoice> pcList = this.exercises.get(i).getPc();
			for (int j = 0; j < pcList.size(); j++) {
				if (!(pcList.get(j).getChValue().equals("0"))) {
					this.selectedIndexes.add(j);
					break;
				}
			}
		}
		// The layout is inflated only once, and initViews must run after setContentView because it
		// looks up views inside rootView.
		if (this.rootView == null) {
			this.rootView = LayoutInflater.from(this.context).inflate(R.layout.tech_result_item_detail, null);
		}
		setContentView(this.rootView);
		this.initViews();
		this.trackEvent("open_allanswerlist");
	}

	public void initViews() {
		this.loadingContainer = (RelativeLayout) this.rootView.findViewById(R.id.loading_container);
		this.loadingContainer.setVisibility(View.GONE);
		this.noDataContainer = (RelativeLayout) this.rootView.findViewById(R.id.nodata_container);
		this.noDataContainer.setVisibility(View.GONE);
		if (this.actionBar != null) {
			this.actionBar.setTitle("查看全部解析");
			this.actionBar.setDisplayHomeAsUpEnabled(true);
			this.actionBar.setDisplayUseLogoEnabled(false);
			this.actionBar.setDisplayShowHomeEnabled(false);
		}
		this.viewPager = (ViewPager) this.rootView.findViewById(R.id.detail_viewpager);
		this.viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int page) {
				// Keeps currentExercise, the 1-based counter and the bar colour in step with the
				// shown question; selecting page 3 shows "4".
				PBNewAnswerListActivity.this.currentExercise = PBNewAnswerListActivity.this.exercises.get(page);
				PBNewAnswerListActivity.this.currentCountText.setText(page + 1 + "");
				if (PBNewAnswerListActivity.this.selectedIndexes.get(page) != PBNewAnswerListActivity.this.userChoices
						.get(page)) {
					PBNewAnswerListActivity.this.barLayout.setBackgroundColor(PBNewAnswerListActivity.this
							.getResources().getColor(R.color.exercise_cannot));
				} else {
					PBNewAnswerListActivity.this.barLayout.setBackgroundColor(PBNewAnswerListActivity.this
							.getResources().getColor(R.color.white));
				}
			}
		});
		this.barLayout = (RelativeLayout) this.rootView.findViewById(R.id.ll_bar);
		// The listener does not run for the first page shown by default, so the bar colour for
		// question 0 is set here directly.
		if (this.selectedIndexes.get(0) != this.userChoices.get(0)) {
			this.barLayout.setBackgroundColor(this.getResources().getColor(R.color.exercise_cannot));
		} else {
			this.barLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
		}
		// Looked up before populatePager, because setCurrentItem there can fire onPageSelected,
		// which writes to this view.
		this.currentCountText = (TextView) this.rootView.findViewById(R.id.txt_exercise_current_count);
		this.totalCountText = (TextView) this.rootView.findViewById(R.id.txt_exercise_total_count);
		this.doneView = (View) this.rootView.findViewById(R.id.view_exercise_done);
		// The done and not-done markers from the layout are hidden on this review screen.
		this.doneView.setVisibility(View.GONE);
		this.notDoneView = (View) this.rootView.findViewById(R.id.view_exercise_notdone);
		this.notDoneView.setVisibility(View.GONE);
		this.populatePager();
	}

	/**
	 * 填充试图
	 */
	public void populatePager() {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.totalCountText.setText(this.exercises.size() + "");
		List<View> views = new ArrayList<View>();
		// Every page is inflated and bound in advance; the pager adapter only attaches and
		// detaches these ready views.
		for (int i = 0; i < this.exercises.size(); i++) {
			PsychtestExercise exercise = this.exercises.get(i);
			View exerciseView = inflater.inflate(R.layout.tech_result_pager, null);
			TextView title = (TextView) exerciseView.findViewById(R.id.tv_tech_title);
			title.setText(Html.fromHtml(exercise.getExContent()));
			TextView answerText = (TextView) exerciseView.findViewById(R.id.tv_tech_answer), analyseText = (TextView) exerciseView
					.findViewById(R.id.tv_tech_analyse);
			int correctAnswer;
			correctAnswer = this.selectedIndexes.get(i);

			// Indexes 0 to 3 map to letters A to D; any other index leaves the answer text as the
			// layout sets it.
			if (correctAnswer == 0) {
				answerText.setText("选A");
			} else if (correctAnswer == 1) {
				answerText.setText("选B");
			} else if (correctAnswer == 2) {
				answerText.setText("选C");
			} else if (correctAnswer == 3) {
				answerText.setText("选D");
			}
			// The analysis text is the chValue of the correct choice, the same field onCreate used
			// to find that choice.
			analyseText.setText(exercise.getPc().get(correctAnswer).getChValue());

			ListView optionList = (MyListView) exerciseView.findViewById(R.id.lv_tech_option);
			OptionAdapter adapter = new OptionAdapter(this.context, exercise.getPc(), correctAnswer,
					this.userChoices.get(i));
			optionList.setAdapter(adapter);
			// Called after the adapter is set, so the height is worked out from the adapter's
			// rows.
			ListViewUtils.setListViewHeight(optionList);
			views.add(exerciseView);
		}
		AnalysisPagerAdapter adapter = new AnalysisPagerAdapter(views);
		this.viewPager.setAdapter(adapter);
		// The "item" extra picks the opening page; 0 is already the pager's start, so
		// setCurrentItem is skipped for it.
		int initPage = this.getIntent().getIntExtra("item", 0);
		if (initPage != 0) {
			this.viewPager.setCurrentItem(initPage);
		}
		// Set directly because onPageSelected does not cover the opening page when it is 0.
		this.currentExercise = this.exercises.get(initPage);
	}

	/**
	 * @param event
	 *            统计当前事件
	 */
	private void trackEvent(String event) {
		// Sends the event name with a fixed attribute map to the Umeng MobclickAgent analytics
		// service.
		Map<String, String> map = new HashMap<String, String>();
		map.put("Look_ALlAnalysis", "Look All Exercise Answer Analysis");
		MobclickAgent.onEvent(this, event, map);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow enabled in initViews closes this screen.
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists one question's choices lettered A to D, marking the correct choice and the user's
	 * pick.
	 */
	private class OptionAdapter extends BaseAdapter {
		public List<PsychtestChoice> choices;
		private LayoutInflater inflater;
		private int selectedIndex;
		private int answerIndex;

		/**
		 * answer is the correct index, kept in selectedIndex, and userAnswer is the user's pick,
		 * kept in answerIndex; a null list becomes empty so getCount returns 0.
		 */
		public OptionAdapter(Context context, ArrayList<PsychtestChoice> choiceItems, int answer, int userAnswer) {
			this.inflater = LayoutInflater.from(context);
			if (choiceItems != null) {
				this.choices = choiceItems;
			} else {
				this.choices = new ArrayList<PsychtestChoice>();
			}
			this.selectedIndex = answer;
			this.answerIndex = userAnswer;
		}

		@Override
		public int getCount() {
			return this.choices.size();
		}

		@Override
		public Object getItem(int position) {
			return this.choices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (this.getCount() == 0) {
				return null;
			}
			OptionViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, avoiding repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.tech_item_detail_option, null);
				holder = new OptionViewHolder();
				holder.orderText = (TextView) convertView.findViewById(R.id.tv_tech_order);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_tech_content);
				convertView.setTag(holder);
			} else {
				holder = (OptionViewHolder) convertView.getTag();
			}
			PsychtestChoice choice = this.choices.get(position);
			if (position == 0)
				holder.orderText.setText("A");
			else if (position == 1)
				holder.orderText.setText("B");
			else if (position == 2)
				holder.orderText.setText("C");
			else if (position == 3)
				holder.orderText.setText("D");
			holder.contentText.setText(Html.fromHtml(choice.getChContent()));
			// The correct option is tested first, so a right pick shows only blue; with correct 1
			// and pick 3, B is blue and D red.
			if (this.selectedIndex == position) {
				holder.orderText.setBackgroundResource(R.drawable.tech_test_result_blue_number);
			} else if (this.answerIndex == position) {
				holder.orderText.setBackgroundResource(R.drawable.tech_test_result_red_number);
			} else {
				holder.orderText.setBackgroundResource(R.drawable.tech_item_option);
			}
			return convertView;
		}

	}

	/**
	 * Holds the letter and content views of one option row.
	 */
	public static class OptionViewHolder {
		private TextView orderText, contentText;
	}

	/**
	 * 
	 * 查看全部试题解析适配器
	 */
	class AnalysisPagerAdapter extends PagerAdapter {
		private List<View> pages;

		public AnalysisPagerAdapter(List<View> views) {
			this.pages = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(this.pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view also serves as its own key object, which isViewFromObject matches by
			// identity.
			container.addView(this.pages.get(position), 0);
			return this.pages.get(position);
		}

		@Override
		public int getCount() {
			return this.pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
