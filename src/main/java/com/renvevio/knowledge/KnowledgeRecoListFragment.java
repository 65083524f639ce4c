/*
 * Shows a paged list of recommended articles, with a rotating image header above it. loadFirstPage
 * and loadMoreData fetch data through RecommendService on worker threads. They never touch the
 * views themselves; they post message codes, and the list for load-more, to handler, which runs on
 * the fragment's main thread and updates the adapter, the header and the loading, empty and error
 * containers. Pull-to-refresh reruns loadFirstPage, and reaching the bottom fetches the next page
 * via the shared pageIndex. A network error sets needsReload, so either the retry button or the
 * fragment becoming visible again starts a fresh first load.
 */
package com.renvevio.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendActivityInfo;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.recommend.RecommendService;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.CustomListView;
import com.renvevio.tools.views.CustomViewFlipper;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener so that swipes on the flipper reach onTouch, which turns them into
 * previous and next flips.
 */
public class KnowledgeRecoListFragment extends Fragment implements OnTouchListener {
	/**
	 * 基本参数定义
	 */
	private static KnowledgeRecoListFragment instance;
	/**
	 * Set from getActivity in onCreateView; the worker threads, the adapter and the click
	 * listeners all use it.
	 */
	public  Context context; //上下文环境
	private View rootView;
	private View headerView;
	private RecommendAdapter adapter;
	private CustomViewFlipper flipperView;
	/**
	 * Serves both as the log tag and as the page name passed to MobclickAgent.
	 */
	private String tag=KnowledgeRecoListFragment.class.getSimpleName();//调试标示
	private RelativeLayout loadingContainer;//进度条区域
	private RelativeLayout noDataContainer;//异常区域
	private CustomListView listView;//列表
	private int itemCount;//项的个数
	private FinalBitmap imageLoader;//图片加载对象
	/**
	 * 消息处理定义
	 */
	private static final int MSG_SHOW_LIST = 1;  //显示列表
	private static final int MSG_HIDE_HEADER= 2;  //关闭列表头部
	/**
	 * Worker threads send these codes and handleMessage dispatches on them, so every value here
	 * must stay distinct.
	 */
	private static final int MSG_LOAD_MORE_OK = 10;  //完成加载
	private static final int MSG_LOAD_MORE_FAILED = 16;//加载更多失败
	private static final int MSG_NO_MORE_DATA = 15;  //没有更多的数据
	private static final int MSG_STOP_REFRESH = 11; //停止刷新
	private static final  int MSG_REFRESH_OK =9 ; //完成刷新
	private static final int MSG_INIT_FINISH_LESS = 19;  //首次加载不足一页
	private static final int MSG_NETWORK_ERROR = 13;//网络异常
	private static final int MSG_NO_DATA =12 ;//暂无数据
	private static final int MSG_RETRY = 17;//重试
	/**
	 * 刷新首次加载Tag
	 */
	private  boolean isFirstLoad=true;
	/**
	 * 分页参数
	 */
	private static int pageIndex = 1;
	/**
	 * pageIndex is reset to 1 by loadFirstPage and raised before each loadMoreData request. Both
	 * are static, so all instances share them. A first page holding fewer than pageSize items is
	 * treated as the only page.
	 */
	private static int pageSize = 15;
	/**
	 * 首页推荐数据集合
	 */
	  private List<RecommendinfoList> recommendList = new ArrayList<RecommendinfoList>();
	  /**
	   * Filled by the loadFirstPage worker; addFlipperImages reads it on the main thread once
	   * MSG_SHOW_LIST arrives.
	   */
	  private List<RecommendActivityInfo> flipperList = new ArrayList<RecommendActivityInfo>();
	  /**
	   * 手势判断
	   */
	  private float touchDownX,touchUpX;
	  /**
	   * getView rewrites this for each bound row and hands the value to that row's
	   * ArticleClickListener.
	   */
	  String currentImageUrl = "";
	  /**
	   * 显示、使用标识
	   */
	  private static boolean hasBeenShown;
	  /**
	   * Set by showNetworkError; cleared when setUserVisibleHint or the retry button starts a
	   * reload.
	   */
	  private boolean needsReload=false;
	  /**
	   * Tracks whether headerView is attached, so MSG_HIDE_HEADER removes it only when present and
	   * MSG_SHOW_LIST knows to re-attach it.
	   */
	  private boolean headerAdded = false;
	  /**
	   * Once true, addFlipperImages adds nothing more, so later refreshes don't duplicate the
	   * flipper's children.
	   */
	  private boolean flipperLoaded = false;
	  /**
	   * 获取单例
	   */
	public static KnowledgeRecoListFragment getInstance() {
		// Creates the instance on the first call; every later call returns that same object.
		if (instance == null) {
			instance = new KnowledgeRecoListFragment();
		}
		return instance;
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Takes the activity and the image loader afresh each time the view is created.
		this.context = getActivity();
		imageLoader = FinalBitmap.create(context);
        	// rootView is kept across view recreations and reused instead of being inflated again.
        	if (null == rootView) {
            rootView = inflater.inflate(R.layout.kno_list, null);
        }
        // A reused rootView may still be attached to its old container; a view that already has a
        // parent can't be added again, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (null != viewGroup) {
        	viewGroup.removeView(rootView);
        }
        // headerView is inflated only once; addHeaderView and removeHeaderView in the handler work
        // on this single instance.
        if(null == headerView) {
		headerView = inflater.inflate(R.layout.kno_list_header, null);
        }
		//初始化视图
		initViews(rootView, context);
		//初始化顶部栏
		initFlipper();
		//初始化视图数据
		initListView();
		//首次加载头条，首页推荐列表
		loadFirstPage();
		// initViews must come before initListView, because it creates the listView and adapter
		// that initListView wires up. loadFirstPage only starts its worker, so data shows up later
		// through handler.
		return rootView;
	}
	/**
	 * 初始化视图
	 */
	private void initViews(View rootView, Context context) {
		this.rootView = rootView;
		this.loadingContainer =  (RelativeLayout) rootView.findViewById(R.id.loading_container);
		this.noDataContainer = (RelativeLayout) rootView.findViewById(R.id.nodata_container);
		// The adapter starts out holding the current recommendList; the handler swaps in each new
		// list by assigning adapter.items.
		adapter = new RecommendAdapter(context, recommendList);
		listView = (CustomListView) rootView.findViewById(R.id.mKnowledgeListView);
		// Enables pull-to-refresh and automatic load-more when the user scrolls to the bottom.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
	}
	/**
	 * 初始化顶部滚动条
	 */
    private void initFlipper(){
    	// Binds the flipper from headerView, but only while isFirstLoad is true.
    	if(isFirstLoad&&headerView!=null) {
    		flipperView = (CustomViewFlipper)headerView.findViewById(R.id.flipper_special_kno);			
			// Advances to the next image every 8000 ms.
			flipperView.setFlipInterval(8 * 1000);
			flipperView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The displayed child carries the riid of its entry as its tag.
					Intent intent=new Intent(context,ArticleDetailActivity.class);
					// The tag holds whatever getRiid returned in addFlipperImages; going through
					// String.valueOf and parseInt turns it into an int extra.
					int riid = Integer.parseInt(String.valueOf(flipperView.getCurrentView().getTag()));
					intent.putExtra("riid", riid);
					context.startActivity(intent);
				}
			});
			// Swipe gestures on the flipper go to onTouch.
			flipperView.setOnTouchListener(this);
		}
    }
	/**
	 * 初始化视图数据
	 */
	private void initListView() {
		 /*
	         * 设置列表适配器
	         */
	        listView.setAdapter(adapter);
	        /**
	         *  顶部刷新监听 下拉 刷新
	         */
	        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {		
				@Override
				public void onRefresh() {
					 Log.e(tag, "onRefresh");
					 // The handler ends the refresh indicator on the next message it handles,
					 // whichever code it carries.
					 refreshData(); //刷新数据
				}
			});
	        /**
	         *  底部加载更多监听
	         */
	        listView.setOnLoadListener(new CustomListView.OnLoadListener() {			
				@Override
				public void onLoad() {
					// Triggered by the list footer; loadMoreData fetches the page after pageIndex.
					loadMoreData();//加载更多
				}
			});
	        /**
	         *  顶部列表视图设置监听
	         */
	        listView.setOnItemClickListener(new OnItemClickListener() {
				// Left empty; row taps are handled by the ArticleClickListener that getView sets
				// on each row.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
				}
			});
	        adapter.notifyDataSetChanged();
	}
	/**
	 * 首次加载
	 */
	private void loadFirstPage() {
		// 网络不可用，发送消息提醒
		if (!ConnectionUtils.isNetworkAvailable(context)) {
			// Shows the error page, which also sets needsReload so the list reloads when it
			// becomes visible again.
			handler.sendEmptyMessage(MSG_NETWORK_ERROR);
			return ;
		}
		final RecommendService service = new RecommendService(context);
		// Reset before the worker starts, so the next loadMoreData asks for page 2.
		pageIndex = 1;
		new Thread(){
			public void run() {
				// Same reason as the note in loadMoreData: the Toast in the catch block needs a
				// Looper on this thread.
				Looper.prepare();
				 //加载推荐顶部新闻
				  if(isFirstLoad == true){	  
					try {
					if(flipperList==null){
						  flipperList = new ArrayList<RecommendActivityInfo>();
					 }else{
						 (flipperList).clear();
					}
							// The returned list replaces flipperList outright; MSG_SHOW_LIST then
							// renders it on the main thread.
							flipperList =  service.getActivityList(); //获取顶部新闻
						  // A non-empty result shows the header; a null or empty result detaches
						  // it.
						  if(flipperList!=null&&flipperList.size()!=0){	  
								handler.sendEmptyMessage(MSG_SHOW_LIST);
						  }else{
									handler.sendEmptyMessage(MSG_HIDE_HEADER);
						  }
				} catch (InterruptedException e) {
					handler.sendEmptyMessage(MSG_HIDE_HEADER);
						}
				  }
				List<RecommendinfoList> infos = null;
				// A new list is built instead of clearing the old one, so the list view keeps
				// showing the old rows until the handler assigns adapter.items.
				recommendList = new ArrayList<RecommendinfoList>();
				try{
						// If this throws, infos stays null and falls through to the null branch
						// below.
						infos = service.getArticleList(pageIndex, pageSize);
				}catch(Exception e){
					Toast.makeText(context, "异常: "+e.toString(), Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
				if(infos!=null){
					if (infos.size() > 0) {
						for (int i = 0; i < infos.size(); i++) {
							RecommendinfoList info = infos.get(i);
							recommendList.add(info);
						}
						// With pageSize 15, a 9-item page sends MSG_INIT_FINISH_LESS, which turns
						// off load-more; a full 15-item page sends MSG_REFRESH_OK, which turns it
						// on.
						if (infos.size() < pageSize) {
							handler.sendEmptyMessage(MSG_INIT_FINISH_LESS);
						}else{
							handler.sendEmptyMessage(MSG_REFRESH_OK);
						}
					} else { //暂无数据
						// An empty first page shows the no-data message, without a retry button.
						handler.sendEmptyMessage(MSG_NO_DATA);
					}
				}else{
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}			
		}.start();
	}
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		if (ConnectionUtils.isNetworkAvailable(context)) {
			loadFirstPage();
		} else {
			// Even offline, the pull-refresh indicator has to be closed.
			handler.sendEmptyMessage(MSG_STOP_REFRESH);
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		if (!ConnectionUtils.isNetworkAvailable(context)
				&& !ConnectionUtils.isNetworkAvailable(context)) {
			// Closes the footer's loading state without changing pageIndex.
			listView.onLoadMoreComplete();
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			return;
		}
		// Raised before the request runs, so the first load-more after page 1 asks for page 2.
		pageIndex++;
		new Thread() {
			@Override
			public void run() {
				Looper.prepare(); //此方法使得该线程拥有自己的Looper对象，否则会抛出java.lang.RuntimeException: Can't create handler inside thread that has not called Looper.prepare() 
				RecommendService service = new RecommendService(
						context);
				List<RecommendinfoList> infos = null;
				try{	
				infos = service.getArticleList(pageIndex, pageSize);
				}catch(Exception e){
					Toast.makeText(context, "异常: "+e.toString(), Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}
				if(infos!=null){
					if (infos.size() > 0) {
						List<RecommendinfoList> more = new ArrayList<RecommendinfoList>();
						for (int i = 0; i < infos.size(); i++) {
							RecommendinfoList info = infos.get(i);
							// Collected here. MSG_LOAD_MORE_OK appends them on the main thread and
							// redraws the list.
							more.add(info);
						}
						// The new items travel as msg.obj, so this worker never modifies
						// recommendList itself.
						handler.obtainMessage(MSG_LOAD_MORE_OK, more).sendToTarget();
					} else {
						// An empty page means the end of the data.
						handler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}
				}else{
					handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}
			}
		}.start();
	}
	
	

       /**
	    * 消息处理
	    */
	    private Handler handler = new Handler() {
	    	// Created during field initialization, this Handler binds to the looper of the thread
	    	// that constructs the fragment; messages from the workers run there.
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Any incoming message ends an active pull-refresh, which makes the refresh path
	    		// need no message of its own.
	    		if(listView.isRefreshing())  listView.onRefreshComplete();
	    		switch (msg.what) {
	    		case MSG_RETRY:
	    			loadFirstPage();
	    	       break;
	    		case MSG_INIT_FINISH_LESS:
	    			Log.e(tag, "INIT_FINISH_LESS");
	    			if (adapter != null) {
	    				// Points the adapter at the list that loadFirstPage just built.
	    				adapter.items = recommendList;
	    				adapter.notifyDataSetChanged();
	    			}
	    			// A short first page has no more data, so the footer is switched off.
	    			listView.setCanLoadMore(false); //屏蔽自动加载更多
	    			listView.hideFooter();//关闭加载更多功能
	    			if(loadingContainer != null)
	    				loadingContainer.setVisibility(View.GONE);//进度条
	    			if(noDataContainer != null)
	    			noDataContainer.setVisibility(View.GONE);//空页面标示
	    			break;
	    		case MSG_STOP_REFRESH:
	    				listView.onRefreshComplete();
	    			break;
	    		case MSG_NO_DATA: //显示暂无数据页面
	    				if(loadingContainer != null)
	    				loadingContainer.setVisibility(View.GONE);//进度条
	    				if(noDataContainer != null)
		    			noDataContainer.setVisibility(View.VISIBLE);//空页面标示
	    					// The tip views are looked up once and cached; showNetworkError shares
	    					// the same fields.
	    					if(mainTipView==null){
		    					mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
		    				}
	    					if(subTipView==null){
	    						subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
	    					}
	    					if(retryButton==null){
	    						 retryButton =(Button) rootView.findViewById(R.id.btn_try_again);
	    					}
		    			if (mainTipView != null) {
		    						mainTipView.setText("暂无相关文章信息");
		    			}
		    			if (subTipView != null) {
		    						subTipView.setVisibility(View.VISIBLE);
		    						subTipView.setText("我们会尽快完善！");
		    			}
		    			if (retryButton != null) {
		    				retryButton.setVisibility(View.GONE);
		    			}
	    			break;
	    		case MSG_NETWORK_ERROR:
	    				showNetworkError();
	    			break;
	    		case MSG_HIDE_HEADER:
	    			// Only removes the header if it is actually attached, which keeps headerAdded
	    			// accurate.
	    			if (headerView!=null&&headerAdded) {
	    				 listView.removeHeaderView(headerView);
	    				 headerAdded = false;
	    			}
	    			break;
	    		case MSG_SHOW_LIST: //显示顶部推荐新闻
	    			if(flipperView!=null) {
	    				flipperView.setVisibility(View.VISIBLE);
	    			}
	    			if(loadingContainer != null)
	    				loadingContainer.setVisibility(View.GONE);//进度条
	    			if(noDataContainer != null)
	    			noDataContainer.setVisibility(View.GONE);//空页面
	    			// Flipper images are added before the header is attached.
	    			addFlipperImages();
			      	if(headerView!=null){
	    				if (!headerAdded) {
	    					// Attaches the header with null data, marked selectable.
	    					listView.addHeaderView(headerView, false, true);
	    					headerAdded =true;
	    				} else {
	    			    // When the header is already attached, it is removed and re-added rather
	    			    // than added twice.
	    			    listView.removeHeaderView(headerView);
	    			     listView.addHeaderView(headerView, false, true);
	    			     headerAdded =true;
	    				}
						}
	    			break;
	    		case MSG_REFRESH_OK:
	    			if (adapter != null) {
	    				adapter.items = recommendList;
	    				adapter.notifyDataSetChanged();
	    				// Scrolls back to the top after a first load or refresh.
	    				listView.setSelection(0);
	    			}
	    			// Re-enables load-more in case MSG_NO_MORE_DATA or MSG_LOAD_MORE_FAILED turned
	    			// it off earlier.
	    			listView.setCanLoadMore(true);
	    			listView.setAutoLoadMore(true);
	    			if(listView != null)
	    	    			listView.setVisibility(View.VISIBLE);
	    			if(loadingContainer != null)
	    				loadingContainer.setVisibility(View.GONE);
	    			if(noDataContainer != null)
	    			noDataContainer.setVisibility(View.GONE);
	    		    	break;
	    		case MSG_NO_MORE_DATA:
	    			if (adapter != null) {
	    				adapter.notifyDataSetChanged();
					}
					listView.onLoadMoreComplete();
					// Turns load-more off until a later MSG_REFRESH_OK turns it back on.
					listView.setCanLoadMore(false);
					listView.setAutoLoadMore(false);
					Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
	    			break;
	    		case MSG_LOAD_MORE_OK:
	    			// msg.obj is the list built by loadMoreData; appending on the main thread
	    			// keeps every change to recommendList on one thread.
	    			recommendList.addAll((List<RecommendinfoList>) msg.obj);
	    			if (adapter != null) {
	    				adapter.items = recommendList;
	    				adapter.notifyDataSetChanged();
	    			}
	    			listView.onLoadMoreComplete();
	    			break;
	    		case MSG_LOAD_MORE_FAILED:
					// A failed page also turns load-more off; only a refresh that ends in
					// MSG_REFRESH_OK enables it again.
					listView.onLoadMoreComplete();
					listView.setCanLoadMore(false);
					listView.setAutoLoadMore(false);
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    };
	    /**
	     * 页面适配器
	     *
	     */
	    private class RecommendAdapter extends BaseAdapter {
			/**
			 * Public so the handler can swap in a new list; getCount and getView read whatever
			 * list is assigned here.
			 */
			public List<RecommendinfoList> items;
			private LayoutInflater inflater;
			public RecommendAdapter(Context context,
					List<RecommendinfoList> items) {
				super();
				inflater = LayoutInflater.from(context);
				// A null list becomes an empty one, so getCount never dereferences null.
				if (items != null) {
					this.items = items;
				} else {
					this.items = new ArrayList<RecommendinfoList>();
				}
			}
			@Override
			public int getCount() {
				return items.size();
			}
			@Override
			public Object getItem(int id) {
				return items.get(id);
			}
			@Override
			public long getItemId(int pos) {
				return pos;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup viewGroup) {
				if (getCount() == 0)
					return null;
				ViewHolder viewHolder = null;
				// 創建視圖
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.kno_list_item, null);
					viewHolder = new ViewHolder();				
					viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_title_article_kno);
					viewHolder.dateView = (TextView) convertView.findViewById(R.id.txt_date_article_kno);
					viewHolder.logoView = (ImageView) convertView.findViewById(R.id.img_logo_article_kno);	
					// The holder is stored as the row's tag, so a recycled convertView skips the
					// findViewById lookups.
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
	           //數據準備
				RecommendinfoList info = items.get(position);
				if(null==info) return null;
				if(info.getRititle()==null){
					viewHolder.titleView.setText("推荐好文");
				}else{
				viewHolder.titleView.setText(info.getRititle());
				}
				// Defaults to the "today" label when there is no publish time.
				String date = "今日";
				if(info.getRipubTime()==null){
					date = "今日";
				}else{
					// Takes the first 10 characters as the date. A shorter value makes substring
					// throw. The result is compared as text with getNowDate and getYesterdayDate, so
					// those must return the same 10-character form.
					date=info.getRipubTime().substring(0, 10);
				}
				String viewdate = DateUtils.getNowDate();
				// Matching dates are shown as "today" or "yesterday"; any other date shows its
				// first 10 characters.
				if(date.equals(viewdate)) date = "今日";
				else if(date.equals(DateUtils.getYesterdayDate())) date = "昨日";
				viewHolder.dateView.setText(date);
				String imgURL =  "";
				// Without a view count, 100 is passed on to the detail screen.
				int viewCount = 100;
				if(info.getRiIndexPic()!=null){
					imgURL = info.getRiIndexPic();
				}
				if(info.getRiviewCount()!=null){
					viewCount = info.getRiviewCount();
				}
				if(imgURL!=null&&!imgURL.equals("")){
				viewHolder.logoView.setVisibility(View.VISIBLE);
				// Relative image paths are joined onto the host read from the severArticleIndexPic
				// config property.
				String host = ConnectionUtils.getConfig(context).getProperty("severArticleIndexPic");
				currentImageUrl = host + imgURL;
				// The tag records the URL this row's image view was last bound to.
				viewHolder.logoView.setTag(currentImageUrl);
				if (StringUtils.isEqual(viewHolder.logoView.getTag(), currentImageUrl)) {
					imageLoader.display(viewHolder.logoView, currentImageUrl);
				}
				}else{
					currentImageUrl = "";
					// Rows without an image hide the logo and pass an empty URL to their click
					// listener.
					viewHolder.logoView.setVisibility(View.GONE);
				}
			    // A new listener is set on each bind, so a recycled row always carries its current
			    // position, URL and view count.
			    convertView.setOnClickListener(new ArticleClickListener(currentImageUrl,position,viewCount)); 
				return convertView;
			}		
		}
	    /**
		 * View组件类
		 */
		public static class ViewHolder {
			private ImageView logoView;
			private TextView dateView;
			private TextView titleView;
		  }
		/**
		 * 资讯Item点击事件
		 */
		private class ArticleClickListener implements OnClickListener{
			String imageUrl;
			int position;
			int viewCount;
			public ArticleClickListener(String url,int p,int v){
				imageUrl = url;
				position = p;
				viewCount = v;
			}
			@Override
			public void onClick(View v) {
				// Ignores the tap while no data is loaded.
				if(recommendList==null||recommendList.size()==0){
					return;
				}else{
					RecommendinfoList r;
					// position indexes recommendList, which is the same list the handler assigned
					// to adapter.items.
					r = recommendList.get(position);
					int id = r.getRiid();
					String title = r.getRititle();
					Intent intent=new Intent(context,ArticleDetailActivity.class);
					intent.putExtra("riid", id);
					intent.putExtra("title", title);
					intent.putExtra("viewcount", viewCount);
					intent.putExtra("indexPicurl", imageUrl);
					startActivity(intent);					
				}
			}		
		}
		/**
		 * 友盟统计
		 */
        @Override
        public void onResume() {
        	super.onResume();
        	// Reports the page start under tag; onPause reports the matching end.
        	MobclickAgent.onPageStart(tag);
        	// hasBeenShown is static, so once any instance becomes visible, the flag holds for all
        	// of them.
        	if(getUserVisibleHint()&&!hasBeenShown){
				hasBeenShown = true;
        	}
        }
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
    	    super.setUserVisibleHint(isVisibleToUser);
    	    // The pager calls this when the page is switched to or away from.
    	    if (isVisibleToUser) {
    	    	Log.e(tag, "ReList——CanSee");
    	    	if(!hasBeenShown){
					hasBeenShown = true;
				}
				// After a network error, becoming visible again shows the loading area and
				// restarts the first load.
				if(needsReload){
					needsReload = false;
	    			if(loadingContainer != null){
	    				loadingContainer.setVisibility(View.VISIBLE);
	    			}
	    			if(noDataContainer != null){
	    				noDataContainer.setVisibility(View.GONE);
	    			}			
	    			loadFirstPage();
				}
    	    }
        }
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(tag);
		}
		/**
		 * 数据异常错误页面
		 */
		private TextView mainTipView;
		private TextView subTipView;
		private Button retryButton;
		public void showNetworkError() {
			Log.e(tag, "FIND_ReList_NULL has error");
				// Marks the list for reload on the next visibility change.
				if(!needsReload){
					needsReload = true;
				}
				if(loadingContainer != null){
					loadingContainer.setVisibility(View.GONE);
				}
				if(noDataContainer != null){
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if(mainTipView==null){
					mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}
				if(subTipView==null){
					subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}
				if(retryButton==null){
					 retryButton =(Button) rootView.findViewById(R.id.btn_try_again);
				}
				if (mainTipView != null) {
					mainTipView.setText("网速不大给力，好东西总要郑重点出场");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.GONE);
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);
					// The retry listener is set again on each error; it clears needsReload and
					// reruns loadFirstPage.
					retryButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(needsReload){
								needsReload = false;
							}
							if(loadingContainer != null)
								loadingContainer.setVisibility(View.VISIBLE);
							if(noDataContainer != null)
							noDataContainer.setVisibility(View.GONE);
							loadFirstPage();
						}
					});
				}
		}
		
		 /**
		  * Must run on the main thread after flipperList has been filled and flipperView bound by
		  * initFlipper.
		  */
		 public void addFlipperImages(){
		      String host = ConnectionUtils.getConfig(context).getProperty("severArticleIndexPic"); //获取图片服务器地址
		        if (!flipperLoaded) {  //顶部图片没有加载过
				for (int i = 0; i < flipperList.size(); i++) {
					// Entries without an image add no child to the flipper.
					if(flipperList.get(i).getSrImage()!=null){
					View imageLayout = LayoutInflater.from(context).inflate(R.layout.recommend_flipper_item, null);
					ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_topic_item);				
					flipperView.addView(imageView);
					// The entry's riid becomes the tag that the flipper click handler parses.
					imageView.setTag(flipperList.get(i).getRiid());
					imageLoader.display(imageView, host + flipperList.get(i).getSrImage());	
					}
					// Set inside the loop, so a non-empty list blocks any later call from adding
					// images.
					flipperLoaded = true;
				}
				
			}
		}

        
        /**
         * 图片滚动条触摸事件处理
         */
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
		    if(event.getAction()==MotionEvent.ACTION_DOWN){
		    	touchDownX = event.getX();
		    }else if(event.getAction()==MotionEvent.ACTION_UP){
		    	touchUpX = event.getX();
		    	// Uses a 120 px threshold. For example, down at 300 and up at 450 is a move of 150
		    	// to the right, which shows the previous image with right-side animations and then
		    	// restores the left-side ones for the automatic flips.
		    	if(touchUpX-touchDownX> 120){
	                flipperView.setInAnimation(context, R.anim.push_right_in);
	                flipperView.setOutAnimation(context, R.anim.push_right_out);
		    		flipperView.showPrevious();
		    		flipperView.setInAnimation(context, R.anim.push_left_in);
	                flipperView.setOutAnimation(context, R.anim.push_left_out);
		    		return true;
	 			}else if(touchDownX-touchUpX>120){
	 				flipperView.showNext();
		    		return true;
	 			}
	    	}
		    // Short moves and other actions return false, so the flipper's click listener can
		    // still handle the tap.
		    return false;
	    }
}
