/*
 * Shows the signed-in user's booked tutors as two lists, one of tutors already scored and one
 * still awaiting a score, and lets the user score a tutor or open that tutor's page. onCreate
 * inflates the layout, then loadTutors fetches the bookings on a worker thread, splits them into
 * scoredTutors and unscoredTutors, and posts a message code to the handler. The handler, on the
 * main thread, builds fresh adapters or shows the empty or error panel. Scoring goes from a row's
 * button to showRatingDialog and then submitScore, whose worker thread moves the model between the
 * two shared lists before asking the handler to rebuild both adapters.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.AppointsTutorsInfoModel;
import com.renvevio.teacherorder.TeacherMainActivity;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.SharedPrefsManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 我选择的老师列表 
 * */
public class MyTeacherListActivity extends Activity {
	private String TAG = MyTeacherListActivity.class.getSimpleName();
	private View rootView;
	/**
	 * Written by the loading and scoring worker threads and read by the adapters on the main
	 * thread; each adapter keeps a reference to this same list, not a copy.
	 */
	private List<AppointsTutorsInfoModel> scoredTutors = new ArrayList<AppointsTutorsInfoModel>();
	private List<AppointsTutorsInfoModel> unscoredTutors = new ArrayList<AppointsTutorsInfoModel>();

	private ListView endListView, notEndListView;
	private TeacherListAdapter endAdapter, notEndAdapter;
	/**
	 * Read from SharedPrefsManager in onCreate; it is the id sent with the bookings request.
	 */
	private int userId = 0;
	private int pageNumber = 1;           // 当前页数
	private int unusedIndex;
	private int maxPageSize = 100;    // 最大页数
	private int pageSize = 20;      // 页数大小
	private RelativeLayout loadingContainer;
	private RelativeLayout noDataContainer;
	private TextView mainTipView;
	private TextView subTipView;
	private Button tryAgainButton;
	private ImageView arrowView;
	private Context activityContext;

	/**
	 * Message codes for the handler; worker threads send these because views may only be touched
	 * on the main thread.
	 */
	private static final int MSG_LOAD_DONE = 9;
	private static final int MSG_EMPTY = 12;
	private static final int MSG_NETWORK_ERROR = 13;
    private static final int MSG_SCORE_FAILED = 14;
    private static final int MSG_SCORE_DONE = 15;
	/**
	 * Created during activity construction, so it is bound to the main thread's looper, and every
	 * case below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_LOAD_DONE:
				// Both adapters are rebuilt rather than notified, so each list view picks up the
				// current contents of its list.
				endAdapter = new TeacherListAdapter(activityContext, scoredTutors);
				endListView.setAdapter(endAdapter);
				ListViewUtils.setListViewHeight(endListView);
                notEndAdapter = new TeacherListAdapter(activityContext, unscoredTutors);
                notEndListView.setAdapter(notEndAdapter);

                ListViewUtils.setListViewHeight(notEndListView);
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}

				break;
			case MSG_EMPTY:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}

				// The tip views are looked up only on first use and cached in fields, which the
				// network-error case reuses.
				if (mainTipView == null) {
					mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}

				if (subTipView == null) {
					subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}

				if (tryAgainButton == null) {
					tryAgainButton = (Button) rootView.findViewById(R.id.btn_try_again);
				}

				if (mainTipView != null) {
					mainTipView.setText("和导师聊一聊，你会有大收获");
				}

				if (subTipView != null) {
					subTipView.setVisibility(View.GONE);
					subTipView.setText("多多关注哦");
				}

				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.GONE);
				}
                break;
			case MSG_NETWORK_ERROR:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTipView == null) {
					mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}
				if (subTipView == null) {
					subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}
				if (tryAgainButton == null) {
					tryAgainButton = (Button) rootView.findViewById(R.id.btn_try_again);
				}

				if (mainTipView != null) {
					mainTipView.setText("网速不大给力，好东西总要郑重点出场");
				}

				if (subTipView != null) {
					subTipView.setVisibility(View.GONE);
				}

				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.VISIBLE);
					// The retry button shows the loading panel again and calls loadTutors, so a
					// failed fetch can be repeated without leaving the screen.
					tryAgainButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (loadingContainer != null) {
								loadingContainer.setVisibility(View.VISIBLE);
							}
							if (noDataContainer != null) {
								noDataContainer.setVisibility(View.GONE);
							}

							loadTutors();
						}
					});
				}
				break;

            // Sent by submitScore after one model has moved from unscoredTutors to the front of
            // scoredTutors; rebuilding both adapters moves its row from one list to the other.
            case  MSG_SCORE_DONE:
                endAdapter = new TeacherListAdapter(activityContext, scoredTutors);
                endListView.setAdapter(endAdapter);
                ListViewUtils.setListViewHeight(endListView);
                notEndAdapter = new TeacherListAdapter(activityContext, unscoredTutors);
                notEndListView.setAdapter(notEndAdapter);
                ListViewUtils.setListViewHeight(notEndListView);

                break;
			case MSG_SCORE_FAILED:
				Toast.makeText(activityContext, "评分失败，请重试", Toast.LENGTH_SHORT).show();
				// Rebinding the rows shows the not-done button again, because getView makes it
				// visible for every model whose ifscored is still 0 after the click hid it.
				if (notEndAdapter != null) {
					notEndAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers the activity with the shared AppContext before anything else runs.
		AppContext.getInstance().registerActivity(this);
		activityContext = this;
		userId = SharedPrefsManager.getUserId(activityContext);
		LayoutInflater inflater = LayoutInflater.from(activityContext);

		rootView = inflater.inflate(R.layout.mycenter_teacher_list, null);

		setContentView(rootView);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// Views must be found before loadTutors runs, since the handler uses the list views and
		// panels once a result arrives.
		initViews();

		loadTutors();

		bindItemListeners();

	}

	private void initViews() {

		endListView = (ListView) rootView.findViewById(R.id.teacher_end_list);
		notEndListView = (ListView) rootView.findViewById(R.id.teacher_notend_list);

		loadingContainer = (RelativeLayout) rootView.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView.findViewById(R.id.nodata_container);
		// This lookup uses the activity's own findViewById rather than rootView; both search the
		// content view set above.
		arrowView = (ImageView) findViewById(R.id.iv_arrow);

	}

	private void bindItemListeners() {

		endListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(activityContext, TeacherMainActivity.class);
				// The position indexes scoredTutors, the same list this view's adapter shows; the
				// tutor id goes to TeacherMainActivity under "tid", and finish removes this screen
				// from the back stack.
				intent.putExtra("tid",scoredTutors.get(position).getTutorid());
				startActivity(intent);
				finish();
			}

		});

        notEndListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(activityContext, TeacherMainActivity.class);
                intent.putExtra("tid",unscoredTutors.get(position).getTutorid());
                startActivity(intent);
                finish();
            }

        });

	}

	private void loadTutors() {
		pageNumber = 1;
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Prepares a looper on the worker thread so that Toast can be created there if the
				// request throws.
				Looper.prepare();

				UserCenterService userCenterService = new UserCenterService(activityContext);
				List<AppointsTutorsInfoModel> waitgoList = new ArrayList<AppointsTutorsInfoModel>();
				try {
					// If getMyAppoints throws, waitgoList stays the empty list made above, so that
					// path ends in MSG_EMPTY; only a null return leads to MSG_NETWORK_ERROR.
					waitgoList = userCenterService.getMyAppoints(userId);
				} catch (Exception e) {
					Toast.makeText(activityContext, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
				}
				if (waitgoList != null) {
					if (waitgoList.size() > 0) {
						for(int i = 0; i < waitgoList.size(); i++){
							// A booking goes to the scored list only when ifscored is exactly 1;
							// any other value counts as unscored. Example: three bookings with
							// ifscored 1, 0, 0 give one scored and two unscored rows.
							if(waitgoList.get(i).getIfscored() == 1){
								scoredTutors.add(waitgoList.get(i));
							}else {
								unscoredTutors.add(waitgoList.get(i));
							}
						}

						handler.sendEmptyMessage(MSG_LOAD_DONE);
					} else {
						handler.sendEmptyMessage(MSG_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		};
		thread.start();
	}

    /**
     * Opens a dialog that has only a rating bar. The first rating change submits the score and
     * closes the dialog, so there is no separate confirm step.
     */
    private void showRatingDialog( final AppointsTutorsInfoModel model, final TeacherViewHolder holder) {
        View layout;
        LayoutInflater inflater;
        final AlertDialog dialog;

        inflater = LayoutInflater.from(activityContext);
        layout = inflater.inflate(R.layout.teacher_order_rating , null);

        // 创建自定义样式dialog
        dialog = new AlertDialog.Builder(activityContext)
                .setView(layout)
                .create();
        // Touches outside the dialog do not close it, so a stray tap cannot drop the rating.
        dialog.setCanceledOnTouchOutside(false);
        RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.rating_bar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingBar.setRating(rating);
                // The float rating is cast to int, which truncates: 3.5 stars is sent as 3.
                submitScore(model.getAppoid(), (int)rating, holder, model);
                dialog.dismiss();
            }
        });

        dialog.show();


    }






	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 重新加载数据
			loadTutors();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void onTutorSelected(AppointsTutorsInfoModel tutor) {

	}
    /**
     * Sends the score on a worker thread. The server answer "1" counts as success; any other
     * string, null included, posts MSG_SCORE_FAILED.
     */
    private void submitScore(final int appoId, final int score, final TeacherViewHolder holder, final AppointsTutorsInfoModel model){
        Log.d("score", score + "");
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                UserCenterService userCenterService = new UserCenterService(activityContext);
                String result = userCenterService.scoreTutor(appoId, score);
                if ("1".equals(result)) {
                    // The model is updated and moved before the message is sent, so the handler
                    // rebuilds the adapters from lists that already hold the new state.
                    unscoredTutors.remove(model);
                    model.setIfscored(1);
                    model.setScores(score);
                    scoredTutors.add(0, model);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SCORE_DONE;
                    msg.obj = holder;
                    handler.sendMessage(msg);


                } else {
                    handler.sendEmptyMessage(MSG_SCORE_FAILED);
                }
            }
        };
        thread.start();
    }

	/**
	 * Binds booking models to row views; the same class serves both lists, and each row's look
	 * depends on the model's ifscored value.
	 */
	private class TeacherListAdapter extends BaseAdapter {
		public List<AppointsTutorsInfoModel> tutors;

		private LayoutInflater inflater;

		public TeacherListAdapter(Context context, List<AppointsTutorsInfoModel> entities) {
			inflater = LayoutInflater.from(context);
			if (entities != null) {
				tutors = entities;
			} else {
				tutors = new ArrayList<AppointsTutorsInfoModel>();
			}
		}

		@Override
		public int getCount() {
			return tutors.size();
		}

		@Override
		public Object getItem(int position) {
			return tutors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list recycles one, and its tag holds the cached child views;
		 * otherwise it inflates a new row and stores a new holder in the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}

			View view = convertView;
			final TeacherViewHolder holder;

			final AppointsTutorsInfoModel model;
			if (view == null) {
				view = inflater.inflate(R.layout.mycenter_myteacher_item, null);
				holder = new TeacherViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.tv_teacher_name);
				holder.scoreLayout = (LinearLayout) view.findViewById(R.id.ll_teacher_score);
				holder.subjectView = (TextView) view.findViewById(R.id.tv_teacher_subject);
				holder.dateView = (TextView) view.findViewById(R.id.tv_teacher_date);
				holder.priceView = (TextView) view.findViewById(R.id.tv_teacher_price);
				holder.notDoneView = (TextView) view.findViewById(R.id.tv_teacher_notdone);
				holder.doneView = (TextView) view.findViewById(R.id.tv_teacher_done);
				holder.headerView = (ImageView) view.findViewById(R.id.iv_teacher_header);
				holder.ratingBar = (RatingBar) view.findViewById(R.id.my_rating_bar);

				view.setTag(holder);
			} else {
				holder = (TeacherViewHolder) view.getTag();
			}

			model = tutors.get(position);
			holder.nameView.setText(model.getTuName());
              //加载头像
            net.tsz.afinal.FinalBitmap fb = net.tsz.afinal.FinalBitmap.create(activityContext);
            // The avatar is loaded only when the image string is not empty.
            if (!model.getTuImg().equals("")) {

                fb.display(holder.headerView,model.getTuImg());
            }
			holder.subjectView.setText("主题 ：" + model.getItemname());
			// The date line joins appotime and appoduString with two spaces between them.
			holder.dateView.setText("时间 ：" + model.getAppotime() + "  " +  model.getAppoduString());
            // A price of 0 is shown as free; any other value is shown in points, so 30 gives
            // "价格：30积分".
            if(model.getItemmoney() == 0){
                holder.priceView.setText("价格：免费");
            }else {
                holder.priceView.setText("价格：" + model.getItemmoney() + "积分");
            }

            holder.ratingBar.setRating(model.getScores());
            // An ifscored of 0 shows the button that starts scoring and hides the stars; any other
            // value shows the stars and the done label.
            if(model.getIfscored() == 0){
                holder.notDoneView.setVisibility(TextView.VISIBLE);
                holder.scoreLayout.setVisibility(LinearLayout.GONE);

            }else {
                holder.notDoneView.setVisibility(TextView.GONE);
                holder.scoreLayout.setVisibility(LinearLayout.VISIBLE);

                holder.doneView.setVisibility(TextView.VISIBLE);
            }
            // The click listener is set again on every bind so that it captures this position's
            // model and holder, because recycled rows carry listeners from earlier positions.
            holder.notDoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is hidden at once so it cannot be tapped twice while the dialog
                    // is open; MSG_SCORE_FAILED rebinding shows it again.
                    holder.notDoneView.setVisibility(View.GONE);
                    showRatingDialog(model, holder);
                }
            });




			return view;
		}
	}

	/**
	 * Holds one row's child views, stored in the row's tag so getView finds them without searching
	 * the row again.
	 */
	public static class TeacherViewHolder {
		private TextView nameView;
        private LinearLayout scoreLayout;
		private TextView dateView;
		private TextView subjectView;
		private TextView priceView;
		private TextView notDoneView;
		private TextView doneView;
		private ImageView headerView;
        private RatingBar scoreBar;
        private RatingBar ratingBar;

	}


}
