/*
 * Shows the signed-in user's favourited recommended articles as a paged list that loads further
 * pages as the user scrolls. onCreate reads the user id, builds the views and the adapter, then
 * starts loading page one. Each page is fetched by UserCenterService on a new background thread,
 * which posts a message code to the main-thread handler. The handler swaps the fetched list into
 * the adapter and shows or hides the loading, empty and retry views. Tapping a row opens
 * ArticleDetailActivity, and an OK result from another activity reloads from page one.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.CustomListView;
import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyRecommendListActivity extends Activity {

	public Context context;
	public View rootView;// 主布局
	private CustomListView listView;// 修改后的listview对象
	private RecommendAdapter adapter;// 适配器
	private String TAG = MyRecommendListActivity.class.getSimpleName();// log控制台标识
	/**
	 * Shared by the worker threads and the handler. Workers replace it with a newly built list,
	 * and the handler then points the adapter at whatever it holds, so the adapter only sees a
	 * list once the worker has finished filling it.
	 */
	private List<RecommendinfoList> recommendList = new ArrayList<RecommendinfoList>();
	private int userId = 0;
	// 访问网络配置参数
	private int startIndex = 0;// 查询的开始记录index
	/**
	 * Page number last requested. loadNextPage raises it before fetching, and a failed load-more
	 * lowers it again, so the next scroll asks for the same page.
	 */
	private int pageIndex = 1;// 页码
	/**
	 * Also the end-of-data test: a first page shorter than this counts as everything loaded. For
	 * example, 7 of 20 ends paging at once, while exactly 20 leaves load-more on.
	 */
	private int pageSize = 20;// 页面上每次一屏显示文章的个数，这里设定每次获取20条记录

	// 布局相关
	private RelativeLayout loadingContainer;// 进度条
	private RelativeLayout noDataContainer;// 无数据时
	private TextView mainTipView;// 主提示文本显示
	private TextView subTipView;// 子提示文本显示
	private Button retryButton;// 刷新按钮

	private String indexPicUrl;// 图片地址

	// handler消息队列
	private static final int MSG_FIRST_PAGE_LOADED = 9;
	/**
	 * These codes only need to differ from the other codes handled in the switch below.
	 */
	private static final int MSG_MORE_LOADED = 10;

	private static final int MSG_EMPTY_RESULT = 12;
	private static final int MSG_NETWORK_ERROR = 13;// 网络故障
	private static final int MSG_LOAD_MORE_FAILED = 14;// 网络不好的情况用
	private static final int MSG_NO_MORE_DATA = 15;
	private static final int MSG_ALL_LOADED = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		// Sent with every page request to select whose favourites are returned.
		userId = SharedPrefsManager.getUserId(context);// 从共享配置文件中获取userid

		rootView = LayoutInflater.from(context).inflate(
				R.layout.mycenter_attention_pro, null);
		setContentView(rootView);

		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		initViews();// 初始化视图
		// The adapter is built on the list it starts with, before the loader swaps in the list it
		// fills, so the worker never adds to the adapter's own list.
		initAdapter();// 初始化适配器
		loadFirstPage();// 加载首页数据

	}

	// 初始化试图
	private void initViews() {
		listView = (CustomListView) rootView.findViewById(R.id.attention_list);
		// Pull-to-refresh is off, so more rows arrive only through the load-more listener set in
		// initAdapter.
		listView.setCanRefresh(false);// 不可刷新
		listView.setCanLoadMore(true);// 可加载更多
		listView.setAutoLoadMore(true);// 自动加载

		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);
	}

	// 初始化适配器
	private void initAdapter() {
		adapter = new RecommendAdapter(context, recommendList);
		listView.setAdapter(adapter);
		// 加载更多的处理方法
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Called by the list's load-more trigger; each call starts another page fetch on a
				// new thread.
				loadNextPage();
			}
		});
	}

	// 加载首页，相当于初始化操作，针对三种情况进行处理
	private void loadFirstPage() {
		// Reset so that later load-more calls continue from page two; the request below passes 1
		// directly.
		pageIndex = 1; // 页码
		new Thread() {
			public void run() {
				// 解决异常：Can't create handler inside thread that has not
				// called Looper.prepare()
				Looper.prepare();
				UserCenterService service = new UserCenterService(context);
				List<RecommendinfoList> tempNewData = null;
				// A fresh list replaces the old one, so a reload started by retry or by
				// onActivityResult drops earlier pages rather than appending to them.
				recommendList = new ArrayList<RecommendinfoList>();
				try {
					tempNewData = service.getMyFavouriteRecommends(1,
							pageSize, userId);
				} catch (Exception e) {
					// 显示异常
					Toast.makeText(context, "异常: " +e.toString(),
							Toast.LENGTH_LONG).show();
				}
				// Null means the call threw or returned nothing, and it is shown as a network
				// error. An empty list means the service answered but the user has no favourites.
				if (tempNewData != null) {
					if (tempNewData.size() > 0) {
						for (int i = 0; i < tempNewData.size(); i++) {
							RecommendinfoList f = tempNewData.get(i);
							recommendList.add(f);
						}
						if (tempNewData.size() < pageSize) {
							// 当返回的列表数据小于页面大小，就可以认为所有知识都加载完毕了
							handler.sendEmptyMessage(MSG_ALL_LOADED);
						} else {
							// 反馈服务方法运行成功
							handler.sendEmptyMessage(MSG_FIRST_PAGE_LOADED);
						}
					} else {
						// 反馈没有返回数据.服务正常，但无记录
						handler.sendEmptyMessage(MSG_EMPTY_RESULT);
					}
				} else {
					// 反馈服务故障
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			};
		}.start();
	}

	// 加载下一页（加载更多）
	private void loadNextPage() {
		// Incremented on the UI thread before the worker starts, so the worker reads the new
		// value; for example, the first scroll requests page 2.
		pageIndex = pageIndex + 1;// 页码
		new Thread() {
			public void run() {
				// 解决异常：Can't create handler inside thread that has not
				// called Looper.prepare()
				Looper.prepare();
				UserCenterService service = new UserCenterService(context);
				List<RecommendinfoList> tempNewData = null;
				try {
					tempNewData = service.getMyFavouriteRecommends(pageIndex,
							pageSize, userId);
				} catch (Exception e) {
					// 显示异常
					Toast.makeText(context, "异常: " +e.toString(),
							Toast.LENGTH_LONG).show();
				}
				if (tempNewData != null) {// 返回数据&&& 服务没故障
					if (tempNewData.size() > 0) {// 有数据返回
						// Copies the current list and then appends, so the list the adapter holds
						// is never modified off the main thread. The adapter switches to the new
						// list only when MSG_MORE_LOADED is handled.
						List<RecommendinfoList> newList = new ArrayList<RecommendinfoList>(recommendList);
						for (int i = 0; i < tempNewData.size(); i++) {
							RecommendinfoList f = tempNewData.get(i);
							newList.add(f);
						}
						recommendList = newList;

						// 反馈运行成功
						handler.sendEmptyMessage(MSG_MORE_LOADED);
					} else {
						// 没有返回数据
						handler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}
				} else {
					// 服务故障
					handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}
			};
		}.start();
	}

	// 针对MSG消息处理的Hangler
	private Handler handler = new Handler() {
		// The handler is created in a field initializer during activity construction, so it is
		// bound to the main looper. Every case below therefore runs on the UI thread, where views
		// may be touched.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_FIRST_PAGE_LOADED:// 第一页数据加载成功
				if (adapter != null) {
					// Rebinds the adapter to the list the worker built, then redraws.
					adapter.items = recommendList;
					adapter.notifyDataSetChanged();
				}
				if (loadingContainer != null) {
					// 隐藏进度条
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					// 隐藏无数据视图
					noDataContainer.setVisibility(View.GONE);
				}
				break;

			case MSG_MORE_LOADED:// 获取更多数据
				if (adapter != null) {
					adapter.items = recommendList;
					adapter.notifyDataSetChanged();
				}
				// Ends the footer's loading state so the next scroll to the bottom can trigger
				// another load.
				listView.onLoadMoreComplete();
				break;

			case MSG_EMPTY_RESULT:// 无数据
				if (loadingContainer != null) {
					// 隐藏进度条
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					// 显示无数据视图
					noDataContainer.setVisibility(View.VISIBLE);
				}

				// 获取控件，设置提示文本
				if (mainTipView == null) {
					// The tip views and retry button are looked up once and cached in fields,
					// which the network error case also uses.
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
					mainTipView.setText("有用的文章，不要让它埋没在文海里");
				}
				if (subTipView != null) {
					// The sub tip text is set, but the view stays hidden.
					subTipView.setVisibility(View.GONE);// 隐藏
					subTipView.setText("多多关注哦");
				}
				if (retryButton != null) {
					// 不显示
					retryButton.setVisibility(View.GONE);
				}
				break;

			case MSG_NETWORK_ERROR:// 网络故障
				if (loadingContainer != null) {
					// 隐藏进度条
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					// 显示无数据视图
					noDataContainer.setVisibility(View.VISIBLE);
				}

				// 获取控件，设置提示文本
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

				// 显示刷新按钮
				if (retryButton != null) {
					// 显示按钮
					retryButton.setVisibility(View.VISIBLE);
					// A new listener replaces any previous one each time this error is shown, so
					// repeated failures leave a single listener on the button.
					retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 显示刷新进度条
							if (loadingContainer != null) {
								// 显示进度条
								loadingContainer.setVisibility(View.VISIBLE);
							}
							if (noDataContainer != null) {
								// 隐藏无数据视图
								noDataContainer.setVisibility(View.GONE);
							}
							// Reloads from page one, which ends in one of the messages above
							// again.
							loadFirstPage();// 尝试再次加载数据
						}
					});
				}
				break;

			case MSG_LOAD_MORE_FAILED:// 加载更多失败
				// Undoes the increment from loadNextPage so the failed page is requested again.
				// For example, if page 3 fails, pageIndex returns to 2 and the next load asks for
				// 3.
				pageIndex = pageIndex - 1;
				listView.onLoadMoreComplete();
				break;

			case MSG_NO_MORE_DATA:// 无更多
				// Reached when a later page comes back empty, for example after a first page of
				// exactly 20 with nothing after it. Auto loading is switched off, but load-more
				// itself stays enabled.
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				// 完成刷新
				listView.onRefreshComplete();
				// 重置加载状态为不是自动加载
				listView.setAutoLoadMore(false);
				// 完成加载动作
				listView.onLoadMoreComplete();
				break;
			case MSG_ALL_LOADED:// 已经加载全部，无更多记录
				// 如果代码状态进入此处，就可以认为，recommendList中已经获取完所有的数据
				if (adapter != null) {
					adapter.items = recommendList;
					adapter.notifyDataSetChanged();
				}
				// Both flags are cleared here, unlike in the no-more-data case, because a short
				// first page shows the list is complete.
				listView.setAutoLoadMore(false);// 不自动加载
				listView.setCanLoadMore(false);// 不提示加载更多
				listView.onLoadMoreComplete();// 完成加载更多
				if (loadingContainer != null) {
					// 隐藏进度条
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					// 隐藏无数据视图
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	// 其他Activity返回结果
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result triggers a reload from page one; other results leave the list as it
		// is.
		if (resultCode == RESULT_OK) {
			// 重新加载首页，这里首页加载机制都差不多
			loadFirstPage();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 点击返回按钮关闭页面
		if (item.getItemId() == android.R.id.home) {
			// The action bar home arrow enabled in onCreate closes this screen.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Renders each favourite as a title row with an optional picture. items is public so the
	 * handler can replace it with the latest list before notifying.
	 */
	private class RecommendAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 布局
		public List<RecommendinfoList> items;

		public RecommendAdapter(Context context,
				List<RecommendinfoList> recommendlist) {
			inflater = LayoutInflater.from(context);
			// A null list falls back to an empty one so that getCount never reads a null list.
			if (recommendlist != null) {
				items = recommendlist;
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

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			ViewHolder viewHolder;
			if (view == null) {
				// Rows are inflated only when no recycled view is passed in. The holder is kept in
				// the view's tag so recycled rows skip the lookups.
				view = inflater.inflate(R.layout.kno_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) view
						.findViewById(R.id.txt_title_article_kno);
				viewHolder.dateView = (TextView) view
						.findViewById(R.id.txt_date_article_kno);
				viewHolder.logoView = (ImageView) view
						.findViewById(R.id.img_logo_article_kno);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			RecommendinfoList item = items.get(position);
			viewHolder.titleView.setText(item.getRititle());// 标题
			// The date field of the row layout is always hidden in this list.
			viewHolder.dateView.setVisibility(View.GONE);// 隐藏日期
			// 读取文章索引的摘要，如果存在图标信息，就显示图标
			String indexPic = item.getRiIndexPic();
			int viewCount = item.getRiviewCount();
			// 如果文章有索引图片，就显示
			if (indexPic != null && !indexPic.equals("")) {
				// 利用终端Bitmap缓存图片数据
				FinalBitmap loader = FinalBitmap.create(context);
				// The full picture address is the configured server prefix followed by the
				// article's picture name.
				String articleIndexPicUrl = ConnectionUtils.getConfig(context)
						.getProperty("severArticleIndexPic");
				indexPicUrl = articleIndexPicUrl + indexPic;

				viewHolder.logoView.setVisibility(View.VISIBLE);
				viewHolder.logoView.setTag(indexPicUrl);
				if (StringUtils.isEqual(viewHolder.logoView.getTag(),
						indexPicUrl)) {
					loader.display(viewHolder.logoView, indexPicUrl);
				}
			} else {
				// 没有就不显示
				indexPicUrl = "";
				// The activity-wide indexPicUrl is reset so the listener below receives an empty
				// address for rows without a picture.
				viewHolder.logoView.setVisibility(View.GONE);
			}
			// The listener copies the picture address, position and view count now, so later
			// getView calls that overwrite indexPicUrl do not change what this row passes on.
			view.setOnClickListener(new RecommendClickListener(indexPicUrl,
					position, viewCount));
			return view;
		}
	}

	// 此处对知识列表item点击跳转详情页面
	private class RecommendClickListener implements View.OnClickListener {
		int position;
		int viewCount;
		String indexPicUrl;// 图片地址

		public RecommendClickListener(String indexPicUrl, int position,
				int viewCount) {
			this.indexPicUrl = indexPicUrl;
			this.position = position;
			this.viewCount = viewCount;
		}

		public void onClick(View v) {
			// Ignores a click that arrives while the list is empty.
			if (recommendList == null || recommendList.size() == 0) {
				return;
			}
			// Reads the article from the activity's current list by position. The view count and
			// picture address come from the values captured when the row was bound.
			RecommendinfoList item = recommendList.get(position);
			int riid = item.getRiid();
			String title = item.getRititle();
			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("riid", riid);
			intent.putExtra("title", title);
			intent.putExtra("viewcount", viewCount);
			intent.putExtra("indexPicurl", indexPicUrl);// 文章索引图片地址
			startActivity(intent);
		}
	}

	// UI辅助，存放UI元素到ViewHolder对象
	public static class ViewHolder {
		/**
		 * These fields are read directly by the adapter, which is the only code here that fills
		 * them.
		 */
		private TextView titleView;// 标题
		private TextView dateView;// 时间
		private ImageView logoView;// 索引图片
	}
}
