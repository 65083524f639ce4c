/*
 * Shows the articles of one topic, whose id arrives as the int extra "id", in a list that cannot
 * refresh or load more. onCreate builds the views, then loadTopicList fetches the articles on a
 * worker thread through RecommendService. The worker reports the outcome to messageHandler, which
 * runs on the main thread and switches between the list, an empty-state panel and an error panel
 * with a retry button. The worker replaces topicList and the handler points the adapter at that
 * same list, so row clicks and the adapter read the same data. A failed load sets needsRetry,
 * which makes onResume reload.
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
import com.renvevio.tools.views.CustomListView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecoTopicListActivity extends Activity {

	public Context context;
	public SharedPreferences preferences;
	public View rootView;
	private CustomListView listView;
	private TopicArticleAdapter adapter;
	private FinalBitmap imageLoader;
	private RelativeLayout loadingContainer;
	private TextView mainTipView;
	private TextView subTipView;
	private Button retryButton;
	private RelativeLayout noDataContainer;
	private DiskLruCache cacheFile;
	private File tempFile;
	/**
	 * Serves both as the log tag and as the page name passed to MobclickAgent in onResume and
	 * onPause, so the start and end calls use the same name.
	 */
	private String tag = RecoListFragment.class.getSimpleName();
	private List<RecommendinfoList> topicList = new ArrayList<RecommendinfoList>();

	private static final int MSG_LOADED = 9;
	private static final int MSG_CODE_10 = 10;
	private static final int MSG_CODE_11 = 11;
	private static final int MSG_EMPTY = 12;
	private static final int MSG_ERROR = 13;
	private static final int MSG_CODE_15 = 15;
	private static final int MSG_CODE_16 = 16;
	private static final int MSG_RELOAD = 17;
	String imageUrl = "";
	private String topicId;
	private boolean needsRetry = false;
	private boolean pending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// The id is kept as text and parsed back to an int in loadTopicList; a missing extra gives
		// 0, so topic 0 is requested.
		topicId = this.getIntent().getIntExtra("id", 0) + "";
		imageLoader = FinalBitmap.create(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.recommend_main_fragment, null);
		setContentView(rootView);
		initViews(rootView, context);
		loadTopicList();
	}

	private void initViews(View rootView, Context context) {
		this.rootView = rootView;
		// The adapter starts on the still-empty topicList and only gets the loaded list when
		// MSG_LOADED arrives.
		adapter = new TopicArticleAdapter(context, topicList);
		listView = (CustomListView) this.rootView.findViewById(R.id.mRecommendListView);

		listView.setAdapter(adapter);
		// 是否可以刷新
		listView.setCanRefresh(false);
		// 是否可以加载更多
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		loadingContainer = (RelativeLayout) this.rootView.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) this.rootView.findViewById(R.id.nodata_container);
		// 设置ActionBar的标题
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("专题详情");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * Each call starts a fresh thread, which blocks inside RecommendService until the SOAP call
	 * ends, so the UI thread never waits on the network here.
	 */
	private void loadTopicList() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a Looper so that Toast.makeText can be called from it
				// without throwing.
				Looper.prepare();
				RecommendService recommendService = new RecommendService(context);
				// Building a fresh list leaves the list the adapter currently shows untouched
				// until MSG_LOADED swaps the new one in on the main thread.
				topicList = new ArrayList<RecommendinfoList>();
				List<RecommendinfoList> srInfoLists = null;
				try {
					srInfoLists = recommendService.getTopicSubinfoList(Integer.parseInt(topicId));
				}
				catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
					messageHandler.sendEmptyMessage(MSG_ERROR);
				}
				// getTopicSubinfoList returns null both for a failed call and for a server reply
				// of an empty array, because "[]" is turned into "" before parsing. Both cases
				// therefore end with MSG_ERROR here.
				if (srInfoLists != null) {
					if (srInfoLists.size() > 0) {
						for (int i = 0; i < srInfoLists.size(); i++) {
							RecommendinfoList srInfoList = srInfoLists.get(i);
							topicList.add(srInfoList);
						}
						messageHandler.sendEmptyMessage(MSG_LOADED);
					}
					else {// 无数据
						messageHandler.sendEmptyMessage(MSG_EMPTY);
					}
				}
				else {
					messageHandler.sendEmptyMessage(MSG_ERROR);
				}
			}
		};
		thread.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main Looper
	 * and every case below runs where views may be changed.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 首次加载数据，不做动画
				case MSG_LOADED:
					if (adapter != null) {
						// Hands the adapter the list the worker just filled; the worker posts this
						// message only after it has finished adding to topicList.
						adapter.items = topicList;
						adapter.notifyDataSetChanged();
					}
					if (loadingContainer != null) {
						loadingContainer.setVisibility(View.GONE);
					}
					if (noDataContainer != null) {
						noDataContainer.setVisibility(View.GONE);
					}
					break;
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
					// The tip views and the retry button are looked up on first use and then kept
					// in fields, which the MSG_ERROR case shares.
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
						mainTipView.setText("暂无专题信息");
					}
					if (subTipView != null) {
						subTipView.setVisibility(View.VISIBLE);
						subTipView.setText("我们会尽快完善更多信息！");
					}
					if (retryButton != null) {
						retryButton.setVisibility(View.GONE);
					}
					break;
				case MSG_ERROR:
					Log.e(tag, "FIND_ReList_NULL has error");
					// Makes onResume reload when the user returns to this screen, unless the retry
					// button is pressed first, which clears the flag.
					needsRetry = true;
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
						// setOnClickListener replaces any earlier listener, so repeated failures
						// leave only one click handler on the button.
						retryButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								needsRetry = false;
								if (loadingContainer != null) {
									loadingContainer.setVisibility(View.VISIBLE);
								}
								if (noDataContainer != null) {
									noDataContainer.setVisibility(View.GONE);
								}
								loadTopicList();
							}
						});
					}
					break;
				case MSG_RELOAD:
					loadTopicList();
					break;
				default:
					break;
			}
		}
	};

	// 类 - 文章
	private class ArticleViewHolder {
		TextView titleTypeView;
		TextView titleView;
		TextView contentView;
		ImageView imageView;
		View spaceView;
		LinearLayout recommendTypeLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		// 需要重新加载数据
		if (needsRetry) {
			needsRetry = false;
			if (loadingContainer != null) {
				loadingContainer.setVisibility(View.VISIBLE);
			}
			if (noDataContainer != null) {
				noDataContainer.setVisibility(View.GONE);
			}
			loadTopicList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}

	// 默认状态文章
	private class TopicArticleAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Public so that the handler can swap in the loaded list directly before calling
		 * notifyDataSetChanged.
		 */
		public List<RecommendinfoList> items;

		public TopicArticleAdapter(Context context, List<RecommendinfoList> items) {
			inflater = LayoutInflater.from(context);
			// A null list is replaced by an empty one, so getCount never dereferences null.
			if (items != null) {
				this.items = items;
			}
			else {
				this.items = new ArrayList<RecommendinfoList>();
			}
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			ArticleViewHolder holder;

			// Rows are inflated once and then recycled; the ArticleViewHolder stored in the tag
			// avoids repeating the findViewById lookups.
			if (view == null) {
				view = inflater.inflate(R.layout.recommend_article_new_list, null);
				holder = new ArticleViewHolder();
				holder.titleTypeView = (TextView) view.findViewById(R.id.type);
				holder.spaceView = view.findViewById(R.id.space);
				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.contentView = (TextView) view.findViewById(R.id.content);
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.recommendTypeLayout = (LinearLayout) view.findViewById(R.id.ll_recommend_type);
				view.setTag(holder);
			}
			else {
				holder = (ArticleViewHolder) view.getTag();
			}

			RecommendinfoList article = items.get(position);
			holder.titleView.setText(article.getRititle());
			holder.contentView.setText(article.getRiGuide());

			String indexPic = article.getRiIndexPic();
			if (indexPic != null && !indexPic.equals("")) {
				String serverPath = ConnectionUtils.getConfig(context).getProperty("severArticleIndexPic");
				// The activity-level imageUrl is overwritten on every bind. Its value is passed to
				// ArticleClickListener a few lines later, and the listener keeps its own copy, so
				// later rows do not change it.
				imageUrl = serverPath + indexPic;

				holder.imageView.setVisibility(View.VISIBLE);
				imageLoader.display(holder.imageView, imageUrl);
				holder.imageView.setTag(imageUrl);
			}
			else {// 没有配图
				// Rows without a picture hide the image view and pass an empty picture address on
				// to the detail screen.
				holder.imageView.setVisibility(View.GONE);
				imageUrl = "";
			}

			// A new listener per bind records the position and picture address of the row as it is
			// bound now, so a recycled view opens the right article.
			view.setOnClickListener(new ArticleClickListener(imageUrl, position));

			return view;
		}
	}

	// 文章的点击事件
	private class ArticleClickListener implements View.OnClickListener {
		String indexPicUrl;
		int position;

		public ArticleClickListener(String indexPicUrl, int position) {
			this.indexPicUrl = indexPicUrl;
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {

			// Looks up topicList by position; this matches the adapter's rows because MSG_LOADED
			// made the adapter use this same list.
			RecommendinfoList article = topicList.get(position);
			int riid = article.getRiid();
			String title = article.getRititle();
			String date = article.getRipubTime();
			String editor = article.getRieditor();

			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("riid", riid);
			intent.putExtra("title", title);
			intent.putExtra("date", date);
			intent.putExtra("editor", editor);
			intent.putExtra("viewCount", article.getRiviewCount());
			// Empty when the row had no picture.
			intent.putExtra("indexPicurl", indexPicUrl);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The ActionBar up arrow, enabled in initViews, closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
