/*
 * Shows search results for one keyword as a paged list of rows with a title, time and picture, and
 * opens a detail screen when a row is tapped. loadSearchResults fetches page 1 on a pool thread
 * and loadMore fetches later pages on a plain thread. Both hand their results to messageHandler,
 * which alone swaps recommendList, points ResultAdapter.items at it and switches the loading,
 * no-data and error panels. SearchMainActivity calls search when the keyword changes, and that
 * call touches the views, so onCreateView must have run first. A failed load sets needReload, so
 * the next time the tab becomes visible it loads again.
 */
package com.renvevio.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.problembank.VipTipDialog;
import com.renvevio.recommend.RecommendService;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.CustomListView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchKnowledgeListFragment extends Fragment {

	private String TAG = SearchKnowledgeListFragment.class.getSimpleName();

	/**
	 * Values of msg.what handled by messageHandler; the background loaders send the data and
	 * failure codes, and refreshList sends MSG_REFRESH_FAILED.
	 */
	static private final int MSG_UNKNOWN = 0;
	static private final int MSG_DATA_LOADED = 9;
	static private final int MSG_LOAD_MORE_SUCCESS = 10;
	static private final int MSG_REFRESH_FAILED = 11;
	static private final int MSG_EMPTY_RESULT = 12;
	static private final int MSG_NETWORK_ERROR = 13;
	static private final int MSG_NO_MORE_DATA = 15;
	static private final int MSG_LOAD_MORE_FAILED = 16;
	static private final int MSG_RETRY_SEARCH = 17;
	private static final int MSG_INIT_LESS_THAN_PAGE = 19;

	private Button tryAgainButton;
	private TextView mainTipText;
	private TextView subTipText;
	public SharedPreferences sharedPrefs;
	private RelativeLayout loadingContainer;
	private RelativeLayout nodataContainer;

	public Context context;
	private View rootView;
	private CustomListView listView;
	private ResultAdapter resultAdapter;
	private FinalBitmap imageLoader;
	private int loadCount = 0;
	/**
	 * Rows behind the list; replaced as a whole on each first-page load, and grown in place on the
	 * main thread after loadMore.
	 */
	private List<RecommendinfoList> recommendList = new ArrayList<RecommendinfoList>();

	String searchWord = null;
	/**
	 * Page requested by the latest loadMore; it is set from the stored "recommendpage" value
	 * before each request.
	 */
	private int pageNumber = 1;
	/**
	 * Rows asked for per request; a first page shorter than this is treated as the end of the
	 * results.
	 */
	private int pageSize = 10;
	String currentImageUrl = "";
	/**
	 * Set by showNetworkError so that the next setUserVisibleHint(true) retries the search.
	 */
	private boolean needReload = false;

	/**
	 * Set once the tab has been visible, or resumed while visible, so onResume starts at most one
	 * automatic load per instance.
	 */
	private boolean dataRequested = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		// The image loader is recreated with the activity context each time the view is created.
		imageLoader = FinalBitmap.create(context);

		// rootView stays in the fragment instance, so a recreated view reuses the earlier layout;
		// it is inflated with no parent, so the container's layout params are not applied.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.search_knowledge_fragment,
					null);
		}

		// Rebinds the views and builds a new adapter around the current recommendList each time.
		bindViews(rootView, context);

		setupListView();

		// getArguments must be non-null; SearchMainActivity.getItem always sets a bundle whose
		// "SearchWord" may be null.
		String searchword = getArguments().getString("SearchWord");

		// An empty or absent word leaves the list empty and sends no request.
		if (searchword != null && searchword.length() > 0) {

			searchWord = searchword;
			loadingContainer.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			loadSearchResults();
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Called by SearchMainActivity.performSearch with a cleaned keyword; empty input only shows a
	 * toast and keeps the current rows.
	 */
	public void search(String searchWord) {

		this.searchWord = searchWord;

		if (this.searchWord == null || this.searchWord.length() == 0) {
			Toast.makeText(context, "请输入搜索关键词", Toast.LENGTH_LONG).show();
		} else {

			Log.v(TAG, "searchword :" + this.searchWord);
			loadingContainer.setVisibility(View.VISIBLE);
			// Scrolls back to the top so that the new results start at the first row.
			listView.setSelection(0);
			listView.setVisibility(View.VISIBLE);
			// Paging waits for the new first page, so the old rows ask for no page of the new word.
			listView.setCanLoadMore(false);

			loadSearchResults();
			pageNumber = 1;
		}

	}

	private  void bindViews(View rootView, Context context) {
		this.rootView = rootView;

		this.loadingContainer = ((RelativeLayout) this.rootView
				.findViewById(R.id.loading_container));

		this.nodataContainer = ((RelativeLayout) this.rootView
				.findViewById(R.id.nodata_container));

		// The adapter holds the same list object as recommendList until a reload replaces that
		// field in handleMessage, which then points the adapter at the new list.
		this.resultAdapter = new ResultAdapter(context, recommendList);

		listView = ((CustomListView) this.rootView
				.findViewById(R.id.list_search_kno));
		// Refresh is off and paging is on from the start; messageHandler later turns paging off
		// when the results end.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
	}

	/**
	 * Wires the list's refresh and load callbacks to refreshList and loadMore. Row taps are
	 * handled by the ItemClickListener each row gets in getView, so the item-click listener here
	 * does nothing.
	 */
	private  void setupListView() {

		listView.setAdapter(resultAdapter);

		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				refreshList();
			}

		});

		listView.setOnLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				loadMore();
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	/**
	 * Fetches page 1 for searchWord on a worker and posts the outcome to messageHandler: at least
	 * pageSize rows as MSG_DATA_LOADED, fewer as MSG_INIT_LESS_THAN_PAGE, none as
	 * MSG_EMPTY_RESULT, and null as MSG_NETWORK_ERROR. With pageSize 10, 7 hits show all 7 and
	 * stop paging, while 10 hits leave paging on. Without network it reports the error at once and
	 * starts no thread.
	 */
	private void loadSearchResults() {

		if (!ConnectionUtils.isNetworkAvailable(context)) {
			messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			return;
		}

	    // Built on the calling thread and then used only inside the worker.
	    final RecommendService recommendService = new RecommendService(this.context);

		// Each call makes a new three-thread pool for this single task; shutdown below still lets
		// the submitted task finish, after which the pool's threads end.
		ExecutorService executor = Executors.newFixedThreadPool(3);
		executor.submit(new Runnable() {

			@Override
			public void run() {

				// A fresh list is built here, so the rows on screen stay untouched until the
				// handler swaps recommendList and the adapter onto the new list.
				List<RecommendinfoList> firstPage = new ArrayList<RecommendinfoList>();

				List<RecommendinfoList> tempList = null;

				try {

					tempList = recommendService.searchRecommend(1, pageSize,
							searchWord);

				} catch (Exception e) {
					// Toasts must be shown from the main thread
					final String errorText = "异常: " + e.toString();
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, errorText,
									Toast.LENGTH_LONG).show();
						}
					});
					messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}

				if (tempList != null ) {

					if (tempList.size() > 0) {
						for (int i = 0; i < tempList.size(); i++) {
							RecommendinfoList recommendinfoList = tempList
									.get(i);
							firstPage.add(recommendinfoList);
						}

						
						if (tempList.size() < pageSize) {
	
							// The list travels in msg.obj; the handler installs that same object
							// as recommendList.
							messageHandler.obtainMessage(MSG_INIT_LESS_THAN_PAGE, firstPage).sendToTarget();
						} else {
							messageHandler.obtainMessage(MSG_DATA_LOADED, firstPage).sendToTarget();
						}

					} else {
						messageHandler.sendEmptyMessage(MSG_EMPTY_RESULT);
					}

				} else {
					messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}

		});
		executor.shutdown();

	}

	/**
	 * Appends the next page to recommendList. The page number is one past the int stored under
	 * "recommendpage", which searchRecommend writes back for each page it returns.
	 */
	private void loadMore() {

		// Without network the loading footer is closed and a toast is shown; no page is requested.
		if (!ConnectionUtils.isNetworkAvailable(this.context)) {
			if (!ConnectionUtils.isNetworkAvailable(this.context)) {
				SearchKnowledgeListFragment.this.listView.onLoadMoreComplete();
				Toast.makeText(this.context, "网络连接失败", Toast.LENGTH_LONG)
						.show();
				return;
			}

		}

		// Read on the main thread before the worker starts, so the worker requests the page
		// computed here; a stored 2 makes it ask for page 3.
		pageNumber = SharedPrefsManager.getInstance().getInt2(context,
				"recommendpage");
		pageNumber++;

		Thread thread = new Thread() {
			@Override
			public void run() {

				// Gives this thread a looper, which the Toast in the catch block below needs in
				// order to be built off the main thread.
				Looper.prepare();

				RecommendService recommendService = new RecommendService(
						context);

				List<RecommendinfoList> tempList = null;
				try {
					tempList = recommendService.searchRecommend(pageNumber,
							pageSize, searchWord);

				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					messageHandler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}

				// A null result, as after an exception, closes the footer via
				// MSG_LOAD_MORE_FAILED; an empty page ends paging via MSG_NO_MORE_DATA.
				if (tempList != null ) {

					if (tempList.size() > 0) {
						final List<RecommendinfoList> newRows = new ArrayList<RecommendinfoList>();
						for (int i = 0; i < tempList.size(); i++) {
							RecommendinfoList recommendinfoList = tempList
									.get(i);
							// Rows are collected here off the main thread and only added to
							// recommendList on the main thread, before MSG_LOAD_MORE_SUCCESS.
							newRows.add(recommendinfoList);
						}

						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								recommendList.addAll(newRows);
							}
						});
						// Sent after the addAll runnable was posted to the same handler, so the
						// queue runs the append before the adapter is notified.
						messageHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);

					} else {
						messageHandler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}

				} else {
					messageHandler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}

			}

		};

		thread.start();

	}

	/**
	 * Called from the list's refresh callback. A refresh reloads from page 1 through
	 * loadSearchResults, and its spinner is closed at the top of handleMessage.
	 */
	private void refreshList() {

		if (ConnectionUtils.isNetworkAvailable(context)) {
			loadSearchResults();
		} else {
			messageHandler.sendEmptyMessage(MSG_REFRESH_FAILED);
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reports the page start to MobclickAgent, paired with onPageEnd in onPause. The first load
	 * starts only if the tab is visible and no load has been requested yet.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		if (getUserVisibleHint() && !dataRequested) { // 加载数据
			dataRequested = true;

			loadSearchResults();
		}

	}

	/**
	 * May run before onCreateView, so the panels are null-checked. Becoming visible marks data as
	 * requested without loading; only a pending needReload starts a new first-page load.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {

			Log.e(TAG, "ReList——CanSee");

			if (!dataRequested) {
				dataRequested = true;
			}

			if (needReload) {
				needReload = false;

				if (loadingContainer != null)
					loadingContainer.setVisibility(View.VISIBLE);

				if (nodataContainer != null)
					nodataContainer.setVisibility(View.GONE);

				loadSearchResults();
			}

		}

	}

	@Override
	public void onPause() {

		super.onPause();

		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment. SearchMainActivity creates it in getItem on the main thread, so each
	 * case here updates the UI on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// finish any pending pull-to-refresh before handling the result
			if (listView.isRefreshing())
				listView.onRefreshComplete();

			switch (msg.what) {

			case MSG_UNKNOWN:
				break;

			// A full first page: paging is turned back on for the new word, and both panels are
			// hidden.
			case MSG_DATA_LOADED: {

				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
					listView.setCanLoadMore(true);
					listView.setAutoLoadMore(true);
				}

				recommendList = (List<RecommendinfoList>) msg.obj;
				if (resultAdapter != null) {
					// recommendList was just replaced with a new object, so the adapter has to be
					// pointed at it again before notifying.
					resultAdapter.items = recommendList;
					resultAdapter.notifyDataSetChanged();
				}

				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}

				if (nodataContainer != null) {
					nodataContainer.setVisibility(View.GONE);
				}
			}
				break;

			// No hits: hides the list and shows the no-data panel with a hint to change the
			// keyword. The tip views are looked up on first use, and the retry button is hidden,
			// unlike in showNetworkError.
			case MSG_EMPTY_RESULT: {
				if (listView != null)
					listView.setVisibility(View.GONE);

				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}

				if (nodataContainer != null) {
					nodataContainer.setVisibility(View.VISIBLE);
				}

				if (mainTipText == null) {
					mainTipText = ((TextView) rootView
							.findViewById(R.id.txt_main_tip));
				}

				if (subTipText == null) {
					subTipText = ((TextView) rootView
							.findViewById(R.id.txt_sun_tip));
				}

				if (tryAgainButton == null) {
					tryAgainButton = ((Button) rootView
							.findViewById(R.id.btn_try_again));
				}

				if (mainTipText != null) {
					mainTipText.setText("没有搜到相关技巧文章");
				}

				if (subTipText != null) {
					subTipText.setVisibility(View.VISIBLE);

					subTipText.setText("可以换个关键词试试");
				}

				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.GONE);
				}

			}
				break;

			case MSG_RETRY_SEARCH:
				loadSearchResults();

				break;

			case MSG_NETWORK_ERROR:
				showNetworkError();
				break;

			// An empty later page: paging stays off until the next full first page turns it back
			// on in MSG_DATA_LOADED.
			case MSG_NO_MORE_DATA:
				if (resultAdapter != null) {
					resultAdapter.notifyDataSetChanged();
				}

				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);

				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				break;

			case MSG_REFRESH_FAILED:
				listView.onRefreshComplete();
				break;

			// recommendList already holds the appended rows from the posted runnable; reassigning
			// items keeps the adapter on that same list object.
			case MSG_LOAD_MORE_SUCCESS:
				if (resultAdapter != null) {
					resultAdapter.items = recommendList;

					resultAdapter.notifyDataSetChanged();
				}

				listView.onLoadMoreComplete();
				break;
			case MSG_LOAD_MORE_FAILED:
				listView.onLoadMoreComplete();
				break;

			// A short first page: handled like MSG_DATA_LOADED, except that paging stays off and
			// the list shows its end state.
			case MSG_INIT_LESS_THAN_PAGE: {
				Log.e(TAG, "INIT_FINISH_LESS");
				if (listView != null)
					listView.setVisibility(View.VISIBLE);

				recommendList = (List<RecommendinfoList>) msg.obj;
				if (resultAdapter != null) {
					resultAdapter.items = recommendList;
					resultAdapter.notifyDataSetChanged();
				}

				listView.setCanLoadMore(false);
				listView.onNoMoreData();

				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}

				if (nodataContainer != null) {
					nodataContainer.setVisibility(View.GONE);
				}

			}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Called from messageHandler for MSG_NETWORK_ERROR; shows the no-data panel with a network
	 * message and a retry button. Retry clears needReload and reloads page 1; each call sets the
	 * listener again, replacing the previous one.
	 */
	public void showNetworkError() {

		Log.e(TAG, "FIND_ReList_NULL has error");

		// 如果显示失败，则在返回这fragment时刷新重新加载数据。
		needReload = true;

		if (loadingContainer != null) {
			loadingContainer.setVisibility(View.GONE);
		}

		if (nodataContainer != null) {
			nodataContainer.setVisibility(View.VISIBLE);
		}

		if (mainTipText == null) {
			mainTipText = ((TextView) rootView.findViewById(R.id.txt_main_tip));
		}

		if (subTipText == null) {
			subTipText = ((TextView) rootView.findViewById(R.id.txt_sun_tip));
		}

		if (tryAgainButton == null) {
			tryAgainButton = ((Button) rootView.findViewById(R.id.btn_try_again));
		}

		if (mainTipText != null) {
			mainTipText.setText("网速不大给力，好东西总要郑重点出场");
		}

		if (subTipText != null) {
			subTipText.setVisibility(View.GONE);
		}

		if (tryAgainButton != null) {
			tryAgainButton.setVisibility(View.VISIBLE);
			tryAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					needReload = false;

					if (loadingContainer != null)
						loadingContainer.setVisibility(View.VISIBLE);

					if (nodataContainer != null)
						nodataContainer.setVisibility(View.GONE);

					loadSearchResults();
				}
			});
		}

	}

	/**
	 * items is reassigned by messageHandler rather than copied, so the adapter renders the list
	 * the handler last installed.
	 */
	private class ResultAdapter extends BaseAdapter {
		public List<RecommendinfoList> items;

		private LayoutInflater inflater;

		public ResultAdapter(Context context, List<RecommendinfoList> list) {
			inflater = LayoutInflater.from(context);
			if (list != null) {
				items = list;
			} else {
				items = new ArrayList<RecommendinfoList>();
			}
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

		/**
		 * Reuses row views through ViewHolder tags. The picture URL is the "severArticleIndexPic"
		 * config value with the item's path appended, so prefix P plus path a.jpg gives Pa.jpg;
		 * rows without a picture hide the ImageView. Each bind creates a new ItemClickListener
		 * holding the row's position, URL and view count.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (getCount() == 0)
				return null;

			ViewHolder holder;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.kno_list_item, null);

				holder = new ViewHolder();
				holder.titleView = ((TextView) convertView
						.findViewById(R.id.txt_title_article_kno));

				holder.dateView = ((TextView) convertView
						.findViewById(R.id.txt_date_article_kno));

				holder.logoView = ((ImageView) convertView
						.findViewById(R.id.img_logo_article_kno));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RecommendinfoList recommend = items.get(position);

			holder.titleView.setText(recommend.getRititle());

			String pubtime = DateUtils.formatDateMinute(recommend.getRipubTime());
			holder.dateView.setText(pubtime);

			String logoUrl = recommend.getRiIndexPic();

			int viewCount = recommend.getRiviewCount();

			if (logoUrl != null && !logoUrl.equals("")) {
				String ifFulllogoUrl = null;
				Properties props = ConnectionUtils.getConfig(context);
				ifFulllogoUrl = props.getProperty("severArticleIndexPic");
				ifFulllogoUrl += logoUrl;

				// currentImageUrl is one fragment field shared by all rows; it is copied into the
				// tag and the click listener right away, before another row overwrites it.
				currentImageUrl = ifFulllogoUrl;
				holder.logoView.setVisibility(View.VISIBLE);
				holder.logoView.setTag(currentImageUrl);

				if (StringUtils.isEqual(holder.logoView.getTag(),
						currentImageUrl)) {
					imageLoader.display(holder.logoView,
							currentImageUrl);
				}

			} else {

				currentImageUrl = "";
				holder.logoView.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new ItemClickListener(currentImageUrl, position, viewCount));
			return convertView;

		}

	}

	public static class ViewHolder {
		private TextView titleView;
		private TextView dateView;
		private ImageView logoView;

	}

	/**
	 * The URL and view count are fixed when the row is bound, but the item itself is read from
	 * recommendList by position when the click happens.
	 */
	private class ItemClickListener implements View.OnClickListener {
		String imageUrl;
		int position;
		int viewCount;

		public ItemClickListener(String imageUrl, int position, int viewCount) {
			this.imageUrl = imageUrl;
			this.position = position;
			this.viewCount = viewCount;
		}

		@Override
		public void onClick(View view) {
			if (recommendList == null || recommendList.size() == 0) {
				return;
			}

			RecommendinfoList item = recommendList.get(position);

			// If the stored vipTime is empty, equals "1111-11-11", or satisfies
			// DateUtils.isDateAfter(vipTime, today), VipTipDialog is shown with the item id and
			// nothing is opened.
			String vipTime = SharedPrefsManager.getInstance().getString2(
					SearchKnowledgeListFragment.this.context, "vipTime");
			if (vipTime.equals("") || vipTime.equals("1111-11-11")
					|| DateUtils.isDateAfter(vipTime, DateUtils.getNowDate())) {
				new VipTipDialog(SearchKnowledgeListFragment.this.context,
						"knowledge", "" + item.getRiid()).showTipDialog();
				return;
			}

			int riid = item.getRiid();
			String title = item.getRititle();
			// ArticleDetailActivity receives the riid, title, viewcount and indexPicurl extras;
			// the URL is empty for rows without a picture.
			Intent intent = new Intent(
					SearchKnowledgeListFragment.this.context,
					ArticleDetailActivity.class);
			intent.putExtra("riid", riid);
			intent.putExtra("title", title);

			intent.putExtra("viewcount", viewCount);
			intent.putExtra("indexPicurl", imageUrl);
			startActivity(intent);

		}

	}

}
