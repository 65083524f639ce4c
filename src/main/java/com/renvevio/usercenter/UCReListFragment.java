/*
 * Shows a user's favorite recruitment fairs in a list with pull-to-refresh and load-more, and
 * opens a detail screen for a tapped row. onCreate works out the user id and starts the first-page
 * load. refreshData and loadMoreData each fetch a page on a worker thread and post the outcome to
 * the handler as a message code. The handler then updates the adapter, the footer flags and the
 * loading and no-data panels. A refresh resets the page counter to 1 and replaces the list, a
 * load-more appends to it, and a failed load-more rolls the page back.
 */
package com.renvevio.usercenter;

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

import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecruitmentList;
import com.renvevio.recruitment.ReDetailsActivity;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.views.CustomListView;
import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 
  * @ClassName: UCReListFragment
  * @Description: 用户收藏的招聘会列表
 */
public class UCReListFragment extends Fragment {

    /**
     * Codes the worker threads post to the handler to say how a fetch ended; handleMessage
     * switches on them to decide the list contents, footer state and visible panel.
     */
    private static final int MSG_NONE = 0;
    private static final int MSG_REFRESH_DONE = 9;
    private static final int MSG_LOAD_MORE_DONE = 10;
    private static final int MSG_REFRESH_WITH_DATA = 11;
    private static final int MSG_EMPTY = 12;
    private static final int MSG_NETWORK_ERROR = 13;
    private static final int MSG_LOAD_MORE_FAILED = 14;
    private static final int MSG_NO_MORE = 15;
    private static final int MSG_ALL_LOADED = 16;

    private static final int REQUEST_DETAIL = 1;
    
	public View rootView;
	public SharedPreferences userPrefs;
	public SharedPreferences userInfoPrefs;
    public Context context;
    private String logTag = UCReListFragment.class.getSimpleName();
	private CustomListView listView;
	private RelativeLayout loadingContainer;// 正在加载样式布局
	private RelativeLayout nodataContainer;// 无数据提示布局
	private TextView mainTip;// 提示文字
	private TextView sunTip;// 副提示文字
	private Button retryButton;// 点击重试按钮
	private FinalBitmap imageLoader;
	private RecruitmentAdapter adapter;
	private List<RecruitmentList> recruitments = new ArrayList<RecruitmentList>();
	/**
	 * 1-based number of the last requested page; loadMoreData raises it before fetching and a
	 * failed load-more lowers it again.
	 */
	private int page = 1;
	/**
	 * Rows per request; a first page with fewer rows than this is taken as the whole list, e.g. 7
	 * of 10 disables load-more.
	 */
	private int pageSize = 10;
    /**
     * Rows whose view count reaches this value show the hot tag: a count of 19 hides it, 20 shows
     * it.
     */
    private int hotThreshold = 20;
	String titleFilter = "%";
	String schoolFilter = "%";
	String locationFilter = "%";
	/**
	 * Id whose favorites are fetched; 0 means the arguments gave none and triggers the
	 * stored-preferences fallback in onCreate.
	 */
	int userId = 0;
    int spareCounter = 0;
    public String keyword = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.search_recruitment_fragment, null);
		// Views are bound before listeners because initListeners attaches the adapter and
		// callbacks to the list found in initViews.
		initViews(view, context);
		initListeners();
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    context = getActivity().getApplicationContext();
	    
		// The fragment must have been given arguments, otherwise reading "uid" fails on a null
		// bundle.
		Bundle bundle = getArguments();
		userId = bundle.getInt("uid");
		// Fallback: "UserInfo" stores a number naming a second preferences file whose "uid" entry
		// is used; if either lookup gives 0 the id stays 0.
		if(userId == 0) {
			userInfoPrefs = context.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
			int userSp = userInfoPrefs.getInt("user_sp", 0);
			if(userSp!=0) {
				userPrefs = context.getSharedPreferences(String.valueOf(userSp), Context.MODE_PRIVATE);
				userId = userPrefs.getInt("uid", 0);
			}
		}
		
		Log.e(logTag, "uid :" + userId);
		imageLoader = FinalBitmap.create(context);		
		// The first page is requested here, before onCreateView has built the list; the result
		// arrives later through the handler.
		refreshData();
	}
	
	private void initViews(View container, Context context){
	    this.rootView = container;
		// The adapter starts with the same list object as recruitments, so both names refer to one
		// list.
		adapter = new RecruitmentAdapter(context, recruitments);
		listView = (CustomListView)rootView.findViewById(R.id.mSearchListView);
		// Refresh and load-more start enabled, with automatic loading on scroll; the handler turns
		// these off when the data runs out and back on after a full first page.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		loadingContainer = (RelativeLayout) rootView.findViewById(R.id.loading_container);
		// The tip texts and retry button are not looked up here; the handler finds them on first
		// use and caches them.
		nodataContainer = (RelativeLayout) rootView.findViewById(R.id.nodata_container);
	}
	
	/**
	 * 
	  * @Title: initListeners
	  * @Description: 设置监听
	 */
	private void initListeners(){
		listView.setAdapter(adapter);
		// Pull-down reloads from page 1 and the load callback fetches the next page; both report
		// back only through the handler.
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadMoreData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//parent: represents the ListView, and the view that was clicked within the ListView
				Log.e(logTag, "click position:"+position);
				// List positions are one ahead of the data: position 1 maps to adapter item index
				// 0, so position 0 must not reach this line.
				RecruitmentList selectedRec = adapter.items.get(position - 1);
				int rid = selectedRec.getReId();
				String name = selectedRec.getReTitle();
				String coName = selectedRec.getReSchool();
				String address = selectedRec.getReLocation();
				String date = selectedRec.getReDate();
				String time = selectedRec.getReTime();

				// The detail screen receives the fair's id plus the fields already held in the
				// tapped row.
				Intent intent = new Intent(context, ReDetailsActivity.class);
				intent.putExtra("rid", rid);
				intent.putExtra("name", name);
                intent.putExtra("school", coName);
                intent.putExtra("location", address);
                intent.putExtra("date", date);
                intent.putExtra("time", time);
                // The logo address is the configured "severClogo" base followed by the item's logo
                // path, the same rule getView uses for the row image.
                String logoUrl = ConnectionUtils.getConfig(context).getProperty("severClogo") + selectedRec.getCoLogo();
                intent.putExtra("logourl", logoUrl);
                startActivityForResult(intent, REQUEST_DETAIL);
			}
			
		});
	}

	private void refreshData(){
		// Resetting here means the next load-more asks for page 2, however many pages were loaded
		// before the refresh.
		page = 1;
		new Thread() {
			@Override
			public void run() {
				// Gives the worker thread a looper so that the Toast in the catch block can be
				// created off the UI thread.
				Looper.prepare();
				
				UserCenterService service = new UserCenterService(context);
				List<RecruitmentList> networkList = null;
				RecruitmentList networkRecruitments = null;
				List<RecruitmentList> loaded = new ArrayList<RecruitmentList>();

				try {
					// Always asks for page 1; an exception leaves networkList null, so it is
					// reported below as a network error.
					networkList = service.getFavoriteRecruitmentList(1, pageSize, userId);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
				}

				if (networkList != null) {
					if (networkList.size() > 0) {
						for (int i = 0; i < networkList.size(); i++) {
							networkRecruitments = networkList.get(i);
							loaded.add(networkRecruitments);
						}
						// With pageSize 10, a 7-row page posts MSG_ALL_LOADED, which disables
						// load-more, while a 10-row page posts MSG_REFRESH_DONE, which keeps it
						// on.
						if (networkList.size() < pageSize) { // if the data from
																// the network is
																// not enough to
																// fill one page
							handler.obtainMessage(MSG_ALL_LOADED, loaded).sendToTarget();
						} else {
							handler.obtainMessage(MSG_REFRESH_DONE, loaded).sendToTarget();
						}
					} else {
						// An empty first page shows the no-favorites tip, while a null result
						// shows the retry panel.
						handler.sendEmptyMessage(MSG_EMPTY);
					}

				} else {
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		}.start();
	}
	
	private void loadMoreData(){
		// Incremented on the calling thread before the worker starts, so the worker reads the new
		// value; MSG_LOAD_MORE_FAILED undoes it.
		page += 1;
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();

				UserCenterService service = new UserCenterService(context);
				List<RecruitmentList> networkList = null;
				RecruitmentList networkRecruitments = null;

				try {
					networkList = service.getFavoriteRecruitmentList(page, pageSize, userId);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
				}

				if (networkList != null) {
					if (networkList.size() > 0) {
						List<RecruitmentList> loaded = new ArrayList<RecruitmentList>();
						for (int i = 0; i < networkList.size(); i++) {
							networkRecruitments = networkList.get(i);
							// New items are collected here; MSG_LOAD_MORE_DONE appends them to
							// the adapter's list on the UI thread and redraws them.
							loaded.add(networkRecruitments);
						}
						handler.obtainMessage(MSG_LOAD_MORE_DONE, loaded).sendToTarget();
					} else {
						// An empty page means the end was reached: MSG_NO_MORE stops automatic
						// loading and shows a toast.
						handler.sendEmptyMessage(MSG_NO_MORE);
					}

				} else {
					// A null result, including one after an exception, rolls page back, e.g. from
					// 3 to 2, so the next attempt asks for the same page again.
					handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}
			}
		}.start();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so a recycled row gets its holder
	 * back without a new inflate.
	 */
	public static class RecruitmentViewHolder {
		private TextView titleText;
		private TextView universityText;
		private TextView subtitleText;
		private TextView addressText;
		private TextView timeText;
		private TextView extraText;
		private ImageView hotImage;
		private ImageView logoImage;
        private TextView hotTag;
		private TextView recommendTag;
	}
	
	/**
	 * Binds favorite recruitment entries to list rows. It shares the same list object that the
	 * first-page load fills.
	 */
	private class RecruitmentAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Public so the click listener and the handler can read, replace or append to it directly;
		 * after a refresh it is the list posted by the worker thread.
		 */
		public List<RecruitmentList> items;

		public RecruitmentAdapter(Context context, List<RecruitmentList> items) {
			inflater = LayoutInflater.from(context);
			// A null list becomes a new empty one, so getCount never sees null.
			if (items != null) {
				this.items = items;
			} else {
				this.items = new ArrayList<RecruitmentList>();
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
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}

			RecruitmentViewHolder holder = null;
			// Only a newly inflated row looks up its views; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recruitment_list_item, null);
				holder = new RecruitmentViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.txt_recruitment_title);
				holder.timeText = (TextView) convertView.findViewById(R.id.txt_recruitment_time);
				holder.universityText = (TextView) convertView.findViewById(R.id.txt_recruitment_university);
				holder.addressText = (TextView) convertView.findViewById(R.id.txt_recruitment_address);
				holder.hotImage = (ImageView) convertView.findViewById(R.id.imgView_recruitment_hot);
				holder.logoImage = (ImageView) convertView.findViewById(R.id.imgView_recruitment_logo);
				convertView.setTag(holder);
			} else {
				holder = (RecruitmentViewHolder) convertView.getTag();
			}

			RecruitmentList rl = items.get(position);
			holder.titleText.setText(rl.getReTitle());
			holder.timeText.setText(rl.getReTime());
			holder.universityText.setText(rl.getReSchool());
			holder.addressText.setText(rl.getReLocation());
			// The tag views are looked up on every bind, because the inflate branch does not fill
			// hotTag or recommendTag.
			holder.hotImage = (ImageView) convertView.findViewById(R.id.imgView_recruitment_hot);
            holder.hotTag = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.recommendTag = (TextView)convertView.findViewById(R.id.tv_recommend);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.imgView_recruitment_logo);
			
			String week = DateUtils.getWeekday(rl.getReDate());
			// Replaces the plain time set above with the time, the date and the weekday from
			// DateUtils, the weekday in full-width parentheses.
			holder.timeText.setText(rl.getReTime() + " " + rl.getReDate() + "（" + week + "）");
			
			String logoUrl = rl.getCoLogo();
			// A missing or empty logo hides the image with INVISIBLE, which keeps its layout
			// space; a failed load hides it the same way.
			if (logoUrl == null || logoUrl.equals("")) {
				holder.logoImage.setVisibility(View.INVISIBLE);
			} else {
				logoUrl = ConnectionUtils.getConfig(context).getProperty("severClogo") + logoUrl;
				holder.logoImage.setVisibility(View.VISIBLE);
				try {
					imageLoader.display(holder.logoImage, logoUrl);
				} catch (Exception e) {
					Log.e(logTag, "图片出错了" + e.toString());
					holder.logoImage.setVisibility(View.INVISIBLE);
				}
			}
			
			if (rl.getReViewCount() < hotThreshold) {
                holder.hotTag.setVisibility(View.GONE);
            } else {
                holder.hotTag.setVisibility(View.VISIBLE);
            }
			
			// Only a flag value of exactly 1 shows the recommend tag; both branches set
			// visibility, so a recycled row never keeps a stale tag.
			if (rl.getReIsReco() == 1) {
				holder.recommendTag.setVisibility(View.VISIBLE);
			} else {
				holder.recommendTag.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and can change views; the worker threads only post to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any finished fetch first ends a visible pull-to-refresh spinner, whatever its
			// result.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}

			switch (msg.what) {
			case MSG_REFRESH_DONE: {
				// The field and the adapter now both point at the freshly loaded list, so later
				// load-more appends reach both.
				recruitments = (List<RecruitmentList>) msg.obj;
				if (adapter != null) {
					adapter.items = recruitments;
					adapter.notifyDataSetChanged();
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (nodataContainer != null) {
					nodataContainer.setVisibility(View.GONE);
				}
				// Re-enables loading that an earlier short page or end-of-data may have turned
				// off.
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				listView.refreshFooter();
				listView.onRefreshComplete();
			}
				break;
			case MSG_LOAD_MORE_DONE: {
				if (adapter != null) {
					// Appends to the shared list, e.g. 10 rows plus a 4-row page gives 14 rows.
					adapter.items.addAll((List<RecruitmentList>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
			}
				break;
			case MSG_REFRESH_WITH_DATA: {
				if (adapter != null) {
					// Replaces the items without resetting the footer flags or panels; the posted
					// object must be an ArrayList for this cast.
					adapter.items = (ArrayList<RecruitmentList>) msg.obj;
					adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
			}
				break;
			case MSG_EMPTY: {
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (nodataContainer != null) {
					nodataContainer.setVisibility(View.VISIBLE);
				}
				// The tip views are found on first use and cached in fields; the empty and
				// network-error states share them with different texts.
				if (mainTip == null) {
					mainTip = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}

				if (sunTip == null) {
					sunTip = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}

				if (retryButton == null) {
					retryButton = (Button) rootView.findViewById(R.id.btn_try_again);
				}

				if (mainTip != null) {
					mainTip.setText("还没有收藏宣讲会");
				}
				if (sunTip != null) {
					// The empty state shows the secondary tip and hides the retry button, the
					// reverse of the network-error state.
					sunTip.setVisibility(View.VISIBLE);
					sunTip.setText("多参加一些宣讲会有助于获得最新咨询");
				}

				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
			}
				break;

			case MSG_NETWORK_ERROR: {
				// 提示网络不好，样式为点击重新加载
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (nodataContainer != null) {
					nodataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTip == null) {
					mainTip = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}

				if (sunTip == null) {
					sunTip = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}

				if (retryButton == null) {
					retryButton = (Button) rootView.findViewById(R.id.btn_try_again);
				}

				if (mainTip != null) {
					mainTip.setText("网速不大给力，好东西总要郑重点出场");
				}
				if (sunTip != null) {
					sunTip.setVisibility(View.GONE);
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);
					// A new listener replaces any earlier one each time this error arrives; a tap
					// shows the loading panel again and restarts from page 1.
					retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (loadingContainer != null) {
								loadingContainer.setVisibility(View.VISIBLE);
							}
							if (nodataContainer != null) {
								nodataContainer.setVisibility(View.GONE);
							}
							refreshData(); // 重试

						}
					});
				}
			}
				break;

			case MSG_LOAD_MORE_FAILED: {
				// Undoes the increment from loadMoreData so that the failed page is requested
				// again next time.
				page -= 1;
				listView.onLoadMoreComplete();
			}
				break;
			// 上拉加载返回No more
			case MSG_NO_MORE: {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				// Load-more stays enabled and only automatic loading on scroll is switched off,
				// unlike MSG_ALL_LOADED, which disables load-more entirely.
				listView.setAutoLoadMore(false);// 滚动后不自动加载
				listView.refreshFooter();
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
			}
				break;
			// 刷新返回的数据不足一页
			case MSG_ALL_LOADED: {
				// Same list replacement as MSG_REFRESH_DONE, but a short first page means nothing
				// follows, so load-more stays off until a later full page turns it back on.
				recruitments = (List<RecruitmentList>) msg.obj;
				if (adapter != null) {
					adapter.items = recruitments;
					adapter.notifyDataSetChanged();
				}
				listView.setCanLoadMore(false);// 不能加载
				listView.refreshFooter();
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
		}
	};
}
