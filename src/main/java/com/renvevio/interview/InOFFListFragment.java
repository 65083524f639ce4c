/*
 * Shows a paged list of offline interview sets and lets the user download one and open it for
 * practice. Pages are fetched on worker threads, and a Handler's message codes turn the results
 * into list, empty or error screens. Each row checks the CacheUtils entry for its id (and, for
 * voice or video, the file on disk) to offer either a download button or an imitate button.
 * downloadItem checks the VIP date and login, fetches detail via loadDetail, then either writes
 * the cache directly or downloads media through FinalHttp, updating row views found by
 * position-suffixed tags. checkUnlock finishes the row only when both codecReady and unlocked are
 * set.
 */
package com.renvevio.interview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.OffInterviewDetailList;
import com.renvevio.model.OffLineinterViewList;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.problembank.VipTipDialog;
import com.renvevio.tools.CacheUtils;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.MediaFileUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomListView;
import com.renvevio.usercenter.CreditsSoapClient;
import com.renvevio.usercenter.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements LoginCallback so the login dialog shown by showLoginDialog can report the user id
 * back through onLoginSuccess.
 */
public class InOFFListFragment extends Fragment implements LoginActivity.LoginCallback {
	private String TAG = InOFFListFragment.class.getSimpleName();
	public Context context;
	private CustomListView listView;
	private View rootView;
	private InterviewListAdapter adapter;
	/**
	 * Backing list for the adapter; loadFirstPage swaps in a new instance on its worker thread, so
	 * the handler reassigns adapter.items each time it publishes data.
	 */
	private List<OffLineinterViewList> offList = new ArrayList<OffLineinterViewList>();
	/**
	 * Filled by loadDetail just before a download; downloadItem and its callbacks read entry 0 for
	 * the media path and time list.
	 */
	private List<OffInterviewDetailList> detailList = new ArrayList<OffInterviewDetailList>();
	public SharedPreferences userPrefs, userInfoPrefs;
	int userId;
	private FinalBitmap bitmapLoader;
	private static final int MSG_NO_MORE = 15;
	private static final int MSG_APPEND_ERROR = 16;
	private static final int MSG_DISMISS_LOGIN = 18;
	private static final int MSG_CODEC_READY = 20;
	private RelativeLayout loadingContainer, noDataContainer;
	private TextView mainTipView, subTipView;
	private Button retryButton;
	/**
	 * Set by MSG_LOAD_ERROR so that setUserVisibleHint retries the first page when the tab becomes
	 * visible again.
	 */
	private boolean loadFailed = false;
	/**
	 * Guards the first request so that onResume and setUserVisibleHint together start
	 * loadFirstPage only once.
	 */
	private boolean dataRequested = false;
	private boolean codecReady = true;
	/**
	 * Set after a download's cache entry is written; checkUnlock needs it together with codecReady
	 * before restoring the row.
	 */
	private boolean unlocked = false;
	private static final int MSG_LOAD_SUCCESS = 9;
	private static final int MSG_REFRESH_DATA = 11;
	private static final int MSG_APPEND_DATA = 10;
	private static final int MSG_EMPTY = 12;
	private static final int MSG_LOAD_ERROR = 13;
	private static final int MSG_PROGRESS = 14;
	private static final int MSG_LOAD_PARTIAL = 17;
	public boolean downloading = false;
	/**
	 * Adapter position of the row being downloaded, or -1; download callbacks and checkUnlock
	 * build view tags from it, so it must match the tags set in getView.
	 */
	public int downloadingPosition = -1;
	public ProgressBar downloadProgressBar = null;
	public int downloadSpeed = 0;
	/**
	 * One-based page number; loadNextPage increments it before requesting, and MSG_APPEND_ERROR
	 * decrements it so the same page is asked for again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	Dialog_Login_Fragment loginDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// A full first page arrived; auto load-more was held off in initViews and is only
			// enabled now that there is something to scroll past.
			case MSG_LOAD_SUCCESS:
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				if (adapter != null) {
					listView.setAutoLoadMore(true);
					adapter.items = offList;
					adapter.notifyDataSetChanged();
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_REFRESH_DATA:
				if (adapter != null) {
					adapter.items = (ArrayList<OffLineinterViewList>) msg.obj;
					adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
				break;
			// Both cases end the load-more spinner. On error the page counter is rolled back, e.g.
			// a failed request for page 3 leaves pageIndex at 2, so the next onLoad asks for page
			// 3 again.
			case MSG_APPEND_DATA:
			case MSG_APPEND_ERROR:
				if (msg.what == MSG_APPEND_DATA)
					offList.addAll((List<OffLineinterViewList>) msg.obj);
				else
					pageIndex--;
				if (adapter != null) {
					adapter.items = offList;
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				break;
			// An empty follow-up page turns load-more off for good on this list and tells the user
			// there is nothing more.
			case MSG_NO_MORE:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.onNoMoreData();
				Toast.makeText(InOFFListFragment.this.context, "没有更多了", Toast.LENGTH_LONG)
						.show();
				break;
			// The first page came back empty: the list is hidden and the no-data panel shows the
			// tip text with the retry button hidden.
			case MSG_EMPTY:
				if (listView != null) {
					listView.setVisibility(View.GONE);
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				// The tip views are looked up lazily from rootView and kept in fields, so the
				// empty and error branches share one lookup.
				if (mainTipView == null) {
					mainTipView = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				}
				if (subTipView == null) {
					subTipView = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				}
				if (retryButton == null) {
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}
				if (mainTipView != null) {
					mainTipView.setText("暂无面试信息");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.VISIBLE);
					subTipView.setText("应聘宝现在刚刚起步，我们会尽快完善内容！");
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
				break;
			// Same panel as the empty case, but with the network message and a retry button that
			// resets loadFailed and reloads page one.
			case MSG_LOAD_ERROR:
				loadFailed = true;
				if (listView != null) {
					listView.setVisibility(View.GONE);
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTipView == null) {
					mainTipView = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				}
				if (subTipView == null) {
					subTipView = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				}
				if (retryButton == null) {
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}
				if (mainTipView != null) {
					mainTipView.setText("啊哦，网络好像有点问题");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.GONE);
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);
					retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadFailed = false;
							if (loadingContainer != null) {
								loadingContainer.setVisibility(View.VISIBLE);
							}
							if (noDataContainer != null) {
								noDataContainer.setVisibility(View.GONE);
							}
							loadFirstPage();
						}
					});
				}
				break;
			// The first page had fewer rows than pageSize, so there can be no second page and
			// load-more is switched off at once.
			case MSG_LOAD_PARTIAL:
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				if (adapter != null) {
					adapter.items = offList;
					adapter.notifyDataSetChanged();
				}
				listView.setCanLoadMore(false);
				listView.onNoMoreData();
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_PROGRESS:
				Bundle data = msg.getData();
				@SuppressWarnings("unused")
				long count = data.getLong("count");
				@SuppressWarnings("unused")
				long current = data.getLong("current");
				break;

			// Posted by onLoginSuccess so the dialog is dismissed from the handler's thread.
			case MSG_DISMISS_LOGIN:
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
				break;

			// Posted by downloadCodec once the library file is written.
			case MSG_CODEC_READY:
				checkUnlock();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initViews must run first because it creates the adapter and finds listView, which setupList
	 * then wires together; no data is requested here, as onResume and setUserVisibleHint start the
	 * load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.interview_main_fragment, null);
		initViews(view, context);
		setupList();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Row view cache stored as the convertView tag. Only the first six views are found at
	 * inflation; the rest are looked up again on every bind because their tags depend on position.
	 */
	public static class ViewHolder {
		private ImageView logoView;
		private TextView positionNameView;
		private TextView positionTypeView;
		private TextView viewCountView;
		private TextView totalSizeView;
		private TextView speedView;
		private TextView problemTypeView;
		private Button downloadButton;
		private Button suspendButton;
		private Button imitateButton;
		private LinearLayout subInfoLayout;
		private LinearLayout downloadInfoLayout;
		private ProgressBar progressBar;
	}

	/**
	 * items is replaced from outside by the handler; getCount and getView always read whatever
	 * list it currently points to.
	 */
	private class InterviewListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public List<OffLineinterViewList> items;
		public InterviewListAdapter(Context context,List<OffLineinterViewList> items) {
			inflater = LayoutInflater.from(context);
			if (items != null) {
				this.items = items;
			} else {
				this.items = new ArrayList<OffLineinterViewList>();
			}
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each per-row view is tagged with a name plus the position, e.g. "btn_download4" for row
		 * 4, which is how the download callbacks and checkUnlock reach a row through
		 * findViewWithTag. A recycled view is retagged, so a row scrolled away is no longer found.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// With no items, null is returned before any inflation.
			if (getCount() == 0) {
				return null;
			}
			if (convertView == null) {
				/*
				 * 如果缓存convertView为空，则需要创建View
				 */
				convertView = inflater.inflate(R.layout.interview_list_item,
						null);
				holder = new ViewHolder();
				holder.logoView = (ImageView) convertView
						.findViewById(R.id.img_offinterview_onwer_logo);
				holder.positionNameView = (TextView) convertView
						.findViewById(R.id.txt_offinterview_position_name);
				holder.positionTypeView = (TextView) convertView
						.findViewById(R.id.txt_offinterview_position_type);
				holder.viewCountView = (TextView) convertView
						.findViewById(R.id.txt_offinterview_viewcount);
				holder.problemTypeView = (TextView) convertView
						.findViewById(R.id.txt_intervier_list_problem_type);
				holder.totalSizeView = (TextView) convertView
						.findViewById(R.id.txt_offinterview_down_totalsize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.speedView = (TextView) convertView
					.findViewById(R.id.txt_offinterview_down_speed);
			holder.speedView.setTag("down_speed" + position);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.txt_offinterview_down_progressbar);
			holder.progressBar.setTag("down_progressbar" + position);
			holder.downloadButton = (Button) convertView
					.findViewById(R.id.btn_intervier_list_item_download);
			holder.downloadButton.setTag("btn_download" + position);
			holder.imitateButton = (Button) convertView
					.findViewById(R.id.btn_intervier_list_item_imitate);
			holder.imitateButton.setTag("btn_imitate" + position);
			holder.suspendButton = (Button) convertView
					.findViewById(R.id.btn_intervier_list_item_suspend);
			holder.suspendButton.setTag("btn_suspend" + position);
			holder.subInfoLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_offinterview_subinfo);
			holder.subInfoLayout.setTag("ll_subinfo" + position);
			holder.downloadInfoLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_offinterview_downloadinfo);
			holder.downloadInfoLayout.setTag("ll_downloadinfo" + position);
			ImitateClickListener im = new ImitateClickListener(position);
			DownloadClickListener dl = new DownloadClickListener(position);
			SuspendClickListener suspend = new SuspendClickListener(position);
			OffLineinterViewList item = items.get(position);
			int problemType = item.getOffProblemType();
			// Problem type 0 is labelled as the text edition, 1 voice and 2 video; any other value
			// is shown as text.
			switch (problemType) {
			case 0:
				holder.problemTypeView.setText("文字版");
				break;
			case 1:
				holder.problemTypeView.setText("语音版");
				break;
			case 2:
				holder.problemTypeView.setText("视频版");
				break;
			default:
				holder.problemTypeView.setText("文字版");
				break;
			}
			// The row being downloaded shows the progress panel and suspend button. Its progress
			// is copied from the bar stored by onLoading, because after recycling this may be a
			// different ProgressBar.
			if (downloadingPosition == position) {
				holder.subInfoLayout.setVisibility(View.GONE);
				holder.downloadInfoLayout.setVisibility(View.VISIBLE);
				holder.suspendButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setVisibility(View.GONE);
				if (downloadProgressBar != null
						&& holder.progressBar.getVisibility() == View.VISIBLE) {
					holder.progressBar.setProgress(downloadProgressBar
							.getProgress());
				}
				if (holder.speedView.getVisibility() == View.VISIBLE) {
					holder.speedView.setText(downloadSpeed + " KB/s");
				}
			} else {
				// A cache entry's first row holds the content paths. A text set counts as ready as
				// soon as an entry exists; voice and video also need the file at pathInfo[0][0] to
				// exist.
				String[][] pathInfo = CacheUtils.readCache(context, item
						.getOffId().toString());
				if (pathInfo != null && pathInfo[0][0] != null) {
					switch (problemType) {
					case 0:
						holder.subInfoLayout.setVisibility(View.VISIBLE);
						holder.downloadInfoLayout.setVisibility(View.GONE);
						holder.suspendButton.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.GONE);
						holder.imitateButton.setVisibility(View.VISIBLE);
						holder.totalSizeView.setVisibility(View.GONE);
						break;
					case 1:
					case 2:
						Boolean isDownLoad = MediaFileUtils
								.fileExists(pathInfo[0][0]);
						if (isDownLoad) {
							holder.subInfoLayout.setVisibility(View.VISIBLE);
							holder.downloadInfoLayout.setVisibility(View.GONE);
							holder.suspendButton.setVisibility(View.GONE);
							holder.downloadButton.setVisibility(View.GONE);
							holder.imitateButton.setVisibility(View.VISIBLE);
							holder.totalSizeView.setVisibility(View.GONE);
						} else {
							holder.subInfoLayout.setVisibility(View.VISIBLE);
							holder.downloadInfoLayout.setVisibility(View.GONE);
							holder.suspendButton.setVisibility(View.GONE);
							holder.downloadButton.setVisibility(View.VISIBLE);
							holder.imitateButton.setVisibility(View.GONE);
							// Size is shown with an "M" suffix, e.g. 12 becomes "12M"; zero or
							// negative sizes leave the label blank.
							long offSize = item.getOffSize();
							if (offSize > 0) {
								holder.totalSizeView.setText(offSize + "M");
							} else {
								holder.totalSizeView.setText("");
							}
						}
						break;
					}

				} else {
					holder.subInfoLayout.setVisibility(View.VISIBLE);
					holder.downloadInfoLayout.setVisibility(View.GONE);
					holder.suspendButton.setVisibility(View.GONE);
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.imitateButton.setVisibility(View.GONE);
					long offSize = item.getOffSize();
					if (offSize > 0) {
						holder.totalSizeView.setText(offSize + "M");
					} else {
						holder.totalSizeView.setText("");
					}
				}
			}
			// The logo URL is the severSimulateAuthorLogo config value followed by the item's logo
			// name, loaded asynchronously by FinalBitmap; a null or empty name shows the bundled
			// placeholder.
			String logoString = item.getOffLogo();
			if (logoString != null && !logoString.equals("")) {
				String logoFullpath = ConnectionUtils.getConfig(context)
						.getProperty("severSimulateAuthorLogo") + logoString;
				bitmapLoader.display(holder.logoView, logoFullpath);
			} else {
				holder.logoView.setImageResource(R.drawable.test);
			}
			
			holder.positionNameView.setText(item.getOffPositionName());
			holder.positionTypeView.setText(item.getOffPositionType());
			holder.viewCountView.setText(item.getOffViewCount() + "人使用");
			// New listeners are attached on every bind so each holds the position of the row it
			// currently shows.
			holder.downloadButton.setOnClickListener(dl);
			holder.imitateButton.setOnClickListener(im);
			holder.suspendButton.setOnClickListener(suspend);
			return convertView;
		}
	}

	/**
	 * The adapter receives the offList instance that exists now; later replacements reach it only
	 * through the handler.
	 */
	private void initViews(View view, Context context) {
		this.rootView = view;
		adapter = new InterviewListAdapter(context, offList);
		listView = (CustomListView) rootView
				.findViewById(R.id.list_off_interview);
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		// 第一次进入时不手动触发加载更多
		listView.setAutoLoadMore(false);
		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);
	}

	/**
	 * Pull-to-refresh was disabled in initViews and its listener only logs; scrolling to the end
	 * calls loadNextPage.
	 */
	private void setupList() {
		bitmapLoader = FinalBitmap.create(context);
		loadUserInfo();
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
			}
		});
		//上拉加载
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});
	}

	/**
	 * Two-step lookup: the UserInfo file stores under user_sp the name of a per-user preferences
	 * file, which holds uid. When user_sp is 0, userId keeps its previous value.
	 */
	void loadUserInfo() {
		userInfoPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		int userSp = userInfoPrefs.getInt("user_sp", 0);
		if (userSp != 0) {
			userPrefs = context.getSharedPreferences(String.valueOf(userSp), Context.MODE_PRIVATE);
			userId = userPrefs.getInt("uid", 0);
		}
	}

	/**
	 * Always asks for page 1 on a new thread. Looper.prepare lets the Toast in the catch block be
	 * created on this thread. offList is replaced before the request, so the adapter keeps showing
	 * the old list until a message reassigns it.
	 */
	private void loadFirstPage() {
		Log.e(TAG, "buildAppData()");
		new Thread() {
			public void run() {
				Looper.prepare();
				OfflineInterviewApi offlineInterviewApi = new OfflineInterviewApi(
						context);
				List<OffLineinterViewList> items = null;
				offList = new ArrayList<OffLineinterViewList>();
				try {
					items = offlineInterviewApi.getOfflineInterviewList(1,
							pageSize);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				}
				if (items != null) {
					if (items.size() > 0) {
						for (int i = 0; i < items.size(); i++) {
							OffLineinterViewList item = items.get(i);
							offList.add(item);
						}
						// With pageSize 10: 7 rows give MSG_LOAD_PARTIAL, 10 rows give
						// MSG_LOAD_SUCCESS, 0 rows give MSG_EMPTY and a null result gives
						// MSG_LOAD_ERROR.
						if (items.size() < pageSize) {
							handler.sendEmptyMessage(MSG_LOAD_PARTIAL);
						} else {
							handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
						}
					} else {
						handler.sendEmptyMessage(MSG_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				}

			}

		}.start();
	}

	/**
	 * pageIndex is incremented on the calling thread before the worker reads it. The page travels
	 * in msg.obj and is appended to offList by the handler rather than here.
	 */
	private void loadNextPage() {
		pageIndex++;
		new Thread() {
			public void run() {
				Looper.prepare();
				OfflineInterviewApi offlineInterviewApi = new OfflineInterviewApi(
						context);
				List<OffLineinterViewList> items = null;
				try {
					items = offlineInterviewApi.getOfflineInterviewList(
							pageIndex, pageSize);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
				}

				if (items != null) {
					if (items.size() > 0) {
						handler.obtainMessage(MSG_APPEND_DATA, items).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_MORE);
					}
				} else {
					handler.sendEmptyMessage(MSG_APPEND_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Returns -1 if changeUserCredits throws; otherwise whatever it returns for this userId with
	 * argument 8.
	 */
	int fetchUserState() {
		int state = -1;
		CreditsSoapClient csc = new CreditsSoapClient(context);
		try {
			state = csc.changeUserCredits(userId, 8);
		} catch (Exception e) {
		}
		return state;
	}

	/**
	 * Uses the child fragment manager and registers this fragment as the callback, so a successful
	 * login updates userId and dismisses the dialog through the handler.
	 */
	private void showLoginDialog() {
		loginDialog = new Dialog_Login_Fragment();
		loginDialog.setLoginCallback(this);
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		loginDialog.show(transaction, "df");
	}

	/**
	 * Builds extras for InRecoderActivity from the cache entry written by downloadItem, keyed by
	 * the item's id; a missing entry asks the user to download again.
	 */
	private class ImitateClickListener implements View.OnClickListener {
		int position = 0;

		public ImitateClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			OffLineinterViewList item = offList.get(position);
			int problemType = item.getOffProblemType();
			String userListKey = item.getOffId().toString();
			ArrayList<Integer> timelist = new ArrayList<Integer>();
			String[][] pathInfo = CacheUtils.readCache(context, userListKey);
			if (pathInfo == null) {
				Toast.makeText(context, "数据异常，请重新下载", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(context, InRecoderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("key", userListKey);
			// Text and unknown types pass every path in row 0. Voice and video parse row 1's
			// comma-separated time list, e.g. "3, 15,40" becomes [3, 15, 40], and pass the single
			// media path; a non-numeric entry makes parseInt throw NumberFormatException.
			switch (problemType) {
			default:
				bundle.putStringArray("problemList", pathInfo[0]);
				bundle.putInt("type", problemType);
				break;
			case 1:
			case 2:
				if (pathInfo != null) {
					String[] timeinfo = pathInfo[1][0].split(",");
					if (timeinfo != null && timeinfo.length > 0) {
						for (int i = 0; i < timeinfo.length; i++) {
							timelist.add(Integer.parseInt(timeinfo[i].trim()));
						}
					}
					bundle.putIntegerArrayList("timelist", timelist);
					bundle.putString("path", pathInfo[0][0]);
					bundle.putInt("type", problemType);
				}
				break;
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * istime starts true and is replaced by isDateAfter(vipTime, now) only when vipTime is neither
	 * empty nor the literal "1111-11-11". When it is true the VIP dialog is shown; otherwise the
	 * user must be logged in before downloadItem runs.
	 */
	private class DownloadClickListener implements View.OnClickListener {
		int position = 0;

		public DownloadClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			OffLineinterViewList item = offList.get(position);
			SharedPrefsManager sharedPrefsManager = SharedPrefsManager
					.getInstance();
			String vipTime = sharedPrefsManager.getString2(context, "vipTime");
			boolean istime = true;
			if (!vipTime.equals("") && !vipTime.equals("1111-11-11")) {
				String currentTime = DateUtils.getNowDate();
				istime = DateUtils.isDateAfter(vipTime, currentTime);
			}
			if (istime) {
				new VipTipDialog(context, "offLineInterView", item.getOffId()
						+ "").showTipDialog();
			} else {
				// Re-read so that a login completed since the fragment was created is seen.
				loadUserInfo();
				if (userId == 0) {
					showLoginDialog();
				} else {
					downloadItem(position);
				}
			}
		}
	}

	private class SuspendClickListener implements View.OnClickListener {
		int position = 0;

		public SuspendClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			OffLineinterViewList item = offList.get(position);
		}
	}

	/**
	 * Only one download runs at a time, guarded by downloading. loadDetail makes its network call
	 * on the calling thread and must succeed before anything else happens, since both branches
	 * read detailList.
	 */
	public void downloadItem(final int position) {
		if (downloading) {
			Toast.makeText(context, "请等待其他任务下载完毕", Toast.LENGTH_SHORT).show();
			return;
		}
		final OffLineinterViewList item = offList.get(position);
		FinalHttp http = new FinalHttp();
		boolean isLoadDetail = loadDetail(item.getOffId());
		if (!isLoadDetail) {
			Toast.makeText(context, "获得下载链接失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (item.getOffProblemType()) {
		// A text set has nothing to download: the cache gets row 0 = every detail's content, row 1
		// = the first detail's time list, row 2 = position name, row 3 = type. The row is then
		// finished through checkUnlock.
		case 0:
			downloadingPosition = position;
			if (MediaFileUtils.fileExists(MediaFileUtils.getLibPath(
					getActivity().getApplicationContext(), "libavcodec", ".so"))) {
				codecReady = true;
			}

			int size = detailList.size();
			String pathInfo[][] = new String[4][size];
			for (int i = 0; i < detailList.size(); i++) {
				pathInfo[0][i] = detailList.get(i).getOffDinfo();
			}
			pathInfo[1][0] = detailList.get(0).getOffDTimeList();
			pathInfo[2][0] = item.getOffPositionName();
			pathInfo[3][0] = item.getOffProblemType().toString();
			String offId = item.getOffId().toString();
			CacheUtils.writeCache(context, offId, pathInfo);
			unlocked = true;
			checkUnlock();
			return;
		// Video needs the codec library; if it is missing, downloadCodec(1) fetches it in the
		// background while the media download below starts at once.
		case 2:
			if (!MediaFileUtils.fileExists(MediaFileUtils.getLibPath(
					getActivity().getApplicationContext(), "libavcodec", ".so"))) {
				downloadCodec(1);
			} else {
				codecReady = true;
			}
			break;
		}
		// Type 1, type 2 and any other type fall through to here. The URL is the
		// severSimulateVideo config value followed by the first detail's content name.
		String url = ConnectionUtils.getConfig(context).getProperty(
				"severSimulateVideo")+ detailList.get(0).getOffDinfo();
		final String newPath = MediaFileUtils.getDownloadPath(context, "video", "");

		http.download(url, newPath, Boolean.valueOf(false).booleanValue(),
				new AjaxCallBack<File>() {
					// Called repeatedly while bytes arrive. If the row is not on screen,
					// subInfoLayout is null and the UI update is skipped, but the state fields are
					// still set.
					@Override
					public void onLoading(long count, long current) {
						downloading = true;
						downloadingPosition = position;

						ProgressBar progressBar = (ProgressBar) listView
								.findViewWithTag("down_progressbar"
										+ downloadingPosition);
						TextView speedView = (TextView) listView
								.findViewWithTag("down_speed"
										+ downloadingPosition);
						LinearLayout subInfoLayout = (LinearLayout) listView
								.findViewWithTag("ll_subinfo"
										+ downloadingPosition);
						LinearLayout downloadInfoLayout = (LinearLayout) listView
								.findViewWithTag("ll_downloadinfo"
										+ downloadingPosition);
						Button btn_download = (Button) listView
								.findViewWithTag("btn_download"
										+ downloadingPosition);
						Button btn_suspend = (Button) listView
								.findViewWithTag("btn_suspend"
										+ downloadingPosition);
						if (subInfoLayout == null) {
							return;
						}
						if (subInfoLayout != null
								&& subInfoLayout.getVisibility() == View.VISIBLE) {
							subInfoLayout.setVisibility(View.GONE);
						}
						if (downloadInfoLayout != null
								&& downloadInfoLayout.getVisibility() == View.GONE) {
							downloadInfoLayout.setVisibility(View.VISIBLE);
						}
						if (btn_download != null) {
							btn_download.setVisibility(View.GONE);
						}
						if (btn_suspend != null) {
							btn_suspend.setVisibility(View.VISIBLE);
						}
						if (progressBar != null) {
							int oldProgress = progressBar.getProgress();
							// Progress is on a 0 to 10000 scale: 5,000,000 of 10,000,000 bytes
							// gives 5000. Speed is the change between calls times count/10000
							// bytes per step, in KB: a change of 100 with count 10,240,000 gives
							// 100 * 1024 / 1024 = 100 KB/s.
							progressBar.setProgress((int) (current * 10000L / count));
							int newProgress = progressBar.getProgress();
							int speed = (int) (((newProgress - oldProgress)
									* (count / 10000L) / 1024L));
							downloadSpeed = speed;
							speedView.setText(speed + " KB/s");
							downloadProgressBar = progressBar;
						}
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errorMsg) {
						t.printStackTrace();
						super.onFailure(t, strMsg, errorMsg);
						// A timeout is detected by comparing the throwable's toString with the
						// class name, so any exception message appended to it makes this check
						// fail.
						if (t.toString().equals(
								"java.net.SocketTimeoutException")) {
							Toast.makeText(context, "连接超时 请检查您的网络",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "下载出错 " + t,
									Toast.LENGTH_SHORT).show();
						}
						// Removes the partly written file; errors while deleting are ignored.
						try {
							MediaFileUtils.deleteFile(newPath);
						} catch (Exception e) {
						}

						LinearLayout subInfoLayout = (LinearLayout) listView
								.findViewWithTag("ll_subinfo"
										+ downloadingPosition);
						LinearLayout downloadInfoLayout = (LinearLayout) listView
								.findViewWithTag("ll_downloadinfo"
										+ downloadingPosition);
						if (subInfoLayout != null
								&& subInfoLayout.getVisibility() == View.GONE) {
							subInfoLayout.setVisibility(View.VISIBLE);
						}
						if (downloadInfoLayout != null
								&& downloadInfoLayout.getVisibility() == View.VISIBLE) {
							downloadInfoLayout.setVisibility(View.GONE);
						}
						Button btn_download = (Button) listView
								.findViewWithTag("btn_download"
										+ downloadingPosition);
						Button btn_suspend = (Button) listView
								.findViewWithTag("btn_suspend"
										+ downloadingPosition);
						if (btn_download != null) {
							btn_download.setVisibility(View.VISIBLE);
						}
						if (btn_suspend != null) {
							btn_suspend.setVisibility(View.GONE);
						}
						// Puts the row back to its download state and clears the shared fields so
						// another download can start.
						downloadSpeed = 12;
						downloading = false;
						downloadingPosition = -1;
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						// The media entry stores one path, the downloaded file, in the same
						// four-row layout that getView and ImitateClickListener read.
						int size = 1;
						String pathInfo[][] = new String[4][size];
						pathInfo[0][0] = newPath;
						pathInfo[1][0] = detailList.get(0).getOffDTimeList();
						pathInfo[2][0] = item.getOffPositionName();
						pathInfo[3][0] = item.getOffProblemType().toString();
						String offId = item.getOffId().toString();
						CacheUtils.writeCache(context, offId, pathInfo);
						unlocked = true;
						checkUnlock();
					}
				});
	}

	/**
	 * Runs after a text cache write, a media download or the codec download, and acts only once
	 * both flags are set. It swaps the row to show imitate, then clears the download state; if the
	 * row is off screen it returns before clearing.
	 */
	public void checkUnlock() {
		if (codecReady && unlocked) {
			Toast.makeText(context, "解锁成功 ", Toast.LENGTH_SHORT).show();
			ProgressBar progressBar = (ProgressBar) listView
					.findViewWithTag("down_progressbar" + downloadingPosition);
			TextView speedView = (TextView) listView.findViewWithTag("down_speed"
					+ downloadingPosition);
			LinearLayout subInfoLayout = (LinearLayout) listView
					.findViewWithTag("ll_subinfo" + downloadingPosition);
			LinearLayout downloadInfoLayout = (LinearLayout) listView
					.findViewWithTag("ll_downloadinfo" + downloadingPosition);
			Button btn_download = (Button) listView.findViewWithTag("btn_download"
					+ downloadingPosition);
			Button btn_suspend = (Button) listView.findViewWithTag("btn_suspend"
					+ downloadingPosition);
			Button btn_imitate = (Button) listView.findViewWithTag("btn_imitate"
					+ downloadingPosition);
			if (subInfoLayout == null) {
				return;
			}
			if (subInfoLayout != null
					&& subInfoLayout.getVisibility() == View.GONE) {
				subInfoLayout.setVisibility(View.VISIBLE);
			}
			if (downloadInfoLayout != null
					&& downloadInfoLayout.getVisibility() == View.VISIBLE) {
				downloadInfoLayout.setVisibility(View.GONE);
			}
			if (btn_download != null) {
				btn_download.setVisibility(View.GONE);
			}
			if (btn_suspend != null) {
				btn_suspend.setVisibility(View.GONE);
			}
			if (btn_imitate != null) {
				btn_imitate.setVisibility(View.VISIBLE);
			}
			downloadSpeed = 12;
			downloading = false;
			downloadingPosition = -1;
		}
	}

	/**
	 * A zero id is ignored; dismissal is posted through the handler rather than done directly.
	 */
	@Override
	public void onLoginSuccess(int userid, String username) {
		if (userid != 0) {
			userId = userid;
			handler.sendEmptyMessage(MSG_DISMISS_LOGIN);
		}
	}

	/**
	 * detailList is cleared first, so after an exception or empty reply it is null or empty and
	 * false is returned; true only when at least one detail arrived.
	 */
	public boolean loadDetail(int offId) {
		boolean ifLoadDone = false;
		OfflineInterviewApi offlineInterviewApi = new OfflineInterviewApi(
				context);
		detailList = null;
		try {
			detailList = offlineInterviewApi
					.getOfflineInterviewDetail(offId);
		} catch (Exception e) {
			Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG)
					.show();
			return ifLoadDone;
		}
		if (detailList == null || detailList.isEmpty()) {
			return ifLoadDone;
		} else {
			ifLoadDone = true;
			return ifLoadDone;
		}
	}

	/**
	 * The analytics page start pairs with onPageEnd in onPause. The first page is requested here
	 * only if the fragment is visible and no request was made yet.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);

		if (getUserVisibleHint() && !dataRequested) {
			dataRequested = true;
			loadFirstPage();
		}
	}

	/**
	 * May be called before the views exist, hence the null checks. Becoming visible triggers the
	 * first load once, and again after a failure, showing the loading panel meanwhile.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.e(TAG, "ReList——CanSee");
			if (!dataRequested) {
				dataRequested = true;
				loadFirstPage();
			}
			if (loadFailed) {
				loadFailed = false;
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.VISIBLE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				loadFirstPage();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Mode 0 also switches the current row to its suspend button; downloadItem uses mode 1, which
	 * leaves the buttons alone. The flag downloading is set before the thread starts.
	 */
	public void downloadCodec(int mode) {
		downloading = true;
		if (mode == 0) {
			Button btn_suspend = (Button) listView.findViewWithTag("btn_suspend"
					+ downloadingPosition);
			if (btn_suspend != null) {
				btn_suspend.setVisibility(View.VISIBLE);
			}
			Button btn_download = (Button) listView.findViewWithTag("btn_download"
					+ downloadingPosition);
			if (btn_download != null) {
				btn_download.setVisibility(View.GONE);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The library URL is the severSimulateVideo config value followed by
					// "libavcodec.so"; only an HTTP 200 reply writes the file.
					URL url = new URL(ConnectionUtils.getConfig(context)
							.getProperty("severSimulateVideo") + "libavcodec.so");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream is = conn.getInputStream();
						File file = new File(MediaFileUtils.getLibPath(
								getActivity().getApplicationContext(),
								"libavcodec", ".so"));
						if (!file.exists()) {
							file.createNewFile();
						}
						// Opened without append, so an existing file is overwritten; data is
						// copied in 1024-byte chunks until read returns -1.
						FileOutputStream fos = new FileOutputStream(file, false);
						byte[] buf = new byte[1024];
						int len = -1;
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						fos.flush();
						fos.close();
						is.close();
						// Set on the worker thread, then MSG_CODEC_READY lets the handler run
						// checkUnlock on its own thread.
						codecReady = true;
						handler.sendEmptyMessage(MSG_CODEC_READY);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// 网络异常
					e.printStackTrace();
				}
			}
		}).start();
	}
}
