/*
 * Shows a paged, pull-to-refresh list of recommended articles and opens an article's detail screen
 * when a row is tapped. RecommendService fetches pages on plain background threads, which post the
 * outcome as a Message code to a main-thread Handler. Only that Handler changes the article list,
 * notifies the adapter and switches the loading, empty and error panels. A first load or refresh
 * replaces the list with page 1, while reaching the list's end appends the page after the stored
 * "recommendpage" value. A failed first load sets a flag that reloads on resume, and also shows a
 * retry button.
 */
package com.renvevio.recommend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.disklrucache.DiskLruCache;
import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.CustomListView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecoListActivity extends Activity {
	/**
	 * Used both as the log tag and as the page name reported to MobclickAgent in onResume and
	 * onPause.
	 */
	private String tag = RecoListFragment.class.getSimpleName();

	/**
	 * Shared by reference with ArticleAdapter.articles, so the Handler's replace or append is what
	 * the list shows; ItemClickListener also reads rows from it by position.
	 */
	private List<RecommendinfoList> articles = new ArrayList<RecommendinfoList>();
	/**
	 * Page number sent with the next request; pageSize rows are asked for per page.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private FinalBitmap imageLoader;
	/**
	 * Overwritten by getView for every bound row and copied into that row's ItemClickListener at
	 * that moment, so each listener keeps its own row's URL.
	 */
	String indexPicUrl = "";
	/**
	 * Set when the first load fails; onResume clears it and reloads once, and the retry button
	 * clears it as well.
	 */
	private boolean needReload = false;
	private boolean isBusy = false;

	public Context context;
	public View rootView;
	private CustomListView listView;
	private ArticleAdapter adapter;

	private TextView mainTipView;
	private TextView subTipView;
	private Button retryButton;

	private RelativeLayout loadingContainer;
	private RelativeLayout noDataContainer;

	/**
	 * What a loader thread sends to handler; each code selects one case of handleMessage.
	 */
	private static final int MSG_REFRESH_OK = 9;
	private static final int MSG_LOAD_MORE_OK = 10;
	private static final int MSG_REFRESH_FAILED = 11;
	private static final int MSG_NO_DATA = 12;
	private static final int MSG_LOAD_ERROR = 13;
	private static final int MSG_NO_MORE_DATA = 15;
	private static final int MSG_LOAD_MORE_FAILED = 16;
	private static final int MSG_RETRY = 17;

	private DiskLruCache fileStore;
	private File cacheFile;

	public SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		imageLoader = FinalBitmap.create(context);

		LayoutInflater inflater = LayoutInflater.from(context);

		View rootView = inflater.inflate(R.layout.recommend_main_fragment,
				null);
		setContentView(rootView);

		// initViews must run first, because bindListeners attaches the adapter and listeners to
		// the list view it looks up, and loadFirstPage's result is shown through that adapter.
		initViews(rootView, context);
		bindListeners();
		loadFirstPage();
	}

	private void initViews(View rootView, Context context) {
		this.rootView = rootView;

		adapter = new ArticleAdapter(context, articles);
		listView = (CustomListView) this.rootView
				.findViewById(R.id.mRecommendListView);
		// Pull-to-refresh and automatic load-more at the list's end start enabled;
		// MSG_NO_MORE_DATA switches load-more off and MSG_REFRESH_OK switches it back on.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);

		// The up arrow shown here closes the activity through onOptionsItemSelected.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("最新文章");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	
		loadingContainer = (RelativeLayout) this.rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) this.rootView
				.findViewById(R.id.nodata_container);

	}

	private void bindListeners() {

		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(tag, "onRefresh");
				refresh();
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	public void resetPage() {
		currentPage = 1;
	}

	/**
	 * Fetches page 1 off the UI thread and reports the result to handler, which replaces all rows
	 * on success.
	 */
	private void loadFirstPage() {
		resetPage();

		new Thread() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, which Toast.makeText requires when the catch
				// block builds its message on this thread.
				Looper.prepare();

				List<RecommendinfoList> list = null;
				RecommendService service = new RecommendService(context);

				// Collected into a new list so the Handler receives its own list to install as the
				// adapter's data.
				List<RecommendinfoList> fresh = new ArrayList<RecommendinfoList>();

				try {
					list = service.getArticleList(currentPage, pageSize);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				}

				// A null list is treated as a load error with a retry button, while an empty list
				// means the server has no articles and shows the no-data panel instead.
				if (list == null) {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				} else {
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							RecommendinfoList news = list.get(i);
							fresh.add(news);
						}
						handler.obtainMessage(MSG_REFRESH_OK, fresh).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_DATA);
					}
				}
			}
		}.start();
	}

	/**
	 * Appends the next page. Offline, it only ends the load-more footer so a later scroll can
	 * trigger it again.
	 */
	private void loadNextPage() {
		if (!(ConnectionUtils.isNetworkAvailable(context) || ConnectionUtils
				.isNetworkAvailable(context))) {
			listView.onLoadMoreComplete();
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			return;
		}

		// The next page comes from the stored "recommendpage" value, the last page
		// RecommendService.getArticleList delivered. For example, a stored 2 requests page 3.
		currentPage = SharedPrefsManager.getInstance().getInt2(context,
				"recommendpage");
		currentPage++;

		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				RecommendService service = new RecommendService(context);
				List<RecommendinfoList> list = null;
				try {
					list = service.getArticleList(currentPage, pageSize);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}
				// A null result keeps the current rows and just ends the footer; an empty list
				// means there is no further page.
				if (list == null) {
					handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				} else {
					if (list.size() > 0) {
						// The handler appends these rows on the UI thread before it calls
						// notifyDataSetChanged.
						handler.obtainMessage(MSG_LOAD_MORE_OK, list).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}
				}
			}
		}.start();
	}

	/**
	 * Called by pull-to-refresh. Offline, MSG_REFRESH_FAILED collapses the refresh header instead
	 * of leaving it spinning.
	 */
	private void refresh() {
		if (ConnectionUtils.isNetworkAvailable(context)) {
			loadFirstPage();
		} else {
			handler.sendEmptyMessage(MSG_REFRESH_FAILED);
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created as a field while the activity is constructed, so it runs on the main thread and may
	 * touch views and the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any result, including a load-more one, first collapses a pull-to-refresh header that
			// is still open.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			switch (msg.what) {
			case MSG_REFRESH_OK:
				// The new page-1 list replaces the rows and re-enables load-more that an earlier
				// empty page may have disabled.
				articles = (List<RecommendinfoList>) msg.obj;
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				if (adapter != null) {
					adapter.articles = articles;
					adapter.notifyDataSetChanged();
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}

				break;
			case MSG_LOAD_MORE_OK:
				// Appends in place to the list the adapter shares, then falls through into the
				// failure case, which notifies the adapter and ends the load-more footer for both
				// outcomes.
				articles.addAll((List<RecommendinfoList>) msg.obj);
			case MSG_LOAD_MORE_FAILED:
				if (adapter != null) {
					adapter.articles = articles;
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				break;

			case MSG_NO_MORE_DATA:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// An empty page ends paging until a refresh turns it back on.
				listView.onLoadMoreComplete();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				break;

			case MSG_REFRESH_FAILED:
				listView.onRefreshComplete();
				break;
			// The server returned no articles: the list is hidden and the no-data panel shows an
			// informational tip with the retry button hidden.
			case MSG_NO_DATA:
				if (listView != null) {
					listView.setVisibility(View.GONE);
				}

				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}

				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}

				// The tip views and retry button are looked up only once and cached, because both
				// MSG_NO_DATA and MSG_LOAD_ERROR use them.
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
					mainTipView.setText("暂无技巧文章信息");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.VISIBLE);
					subTipView.setText("我们会尽快完善更多信息！");
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
				break;
			// Unlike MSG_NO_DATA, this keeps the list view's visibility as it is, hides the
			// sub-tip and shows the retry button.
			case MSG_LOAD_ERROR:
				Log.e(tag, "FIND_ReList_NULL has error");
				needReload = true;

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
					mainTipView.setText("网速不大给力，好东西总要郑重点出场");
				}

				if (subTipView != null) {
					subTipView.setVisibility(View.GONE);
				}

				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);
					// Retry puts the loading panel back, hides the error panel and starts page 1
					// again; clearing needReload keeps onResume from starting a second load.
					retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							needReload = false;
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
			case MSG_RETRY:
				loadFirstPage();
				break;
			}
		}
	};

	/**
	 * Binds one recommend_article_new_list row per article, reusing recycled rows through
	 * ViewHolder.
	 */
	private class ArticleAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public List<RecommendinfoList> articles;

		public ArticleAdapter(Context context, List<RecommendinfoList> articles) {
			this.inflater = LayoutInflater.from(context);
			// A null list becomes an empty one so getCount and getItem can index it without a null
			// check.
			if (articles == null) {
				this.articles = new ArrayList<RecommendinfoList>();
			} else {
				this.articles = articles;
			}
		}

		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parentView) {
			int count = getCount();
			if (count == 0) {
				return null;
			}
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.recommend_article_new_list, null);

				holder = new ViewHolder();
				holder.typeView = (TextView) convertView
						.findViewById(R.id.type);
				holder.spaceView = convertView.findViewById(R.id.space);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.content);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.typeLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_recommend_type);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RecommendinfoList article = articles.get(position);

			holder.titleView.setText(article.getRititle());
			// The type badge is shown only for a type that is non-null and not the literal 普通;
			// otherwise a spacer takes its place.
			if (article.getRiType() == null
					|| article.getRiType().equals("普通")) {
				holder.typeLayout.setVisibility(View.GONE);
				holder.spaceView.setVisibility(View.VISIBLE);
			} else {
				holder.typeLayout.setVisibility(View.VISIBLE);
				holder.spaceView.setVisibility(View.GONE);
				holder.typeView.setText(article.getRiType());
			}

			holder.contentView.setText(article.getRiGuide());

			String articleIndexPic = article.getRiIndexPic();
			// For a missing or empty picture name the image is hidden and the row's click listener
			// receives an empty URL.
			if (articleIndexPic == null || articleIndexPic.equals("")) {
				indexPicUrl = "";
				holder.imageView.setVisibility(View.GONE);
			} else {
				// The full URL is the configured "severArticleIndexPic" prefix followed by the
				// article's picture name, so a prefix P and name "a.jpg" give P + "a.jpg".
				String severArticleIndexPic = ConnectionUtils.getConfig(
						context).getProperty("severArticleIndexPic");
				indexPicUrl = severArticleIndexPic + articleIndexPic;

				// a recycled row may have hidden the image before
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setTag(indexPicUrl);
				if (StringUtils
						.isEqual(holder.imageView.getTag(), indexPicUrl)) {
					imageLoader
							.display(holder.imageView, indexPicUrl);
				}
			}
			// A new listener is attached on every bind, so a recycled row always opens the article
			// now at its position.
			convertView.setOnClickListener(new ItemClickListener(indexPicUrl,
					position));

			return convertView;
		}
	}

	/**
	 * Holds the row's subviews after one findViewById pass; it is stored as the row's tag and read
	 * back when the row is recycled.
	 */
	public static class ViewHolder {
		private TextView typeView;
		private View spaceView;
		private TextView titleView;
		private TextView contentView;
		private ImageView imageView;
		private LinearLayout typeLayout;
	}

	/**
	 * Opens ArticleDetailActivity with the article's riid, its title and the picture URL captured
	 * when the row was bound.
	 */
	private class ItemClickListener implements View.OnClickListener {
		String indexPicUrl;
		int position;

		public ItemClickListener(String indexPicUrl, int position) {
			this.indexPicUrl = indexPicUrl;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The position is looked up in the current list at click time, so an empty list
			// returns before any indexing.
			if (articles == null) {
				return;
			}
			if (articles.size() == 0) {
				return;
			}
			RecommendinfoList article = articles.get(position);
			int riid = article.getRiid();
			String titleStr = article.getRititle();
			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("riid", riid);
			intent.putExtra("title", titleStr);
			intent.putExtra("indexPicurl", indexPicUrl);
			startActivity(intent);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		// Retries a first load that failed earlier, for example after leaving the screen to turn
		// on the network.
		if (needReload) {
			needReload = false;
			if (loadingContainer != null) {
				loadingContainer.setVisibility(View.VISIBLE);
			}

			if (noDataContainer != null) {
				noDataContainer.setVisibility(View.GONE);
			}
			loadFirstPage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow finishes this screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
