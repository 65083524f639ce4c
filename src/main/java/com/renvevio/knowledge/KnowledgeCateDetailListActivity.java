/*
 * Shows a paged list of articles for the category id passed in the intent, titled from the "srTag"
 * extra. loadFirstPage and loadNextPage fetch pages from RecommendService.getTopicSubinfoPage on
 * background threads, using the shared pageIndex and pageSize. Each outcome reaches messageHandler
 * as a message code. messageHandler replaces recommendList with a first page or appends a later
 * page, and toggles the list's refresh and load-more state and the loading and no-data panels. The
 * list's refresh and load callbacks drive these loads. Tapping a row checks the stored "vipTime"
 * value, then shows a VipTipDialog or opens ArticleDetailActivity. As a ShareDialog callback it
 * shows a MarkFragment dialog.
 */
package com.renvevio.knowledge;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.problembank.ShareDialog;
import com.renvevio.problembank.VipTipDialog;
import com.renvevio.recommend.RecommendService;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.CustomListView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KnowledgeCateDetailListActivity extends FragmentActivity implements ShareDialog.ShareCallback{

	private int categoryId;
	private String title;
	private ActionBar actionBar;
	private View rootView;
	public Context context;
	private CustomListView listView;
	private RecommendAdapter adapter;
	private RelativeLayout loadingContainer, noDataContainer;
	private TextView mainTipView, subTipView;
	private Button retryButton;
	/**
	 * Used as the log tag and as the page name reported to MobclickAgent in onPause.
	 */
	private String logTag = KnowledgeCateDetailListActivity.class
			.getSimpleName();
	// 服务器内容数据
	private List<RecommendinfoList> recommendList = new ArrayList<RecommendinfoList>();
	/**
	 * One-based page number read by the loader threads; loadFirstPage resets it to 1 and
	 * loadNextPage increments it before each fetch.
	 */
	private int pageIndex = 1;// 分页起始
	private int pageSize = 10;// 分页大小
	private int clickedPosition;
	private FinalBitmap imageLoader;
	/**
	 * Overwritten on every getView call with the full image URL of the row being bound, or "" when
	 * that row has no picture, then handed to that row's click listener.
	 */
	String currentPicUrl = "";
	/**
	 * Set when the error panel is shown and cleared when its retry button is pressed.
	 */
	private boolean hasLoadError = false;
	private boolean isLoading = false;
	private int initialTab = 2;

	/**
	 * Codes sent from the loader threads to messageHandler: MSG_LIST_LOADED and MSG_LIST_SHORT
	 * carry a replacement first page in obj, MSG_MORE_LOADED carries a page to append, and the
	 * rest carry nothing.
	 */
	private static final int MSG_LIST_LOADED = 9;

	private static final int MSG_MORE_LOADED = 10;

	private static final int MSG_REFRESH_DONE = 11;

	private static final int MSG_EMPTY_LIST = 12;

	private static final int MSG_NETWORK_ERROR = 13;

	private static final int MSG_NO_MORE = 15;

	private static final int MSG_LOAD_FAILED = 16;

	private static final int MSG_RETRY = 17;
	private static final int MSG_LIST_SHORT = 19;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = KnowledgeCateDetailListActivity.this;

		// Image loader that getView uses to fill each row's picture.
		imageLoader = FinalBitmap.create(context);
		// Falls back to category 0 when the intent has no "id_data" extra.
		categoryId = getIntent().getIntExtra("id_data", 0);
		title = getIntent().getStringExtra("srTag");

		setContentView(R.layout.kno_list);
		// Kept so the tip views and retry button can be looked up lazily when the empty or error
		// panel is first shown.
		rootView = getWindow().getDecorView();

		// 初始化视图
		initViews();
		// 绑定监听
		bindListeners();

		// 首次加载数据
		loadFirstPage();
	}

	private void initViews() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) findViewById(R.id.nodata_container);

		// The adapter starts out holding the same list object as recommendList, so later in-place
		// appends show up in the rows.
		adapter = new RecommendAdapter(context, recommendList);
		listView = (CustomListView) findViewById(R.id.mKnowledgeListView);
		// Enables the list's refresh gesture and automatic loading of the next page when the end
		// is reached.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);

	}

	private void bindListeners() {
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(logTag, "onRefresh");
				refreshList();
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});
		// Row taps go to the ArticleClickListener that getView attaches to each row view; this
		// listener has no body.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		adapter.notifyDataSetChanged();
	}

	private void loadFirstPage() {
		// When offline, no fetch is made and the handler shows the error panel with its retry
		// button.
		if (!ConnectionUtils.isNetworkAvailable(context)) {
			messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			return;
		}
		final RecommendService recommendService = new RecommendService(context);
		// 分页数据：首页
		pageIndex = 1;
		// 创建一个线程池
		ExecutorService pool = Executors.newFixedThreadPool(3);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				List<RecommendinfoList> resultList = null;
				List<RecommendinfoList> pageList = new ArrayList<RecommendinfoList>();
				try {
					resultList = recommendService.getTopicSubinfoPage(
							categoryId, pageIndex, pageSize);
				} catch (final Exception e) {
					// The toast is posted to the handler because this code runs on a pool thread,
					// not the main thread.
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "异常: " + e.toString(),
									Toast.LENGTH_LONG).show();
						}
					});
					messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}

				if (resultList != null) {
					if (resultList.size() > 0) {
						for (int index = 0; index < resultList.size(); index++) {
							RecommendinfoList dataItem = resultList.get(index);
							pageList.add(dataItem);
						}
						// A short page means there is nothing further to fetch. With pageSize 10,
						// 7 results send MSG_LIST_SHORT, which turns load-more off, while exactly
						// 10 send MSG_LIST_LOADED and keep it on.
						if (resultList.size() < pageSize) {
							messageHandler.obtainMessage(MSG_LIST_SHORT, pageList).sendToTarget();
						} else {
							messageHandler.obtainMessage(MSG_LIST_LOADED, pageList).sendToTarget();
						}

					} else {
						// Zero results show the "no articles" panel without a retry button.
						messageHandler.sendEmptyMessage(MSG_EMPTY_LIST);
					}
				} else {
					// A null result is treated the same as a network failure.
					messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		};
		pool.submit(runnable);
		pool.shutdown();
	}

	private void loadNextPage() {
		if (!ConnectionUtils.isNetworkAvailable(context)
				&& !ConnectionUtils.isNetworkAvailable(context)) {
			// Ends the footer's loading state so the list can trigger another load later.
			listView.onLoadMoreComplete();
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			return;
		}

		// Incremented before the thread starts, so right after the first page the request asks for
		// page 2.
		pageIndex++;
		new Thread() {

			@Override
			public void run() {
				// Gives this thread a Looper, which Toast.makeText in the catch block needs when
				// called off the main thread.
				Looper.prepare();
				List<RecommendinfoList> resultList = null;
				List<RecommendinfoList> pageList = new ArrayList<RecommendinfoList>();
				final RecommendService recommendService = new RecommendService(
						context);
				try {

					resultList = recommendService.getTopicSubinfoPage(
							categoryId, pageIndex, pageSize);

				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
				}

				if (resultList != null) {
					if (resultList.size() > 0) {
						for (int index = 0; index < resultList.size(); index++) {
							RecommendinfoList dataItem = resultList.get(index);
							// Collected here; the handler appends the page on the main thread to
							// the list the adapter already holds.
							pageList.add(dataItem);
						}

						// The page is handed over whole so only the main thread touches
						// recommendList.
						messageHandler.obtainMessage(MSG_MORE_LOADED, pageList).sendToTarget();
					} else {
						// An empty page turns load-more and auto-load off and tells the user there
						// is nothing more.
						messageHandler.sendEmptyMessage(MSG_NO_MORE);
					}
				} else {
					messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			};
		}.start();
	}

	private void refreshList() {
		if (ConnectionUtils.isNetworkAvailable(context)) {
			// A successful reload also ends the refresh, because handleMessage completes any
			// active refresh before handling its code.
			loadFirstPage();
		} else {
			// Offline: only stops the refresh indicator.
			messageHandler.sendEmptyMessage(MSG_REFRESH_DONE);
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there. Worker threads post
	 * message codes with the fetched pages, and recommendList is updated only here.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first ends a running refresh, so any outcome of a refresh-triggered
			// reload stops the refresh header.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			switch (msg.what) {
			case MSG_LIST_LOADED:
				// Replaces the list object itself; later MSG_MORE_LOADED appends go into this new
				// list.
				recommendList = (List<RecommendinfoList>) msg.obj;
				if (adapter != null) {
					// The adapter must point at the same object as recommendList, or appends and
					// the click lookups by position would use a different list from the rows
					// shown.
					adapter.items = recommendList;
					adapter.notifyDataSetChanged();
					listView.setSelection(0);
				}
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
					// Turns paging back on after an earlier short page, empty page or failed page
					// switched it off.
					listView.setCanLoadMore(true);
					listView.setAutoLoadMore(true);
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;

			case MSG_NETWORK_ERROR:
				showLoadError();
				break;
			case MSG_EMPTY_LIST:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				// These views are found once in the decor view and cached in fields that
				// showLoadError also uses.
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
					mainTipView.setText("暂无相关文章信息");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.VISIBLE);
					subTipView.setText("我们会尽快完善！");
				}
				if (retryButton != null) {
					// No retry is offered for an empty category; showLoadError is the path that
					// shows the button.
					retryButton.setVisibility(View.GONE);
				}
				break;
			case MSG_MORE_LOADED:
				// Appends in place to the list the adapter already holds, then ends the footer's
				// loading state.
				recommendList.addAll((List<RecommendinfoList>) msg.obj);
				if (adapter != null) {
					adapter.items = recommendList;
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				break;

			case MSG_REFRESH_DONE:
				listView.onRefreshComplete();
				break;

			case MSG_LIST_SHORT:
				Log.e(logTag, "INIT_FINISH_LESS");
				// Same replacement as MSG_LIST_LOADED, but load-more is switched off because the
				// first page was already short.
				recommendList = (List<RecommendinfoList>) msg.obj;
				if (adapter != null) {
					adapter.items = recommendList;
					adapter.notifyDataSetChanged();
				}
				listView.setCanLoadMore(false);
				listView.onLoadMoreComplete();
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;

			case MSG_NO_MORE:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				break;

			// After a failed page, paging and auto-load stay off until a refresh brings a full first page.
			case MSG_LOAD_FAILED:
				listView.onLoadMoreComplete();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				break;
			// Restarts the first-page load, including its network check.
			case MSG_RETRY:
				loadFirstPage();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Caches a row's subviews; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	public static class ItemViewHolder {
		private TextView titleView;
		private TextView timeView;
		private ImageView picView;
		private TextView guideView;// 导语
	}

	/**
	 * 推荐内容适配器
	 */
	private class RecommendAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Public because messageHandler reassigns it whenever recommendList is replaced.
		 */
		public List<RecommendinfoList> items;

		public RecommendAdapter(Context c, List<RecommendinfoList> data) {
			super();
			inflater = LayoutInflater.from(c);
			// A null list becomes an empty one, so getCount never dereferences null.
			items = (data != null ? data : new ArrayList<RecommendinfoList>());
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns null instead of a row when the list is empty.
			if (getCount() == 0) {
				return null;
			}
			ItemViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recommend_list_item,
						null);
				holder = new ItemViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.txt_recommend_title);// 标题
				holder.timeView = (TextView) convertView
						.findViewById(R.id.txt_recommend_time);// 时间
				holder.picView = (ImageView) convertView
						.findViewById(R.id.img_recommend_pic);// 图片
				holder.guideView = (TextView) convertView
						.findViewById(R.id.txt_recommend_guide);// 导语
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// 绑定数据
			RecommendinfoList dataItem = items.get(position);

			holder.titleView.setText(dataItem.getRititle());

			// Requires the publish time to be non-null and at least ten characters long; otherwise
			// this line throws.
			String dataTime = dataItem.getRipubTime().substring(0, 10);

			if (dataTime.equals(DateUtils.getNowDate())) {
			}else if(dataTime.equals(DateUtils.getYesterdayDate())){
			}
			holder.timeView.setText("干货指数 " + dataItem.getRiviewCount());
			String guide = dataItem.getRiGuide();

			// Guides that are null, empty or shorter than four characters get fixed text; for
			// example a three-character guide is replaced.
			if (guide == null || guide.equals("") || guide.length() < 4) {
				guide = "小编墙裂推荐细细阅读哦";
			}
			holder.guideView.setText(guide);

			String picUrl = dataItem.getRiIndexPic();
			int viewCount = dataItem.getRiviewCount();
			// Rows without a picture hide the image view and pass "" to their click listener.
			if (picUrl == null || picUrl.equals("")) {
				currentPicUrl = "";
				holder.picView.setVisibility(View.GONE);
			} else {
				holder.picView.setVisibility(View.VISIBLE);
				// The stored picture path is relative and is joined to the "severArticleIndexPic"
				// base from the app config.
				String severArticleIndexPic = ConnectionUtils
						.getConfig(context).getProperty("severArticleIndexPic");
				currentPicUrl = severArticleIndexPic + picUrl;
				// Tags the possibly recycled ImageView with the URL it is now bound to before
				// FinalBitmap loads into it.
				holder.picView.setTag(currentPicUrl);
				if (StringUtils.isEqual(holder.picView.getTag(),
						currentPicUrl)) {
					imageLoader.display(holder.picView, currentPicUrl);
				}
			}

			// A new listener on each bind captures this row's picture URL, position and view
			// count.
			convertView.setOnClickListener(new ArticleClickListener(
					currentPicUrl, position, viewCount));

			return convertView;
		}
	}

	/**
	 * Carries values captured when the row was bound; the article itself is looked up by position
	 * when the row is clicked.
	 */
	private class ArticleClickListener implements View.OnClickListener {
		String picUrl;
		int position;
		int viewCount;

		public ArticleClickListener(String picUrl, int position, int viewCount) {
			super();
			this.picUrl = picUrl;
			this.position = position;
			this.viewCount = viewCount;
		}

		@Override
		public void onClick(View v) {
			// Ignores the tap when there is nothing to look up.
			if (recommendList == null || recommendList.size() == 0) {
				return;
			}
			RecommendinfoList dataItem = recommendList.get(position);
			clickedPosition = position;

			SharedPrefsManager prefsManager = SharedPrefsManager.getInstance();
			String expireDate = prefsManager.getString2(context, "vipTime");

			// An empty stored value, the fixed value "1111-11-11", or
			// DateUtils.isDateAfter(expireDate, today) returning true shows the VIP dialog for
			// this article id instead of opening it.
			if (expireDate.equals("") || expireDate.equals("1111-11-11")
					|| DateUtils.isDateAfter(expireDate, DateUtils.getNowDate())) {
				new VipTipDialog(context, "knowledge", dataItem.getRiid() + "")
						.showTipDialog();
				return;
			}

			int articleId = dataItem.getRiid();
			String articleTitle = dataItem.getRititle();
			// Passes the article id, title, view count and full picture URL to the detail screen.
			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("riid", articleId);
			intent.putExtra("title", articleTitle);
			intent.putExtra("viewcount", viewCount);
			intent.putExtra("indexPicurl", picUrl);
			startActivity(intent);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page view opened for this screen under the class name.
		MobclickAgent.onPageEnd(logTag);
	}

	/**
	 * 加载失败
	 */
	public void showLoadError() {
		Log.e(logTag, "FIND_ReList_NULL has error");
		hasLoadError = true;
		if (loadingContainer != null) {
			loadingContainer.setVisibility(View.GONE);
		}
		if (noDataContainer != null) {
			noDataContainer.setVisibility(View.VISIBLE);
		}
		// Looked up lazily and cached in the same fields the empty-list case uses.
		if (mainTipView == null) {
			mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
		}
		if (subTipView == null) {
			subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
		}
		if (retryButton == null) {
			retryButton = (Button) rootView.findViewById(R.id.btn_try_again);
		}
		if (mainTipView != null) {
			mainTipView.setText("网速不大给力，好东西总要郑重点出场");
		}
		if (subTipView != null) {
			subTipView.setVisibility(View.GONE);
		}
		if (retryButton != null) {
			retryButton.setVisibility(View.VISIBLE);
			// Retry clears the error flag, shows the loading panel and reloads page 1; each call
			// to this method sets a fresh listener.
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hasLoadError = false;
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
	}

	// 上报统计事件
	private void trackEvent(String eventID, String type) {
		// Sends a MobclickAgent event whose attributes are the given type and the stored user id
		// as text.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("user_id", SharedPrefsManager.getUserId(context) + "");
		MobclickAgent.onEvent(context, eventID, map);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		// The action bar's up button closes this screen.
		if (itemID == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTryShare(String type) {
		showMarkDialog(type);
	}

	MarkFragment markFragment;
	public void showMarkDialog(String type) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Each of the three recognised types creates a new MarkFragment, which is shown as a
		// dialog tagged "markDialog" with a fade transition.
		switch (type) {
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
