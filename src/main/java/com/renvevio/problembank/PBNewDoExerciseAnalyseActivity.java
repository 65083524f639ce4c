/*
 * Shows the report for a finished exercise session. It reads per-question correctness, chosen
 * answers, the exercise list and elapsed time from the launching Intent, then fills the count,
 * rate and time labels and a numbered grid coloured by correctness. loadIntentData also builds the
 * wrong-only data (errorListJson, wrongChoices, wrongExids) that the "see errors" button and the
 * favourite action use later. Favouriting runs on a worker thread and reports back through the
 * handler on the UI thread.
 */
package com.renvevio.problembank;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.PsychtestExercise;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomGridView;
import com.renvevio.usercenter.LoginActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PBNewDoExerciseAnalyseActivity extends FragmentActivity implements
				LoginActivity.LoginCallback {

	private String tag = PBNewDoExerciseAnalyseActivity.class.getSimpleName();
	private CustomGridView gridView;
	private TextView totalNumText;
	private TextView rightNumText;
	private TextView timeText;
	private TextView rateText;
	private Button seeErrorButton;
	private Button seeAllButton;
	
	private LinearLayout favLayout;
	private ImageView favIcon;
	
	/**
	 * Replaced by the Gson parse of the "list" extra; the keys of the "answers" object are used as
	 * positions into this list.
	 */
	private List<PsychtestExercise> exercises = new ArrayList<PsychtestExercise>();
	private NumberGridAdapter adapter;
	/**
	 * Correctness per question position, keyed by the integer form of each "answers" key; the grid
	 * adapter looks up each cell's position here.
	 */
	private Map<Integer, Boolean> answerResults = new HashMap<Integer, Boolean>();
	/**
	 * Positions of wrong answers, in the order the answers object yields them; each one indexes
	 * into exercises.
	 */
	private List<Integer> wrongIndices = new ArrayList<Integer>();
	/**
	 * exid of each wrong exercise, in wrongIndices order; favorite() sends this list to the
	 * server.
	 */
	private List<Integer> wrongExids = new ArrayList<Integer>();
	
	/**
	 * Choices for the wrong questions only, keyed by a running counter 0, 1, 2… so the error-only
	 * answer view can read them as a compact list.
	 */
	private Map<Integer, Integer> wrongChoices = new HashMap<Integer, Integer>();
	
	
	private Context context;
	private int rightCount;
	private String exerciseListJson;
	private String errorListJson;
	private String answersJson;
	private String choicesJson;
	private String problemType;
	/**
	 * Formatted percentage kept as a field so both button listeners can reuse it in their
	 * analytics events.
	 */
	private String rateValue;
	private int elapsedTime;
	
	 private static final int MSG_FAVORITE_SUCCESS = 1;
	 private static final int MSG_FAVORITE_FAILED = 2;
	 
	 /**
	  * Created while the activity is being built on the main thread, so messages sent from
	  * favorite()'s worker thread are handled on the UI thread.
	  */
	 Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_FAVORITE_SUCCESS:
					favIcon.setImageResource(R.drawable.ico_followed_l);
					break;
				case MSG_FAVORITE_FAILED:
					Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.tech_test_result);
		context = this;
		
		// initViews must come before loadIntentData, because loadIntentData writes to the text
		// views and the grid found there.
		initViews();
		bindListeners();	
		loadIntentData();

		
	}


	private void initViews() {
		favIcon = (ImageView)findViewById(R.id.iv_fav_icon);
		
		favLayout = (LinearLayout)findViewById(R.id.ll_fav);
		// Hidden from the start; nothing in this class makes it visible again.
		favLayout.setVisibility(View.GONE);
		seeErrorButton = (Button)findViewById(R.id.btn_see_error);
		seeAllButton = (Button)findViewById(R.id.btn_see_all);
		totalNumText = (TextView)findViewById(R.id.tv_tech_totalnum);
		rightNumText = (TextView)findViewById(R.id.tv_tech_rightnum);
		timeText = (TextView)findViewById(R.id.tv_tech_time);
		rateText = (TextView)findViewById(R.id.tv_tech_rate);
		gridView = (CustomGridView)findViewById(R.id.gv_tech_list);
	}
	
	


	/**
	 * Parses the Intent extras into the answer maps and the exercise lists, then fills the action
	 * bar, grid and summary labels and reports one analytics event.
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		answersJson = intent.getStringExtra("answers");
		exerciseListJson = intent.getStringExtra("list");
		choicesJson = intent.getStringExtra("choices");
		problemType = intent.getStringExtra("problemType");
		
		JsonParser jParser = new JsonParser();	
		// Expects an object from position string to boolean. For example,
		// {"0":true,"1":false,"2":true} gives wrongIndices [1], rightCount 2 and answerResults
		// {0:true,1:false,2:true}.
		JsonObject answerObject = jParser.parse(answersJson).getAsJsonObject();
		Set<Entry<String, JsonElement>> answerSet = answerObject.entrySet();
		for (Entry<String, JsonElement> entry : answerSet) {
			String key = entry.getKey();
			Boolean value = entry.getValue().getAsBoolean();
			
			
			if (!value) {
				wrongIndices.add(Integer.parseInt(key));
			} else {
				rightCount++;
			}
			
			answerResults.put(Integer.parseInt(key), value);
		}
		
		// Expects position string to chosen option. With the wrong list [1], the choices
		// {"0":2,"1":0,"2":3} give wrongChoices {0:0}.
		JsonObject choiceObject = jParser.parse(getIntent().getStringExtra("choices")).getAsJsonObject();
		Set<Entry<String,JsonElement>> choiceSet = choiceObject.entrySet();
		int i = 0;
		for (Entry<String,JsonElement> entry :choiceSet) {
			String key = entry.getKey();
			Integer value = entry.getValue().getAsInt();
			if (wrongIndices.contains(Integer.parseInt(key))) {
				wrongChoices.put(i, value);
				i++;
			}
		}		
		
		Gson gson = new Gson();
		exercises = gson.fromJson(exerciseListJson, new TypeToken<List<PsychtestExercise>>(){}.getType());
		List<PsychtestExercise> errorList = new ArrayList<PsychtestExercise>();
		// Collects the wrong exercises in wrongIndices order, so errorList[k] is the question
		// whose choice is stored under key k of wrongChoices.
		for (int j = 0; j < wrongIndices.size(); j++) {
			errorList.add(exercises.get(wrongIndices.get(j)));
			wrongExids.add(exercises.get(wrongIndices.get(j)).getExid());
		}
		// Serialised once here so the "see errors" button can pass it without rebuilding it.
		errorListJson = gson.toJson(errorList);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("练习报告");
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		
		adapter = new NumberGridAdapter(context, exercises);
		gridView.setAdapter(adapter);
		
		totalNumText.setText(exercises.size() +"");
		rightNumText.setText(rightCount + "");
		// Both operands are cast to double, so 2 right out of 3 gives 0.6667, which becomes
		// "66.67". An empty list gives NaN instead of throwing.
		double rate = (double)rightCount/(double)exercises.size();
		DecimalFormat df = new DecimalFormat("0.00");
		double rateDown = rate*100;
		rateValue = df.format(rateDown);
		rateText.setText(rateValue + "%");
		
		// Defaults to 0 when the launcher sent no "time" extra.
		elapsedTime = getIntent().getIntExtra("time", 0);
		timeText.setText(DateUtils.formatDuration(elapsedTime));
		
		
		trackEvent("tech_shuati_result", DateUtils.formatDuration(elapsedTime) +"", rateValue +"%");
	}
	
	private void bindListeners() {
		seeAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "See all" passes the original list and choices JSON through unchanged.
				Intent intent = new Intent(context, PBNewAnswerListActivity.class);
				intent.putExtra("list", exerciseListJson);
				intent.putExtra("choices",choicesJson);
				startActivity(intent);
				trackErrorEvent("tech_shuati_see_answer", DateUtils.formatDuration(elapsedTime) +"", rateValue +"%", "all_answer");
				
			}
		});
		
		seeErrorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PBNewAnswerListActivity.class);
				intent.putExtra("list", errorListJson);
			    Gson gson = new Gson();
			    // Gson writes the Integer keys as strings, so {0:0} goes out as {"0":0}. This
			    // matches the key format of the full choices JSON.
			    intent.putExtra("choices",gson.toJson(wrongChoices));
				startActivity(intent);
				trackErrorEvent("tech_shuati_see_answer", DateUtils.formatDuration(elapsedTime) +"", rateValue +"%", "only_error");
				
			}
		});
		
		favLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				favorite();				
			}
		});
		
		
	}
	
	/**
	 * A stored user id of 0 is treated as not logged in, and the login dialog opens instead.
	 * Otherwise the worker thread sends MSG_FAVORITE_SUCCESS only when the server returns exactly
	 * "1". Null, empty or any other reply sends MSG_FAVORITE_FAILED.
	 */
	private void favorite() {
		if (SharedPrefsManager.getUserId(context) == 0) {
			 showLoginDialog();
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ProblemBankClient pc = new ProblemBankClient(context);
					String result = pc.addProblemFavorite(SharedPrefsManager.getUserId(context), wrongExids);
					if (result == null || result.equals("")) {
						handler.sendEmptyMessage(MSG_FAVORITE_FAILED);
					} else {
						if (result.equals("1")) {
							handler.sendEmptyMessage(MSG_FAVORITE_SUCCESS);
						} else {
							handler.sendEmptyMessage(MSG_FAVORITE_FAILED);
						}
					}
					
				}
			}).start();
		}
		
	}
	
	private void showLoginDialog() {
		// Registers this activity as the login callback and shows the dialog with a fade
		// transition under the tag "df".
		DialogFragment dialogLogin = new Dialog_Login_Fragment();
		Dialog_Login_Fragment df = (Dialog_Login_Fragment) dialogLogin;
		df.setLoginCallback(this); // 回调方法
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// 第二个参数就是一个标签，说白了就是一个代号，用于在运行的时候获得fragment，方法这里不介绍了。
		dialogLogin.show(ft, "df");
	}
	

	/**
	 * Left empty, so a successful login through the dialog takes no further action here.
	 */
	@Override
	public void onLoginSuccess(int result, String msg) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow, enabled in loadIntentData, closes this report.
		if (item.getItemId() == android.R.id.home) {
			finish();

		}
		return super.onOptionsItemSelected(item);
	}
	
	public static class NumberViewHolder{
		private TextView numberText;
	}
	
	/**
	 * Draws one cell per exercise, labelled with its 1-based number. The cell is red or blue
	 * depending on the outer answerResults entry for its position.
	 */
	private class NumberGridAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		public List<PsychtestExercise> exercises;
		
		public NumberGridAdapter(Context context, List<PsychtestExercise> list) {
			inflater = LayoutInflater.from(context);
			if (list != null) {
				this.exercises = list;
			} else {
				this.exercises = new ArrayList<PsychtestExercise>();
			}
			
		}

		@Override
		public int getCount() {
			return exercises.size();

		}

		@Override
		public Object getItem(int position) {
			return exercises.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			int count = getCount();
			if (count == 0) {
				return null;
			}
			NumberViewHolder holder;
			// Inflates and caches the TextView only for new cells; recycled cells reuse the holder
			// stored in their tag.
			if (view == null) {
				view = inflater.inflate(R.layout.tech_test_result_number, null);
				holder = new NumberViewHolder();
				holder.numberText = (TextView)view.findViewById(R.id.tv_tech_order);
			    view.setTag(holder);
			} else {
				holder = (NumberViewHolder) view.getTag();
			}
			holder.numberText.setText((position+1) + "");
			
			if (answerResults != null) {			
				// Needs an answers entry for every grid position, because the Boolean is unboxed
				// to a primitive here.
				boolean isRight = answerResults.get(position);
				if (!isRight) {
					holder.numberText.setBackgroundResource(R.drawable.tech_test_result_red_number);
				} else {
					holder.numberText.setBackgroundResource(R.drawable.tech_test_result_blue_number);
				}
			} else {
				holder.numberText.setBackgroundResource(R.drawable.tech_test_result_blue_number);
			}
				
		
			return view;
		}
		
	}
	
	/**
	 * Sends the elapsed time, the rate and the problemType extra as event attributes.
	 */
	private void trackEvent(String eventid, String time, String rate) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", time);
		map.put("rate", rate);
		map.put("problemType", problemType);
		AnalyticsReporter.reportEvent(context, eventid, map );
	}
	
	/**
	 * Same attributes as trackEvent, plus which answer view was opened ("all_answer" or
	 * "only_error") under the key "errorTpye".
	 */
	private void trackErrorEvent(String eventid, String time, String rate, String errorType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", time);
		map.put("rate", rate);
		map.put("problemType", problemType);
		map.put("errorTpye", errorType);
		AnalyticsReporter.reportEvent(context, eventid, map );
	}
	
}
