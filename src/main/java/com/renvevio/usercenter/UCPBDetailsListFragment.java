/*
 * Lists the user's favourite problem-bank questions in pages of up to 100 and opens a question's
 * detail screen when an item is tapped. onCreateView takes the uid from its arguments, falling
 * back to the stored login prefs when it is 0, starts loadFirstPage and then binds the views and
 * adapter. The loader threads call UserCenterService and post the outcome to handler, which runs
 * on the main thread and is where problemList, adapter.items and the loading, empty and error
 * panels are updated. A load-more tap calls loadNextPage, and coming back from the detail screen
 * with RESULT_OK reloads page one.
 */
package com.renvevio.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDetail;
import com.renvevio.problembank.ProductDetailActivity;
import com.renvevio.tools.views.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔试题详情列表<br>
 */
public class UCPBDetailsListFragment extends Fragment {
	private String simpleName = UCPBDetailsListFragment.class.getSimpleName();
	private ProblemAdapter adapter;
	private CustomListView listView;
	private List<ProblemDetail> problemList = new ArrayList<ProblemDetail>();
	public View rootView;
	private RelativeLayout loadingContainer, noDataContainer;
	public Context appContext;
	/**
	 * The tip texts and retry button are found lazily by handler the first time an empty or error
	 * state is shown, then reused.
	 */
	private TextView titleText, subtitleText, hintText, countText, rankText,
			statusText, mainTipText, sunTipText;
	private Button retryButton;
	/**
	 * Replaced in onCreateView by the uid argument or the stored uid, so this starting value is
	 * never sent in a request.
	 */
	private int userId = 10000;
	// 用户信息本地存储
	public SharedPreferences userInfoPrefs;
	public SharedPreferences userPrefs;
	// 获取在线列表的起始数据偏移量
	private int startOffset = 0;
	// 要请求的在线页码
	private int pageIndex = 1;
	// 每一页数据的大小
	private int pageSize = 100;
	// ---------------------------
	private static final int MSG_FIRST_PAGE_DONE = 9, MSG_REFRESH_DONE = 10,
			MSG_LOAD_MORE_DONE = 11, MSG_EMPTY = 12, MSG_NETWORK_ERROR = 13,
			MSG_LOAD_MORE_FAILED = 14, MSG_NO_MORE_DATA = 15,
			MSG_ALL_LOADED = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 得到应用的context对象
		appContext = getActivity().getApplicationContext();
		// getInt gives 0 when the key is missing, which sends control to the prefs fallback below.
		userId = getArguments().getInt("uid");
		if (userId == 0) {
			userInfoPrefs = appContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			int userSp = userInfoPrefs.getInt("user_sp", 0);
			if (userSp != 0) {
				userPrefs = appContext.getSharedPreferences(String.valueOf(userSp), Context.MODE_PRIVATE);
				// 如果用户存在就获取信息
				userId = userPrefs.getInt("uid", 0);
			}
		}
		View view = inflater.inflate(R.layout.problem_detail, null);
		// 初始化页面数据
		loadFirstPage();
		// Views are bound after the load has started; handler messages are processed on the main
		// thread only after onCreateView returns, so the views exist by then.
		bindViews(view, appContext);
		setupListView();
		return view;
	}

	// 初始化控件
	private void bindViews(View rootView, Context context) {
		this.rootView = rootView;
		listView = (CustomListView) this.rootView
				.findViewById(R.id.list_pb_detail);
		// Pull-to-refresh is off and load-more waits for an explicit tap, so onLoad is the only
		// way to reach loadNextPage.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(false);
		loadingContainer = (RelativeLayout) this.rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) this.rootView
				.findViewById(R.id.nodata_container);
	}

	// 加载listview
	private void setupListView() {
		// The adapter starts out sharing the same list object as problemList; handler later points
		// both at each newly loaded list.
		adapter = new ProblemAdapter(appContext, problemList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only logs, since refresh was disabled in bindViews.
				Log.e(simpleName, "onRefresh");
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});
		// 设置点击ListView事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 截取问题详细题目信息
				ProblemDetail pd = problemList.get(position - 1);
				// With no known uid the tap is ignored.
				if (userId == 0) {
					return;
				}
				Intent detailIt = new Intent(appContext, ProductDetailActivity.class);
				detailIt.putExtra("pdid", pd.getPdid());
				// The unshifted position is passed, so the first question is sent as order 1.
				detailIt.putExtra("pdorder", position);// 好题本中的题目顺序依次排下来
				detailIt.putExtra("pdContent", pd.getPbinfo());
				detailIt.putExtra("isFavorite", pd.getIsfavorite());
				// onActivityResult reloads on RESULT_OK without checking this request code.
				startActivityForResult(detailIt, 1);
			}
		});
	}

	// 清空list 加载首页
	private void loadFirstPage() {
		// Page 1 is literally requested below; resetting pageIndex keeps later loadNextPage calls
		// counting from here.
		pageIndex = 1;
		new Thread() {
			public void run() {
				Looper.prepare();
				UserCenterService ps = new UserCenterService(appContext);
				List<ProblemDetail> list = null;
				// A new list is filled here. The handler makes it problemList and assigns
				// adapter.items on the main thread.
				final List<ProblemDetail> newList = new ArrayList<ProblemDetail>();
				try {
					list = ps.getFavoriteProblembankList(1, pageSize, userId);
				} catch (Exception e) {
					// Toast needs a Looper on this thread, hence Looper.prepare above; list stays
					// null, so the result is reported as MSG_NETWORK_ERROR.
					Toast.makeText(appContext, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
				}
				if (list != null) {
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							ProblemDetail item = list.get(i);
							newList.add(item);
						}
						// A short page means nothing remains, e.g. 37 items with pageSize 100
						// sends MSG_ALL_LOADED and turns load-more off, while exactly 100 sends
						// MSG_FIRST_PAGE_DONE and keeps it on.
						if (list.size() < pageSize) {
							handler.obtainMessage(MSG_ALL_LOADED, newList).sendToTarget();
						} else {
							handler.obtainMessage(MSG_FIRST_PAGE_DONE, newList).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(MSG_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		}.start();
	}

	// 加载更多页面
	private void loadNextPage() {
		// The page number is advanced on the calling thread before the request; loadFirstPage
		// resets it.
		pageIndex++;
		new Thread() {
			public void run() {
				Looper.prepare();
				UserCenterService ps = new UserCenterService(appContext);
				List<ProblemDetail> list = null;
				final List<ProblemDetail> more = new ArrayList<ProblemDetail>();
				try {
					// pageIndex is read here after the increment, e.g. the first load-more asks
					// for page 2.
					list = ps.getFavoriteProblembankList(pageIndex, pageSize,
							userId);
				} catch (Exception e) {
					Toast.makeText(appContext, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
				}
				if (list != null) {
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							ProblemDetail item = list.get(i);
							// New items are collected here, and MSG_REFRESH_DONE appends them to the
							// list the adapter holds on the main thread and makes the list redraw.
							more.add(item);
						}
						handler.obtainMessage(MSG_REFRESH_DONE, more).sendToTarget();
					} else {
						// An empty page leaves pageIndex advanced, and handler hides the footer.
						handler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}
				} else {
					// The handler ends the load-more state for this message.
					handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result from a started activity replaces the whole list with page one.
		if (resultCode == Activity.RESULT_OK) {
			// 首先加载第一页数据
			loadFirstPage();
		}
	}

	/**
	 * Caches the row's text views in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		private LinearLayout leftLayout, rightLayout;
		private TextView numberText, contentText;
		private ImageView favoriteIcon;
	}

	private class ProblemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public List<ProblemDetail> items;

		public ProblemAdapter(Context context, List<ProblemDetail> items) {
			inflater = LayoutInflater.from(context);
			// A null list is replaced with an empty one, so getCount can always call size().
			if (items != null) {
				this.items = items;
			} else {
				this.items = new ArrayList<ProblemDetail>();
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
			// Ids are row positions, so they change when the list is replaced.
			return position;
		}

		// 创建View方法
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			int c = getCount();
			if (c == 0) {
				return null;
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.problem_detail_item,
						null);
				holder = new ViewHolder();
				holder.numberText = (TextView) convertView
						.findViewById(R.id.txt_problemNum);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.txt_problem_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ProblemDetail p = items.get(position);
			// Numbering is one-based, e.g. position 0 shows "1".
			holder.numberText.setText(position + 1 + "");// 设置问题序号
			// 将html形式转化为String
			Spanned html = Html.fromHtml(p.getPbinfo());
			holder.contentText.setText(html);
			return convertView;
		}
	}

	private class FavoriteClickListener implements View.OnClickListener {
		int index;
		View view;

		public FavoriteClickListener(int index, View view) {
			this.index = index;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			listView.getRootView().getRootView();
			ImageView mImageView = (ImageView) view.findViewWithTag("img_favorite"+index);
			if (problemList.get(index).getIfFa() != 0) {
				problemList.get(index).setIfFa(0);
				if(mImageView!=null){
					mImageView.setImageResource(R.drawable.problem_collect);
				}
				Toast.makeText(appContext, "取消收藏", Toast.LENGTH_LONG).show();
			    new Thread(){
			    	public void run(){
			    		UserCenterService ps = new UserCenterService(appContext);
						try {
							ps.deleteFavoriteByUid(1, userId, problemList.get(index).getPdid());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			    	}
			    }.start();
			} else {
				problemList.get(index).setIfFa(1);
				if(mImageView!=null){
					mImageView.setImageResource(R.drawable.ic_problem_colected);
				}
				Toast.makeText(appContext, "收藏成功", Toast.LENGTH_LONG).show();
				new Thread(){
			    	public void run(){
			    		UserCenterService ps = new UserCenterService(appContext);
						try {
							ps.addFavorite(1, userId, problemList.get(index).getPdid(), 0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			    	}
			    }.start();
			}
		}
	}
	// -------------------------------------处理UI
	// 后向handler发送的消息------------------------------------------
	private Handler handler = new Handler() {
		// Bound to the main looper at construction, so every case below may update views and the
		// shared lists.
		public void handleMessage(Message msg) { // 接收消息 设置适配器
			switch (msg.what) {
			// Empty first page: hides the loading panel, shows the no-data panel with both tips
			// and no retry button.
			case MSG_EMPTY: // 加载首页为空
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTipText == null) {
					mainTipText = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				}
				if (sunTipText == null) {
					sunTipText = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				}
				if (retryButton == null) {
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}
				if (mainTipText != null) {
					mainTipText.setText("好题本空荡荡的");
				}
				if (sunTipText != null) {
					sunTipText.setVisibility(View.VISIBLE);
					sunTipText.setText("刷真题的时候看到经典题目赶紧收藏 \n要经常利用空闲时间来查漏补缺！");
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
				break;
			// Failed first page: shows one tip and a retry button that brings back the loading
			// panel and calls loadFirstPage again.
			case MSG_NETWORK_ERROR:// 网络错误
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTipText == null) {
					mainTipText = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				}
				if (sunTipText == null) {
					sunTipText = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				}
				if (retryButton == null) {
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}
				if (mainTipText != null) {
					mainTipText.setText("网速不大给力，好东西总要郑重点出场");
				}
				if (sunTipText != null) {
					sunTipText.setVisibility(View.GONE);
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);
					retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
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
			case MSG_FIRST_PAGE_DONE:// 首页加载完成
				// The list from the worker becomes problemList, so later load-more pages are
				// appended to this new list.
				problemList = (List<ProblemDetail>) msg.obj;
				if (adapter != null) {
					adapter.items = problemList;
					adapter.notifyDataSetChanged();
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_LOAD_MORE_DONE:// 向加载更多页面加载完成
				if (adapter != null) {
					adapter.items = (ArrayList<ProblemDetail>) msg.obj;
					adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
				break;
			case MSG_REFRESH_DONE:// 加载更多完成
				// Appends in place, e.g. 100 loaded items plus a 100-item page gives 200 rows,
				// then the footer leaves its loading state.
				problemList.addAll((List<ProblemDetail>) msg.obj);
				if (adapter != null) {
					adapter.items = problemList;
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				break;
			case MSG_ALL_LOADED:
				problemList = (List<ProblemDetail>) msg.obj;
				if (adapter != null) {
					adapter.items = problemList;
					adapter.notifyDataSetChanged();
				}
				// Load-more is switched off and the footer hidden so no further page is requested.
				listView.setCanLoadMore(false);
				listView.hideFooter();
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_LOAD_MORE_FAILED:
				// Undoes the increment made in loadNextPage, e.g. a failed page 3 leaves pageIndex
				// at 2 so the next tap retries page 3.
				pageIndex--;
				listView.onLoadMoreComplete();
				break;
			case MSG_NO_MORE_DATA:
				Toast.makeText(appContext, "没有更多了", Toast.LENGTH_LONG).show();
				listView.onLoadMoreComplete();
				// Auto-load is switched off and the footer hidden after an empty page.
				listView.setAutoLoadMore(false);
				listView.hideFooter();
				break;
			}
		}
	};

}
