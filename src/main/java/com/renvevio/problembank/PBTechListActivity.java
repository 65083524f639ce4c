/*
 * Shows one problem bank's questions as a paged list, with an optional event banner, and lets the
 * user open, comment on or follow a question. reloadList and loadMoreItems fetch pages of pageSize
 * items on plain threads and post the outcome to handler. handler runs on the main thread and
 * replaces or extends techList, switches the list's load-more state and shows the empty or error
 * panel. TechListAdapter draws techList with one of two row layouts. Results from the detail and
 * comment screens come back through onActivityResult, which either patches the clicked row or
 * submits a comment, shares it and reloads.
 */
package com.renvevio.problembank;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.knowledge.MarkFragment;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDiscussModel;
import com.renvevio.model.WellChosenModel;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.WebViewActivity;
import com.renvevio.tools.views.CustomListView;
import com.renvevio.usercenter.LoginActivity;
import com.renvevio.usercenter.UserCenterService;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LoginCallback so the login dialog opened from a row can hand the new user id back to
 * this screen.
 */
public class PBTechListActivity extends FragmentActivity implements
		LoginActivity.LoginCallback {
	public Context context;
	public View rootView;

	private String activityName;
	private String TAG = PBTechListActivity.class.getSimpleName();

	private FinalBitmap bitmapUtils;
	/**
	 * Backing list for the adapter; it is replaced with a new list on a first page and appended to
	 * on later pages, always from handler on the main thread.
	 */
	private List<WellChosenModel> techList = new ArrayList<>();
	private RelativeLayout noDataContainer;
	private RelativeLayout loadingContainer;

	private TechListAdapter adapter;
	private CustomListView listView;

	/**
	 * Zero means not logged in; comment and follow taps check this and open the login dialog
	 * instead.
	 */
	private int userId = 0;
	private int pbId = 0;

	/**
	 * Page numbers start at 1 and are shared by the loader threads and handler. reloadList resets
	 * it to 1, loadMoreItems increments it before fetching, and a failed load-more steps it back.
	 * If page 3 fails it returns to 2, so the next scroll asks for page 3 again.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	/**
	 * Message codes posted by the loader and comment threads. LOADED and PARTIAL answer a first
	 * page, and the MORE codes answer later pages. A page shorter than pageSize is treated as the
	 * last one.
	 */
	private static final int MSG_LIST_LOADED = 9;
	private static final int MSG_MORE_FULL = 10; // 加载更多达到list最后，并且有更多项
	private static final int MSG_MORE_PARTIAL = 11; // 加载更多达到list最后，但是无更多项
	private static final int MSG_LIST_EMPTY = 12;
	private static final int MSG_LOAD_ERROR = 13;
	private static final int MSG_MORE_FAILED = 14;
	private static final int MSG_MORE_EMPTY = 15;
	private static final int MSG_LIST_PARTIAL = 16;
	private static final int MSG_SHARE_OK = 17;
	private static final int MSG_SHARE_FAILED = 18;

	/**
	 * Data index used by the item click gating. The rows at promptPosition - 1 and promptPosition
	 * (indices 0 and 1) get rating and share prompts instead of the VIP dialog.
	 */
	private int promptPosition = 1;
	// 评论分享传递过来的平台列表
	private List<String> platforms = new ArrayList<>();
	// 分享时使用的题目内容
	private String commentTitle = "";

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and techList.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIST_LOADED:
				// A new list object is assigned. The adapter reads the techList field on every
				// call, so notifyDataSetChanged is enough when an adapter already exists.
				techList = (List<WellChosenModel>) msg.obj;
				if (adapter == null) {
					adapter = new TechListAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// A full first page means more may follow, so load-more is switched back on after
				// any earlier short page.
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);

				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (noDataContainer != null)
					noDataContainer.setVisibility(View.GONE);
				break;
			case MSG_LIST_PARTIAL:
				techList = (List<WellChosenModel>) msg.obj;
				if (adapter == null) {
					adapter = new TechListAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// A first page shorter than pageSize, such as 7 of 20, is the whole list, so
				// load-more is shut off.
				listView.onNoMoreData();
				listView.setAutoLoadMore(false);
				listView.setCanLoadMore(false);

				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (noDataContainer != null)
					noDataContainer.setVisibility(View.GONE);
				break;
			// A full later page is appended, and auto load-more stays on for the next page.
			case MSG_MORE_FULL :
				techList.addAll((List<WellChosenModel>) msg.obj);
				if (adapter != null) 
					adapter.notifyDataSetChanged();
				listView.onLoadMoreComplete();
				break ;
			case MSG_MORE_PARTIAL :
				techList.addAll((List<WellChosenModel>) msg.obj);
				if (adapter != null) 
					adapter.notifyDataSetChanged();
				listView.onLoadMoreComplete();
				// A short later page is the last one, so loading stops after it is appended.
				listView.setAutoLoadMore(false);
				listView.onNoMoreData();
				break;
			case MSG_MORE_EMPTY:
				listView.onLoadMoreComplete();
				listView.setAutoLoadMore(false);
				listView.onNoMoreData();
				break ;
			case MSG_MORE_FAILED:
				// Reverts the increment made in loadMoreItems, so the same page is requested again
				// next time.
				pageIndex--;
				listView.onLoadMoreComplete();
				break;
			case MSG_LIST_EMPTY:
				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (noDataContainer != null)
					noDataContainer.setVisibility(View.VISIBLE);

				// The tip views and retry button are looked up from rootView on the first empty or
				// error state and reused by both cases afterwards.
				if (mainTipView == null)
					mainTipView = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				if (subTipView == null)
					subTipView = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				if (retryButton == null)
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);

				if (mainTipView != null)
					mainTipView.setText("暂无真题信息");
				if (subTipView != null) {
					subTipView.setVisibility(View.VISIBLE);
					subTipView.setText("我们会尽快完善更多信息！");
				}

				if (retryButton != null)
					retryButton.setVisibility(View.GONE);
				break;
			case MSG_SHARE_FAILED:
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			    break ;
			case MSG_SHARE_OK:
				// A posted comment changes the list, so the first page is fetched again.
				reloadList();
				break ;
			case MSG_LOAD_ERROR:
				Log.e(TAG, "FIND_ReList_NULL has error");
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
				if (retryButton == null)
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);

				if (mainTipView != null)
					mainTipView.setText("网速不大给力，好东西总要郑重点出场");
				if (subTipView != null)
					subTipView.setVisibility(View.GONE);

				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);
					// A new listener is set on each error. It shows the loading panel again before
					// reloading.
					retryButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (loadingContainer != null)
								loadingContainer.setVisibility(View.VISIBLE);
							if (noDataContainer != null)
								noDataContainer.setVisibility(View.GONE);

							reloadList();
						}
					});
				}
				break;
			default:
				break;
			}
		}

	};

	private Button retryButton;

	private TextView mainTipView;

	private TextView subTipView;

	/**
	 * Set on item click and read back in onActivityResult for request code 2, to find the row the
	 * detail screen changed.
	 */
	private int selectedPosition; // 在现有列表中的position

	private TextView eventDecorView, eventTimeView;

	private RelativeLayout activityContainer;

	private ImageView activityIcon;

	/**
	 * Optional event from the launch extras. When present, initViews fills the event banner, and a
	 * banner tap opens its flag value.
	 */
	WellChosenModel.Event activityEvent;

	MarkFragment markFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		userId = SharedPrefsManager.getUserId(context);
		pbId = getIntent().getIntExtra("pbid", 0);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// When extras exist, these reads replace pbId with the bundle's value for the same
			// key. The title defaults to an empty string.
			pbId = bundle.getInt("pbid", 0);
			activityName = bundle.getString("name", "");
			if (bundle.containsKey("event")) {
				activityEvent = (WellChosenModel.Event) bundle.getSerializable("event");
			}
		}

		rootView = LayoutInflater.from(context).inflate(
				R.layout.mycenter_attention_pro, null);
		setContentView(rootView);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(activityName);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// initViews must run after the extras are read, because it checks activityEvent. It must
		// also run before reloadList, because handler uses listView and the containers it finds.
		initViews();

		reloadList();
		bindListeners();
	}

	private void initViews() {
		// Reports with pbId and activityName, which onCreate has already read.
		logEvent("see_tech_taojuan");

		bitmapUtils = FinalBitmap.create(context);
		listView = (CustomListView) rootView.findViewById(R.id.attention_list);
		// Pull-to-refresh is off, so only the bottom load-more triggers fetching after the first
		// page.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);

		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);

		activityContainer = (RelativeLayout) rootView
				.findViewById(R.id.rl_activity_container);
		activityIcon = (ImageView) rootView.findViewById(R.id.icon_activity);
		eventDecorView = (TextView) rootView.findViewById(R.id.event_decor);
		eventTimeView = (TextView) rootView.findViewById(R.id.event_time);

		if (activityEvent != null) {
			activityContainer.setVisibility(View.VISIBLE);
			// The end date is compared as text with today's date from DateUtils. A smaller string
			// shows the ended icon, which is right only while both strings use the same
			// fixed-width format.
			if (activityEvent.getEvend() != null && activityEvent.getEvend().compareToIgnoreCase(DateUtils.getNowDate()) < 0) {
				activityIcon.setImageResource(R.drawable.icon_activity_end);
			} else {
				activityIcon.setImageResource(R.drawable.icon_activity);
			}
			eventDecorView.setText(activityEvent.getEvdes());
			if (activityEvent.getEvend() != null
					&& !activityEvent.getEvend().equals("")) {
				// Dashes become dots and everything up to the first dot is dropped, so a
				// year-month-day value shows as month.day. A value with no separator gives indexOf
				// -1, and substring(0) keeps it whole.
				String eventEnd = activityEvent.getEvend().replaceAll("-", ".");
				int index = eventEnd.indexOf(".");
				if (index < eventEnd.length() - 1) {
					eventEnd = eventEnd.substring(index + 1);
				}
				if (activityEvent.getEvstart() != null
						&& !activityEvent.getEvstart().equals("")) {
					String eventEnds = activityEvent.getEvstart().replaceAll(
							"-", ".");
					index = eventEnds.indexOf(".");
					if (index < eventEnds.length() - 1) {
						eventEnds = eventEnds.substring(index + 1);
					}
					// The range is shown as start-end only when both start and end are non-empty.
					eventTimeView.setText("" + eventEnds + "-" + eventEnd);
				}
			}
		}
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 排除 header
				if (position == 0)
					return;

				// One is subtracted for the header at position 0, so selectedPosition indexes
				// techList.
				selectedPosition = position - 1;
				final WellChosenModel pModel = techList.get(selectedPosition);
				String vipTime = SharedPrefsManager.getInstance()
						.getString2(context, "vipTime");
				// 不是vip或已经过了限期
				if (vipTime.equals("") || vipTime.equals("")
						|| DateUtils.isDateAfter(vipTime, DateUtils.getNowDate())) {
					// For an answered row at index 0: with no lastHaopin stored, the haoping tip
					// shows. Otherwise the share dialog shows if neither rating nor sharing
					// happened today. If either happened today, the tap falls through to the
					// detail screen.
					if (selectedPosition == promptPosition - 1
							&& pModel.getDisinfoString() != null
							&& !pModel.getDisinfoString().equals("")) {
						// 当提示问题被点击
						String lastHaopin = SharedPrefsManager.getInstance()
								.getString2(context, "lastHaopin");
						if (lastHaopin.equals("")) {
							new VipTipDialog(context, "haoping", ""
									+ pModel.getPdid()).showTipDialog();
							return;
						} else {
							if (!lastHaopin.equals(DateUtils.getNowDate())) {
								String lastSharePro = SharedPrefsManager
										.getInstance().getString2(context,
												"lastSharePro");
								if (lastSharePro.equals("")
										|| !lastSharePro.equals(DateUtils.getNowDate())) {
									new ShareDialog(context, pModel.getPdid(),
											pModel.getCoName(),
											pModel.getProType(),
											pModel.getPbinfoString()).show2();
									return;
								}
							}
						}
					} else if (selectedPosition == promptPosition
							&& pModel.getDisinfoString() != null
							&& !pModel.getDisinfoString().equals("")) {
						String lastSharePro = SharedPrefsManager.getInstance()
								.getString2(context, "lastSharePro");
						if (lastSharePro.equals("")
								|| !lastSharePro.equals(DateUtils.getNowDate())) {
							new ShareDialog(context, pModel.getPdid(),
									pModel.getCoName(), pModel.getProType(),
									pModel.getPbinfoString()).show2();
							return;
						}
					} else {
						// Any other answered row shows the VIP tip. Rows without an answer text
						// are never gated.
						if (pModel.getDisinfoString() != null
								&& !pModel.getDisinfoString().equals("")) {
							new VipTipDialog(context, "problembank", ""
									+ pModel.getPdid()).showTipDialog();
							return;
						}
					}
				}

				// Request code 2 routes the result to onActivityResult, which updates the row at
				// selectedPosition.
				Intent intent = new Intent(context, PBTechDetailActivity.class);
				intent.putExtra("pdid", pModel.getPdid());
				intent.putExtra("order", 0);
				startActivityForResult(intent, 2);
			}
		});

		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadMoreItems();
			}
		});

		activityContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, WebViewActivity.class);
				// Opens the event's flag value as the page URL in WebViewActivity.
				intent.putExtra("url", activityEvent.getFlag());
				startActivity(intent);
			}
		});
	}

	public void reloadList() {
		// Reset before the thread starts, so the request and any later load-more count from the
		// first page.
		pageIndex = 1;
		new Thread() {
			@Override
			public void run() {
				ProblemBankClient client = new ProblemBankClient(context);
				List<WellChosenModel> list = null;
				try {
					list = client
							.getProblemBankDetail(userId, pbId, pageIndex, pageSize);

				} catch (Exception e) {
					// Both an exception and a null result end as a load error. An empty list
					// instead means the bank has no items.
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
					return;
				}
				if (list != null) {
					if (list.size() > 0) {
						// For example, 20 items with pageSize 20 posts LOADED and keeps load-more
						// on, while 19 items posts PARTIAL and ends it.
						if (list.size() < pageSize) {
							handler.obtainMessage(MSG_LIST_PARTIAL, list).sendToTarget();
						} else {
							handler.obtainMessage(MSG_LIST_LOADED, list).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(MSG_LIST_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				}
			}
		}.start();
	}

	private void loadMoreItems() {

		// Incremented on the calling thread before the worker reads it; MSG_MORE_FAILED reverts
		// it.
		pageIndex++;
		new Thread() {
			@Override
			public void run() {
				ProblemBankClient client = new ProblemBankClient(context);
				List<WellChosenModel> data = new ArrayList<>();
				try {
					data = client.getProblemBankDetail(userId, pbId,
							pageIndex, pageSize);
				} catch (Exception e) {
					// Failure is folded into null, so it takes the MORE_FAILED path below.
					data = null;
				}
				if (data != null) {
					if (data.size() > 0) {
						// 有列表
						// 列表满了还是不满？
						if (data.size() < pageSize) {
							handler.obtainMessage(MSG_MORE_PARTIAL, data).sendToTarget();
						} else {
							handler.obtainMessage(MSG_MORE_FULL, data).sendToTarget();
						}
					} else {
						// 列表无
						handler.sendEmptyMessage(MSG_MORE_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(MSG_MORE_FAILED);
				}
			}
		}.start();
	}

	/**
	 * Flips the follow state of one item. The local InterviewStore is updated at once, and the
	 * server call runs on a new thread. The model's ifFav flag changes only after that call
	 * returns, or after an InterruptedException is printed.
	 */
	private void toggleFavorite(final WellChosenModel pModel) {
		if (pModel.getIfFav() > 0) {
			// 已收藏
			// 如果已收藏，取消收藏
			InterviewStore.deleteFavorite(context, pModel.getPdid(), userId,
					"");

			new Thread() {
				@Override
				public void run() {
					UserCenterService userService = new UserCenterService(
							context);
					try {
						userService.deleteFavoriteByUid(1, userId,
								pModel.getPdid());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 消除已收藏标记
					pModel.setIfFav(0);
				}
			}.start();
		} else {
			InterviewStore.saveFavorite(context, pModel.getPdid(), userId, "");
			// 如果未收藏，收藏
			new Thread() {
				@Override
				public void run() {
					UserCenterService userService = new UserCenterService(
							context);
					try {
						userService.addFavorite(1, userId,
								pModel.getPdid(), 0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 标记为已收藏
					pModel.setIfFav(1);
				}
			}.start();
		}
	}

	/**
	 * Reads the techList field directly on each call, so it always shows the current list object.
	 */
	class TechListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return techList.size();
		}

		@Override
		public Object getItem(int position) {
			return techList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			// A new row is inflated on each call. The answered or unanswered layout is chosen by
			// whether the item has answer text.
			final WellChosenModel model = techList.get(position);
			final ItemViewHolder holder = new ItemViewHolder();

			if (model.getDisinfoString() != null
					&& !model.getDisinfoString().equals("")) {
				// 有answer的
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tech_item_answered, null);
				holder.headerImage = (ImageView) convertView
						.findViewById(R.id.iv_pro_header);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_pro_ans_title);
				holder.praiseView = (TextView) convertView
						.findViewById(R.id.tv_pro_praise_num);
				holder.answerView = (TextView) convertView
						.findViewById(R.id.tv_pro_answer);
				convertView.setTag(holder);

				// Self-closing img tags are removed before Html.fromHtml, so the title renders as
				// text only.
				String title = model.getPbinfoString()
						.replace("", "").replace("", "")
						.replaceAll("<img[^>]*/>", "");
				holder.titleView.setText(Html.fromHtml(title));
				holder.praiseView.setText(""+model.getUserlike());
				holder.answerView.setText(Html.fromHtml(model.getDisinfoString()));
				String header = model.getUserimgString();
				// A missing or empty avatar URL falls back to a bundled image; otherwise
				// FinalBitmap loads it into the view.
				if (model.getUserimgString() == null
						|| model.getUserimgString().equals("")
						) {
					holder.headerImage
							.setImageResource(R.drawable.answer_tou);
				} else {
					bitmapUtils.display(holder.headerImage,
							header);
				}
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tech_item_noanswer, null);
				holder.followIcon = (ImageView) convertView
						.findViewById(R.id.iv_pro_guanzhu);
				holder.noAnswerTitle = (TextView) convertView
						.findViewById(R.id.tv_pro_noans_title);
				holder.followLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_pro_guanzhu);
				holder.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_pro_comment);
				holder.followText = (TextView) convertView
						.findViewById(R.id.tv_pro_guanzhu);
				convertView.setTag(holder);

				String title = model.getPbinfoString()
						.replace("", "").replace("", "");

				holder.noAnswerTitle.setText(Html.fromHtml(title));
				// Only an ifFav of exactly 1 shows the followed icon here; other values keep the
				// layout's default.
				if (model.getIfFav() == 1) {
					holder.followText.setText("");
					holder.followIcon
							.setImageResource(R.drawable.ico_followed_l);
				}

				holder.commentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A userId of 0 opens the login dialog; once onLoginSuccess sets the id,
						// the next tap goes through.
						if (userId == 0) {
							showLoginDialog();
						} else {
							Intent intent = new Intent(context,
									ProductCommentActivity.class);
							intent.putExtra("pdid", model.getPdid());
							intent.putExtra("title", model.getPbinfoString());
							intent.putExtra("uid", userId);
							// Kept so buildShareText can put the question into the share title
							// when the comment result returns.
							commentTitle = model.getPbinfoString();

							// Request code 3 sends the typed comment back to onActivityResult,
							// which submits it.
							startActivityForResult(intent, 3);
							((Activity) context).overridePendingTransition(
									R.anim.activity_up_open, 0);
						}
					}
				});

				holder.followLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (userId == 0) {
							showLoginDialog();
						} else {
							toggleFavorite(model);

							// toggleFavorite changes the flag only at the end of its background
							// thread. So a value above zero here leads to the not-followed icon.
							// Any other value leads to the event report, the followed icon and
							// possibly the first-favorite dialog.
							if (model.getIfFav() > 0) {
								holder.followText.setText("");
								holder.followIcon
										.setImageResource(R.drawable.ico_follow_l);
							} else {
								AppContext.reportEventWithIds(context,
										"",
										model.getPdid(), userId);
								// The first-favorite dialog shows unless the firstfav preference
								// already holds 1.
								if (SharedPrefsManager.getInstance()
										.getInt2(context, "firstfav") != 1) {
									new FavoriteSuccessDialog(context)
											.showDialog();
								}
								holder.followText.setText("");
								holder.followIcon
										.setImageResource(R.drawable.ico_followed_l);
							}
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's views. Only the fields that belong to the inflated layout are filled; the
	 * rest stay null.
	 */
	private class ItemViewHolder {
		TextView noAnswerTitle;// 未回答的面试题题干
		TextView titleView;// 已回答的话题题干
		TextView answerView;// 回答的内容
		TextView praiseView;// 赞同数
		TextView followText;// 未回答的问题关注标识
		ImageView headerImage;// 头像
		ImageView followIcon;// 未回答关注图标
		LinearLayout commentLayout;// 发表话题layout
		LinearLayout followLayout;// 未回答的问题关注layout
	}

	/**
	 * 登录页
	 */
	private void showLoginDialog() {
		Dialog_Login_Fragment fragment = new Dialog_Login_Fragment();
		// This activity is registered as the callback, so a successful login updates userId.
		fragment.setLoginCallback(this);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		int transit = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
		ft.setTransition(transit);
		fragment.show(ft, "");
	}

	@Override
	public void onLoginSuccess(int id, String nickname) {
		// Only the id changes; rows are not reloaded, so follow marks already drawn stay as they
		// are.
		userId = id;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 only triggers a reload on success.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK)
				reloadList();
		} else if (requestCode == 2) {
			if (data == null || "".equals(data))
				return;
			if (resultCode == Activity.RESULT_OK) {
				int isFav = data.getIntExtra("", -1);
				// selectedPosition still holds the row clicked before the detail screen opened, so
				// the result is written into that model.
				WellChosenModel pModel = techList.get(selectedPosition);
				// isFav 仅仅对未回答的情况需要
				pModel.setIfFav(isFav);
				ProblemDiscussModel discussModel = (ProblemDiscussModel) data
						.getSerializableExtra("discuss");
				// When a discussion comes back, its id, text, like count and avatar are copied in.
				// From then on getView draws the row with the answered layout.
				if (discussModel != null) {
					pModel.setDisid(discussModel
									.getProdiscussid());
					pModel.setDisinfoString(discussModel.getPainfoString());
					// 讨论话题的 点赞数
					pModel.setUserlike(discussModel.getLike());
					pModel.setUserimgString(discussModel
							.getUsimgString());
				}
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == 3) {
			if (data == null || "".equals(data))
				return;
			if (resultCode == Activity.RESULT_OK) {
				int parentid = data.getIntExtra("parentid", 0);
				try {
					// If the platform list cannot be read, platforms becomes null, and
					// shareToPlatforms then skips sharing.
					platforms = data.getStringArrayListExtra("platform");
				} catch (Exception e) {
					platforms = null;
				}
				// The comment is sent with the user id held by this activity.
				submitComment(data.getIntExtra("pdid", 0), userId, parentid,
						data.getStringExtra("comment"));
			}
		}
	}

	public void submitComment(final int pid, final int uid, final int rootid,
			final String stringExtra) {
		new Thread() {

			@Override
			public void run() {
				// Looper.prepare lets Toast.makeText run on this new thread, both in the catch
				// block and inside shareToPlatforms.
				Looper.prepare();
				ProblemBankClient client = new ProblemBankClient(context);
				int insertedId = 0;
				try {
					insertedId = client.addProblemDiscuss(pid,
							uid, rootid, stringExtra);
				} catch (Exception e) {
					Toast.makeText(context, "" + e.toString(),
							Toast.LENGTH_LONG).show();
				}
				// A returned id of 0, which also remains after an exception, counts as failure.
				if (insertedId != 0) {
					shareToPlatforms(insertedId, pid, stringExtra);
					handler.sendEmptyMessage(MSG_SHARE_OK);
				} else {
					handler.sendEmptyMessage(MSG_SHARE_FAILED);
				}
			}

		}.start();
	}


	public void shareToPlatforms(int insertedId, int pid, String stringExtra) {
		// Returns at once when no platform was chosen or the list could not be read.
		if (platforms == null || platforms.size() == 0) {
			return;
		}
		buildShareText(insertedId, pid, stringExtra);
		// Each chosen platform among qq, weibo and weixin shows the same toast, so several may
		// appear in turn.
		if (platforms.contains("qq")) {
			Toast.makeText(context, "口口相传有益于增加感情哦~", Toast.LENGTH_SHORT).show();
		}
		if (platforms.contains("weibo")) {
			Toast.makeText(context, "口口相传有益于增加感情哦~", Toast.LENGTH_SHORT).show();
		}
		if (platforms.contains("weixin")) {
			Toast.makeText(context, "口口相传有益于增加感情哦~", Toast.LENGTH_SHORT).show();
		}
	}

	private void buildShareText(int insertedId, int pdid, String string) {
		// The share link joins the dis_share string resource with the question id and the new
		// discussion id.
		String share_url = getString(R.string.dis_share) + "?pdid=" + pdid
				+ "&page=1&length=1&" + "userid=0&prodiscussid=" + insertedId;

		String title;// 分享标题
		String text;// 分享内容
		title = "我参与了真题的讨论：" + Html.fromHtml(commentTitle);

			text = Html.fromHtml(string) + "";

			// The comment text is cut to 15 characters plus an ellipsis, so a 40-character comment
			// keeps only its first 15.
			if (text.length() > 15) {
				text = text.substring(0, 15) + "……";
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes the screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void logEvent(String event_id) {
		// Every event carries the bank id and title as extra fields.
		Map<String, String> m = new HashMap<String, String>();
		m.put("pbid", "" + pbId);
		m.put("pbtitle", activityName);
		AnalyticsReporter.reportEvent(context, event_id, m);
	}

	public void showMarkDialog(String from) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		int transit = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
		ft.setTransition(transit);
		// Three from values are recognised, and each creates a MarkFragment with a matching key.
		// tryWeixin_circle maps to the key tryWeixin_cricle.
		switch (from) {
		case "tryHaoping":
			markFragment = new MarkFragment("tryHaoping");
			break;
		case "tryWeixin":
			markFragment = new MarkFragment("tryWeixin");
			break;
		case "tryWeixin_circle":
			markFragment = new MarkFragment("tryWeixin_cricle");

			break;
		}
		markFragment.show(ft, "markDialog");

	}
}
