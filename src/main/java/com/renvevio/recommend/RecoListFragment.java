/*
 * Builds a recommendation page from three lists fetched off the main thread: a flipper of featured
 * items, a grid of latest articles and a list of activities. loadData checks connectivity, then
 * runs one background task that fetches each list in turn, replaces the matching list field and
 * posts a success or failure code to messageHandler, which updates the views. Each list keeps an
 * empty flag, and when all three are set the page switches to the error view, whose retry button
 * calls loadData again. dataRequested and needReload decide whether onResume and
 * setUserVisibleHint start another load, and onTouch turns horizontal swipes on the flipper into
 * page changes.
 */
package com.renvevio.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendActivityInfo;
import com.renvevio.model.RecommendSpecialInfo;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.views.CustomGridView;
import com.renvevio.tools.views.CustomViewFlipper;
import com.umeng.analytics.MobclickAgent;
import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecoListFragment extends Fragment implements
		OnTouchListener {

	/**
	 * Used both as the log tag and as the page name passed to MobclickAgent in onResume and
	 * onPause, so the start and end calls pair up.
	 */
	private String TAG = RecoListFragment.class.getSimpleName();
	/**
	 * Codes dispatched by messageHandler; each fetch in loadData posts either its show code or its
	 * failed code.
	 */
	private static final int MSG_SHOW_SPECIAL = 1;
	private static final int MSG_SPECIAL_FAILED = 2;
	private static final int MSG_SHOW_NEWEST = 3;
	private static final int MSG_NEWEST_FAILED = 4;
	private static final int MSG_SHOW_ACTIVITY = 5;
	private static final int MSG_ACTIVITY_FAILED = 6;
	private static final int MSG_SHOW_ERROR = 10;
	private static final int MSG_RELOAD = 11;

	private List<RecommendSpecialInfo> specialList = new ArrayList<RecommendSpecialInfo>();
	private List<RecommendinfoList> newestList = new ArrayList<RecommendinfoList>();
	private List<RecommendActivityInfo> activityInfoList = new ArrayList<RecommendActivityInfo>();

	private View rootView;
	public Context context;
	public SharedPreferences preferences;
	private File cacheDir;
	private DiskLruCache cacheFile;
	private CustomViewFlipper specialFlipper;
	private CustomGridView newestGrid;
	private com.renvevio.recommend.LatestArticleAdapter newestAdapter;
	private ListView activityList;
	private RelativeLayout moreRecommendView;

	private TextView mainTipView;// 主提示
	private TextView subTipView;// 副提示
	private Button tryAgainButton;// 重试按钮
	private FinalBitmap imageLoader;

	private RelativeLayout loadingContainer;// 加载视图容器（包括到loading）
	private RelativeLayout noDataContainer;// 无数据（失败）页面容器

	/**
	 * Set by showLoadError and cleared before a reload, so a page that failed reloads the next
	 * time it becomes visible.
	 */
	private boolean needReload = false;// 是否需要重新刷新页面
	private boolean dataRequested = false;// 用于取消预加载（数据源判定）
	private boolean specialEmpty = false;
	private boolean newestEmpty = false;
	private boolean activityEmpty = false;// 完全无网状态判定（3判定）

	/**
	 * X coordinates of the last down and up events on the flipper; onTouch compares them against a
	 * 120 pixel threshold.
	 */
	private float downX;// 左右滑动flipper用的
	private float upX;

	public RecoListFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before initViews and loadData, which both use this field or the parameter taken
		// from it.
		context = getActivity();
		imageLoader = FinalBitmap.create(context);
		View view = inflater.inflate(R.layout.recommend_article_new, null);
		initViews(view, context);
		// Marks the load as requested, so onResume does not load (and add the banners) again.
		dataRequested = true;
		loadData();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 初始化控件方法
	 */
	private void initViews(View view, final Context context) {
		rootView = view;
		// 特集flipper
		specialFlipper = (CustomViewFlipper) rootView
				.findViewById(R.id.flipper_special);
		// Time between automatic flips, in milliseconds.
		specialFlipper.setFlipInterval(8000);
		specialFlipper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index of the shown child is used directly as the position in specialList.
				int id = specialFlipper.getDisplayedChild();
				Intent intent = new Intent(context, RecoTopicListActivity.class);
				intent.putExtra("id", specialList.get(id).getSrId());
				startActivity(intent);
			}
		});
		// flipper滑动修正触摸处理
		specialFlipper.setOnTouchListener(this);

		newestGrid = (CustomGridView) rootView.findViewById(R.id.gv_newest);
		newestGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecommendinfoList info = newestList.get(position);
				int riid = info.getRiid();
				String title = info.getRititle();
				String pubTime = info.getRipubTime();
				String editor = info.getRieditor();
				int viewCount = info.getRiviewCount();
				Intent intent = new Intent(context, ArticleDetailActivity.class);
				intent.putExtra("riid", riid);
				intent.putExtra("title", title);
				intent.putExtra("date", pubTime);
				intent.putExtra("editor", editor);
				intent.putExtra("viewCount", viewCount);

				// The picture URL is the configured base address under key severArticleIndexPic
				// with the item's picture path appended; addFlipperImages and ActivityAdapter
				// build their URLs the same way.
				String imgaddr = ConnectionUtils.getConfig(context)
						.getProperty("severArticleIndexPic");
				intent.putExtra("indexPicurl", imgaddr
						+ info.getRiIndexPic());
				context.startActivity(intent);
			}
		});
		activityList = (ListView) rootView.findViewById(R.id.lv_activity);
		moreRecommendView = (RelativeLayout) rootView
				.findViewById(R.id.more_recommend);
		moreRecommendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RecoListActivity.class);
				startActivity(intent);
			}
		});
		loadingContainer =  (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);

	}

	/**
	 * 读取网络数据
	 */
	private void loadData() {
		// Without a network nothing is fetched; MSG_SHOW_ERROR shows the error view and sets
		// needReload.
		if (!ConnectionUtils.isNetworkAvailable(context)) {
			messageHandler.sendEmptyMessage(MSG_SHOW_ERROR);
			return;
		}
		final RecommendService service = new RecommendService(context);
		// Only one task is submitted, so the three fetches run one after another on a single
		// worker; shutdown lets that task finish and then releases the pool.
		ExecutorService executor = Executors.newFixedThreadPool(3);
		executor.submit(new Runnable() {

			@Override
			public void run() {
				try {
					if (specialList != null)
						specialList.clear();
					specialList = service.getSpecialRecommendList();
					if (specialList == null || specialList.size() == 0) {
						// These flags are set on failure and cleared on success. Once all three are
						// set, isAllEmpty switches the page to the error view.
						specialEmpty = true;
						messageHandler.sendEmptyMessage(MSG_SPECIAL_FAILED);
					} else {
						specialEmpty = false;
						messageHandler.sendEmptyMessage(MSG_SHOW_SPECIAL);
					}
				} catch (InterruptedException e) {
					specialEmpty = true;
					messageHandler.sendEmptyMessage(MSG_SPECIAL_FAILED);
				}

				try {
					if (newestList != null)
						newestList.clear();
					// The latest list also counts as failed when its first element is null, not
					// only when it is null or empty.
					newestList = service.getLatestArticleList();
					if (newestList == null || newestList.size() == 0
							|| newestList.get(0) == null) {
						newestEmpty = true;
						messageHandler.sendEmptyMessage(MSG_NEWEST_FAILED);
					} else {
						newestEmpty = false;
						messageHandler.sendEmptyMessage(MSG_SHOW_NEWEST);
					}
				} catch (InterruptedException e) {
					newestEmpty = true;
					messageHandler.sendEmptyMessage(MSG_NEWEST_FAILED);
				}
				try {
					if (activityInfoList != null)
						activityInfoList.clear();
					// The field is replaced by the list the service returns, which the handler
					// reads when MSG_SHOW_ACTIVITY arrives.
					activityInfoList = service.getActivityList();
					if (activityInfoList == null
							|| activityInfoList.size() == 0) {
						activityEmpty = true;
						messageHandler.sendEmptyMessage(MSG_ACTIVITY_FAILED);
					} else {
						activityEmpty = false;
						messageHandler.sendEmptyMessage(MSG_SHOW_ACTIVITY);
					}
				} catch (InterruptedException e) {
					activityEmpty = true;
					messageHandler.sendEmptyMessage(MSG_ACTIVITY_FAILED);
				}

			}

		});
		executor.shutdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// 避免重复加载
		if (getUserVisibleHint() && !dataRequested) {
			dataRequested = true;
			loadData();
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible after a failed load (needReload set by showLoadError), the
		// containers are switched back to the loading state and the data is fetched again; the
		// null checks cover calls made before onCreateView has found the containers.
		if (isVisibleToUser) {
			Log.e(TAG, "ReList——CanSee");
			if (!dataRequested) {
				dataRequested = true;
			}
			if (needReload) {
				needReload = false;
				if(loadingContainer!=null){
					loadingContainer.setVisibility(View.VISIBLE);
				}
				if(noDataContainer!=null){
					noDataContainer.setVisibility(View.GONE);
				}
				loadData();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Reads rootView, so it must run after initViews; the tip views and retry button are looked up
	 * on the first call and cached in their fields, and the button's listener resets the
	 * containers to the loading state and calls loadData again.
	 */
	public void showLoadError() {
		Log.e(TAG, "FIND_ReList_NULL has error");
		needReload = true;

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
			tryAgainButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					needReload = false;
					if (loadingContainer != null) {
						loadingContainer.setVisibility(View.VISIBLE);
					}
					if (noDataContainer != null) {
						noDataContainer.setVisibility(View.GONE);
					}
					loadData();
				}
			});
		}

	}

	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates the
	 * fragment, so view updates run there rather than on the worker thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each success case hides the loading and no-data containers, so the first list that
			// arrives replaces the loading view.
			case MSG_SHOW_SPECIAL:
				if (specialFlipper != null)
					specialFlipper.setVisibility(View.VISIBLE);
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				addFlipperImages();
				break;
			// Each failure case hides only its own section unless isAllEmpty finds all three flags
			// set, in which case it shows the error view instead. Example: featured fails, latest
			// succeeds, activities fail gives flags true, false, true, so the flipper and activity
			// list are hidden and the grid stays shown.
			case MSG_SPECIAL_FAILED:
				if (!isAllEmpty()) {
					specialFlipper.setVisibility(View.GONE);
				}
				break;
			case MSG_SHOW_NEWEST:
				if (newestGrid != null) {
					newestGrid.setVisibility(View.VISIBLE);
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				if (newestList != null) {
					// A new adapter is built on every successful fetch, wrapping the list the
					// fetch just stored.
					newestAdapter = new com.renvevio.recommend.LatestArticleAdapter(
							newestList, context);
					newestGrid.setAdapter(newestAdapter);
				}
				break;
			case MSG_NEWEST_FAILED:
				if (!isAllEmpty()) {
					newestGrid.setVisibility(View.GONE);
				}
				break;
			case MSG_SHOW_ACTIVITY:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				if (activityList != null) {
					activityList.setVisibility(View.VISIBLE);
				}
				if (activityInfoList != null) {
					ActivityAdapter adapter = new ActivityAdapter(
							activityInfoList);
					activityList.setAdapter(adapter);
					ListViewUtils.setListViewHeight(activityList);
				}
				break;
			case MSG_ACTIVITY_FAILED:
				if (!isAllEmpty()) {
					activityList.setVisibility(View.GONE);
				}
				break;
			case MSG_SHOW_ERROR:
				showLoadError();
				break;
			case MSG_RELOAD:
				loadData();
				break;
			}
		};
	};

	/**
	 * 判断数据是否由于网络问题全为空
	 */
	public boolean isAllEmpty() {
		// Has a side effect: when it returns true it has already called showLoadError.
		if (specialEmpty && newestEmpty && activityEmpty) {
			showLoadError();
			return true;
		}
		return false;
	}

	public void addFlipperImages() {
		// Items with no picture path are skipped; each other item inflates the item layout, adds
		// its ImageView to the flipper and hands the full URL to FinalBitmap to load the picture.
		String imgaddr = ConnectionUtils.getConfig(context).getProperty("severArticleIndexPic");
		for (int i = 0; i < specialList.size(); i++) {
			if (specialList.get(i).getSrImage() != null) {
				ImageView flipper = (ImageView) LayoutInflater.from(context)
						.inflate(R.layout.recommend_flipper_item, null)
						.findViewById(R.id.iv_topic_item);
				specialFlipper.addView(flipper);
				imageLoader.display(
						flipper,
						imgaddr
								+ specialList.get(i).getSrImage());
			}
		}
	}

	// 左右滑动切换flipper
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A tap (movement of 120 pixels or less) returns false so the flipper's click listener
		// still fires; a swipe returns true, which consumes the up event and prevents that click.
		// Example: down at 300 and up at 100 gives downX - upX = 200, so the next page is shown.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();// 手指按下时的x坐标
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();// 手指抬起时的x坐标
			if (upX - downX > 120) {// 由左向右滑动,上一页
				// Right-hand animations are set only for this backward step and the left-hand ones
				// are restored right after, so showNext and automatic flips keep the left-hand
				// animations.
				specialFlipper.setInAnimation(context, R.anim.push_right_in);
				specialFlipper.setOutAnimation(context, R.anim.push_right_out);
				specialFlipper.showPrevious();
				specialFlipper.setInAnimation(context, R.anim.push_left_in);
				specialFlipper.setOutAnimation(context, R.anim.push_left_out);
				return true;
			}
			if (downX - upX > 120) {// 由右向左滑动,下一页
				specialFlipper.showNext();
				return true;
			}
		}
		return false;

	}

	/**
	 * Caches the row's image views in the row's tag so recycled rows skip findViewById.
	 */
	class ActivityViewHolder {
		private ImageView iconView;
		private ImageView imageView;
	}

	/**
	 * 活动列表适配器
	 */
	private class ActivityAdapter extends BaseAdapter {
		private List<RecommendActivityInfo> items;

		public ActivityAdapter(List<RecommendActivityInfo> items) {
			this.items = items;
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Returns no row when the list is empty.
			if (getCount() == 0)
				return null;
			ActivityViewHolder holder;
			// A null convertView means a fresh row: inflate it and attach a new holder; otherwise
			// reuse the holder stored in the recycled row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.recommend_activity_list_item, null);
				holder = new ActivityViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_activity);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_activity_icon);
				convertView.setTag(holder);
			} else {
				holder = (ActivityViewHolder) convertView.getTag();
			}

			final RecommendActivityInfo info = items.get(position);
			String imgUrl = info.getSrImage();
			// A null or empty path hides the image with INVISIBLE, which keeps its space in the
			// row layout.
			if (imgUrl != null && !imgUrl.equals("")) {
				String imgaddr = ConnectionUtils.getConfig(context)
						.getProperty("severArticleIndexPic");
				holder.imageView.setVisibility(View.VISIBLE);
				imageLoader.display(holder.imageView,
						imgaddr + imgUrl);
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			// A new listener is set on every bind so a recycled row opens the item it now shows,
			// not the one it showed before.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String s_riid = info.getRiid();
					if (s_riid != null) {
						Intent intent = new Intent(context,
								ArticleDetailActivity.class);
						// The id is held as a string and converted here; a non-numeric value makes
						// Integer.parseInt throw NumberFormatException.
						intent.putExtra("riid", Integer.parseInt(s_riid));
						context.startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}
}
