/*
 * Shows a paged grid of problem bank topics for the "type" passed in the fragment arguments,
 * narrowed by a position filter and a problem-type filter chosen in Dialog_Main_Fragment. Each
 * load runs on a worker thread that calls ProblemBankClient.getProblemBankListV2 with type,
 * position, probtype, currentPage and pageSize. The worker posts the result to the main-thread
 * handler, which swaps or appends problemBanks, rebinds or refreshes the adapter, and switches
 * between the grid, loading, empty and error views. The paging fields currentPage, hasMore and
 * isLoadingMore are shared by the scroll listener, the loaders and the handler. onCreateView must
 * build the views before the first load, because the handler's results touch them.
 */
package com.renvevio.problembank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemBanktestModel;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.DateUtils;
import net.tsz.afinal.FinalBitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题库专题列表Fragment
 */
public class PBTechPagerHaveFragment extends Fragment {

	private TechPagerCallback mcallback;
	private String LOG_TAG = PBTechPagerHaveFragment.class.getSimpleName();
	public View rootView;
	public Context activityContext;
	
	private GridView gvTech;
	private TechListAdapter mAdapter;
	/**
	 * The handler writes this list and the adapter reads it. First load and reload replace it;
	 * load-more appends to it.
	 */
	private List<ProblemBanktestModel> problemBanks = new ArrayList<ProblemBanktestModel>();
	private RelativeLayout rl_loading;
	private RelativeLayout rl_noResultTip;
	private TextView mainTip, subTip;
	private Button retryNetwork;
	
	// ========== 无限下拉加载 ==========
	private LinearLayout ll_progressBar;
	/**
	 * Page number of the last page requested, starting at 1; loadMoreProblems raises it before its
	 * request and MSG_LOAD_MORE_ERROR lowers it again.
	 */
	private int currentPage = 1;
	private int pageSize = 30;
	/**
	 * Cleared by MSG_NO_MORE_DATA so the scroll listener stops asking for pages; reloadProblems
	 * sets it back when the filters change.
	 */
	private boolean hasMore = true;
	private boolean isLoadingMore = false;
	
	// ========== 筛选 ==========
	private LinearLayout filter_jobCategory, filter_probCategory;
	private TextView txt_filter_jobCategory, txt_filter_probCategory;
	private LinearLayout layout_filter;
	/**
	 * Last swipe direction from the touch listener: -1 up, 1 down, 0 none yet. It lets the filter
	 * bar hide only once per upward swipe rather than on every move event.
	 */
	private int scrollDirection = 0;
	private int lastScrollY;
	String type = "";
	/**
	 * "%" stands for "any" in both filters; applyFilter maps the dialog value "全部" back to it, and
	 * the random practice button treats position "%" as "no position chosen".
	 */
	String probtype = "%";
	String position = "%";
	Dialog_Main_Fragment dialog;
	private LinearLayout layout_shuati;
	/**
	 * Publish day of the newest topic, set on first load; getView marks items whose day equals it
	 * with the "new" tag.
	 */
	Date mostNewDate;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	
	public SharedPreferences sp;
	
	// ========== Handler消息常量 ==========
	private static final int MSG_DATA_LOADED = 9;           // 数据加载完成（首次加载）
	private static final int MSG_LIST_EMPTY = 12;           // 列表为空
	private static final int MSG_LOAD_FAILED = 13;          // 加载失败
	private static final int MSG_FILTER_APPLIED = 14;       // 筛选完成
	private static final int MSG_FILTER_EMPTY = 15;         // 筛选结果为空
	private static final int MSG_LOAD_MORE_ERROR = 16;      // 加载更多失败
	private static final int MSG_NO_MORE_DATA = 17;         // 没有更多数据了
	private static final int MSG_LOAD_MORE_DONE = 18;       // 加载更多完成
	private static final int MSG_RESERVED_20 = 20;          // 未使用
	private static final int MSG_RESERVED_11 = 11;          // 未使用
	
	// ========== 筛选类型常量 ==========
	private static final int FILTER_JOB = 0;                // 岗位筛选
	private static final int FILTER_PROB_TYPE = 1;          // 题目类型筛选
	
	// ========== 随机练习标志：点击"随机练习"时等待用户选岗位 ==========
	private boolean waitingForRandomExam = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The type from the arguments is required by every loader; without it the queued
		// MSG_LOAD_FAILED shows the error view on a later pass of the main looper.
		if (args.containsKey("type")){
			type = args.getString("type");
		} else {
			// 参数缺失，在Handler中显示错误提示
			handler.sendEmptyMessage(MSG_LOAD_FAILED);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activityContext = this.getActivity();
		sp = activityContext.getSharedPreferences("UserInfo", Context.MODE_MULTI_PROCESS);
		
		// rootView survives across calls because the instance is retained, so it is inflated only
		// once.
		bitmapLoader = FinalBitmap.create(activityContext);
	
		if(rootView==null){
			rootView=inflater.inflate(R.layout.tech_list, null);
		}

		// A retained view may still be attached to the container of a previous creation; it must
		// be detached first, because a view that already has a parent cannot be added to another.
		ViewGroup parent=(ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		
		// 初始化视图
		initViews(rootView);
		
		// 加载数据
		loadProblemList();
		
		// 绑定事件
		bindListeners();

		// 设置保存实例状态
		setRetainInstance(true);

		Log.e(LOG_TAG, "PBHavePagerFragment--CreateView");

		return rootView;
	}
	
	/**
	 * 初始化所有视图控件引用
	 */
	private void initViews(View root) {
		// 随机练习按钮
		layout_shuati = (LinearLayout) root.findViewById(R.id.ll_tech_shuati);
		
		layout_shuati.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no position chosen, the practice request is parked in waitingForRandomExam
				// and the job filter dialog opens at tab 0; applyFilter starts the practice once a
				// position comes back. The dialog targets the outermost parent fragment, unlike
				// the filter buttons, which target this fragment.
				if (position.equals("%")){
					// 没选岗位：先弹筛选弹窗引导
					waitingForRandomExam = true;
					Toast.makeText(activityContext, "请选择具体职位", Toast.LENGTH_SHORT).show();
					dialog = new Dialog_Main_Fragment();
					Bundle bundle = new Bundle();
					bundle.putInt("nowIndex", 0);
					bundle.putString("type", type);
					dialog.setArguments(bundle);
					dialog.setTargetFragment(getRootTargetFragment(PBTechPagerHaveFragment.this), 0);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					dialog.show(ft, "df");
				} else {
					// 已选岗位：进入随机练习
					Intent intent = new Intent(activityContext, PBNewDoExerciseActivity.class);
					intent.putExtra("positype", position);
					intent.putExtra("probtype", probtype);
					startActivity(intent);
				}
			}
		});
		
		// 列表
		gvTech = (GridView) root.findViewById(R.id.gridview_tech);
		
		// 监听手指滑动
		gvTech.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only vertical movement since the last ACTION_DOWN is tracked; a move of more
				// than 4 pixels counts as a swipe.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastScrollY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					final int scrollY = (int) event.getY();
					// 上推隐藏筛选栏
					if (lastScrollY > scrollY + 4 ) {
						if (scrollDirection != -1){
							toggleFilterBar(View.GONE);
							scrollDirection = -1;
						}
					}
					// 下拉只记录滑动方向
					if ( scrollY> lastScrollY + 4 ){
						if (scrollDirection != 1){
							scrollDirection = 1;
						}
					}
					break;
				}
				// Returning false leaves the event to the GridView, so scrolling and item clicks
				// still work.
				return false;
			}
		});
		
		// 监听列表滚动，无限下拉加载更多
		gvTech.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停止时检查是否需要加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& hasMore && !isLoadingMore) {
					// The flag is set before the request starts. Another idle event at the bottom
					// while this page loads then cannot start a second request. The load-more
					// result messages clear it.
					isLoadingMore = true;
					loadMoreProblems();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 无需处理
			}
		});
		
		
		// 加载中容器
		rl_loading = (RelativeLayout) root.findViewById(R.id.loading_container);
		// 空数据容器
		rl_noResultTip = (RelativeLayout) root.findViewById(R.id.nodata_container);
		
		// 下拉加载更多进度条
		ll_progressBar = (LinearLayout) root.findViewById(R.id.ll_progressbar);
		
		// 筛选栏
		filter_jobCategory = (LinearLayout) root.findViewById(R.id.linl_problem_list_filter_jobCategory);
		filter_probCategory = (LinearLayout) root.findViewById(R.id.linl_problem_list_filter_probCategory);
		// The filter bar starts hidden; toggleFilterBar is the only code here that changes it
		// afterwards.
		layout_filter = (LinearLayout) root.findViewById(R.id.include_problem_list_filter);
		layout_filter.setVisibility(View.GONE);
		
		txt_filter_jobCategory = (TextView) root.findViewById(R.id.txt_problem_list_filter_jobCategory);
		txt_filter_probCategory = (TextView) root.findViewById(R.id.txt_problem_list_filter_probCategory);
	}
	
	/**
	 * 绑定所有事件监听器
	 */
	private void bindListeners() {
		// 列表项点击
		gvTech.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activityContext, PBTechListActivity.class);
				Bundle data = new Bundle();
				// position here is the grid index, which matches the index into problemBanks
				// because the adapter renders that list in order. The event object is passed only
				// when the topic has one.
				data.putInt("pbid", problemBanks.get(position).getPbid());
				data.putString("name", problemBanks.get(position).getPbtitle()); // 专题名
				if(problemBanks.get(position).getEvent()!=null){
					data.putSerializable("event", problemBanks.get(position).getEvent());
				}
				intent.putExtras(data);
				startActivity(intent);
			}
		});
		
		// 岗位类型筛选
		filter_jobCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new Dialog_Main_Fragment();
				Bundle bundle = new Bundle();
				bundle.putInt("nowIndex", 0);
				bundle.putString("type", type);
				dialog.setArguments(bundle);
				dialog.setTargetFragment(PBTechPagerHaveFragment.this, 0);
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				dialog.show(ft, "df");
			}
		});

		// 题目类型筛选
		filter_probCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new Dialog_Main_Fragment();
				Bundle bundle = new Bundle();
				bundle.putInt("nowIndex", 1);
				bundle.putString("type", type);
				dialog.setArguments(bundle);
				dialog.setTargetFragment(PBTechPagerHaveFragment.this, 0);
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				dialog.show(ft, "df");
			}
		});
	}
	
	// =========================================================================
	// ========================= 公开方法供外部调用 ======================
	// =========================================================================
	
	/**
	 * 供Dialog_Main_Fragment回调应用筛选
	 * @param value       筛选值
	 * @param filterType  筛选类型（FILTER_JOB / FILTER_PROB_TYPE）
	 */
	public void applyFilter(final String value, final int filterType) {
		// The dialog that delivered the value is closed before the list reloads.
		if (dialog != null){
			dialog.dismiss();
		}
		
		switch (filterType) {
		case FILTER_JOB:
			// "全部" resets the filter to the "%" wildcard and unselects the label. Any other value
			// is sent to the server as is; only "C" gets the display text "C/C++".
			if (value.equals("全部")) {
				position = "%";
				txt_filter_jobCategory.setText("全部");
				txt_filter_jobCategory.setSelected(false);
			} else {
				position = value;
				String displayText = value.equals("C") ? "C/C++" : value;
				txt_filter_jobCategory.setText(displayText);
				txt_filter_jobCategory.setSelected(true);
			}
			// The reload and the practice launch both read the position value just set, so the
			// assignment has to come first.
			reloadProblems();
			// 随机练习等待中：选完岗位后自动进入练习
			if (waitingForRandomExam) {
				waitingForRandomExam = false;
				Intent intent = new Intent(activityContext, PBNewDoExerciseActivity.class);
				intent.putExtra("positype", position);
				intent.putExtra("probtype", probtype);
				startActivity(intent);
			}
			break;
		case FILTER_PROB_TYPE:
			// The selected state set here is overwritten by both branches below.
			txt_filter_probCategory.setSelected(true);
			if (value.equals("全部")) {
				probtype = "%";
				txt_filter_probCategory.setText("题目类型");
				txt_filter_probCategory.setSelected(false);
			} else {
				probtype = value;
				txt_filter_probCategory.setText(value);
				txt_filter_probCategory.setSelected(true);
			}
			reloadProblems();
			// 随机练习等待中：选完后自动进入练习
			if (waitingForRandomExam) {
				waitingForRandomExam = false;
				Intent intent = new Intent(activityContext, PBNewDoExerciseActivity.class);
				intent.putExtra("positype", position);
				intent.putExtra("probtype", probtype);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * 定义数据对象的 ViewHolder
	 *
	 */
	public static class TechItemHolder {
		/**
		 * Views of one grid cell, found once per inflated cell and kept in the cell's tag so
		 * recycled cells skip findViewById.
		 */
		private TextView nameText;
		private TextView numText;
		private ImageView techImage;
		private ImageView newTag; 
		ImageView eventIcon;
	}
	
	/**
	 * 加载心理测试数据
	 */
	private void loadProblemList() {
		// Always requests the first page with the current filters. The retry button on the error
		// view also comes back here.
		currentPage = 1;
		if (type=="") {
			handler.sendEmptyMessage(MSG_LOAD_FAILED);
		} else {
			new Thread() {
				public void run() {
					// Gives the worker thread a Looper, which creating a Toast on this thread
					// needs when the request throws.
					Looper.prepare();
					ProblemBankClient bankClient = new ProblemBankClient(activityContext);

					// The worker fills a new list object and the handler swaps it in, instead of
					// clearing the old one. The adapter bound earlier keeps the old list, which is
					// why MSG_DATA_LOADED builds a new adapter.
					List<ProblemBanktestModel> newList = new ArrayList<ProblemBanktestModel>();
					List<ProblemBanktestModel> reList = null;
					try {
						reList = bankClient.getProblemBankListV2(type, position, probtype, currentPage, pageSize);
					} catch (Exception e) {
						Toast.makeText(activityContext, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
					}
					// null means the request failed and leads to the error view; an empty list
					// leads to the "no data" view instead.
					if (reList != null) {
						if (reList.size()  > 0) {
							for (int i = 0; i < reList.size(); i++) {
								newList.add( reList.get(i));
							}
							handler.obtainMessage(MSG_DATA_LOADED, newList).sendToTarget();
						} else {
							handler.sendEmptyMessage(MSG_LIST_EMPTY);
						}
					} else {
						handler.sendEmptyMessage(MSG_LOAD_FAILED);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 加载更多心理测试数据（无限下拉加载）
	 */
	private void loadMoreProblems() {
		// The increment happens before the worker starts, and the worker reads the field when it
		// runs, so it requests the next page; e.g. after page 1 it fetches page 2 with the same
		// filters.
		currentPage++;
		if (type=="") {
			handler.sendEmptyMessage(MSG_LOAD_FAILED);
		} else {
			// The footer spinner stays visible until one of the three load-more messages hides it.
			ll_progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Looper.prepare();
					ProblemBankClient bankClient = new ProblemBankClient(activityContext);

					List<ProblemBanktestModel> reList = null;
					try {
						reList = bankClient.getProblemBankListV2(type, position, probtype, currentPage, pageSize);
					} catch (Exception e) {
						Toast.makeText(activityContext, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
					}
					if (reList != null) {
						if (reList.size()  > 0) {
							// The page goes to the handler as returned; the handler appends it to
							// problemBanks.
							handler.obtainMessage(MSG_LOAD_MORE_DONE, reList).sendToTarget();
						} else {
							handler.sendEmptyMessage(MSG_NO_MORE_DATA);
						}
					} else {
						handler.sendEmptyMessage(MSG_LOAD_MORE_ERROR);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 重新加载心理测试数据（用于筛选条件变化时）
	 */
	private void reloadProblems() {
		// 记录筛选操作埋点
        Map<String, String> filterParams = new HashMap<String, String>();
        // The analytics event records the filter pair that the new list was fetched with.
        filterParams.put("positionType", position);
        filterParams.put("problemType", probtype);
        AnalyticsReporter.reportEvent(activityContext, "filter_problem", filterParams);
        // A new filter starts a new result set, so paging starts again from page 1 with more pages
        // assumed.
        hasMore = true;
		
		currentPage = 1;
		if (type=="") {
			handler.sendEmptyMessage(MSG_LOAD_FAILED);
		} else {
			new Thread() {
				public void run() {
					Looper.prepare();
					ProblemBankClient bankClient = new ProblemBankClient(activityContext);

					List<ProblemBanktestModel> newList = new ArrayList<ProblemBanktestModel>();
					List<ProblemBanktestModel> reList = null;
					try {
						reList = bankClient.getProblemBankListV2(type, position, probtype, currentPage, pageSize);
					} catch (Exception e) {
						Toast.makeText(activityContext, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
					}
					if (reList != null) {
						if (reList.size()  > 0) {
							for (int i = 0; i < reList.size(); i++) {
								newList.add( reList.get(i));
							}
							handler.obtainMessage(MSG_FILTER_APPLIED, newList).sendToTarget();
						} else {
							// An empty filtered result only shows a toast in the handler; the grid
							// keeps the previous list.
							handler.sendEmptyMessage(MSG_FILTER_EMPTY);
						}
					} else {
						handler.sendEmptyMessage(MSG_LOAD_FAILED);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 统一Handler消息处理
	 */
	private Handler handler = new Handler() {
		// The handler is bound to the Looper of the thread that constructs the fragment, so every
		// case below runs on that thread, separate from the workers that send the messages.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 首次数据加载完成
			case MSG_DATA_LOADED:
				// The loader sends this only with a non-empty list, so the newest date comes from
				// the first item, which assumes the server sorts by publish time with the newest
				// first.
				problemBanks = (List<ProblemBanktestModel>) msg.obj;
				String pubTime = "";
				if (problemBanks.size()!=0) {
					pubTime = problemBanks.get(0).getPbpubtime();
				} else {
					pubTime = "2018-01-01";
				}
				try {
					mostNewDate = formatter.parse(pubTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The new adapter holds this same list object, which lets MSG_LOAD_MORE_DONE
				// append to problemBanks and just call notifyDataSetChanged.
				mAdapter = new TechListAdapter(activityContext, problemBanks);
				if (gvTech != null) {
					gvTech.setVisibility(View.VISIBLE);
					gvTech.setAdapter(mAdapter);
				}
				if (rl_loading != null) {
					rl_loading.setVisibility(View.GONE);
				}
				if (rl_noResultTip != null) {
					rl_noResultTip.setVisibility(View.GONE);
				}
				break;
			// 列表为空
			case MSG_LIST_EMPTY:
				if (gvTech != null) {
					gvTech.setVisibility(View.GONE);
				}
				if (rl_loading != null) {
					rl_loading.setVisibility(View.GONE);
				}
				if (rl_noResultTip != null) {
					rl_noResultTip.setVisibility(View.VISIBLE);
				}
				// The tip views are looked up lazily from rootView the first time an empty or
				// failed result is shown, then reused.
				if (mainTip == null) {
					mainTip = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}
				if (subTip == null) {
					subTip = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}
				if (retryNetwork == null) {
					retryNetwork = (Button) rootView.findViewById(R.id.btn_try_again);
				}
				if (mainTip != null) {
					mainTip.setText("暂无心理测试信息");
				}
				if (subTip != null) {
					subTip.setVisibility(View.VISIBLE);
					subTip.setText("我们会尽快完善更多信息！");
				}
				if (retryNetwork != null) {
					retryNetwork.setVisibility(View.GONE);
				}
				break;
			// 加载失败
			case MSG_LOAD_FAILED:
				Log.e("", "FIND_ReList_NULL has error");
				if (gvTech != null) {
					gvTech.setVisibility(View.GONE);
				}
				if (rl_loading != null) {
					rl_loading.setVisibility(View.GONE);
				}
				if (rl_noResultTip != null) {
					rl_noResultTip.setVisibility(View.VISIBLE);
				}
				if (mainTip == null) {
					mainTip = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}
				if (subTip == null) {
					subTip = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}
				if (retryNetwork == null) {
					retryNetwork = (Button) rootView.findViewById(R.id.btn_try_again);
				}
				if (mainTip != null) {
					mainTip.setText("网速不大给力，好东西总要郑重点出场");
				}
				if (subTip != null) {
					subTip.setVisibility(View.GONE);
				}
				if (retryNetwork != null) {
					retryNetwork.setVisibility(View.VISIBLE);
					// Retry shows the loading view again and repeats the first-page load with the
					// current filters.
					retryNetwork.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (rl_loading != null) {
								rl_loading.setVisibility(View.VISIBLE);
							}
							if (rl_noResultTip != null) {
								rl_noResultTip.setVisibility(View.GONE);
							}
							loadProblemList();
						}
					});
				}
				break;
			// 筛选完成
			case MSG_FILTER_APPLIED:
				// A new adapter is required because the reload result replaces problemBanks.
				// Calling notifyDataSetChanged on the old adapter would still show the previous
				// results.
				problemBanks = (List<ProblemBanktestModel>) msg.obj;
				mAdapter = new TechListAdapter(activityContext, problemBanks);
				// mostNewDate is not recomputed here, so "new" tags still compare against the
				// newest date from the first load.
				gvTech.setVisibility(View.VISIBLE);
				gvTech.setAdapter(mAdapter);
				if (rl_loading != null) {
					rl_loading.setVisibility(View.GONE);
				}
				if (rl_noResultTip != null) {
					rl_noResultTip.setVisibility(View.GONE);
				}
				break;
			// 筛选结果为空
			case MSG_FILTER_EMPTY:
				Toast.makeText(activityContext, "暂无此类试卷", Toast.LENGTH_LONG).show();
				break;
			// 加载更多失败
			case MSG_LOAD_MORE_ERROR:
				// Undoes the early increment in loadMoreProblems so the next bottom scroll asks
				// for the same page again; e.g. page 3 fails, currentPage returns to 2, and the
				// retry requests 3.
				currentPage--;
				isLoadingMore = false;
				ll_progressBar.setVisibility(View.GONE);
				break;
			// 没有更多数据
			case MSG_NO_MORE_DATA:
				ll_progressBar.setVisibility(View.GONE);
				Toast.makeText(activityContext, "没有更多了", Toast.LENGTH_LONG).show();
				isLoadingMore = false;
				// With hasMore false the scroll listener stops requesting pages until
				// reloadProblems sets it back.
				hasMore = false;
				break;
			// 加载更多完成
			case MSG_LOAD_MORE_DONE:
				isLoadingMore = false;
				// Appends to the list the current adapter already holds, so no new adapter is
				// needed and the scroll position is kept.
				problemBanks.addAll((List<ProblemBanktestModel>) msg.obj);
				mAdapter.notifyDataSetChanged();
				ll_progressBar.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 解除关联时，重置保存的筛选条件
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mcallback = null;

		// Resets the stored "LikePosition" and "LikeProbType" preferences in "UserInfo" to "全部"
		// each time the fragment leaves its activity; commit writes them synchronously.
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("LikePosition", "全部");
		editor.putString("LikeProbType", "全部");
		editor.commit();
	}

	/**
	 * 设置主界面回调接口
	 */
	public interface TechPagerCallback {
		void onTechTitleSelected(String title);
		void onNoDataShown();
	}

	/**
	 * 设置响应回调接口的activity对象
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TechPagerCallback; any other activity makes attachment
		// fail with IllegalStateException.
		if (activity instanceof TechPagerCallback) {
			mcallback = (TechPagerCallback) activity;
		} else {
			throw new IllegalStateException(
					"TitlesListFragment所在的Activity必须实现TitlesListFragmentCallBack接口");
		}
	}
	
	/**
	 * 显示/隐藏 筛选栏
	 * @param visibility View.VISIBLE 显示，其他值隐藏
	 */
	public void toggleFilterBar(final int visibility){
		// Any value other than View.VISIBLE hides the bar: it slides down by its own height over
		// 200 ms, fill-after holds it there, and the end callback makes it GONE.
		if (visibility != View.VISIBLE){
			TranslateAnimation filterLayoutAnimation = new TranslateAnimation( 
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f ); 
			filterLayoutAnimation.setFillEnabled(true);
			filterLayoutAnimation.setFillAfter(true);
			filterLayoutAnimation.setDuration(200);
			filterLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					layout_filter.setVisibility(View.GONE);
				}
			});
			layout_filter.startAnimation(filterLayoutAnimation);
		} else {
			// Showing makes the bar VISIBLE at animation start and slides it up from one height
			// below into place.
			TranslateAnimation filterLayoutAnimation = new TranslateAnimation( 
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f ); 
			filterLayoutAnimation.setDuration(200);
			filterLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					layout_filter.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			layout_filter.startAnimation(filterLayoutAnimation);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
    public void onPause() {
        super.onPause();
    }

	/**
	 * Renders ProblemBanktestModel items into grid cells from the list reference passed in; a null
	 * list becomes an empty one so getCount returns 0.
	 */
	private class TechListAdapter extends BaseAdapter {

		private List<ProblemBanktestModel> problemBanks;
		private LayoutInflater mInflater;
		public TechListAdapter(Context context,
				List<ProblemBanktestModel> problemBanks) {
			mInflater = LayoutInflater.from(context);
			if (problemBanks != null) {
				this.problemBanks = problemBanks;
			} else {
				this.problemBanks = new ArrayList<ProblemBanktestModel>();
			}
		}
		@Override
		public int getCount() {
			return this.problemBanks.size();
		}
		@Override
		public Object getItem(int position) {
			return this.problemBanks.get(position);
		}
		@Override
		public long getItemId(int position) {
			System.out.println("getItemId = " + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With no items the adapter returns no view at all, so every cell below can assume a
			// model at position.
			int count = getCount();
			if (count == 0) {
				return null;
			}
			TechItemHolder viewHolder = null;

			if (convertView == null) {
				//创建item布局
				convertView = mInflater.inflate(R.layout.tech_list_item, null);
				viewHolder = new TechItemHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_tech_name);
				viewHolder.numText = (TextView) convertView
						.findViewById(R.id.tv_tech_num);
				viewHolder.techImage = (ImageView) convertView
						.findViewById(R.id.iv_tech_image);
				viewHolder.newTag = (ImageView) convertView
						.findViewById(R.id.iv_tech_icon);
				viewHolder.eventIcon = (ImageView) convertView.findViewById(R.id.iv_event);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TechItemHolder) convertView.getTag();
			}
			ProblemBanktestModel mModel = problemBanks
					.get(position);
			// The title is parsed as HTML, so markup in it is rendered instead of shown as text.
			viewHolder.nameText.setText(Html.fromHtml(mModel.getPbtitle()));
			viewHolder.numText.setText("已有" + mModel.getPbdiscussnum() + "条讨论");
			
			String nowDate = mModel.getPbpubtime();
			Date date = null;
			try {
				// The publish time is parsed with the fragment's "yyyy-MM-dd" formatter; only the
				// day is compared with mostNewDate.
				date = formatter.parse(nowDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if (date.equals(mostNewDate)) {
				viewHolder.newTag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.newTag.setVisibility(View.GONE);
			}
			if(mModel.getEvent()==null){
				viewHolder.eventIcon.setVisibility(View.GONE);
			}else{
				// An event icon takes the place of the "new" tag even when the item is the newest.
				viewHolder.newTag.setVisibility(View.GONE);
				viewHolder.eventIcon.setVisibility(View.VISIBLE);
				// The event end and today's date are compared as strings, so the order is
				// chronological only when both use the same zero-padded format. The active tag is
				// shown while the end is today or later.
				if(mModel.getEvent().getEvend().compareToIgnoreCase(DateUtils.getNowDate())>=0){
					viewHolder.eventIcon.setImageResource(R.drawable.event_tag);
				}else{
					viewHolder.eventIcon.setImageResource(R.drawable.event_tag_over);
				}
			}
			
			// Checks run in order and the first match picks the image; e.g. a title "Java Core"
			// gets the C image, because it contains "C" and the C test comes before the Java test.
			String tags = mModel.getPbtitle();
			if(tags.contains("Android")||tags.contains("android")){
				viewHolder.techImage.setImageResource(R.drawable.android);
			}else if(tags.contains("C")||(tags.contains("c")&&!tags.contains("service"))){
				viewHolder.techImage.setImageResource(R.drawable.c);
			}else if(tags.contains("IOS")||tags.contains("ios")){
				viewHolder.techImage.setImageResource(R.drawable.ios);
			}else if(tags.contains("Java")||tags.contains("java")){
				viewHolder.techImage.setImageResource(R.drawable.java);
			}else if(tags.contains("前端")||tags.contains("web")){
				viewHolder.techImage.setImageResource(R.drawable.web);
			}else{
				viewHolder.techImage.setImageResource(R.drawable.tech_default);
			}
			 
			return convertView;
		}
	}
	
	FinalBitmap bitmapLoader;
	private String lastSelectedTitle;

	/**
	 * 向上查找最外层的父Fragment，作为弹窗的目标Fragment
	 */
	public static Fragment getRootTargetFragment(Fragment fragment) { 
		// Walks up getParentFragment until none is left. A fragment nested in a pager fragment
		// returns the pager fragment, and a top-level fragment returns itself.
		Fragment parentFragment = fragment.getParentFragment(); 
		if (parentFragment == null) { 
		    return fragment; 
		}
		return getRootTargetFragment(parentFragment); 
	}
}
