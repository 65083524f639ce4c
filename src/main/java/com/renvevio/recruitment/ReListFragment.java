/*
 * Shows recruitment talks as a paged list grouped under date headers, narrowed by a city filter
 * and a school filter. On creation it restores the saved city, wires the list callbacks and either
 * fetches page 1 over the network or reads the last list from a disk cache. Worker threads call
 * RecruitmentService and report back through messageHandler, which runs on the looper the fragment
 * was built on and swaps adapters and the loading and empty overlays. buildItems turns each batch
 * into header and item rows. It shares currentDate, sectionIndex and itemIndex across batches, so
 * a later page joins the groups already shown. The filter dialogs call back into onFilterSelected,
 * which resets the list and reloads.
 */
package com.renvevio.recruitment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruCache;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecruitmentList;
import com.renvevio.model.Userinfo;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.CacheUtils;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomSectionListView;
import com.umeng.analytics.MobclickAgent;
import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReListFragment extends Fragment {
	/**
	 * Used both as the log tag and as the analytics page name in onPause and onResume.
	 */
	private String tag = ReListFragment.class.getSimpleName();

	private RecruitAdapter adapter;

	private List<RecruitmentList> recruitments = new ArrayList<RecruitmentList>();
	/**
	 * Flattened rows (date headers and talks) that the adapter draws. The field is replaced by
	 * clearCache, so any adapter must be given the new list again.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();

	private CustomSectionListView listView;

	/**
	 * Date of the last row grouped so far, carried from one batch to the next; "" means nothing
	 * has been grouped yet.
	 */
	private String currentDate = "";

	/**
	 * Page number sent with the next request; clearCache sets it back to 1 before a first-page
	 * load.
	 */
	private int page = 1;
	private int pageSize = 15;
	private String logoBaseUrl;

	// 热门通知数
	private int hotThreshold = 80;

	/**
	 * sectionCount counts ranges found, sectionIndex numbers header groups, and itemIndex is the
	 * running row index stored in each ListItem's sectionPosition.
	 */
	private int sectionCount;
	private int sectionIndex;
	private int itemIndex;

	private final static int VIEW_TYPE_ITEM = 0;
	private final static int VIEW_TYPE_HEADER = 1;

	private final static int MSG_LOAD_FINISH = 10;// 加载更多完成
	private final static int MSG_REFRESH_FAILED = 11;// 刷新失败
	private final static int MSG_FIND_EMPTY = 12;// 查询结果为空
	private final static int MSG_FIND_ERROR = 13;// 查询出错
	private final static int MSG_LOAD_FAILED = 14;// 加载更多失败
	private final static int MSG_LOAD_EMPTY = 15;// 没有更多数据
	private final static int MSG_INIT_LESS = 16;// 初始化数据少于PAGE
	private final static int MSG_INIT_FINISH = 9;
	private final static int MSG_CACHE_ERROR = 17;

	private final static int RESULT_CODE_NONE = 0;
	/**
	 * Passed as the request code when the detail activity is started from a row click.
	 */
	private final static int RESULT_CODE_FILTER = 1;

	/**
	 * These also serve as the dialog's target request codes and as the case labels in
	 * onFilterSelected.
	 */
	private final static int NOW_INDEX_CITY = 0;// 筛选城市
	private final static int NOW_INDEX_SCHOOL = 1;// 筛选学校

	private boolean fastScrollEnabled;

	private RelativeLayout loadingContainer;// 正在查询
	private RelativeLayout noDataContainer;// 查询结果为空
	private TextView mainTipView;// 主提示
	private TextView subTipView;// 副提示
	private Button retryButton;// 重试按钮

	// 标记是否加载失败
	private boolean loadFailed = false;
	// 标记是否已经加载一次页面，防止每次切换回这个页面都重新查询
	private boolean hasLoaded = false;

	private LinearLayout cityLayout;
	private LinearLayout schoolLayout;
	private LinearLayout bottomLayout;
	private TextView cityText;
	private TextView schoolText;

	private LinearLayout bottomInLayout;

	// 记录筛选辅助类
	private CityFilterPopup filterHelper;

	private Userinfo userInfo;

	private int userFlag;

	public Context appContext;

	public View rootView;
	private boolean filterApplied = false;

	/**
	 * "%" is the value used for "no restriction": choosing 全国 or 所有高校 maps back to it, and these
	 * strings go straight into fetchRecruitmentPage.
	 */
	String areaFilter = "%";
	String cityFilter = "%";
	String schoolFilter = "%";

	public String keyword = "";

	private FinalBitmap imageLoader;

	/**
	 * Disk cache directory for the "recruit" entry; its existence decides between a network load
	 * and a cache read on creation.
	 */
	private File cacheFile;
	private DiskLruCache cacheStore;

	Dialog_Filter_Main_Fragment filterDialog;

	// 首选项
	public SharedPreferences sharedPrefs;
	// 详细信息首选项
	public SharedPreferences userPrefs;
	// 详细信息首选项
	public SharedPreferences userSpecificPrefs;

	/**
	 * Caches the child views of one recycled talk row, stored on the row with setTag so getView
	 * skips findViewById on reuse.
	 */
	public static class ItemViewHolder {
		private TextView titleView;
		private TextView addressView;
		private TextView timeView;
		private TextView universityView;
		private ImageView hotImageView;
		private TextView hotView;
		private TextView recommendView;
		private ImageView logoView;

		private TextView countView;
		private TextView extraView;
	}

	/**
	 * Cached weekday and month-day text views of one recycled header row.
	 */
	public static class DateHeaderHolder {
		private TextView date1View;
		private TextView date2View;
	}

	/**
	 * Sets up the prefs, views, listeners and adapter, then starts either a network load or a
	 * cache read. The saved city must be read before the first fetch so the request uses it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		imageLoader = FinalBitmap.create(appContext);
		loadUserPrefs();

		rootView = inflater.inflate(R.layout.recruitment_main_fragment, null);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.problembank_co_list, null);
		}
		// A view inflated earlier can still be attached to a parent; removing it lets the returned
		// view be attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// 绑定控件
		bindViews(rootView, appContext);

		loadCityFilter();

		// 设置监听
		setupListeners();
		// 配置适配器
		setupAdapter();

		// With no cache file the first page comes from the network; otherwise the cached list is
		// shown first.
		cacheFile = CacheUtils.getCacheFile(appContext, "recruit");
		if (CacheUtils.notExists(cacheFile)) {
			loadFirstPage();
		} else {
			loadCachedData();
		}

		// Keeps this instance, with its list and paging state, across configuration changes.
		this.setRetainInstance(true);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Resets paging and date grouping so the next batch starts from page 1 with fresh headers, and
	 * wipes the disk cache, so the first page replaces the cached rows instead of joining them.
	 */
	public void clearCache() {
		page = 1;
		sectionCount = 0;
		currentDate = "";

		// A new list, not a cleared one. The adapter keeps the old list until the handler builds a
		// new adapter or reassigns its items.
		items = new ArrayList<ListItem>();

		if (cacheFile.exists()) {
			try {
				CacheUtils.deleteContents(cacheFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the JSON stored under "recruit" into a list and groups it into rows. Read or parse
	 * failures post MSG_CACHE_ERROR, which triggers a network first page.
	 */
	public void loadCachedData() {
		List<RecruitmentList> cachedData = null;
		try {
			cacheStore = CacheUtils.openDiskCache(cacheFile, appContext);
			cachedData = new Gson().fromJson(CacheUtils.readDiskCacheValue(
					cacheStore, "recruit"),
					new TypeToken<List<RecruitmentList>>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			messageHandler.sendEmptyMessage(MSG_CACHE_ERROR);
			e.printStackTrace();
		} catch (IOException e) {
			messageHandler.sendEmptyMessage(MSG_CACHE_ERROR);
			e.printStackTrace();
		}

		if (cachedData != null) {
			for (RecruitmentList recruit : cachedData) {
				// A single null entry makes the cached list unusable, so the list is refreshed
				// from the network and the cached rows are skipped.
				if (recruit == null) {
					refreshList();
					return;
				}
			}
			buildItems(cachedData);

			messageHandler.sendEmptyMessage(MSG_INIT_FINISH);

			// The cached rows are shown first; if CacheUtils judges the cache expired, a refresh
			// follows while they stay on screen.
			if (CacheUtils.isExpired(cacheFile, CacheUtils.rowCount)) {
				refreshList();
			}
		} else {
			refreshList();
		}
	}

	/**
	 * Groups a batch into half-open ranges of equal dates and appends a header row plus its items
	 * for each range. Example from a fresh state with dates A,A,B: at index 2 the date changes, so
	 * range (A,0,2) is added and tempDate becomes A. After the loop, (B,2,3) is added, giving
	 * header A, item, item, header B, item. If the next batch is B,C, the leading B row matches
	 * tempDate, so it is appended without a new header, and (C,1,2) follows.
	 */
	private void buildItems(List<RecruitmentList> dataList) {
		String tempDate = currentDate;
		List<DateRange> ranges = new ArrayList<DateRange>();

		// case1:
		// 此数据理论上有两种情况：
		// 1.刚开始尚未请求到数据，这种情况可以忽略，不会有结果报出。
		// 2.没有数据返回或出错。
		// 所以，如果重复了，那么都可以不必记录这个Range。

		// case2:
		// 当前的currentDate为“”，第一个数据保存到currentDate并且第一个不周期条件满足（复杂条件）
		// tempDate="",但数据条目不为“”,所以均添加此range。并更新currentDate。

		// 分情况分析：
		// 1.如果新加载的数据第一条的日期一般不等于之前记下的末尾的日期（两个请求间产生新数据）
		// 则currentDate!=tempDate
		// 此时需要更改日期、原日期range（除了case1的情况）
		// 2.如果新加载数据第一条日期和之前末尾的日期一样。
		// 则currentDate==tempDate
		// 说明此日期range可能分在两个加载周期，进入元素集合，暂不搞定

		if (dataList != null && dataList.size() > 0) {
			// i指示range区间的右端点。由此可以拿到上一个range的截止位置+1
			int start = 0, i;
			for (i = 0; i < dataList.size(); i++) {
				// 第一条数据第一次进入（前提条件）并赋值。
				if (currentDate.equals("")) {
					currentDate = dataList.get(i).getReDate();
				}

				// 拿到当前条目的日期
				String date = dataList.get(i).getReDate();

				// A date change closes the open range [start, i); tempDate tells whether that
				// range's date already has a header from an earlier batch.
				if (!date.equals(currentDate)) {
					// 如果前面留下的时间和截止的时间不等，就确保在range中记录下来所有元素。
					if (!tempDate.equals(currentDate)) {
						DateRange range = new DateRange(currentDate, start, i);
						tempDate = currentDate;// 更新日期
						ranges.add(range);
						sectionCount++;
					} else {
						// 日期与上次加载末尾相同，这些元素不单独建组
						addItemsWithoutSections(dataList.subList(start, i));
					}
					// 更新日期。
					currentDate = date;
					// 同时更新range左断点。
					start = i;
				}

			}
			// 最后一个，如果没有被记录（上面是不得已的实时记录），那就记下来吧。
			if (!tempDate.equals(currentDate)) {
				// The last run of dates never meets a change inside the loop, so it is closed here
				// with end i, which equals the batch size.
				DateRange range = new DateRange(currentDate, start, i);
				ranges.add(range);
				sectionCount++;
			}

		}

		for (int i = 0; i < ranges.size(); i++) {

			DateRange range = ranges.get(i);

			ListItem sectionItem = new ListItem(ListItem.TYPE_HEADER,
					range.date);

			sectionItem.section = sectionIndex;
			sectionItem.sectionPosition = itemIndex++;

			items.add(sectionItem);

			// subList is end-exclusive, matching how endIndex was recorded.
			List<RecruitmentList> elements = dataList.subList(range.startIndex, range.endIndex);

			int size = elements.size();

			for (int j = 0; j < size; j++) {
				ListItem item = new ListItem(ListItem.TYPE_ITEM,
						elements.get(j));
				item.section = sectionIndex;
				item.sectionPosition = itemIndex++;

				items.add(item);
			}

			sectionIndex++;
		}

		// No range means every row shares the date of the previous batch's last group, so they all
		// join it with no new header.
		if (ranges.size() == 0) {
			// 这是在处理刚才没有报出来的。
			addItemsWithoutSections(dataList);
		}
	}

	/**
	 * Appends talk rows with no header, giving each the current sectionIndex and the next
	 * itemIndex.
	 */
	private void addItemsWithoutSections(List<RecruitmentList> dataList) {
		int size = dataList.size();
		for (int j = 0; j < size; j++) {
			ListItem item = new ListItem(ListItem.TYPE_ITEM, dataList.get(j));
			item.section = sectionIndex;
			item.sectionPosition = itemIndex++;

			items.add(item);
		}
	}

	/**
	 * Looks up the list, bottom filter bar and overlays. The list is set up for pull-to-refresh
	 * and for load-more that starts on its own when the end is reached.
	 */
	private void bindViews(View rootView, Context context) {

		listView = (CustomSectionListView) rootView
				.findViewById(R.id.mListView);

		// 设置可以下拉刷新
		listView.setCanRefresh(true);
		// 设置可以加载更多
		listView.setCanLoadMore(true);
		// 设置底部自动加载更多
		listView.setAutoLoadMore(true);

		bottomInLayout = (LinearLayout) rootView
				.findViewById(R.id.recruitment_list_bottom_in);

		cityLayout = (LinearLayout) rootView
				.findViewById(R.id.linl_recruitment_bottom_cities);
		schoolLayout = (LinearLayout) rootView
				.findViewById(R.id.linl_recruitment_bottom_schools);

		bottomLayout = (LinearLayout) rootView
				.findViewById(R.id.recruitment_list_bottom);
		bottomLayout.setVisibility(View.VISIBLE);

		cityText = (TextView) rootView
				.findViewById(R.id.txt_recruitment_bottom_cities);
		schoolText = (TextView) rootView
				.findViewById(R.id.txt_recruitment_bottom_schools);

		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);

	}

	private void setupListeners() {
		loadCityFilter();

		listView.setCallback(new CustomSectionListView.SectionScrollCallback() {

			@Override
			public void onScrollStateChanged(int status) {
				// With status 8 the bottom bar slides down by its own height and is hidden; any
				// other status slides it back up and shows it.
				if (status == 8) {
					TranslateAnimation myAnimation_Translate = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
					// Fill-after keeps the bar at its slid-down position once the animation ends.
					myAnimation_Translate.setFillEnabled(true);
					myAnimation_Translate.setFillAfter(true);
					myAnimation_Translate.setDuration(200);
					myAnimation_Translate
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
									bottomInLayout.setVisibility(View.GONE);
									bottomLayout.setVisibility(View.GONE);
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
								}
							});
					bottomInLayout.startAnimation(myAnimation_Translate);
				} else {
					// Starts one bar height below and ends in place; the inner bar is made visible
					// only when the slide ends.
					TranslateAnimation myAnimation_Translate = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					myAnimation_Translate.setDuration(200);
					myAnimation_Translate
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
									bottomLayout.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									bottomInLayout.setVisibility(View.VISIBLE);
								}
							});
					bottomInLayout.startAnimation(myAnimation_Translate);
				}
			}
		});

		// 设置刷新回调
		listView.setOnRefreshListener(new CustomSectionListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(tag, "onRefresh");
				refreshList();
			}
		});

		// 设置加载回调
		listView.setOnLoadListener(new CustomSectionListView.OnLoadListener() {

			@Override
			public void onLoad() {
				loadNextPage();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are one ahead of items, so position 1 maps to items[0];
				// out-of-range positions and header rows are ignored.
				if (items != null && position - 1 >= 0 && items.size() > position - 1) {
					if (items.get(position - 1).type == ListItem.TYPE_HEADER) {
						return;
					}
					Log.e(tag, "click position:" + position);
					RecruitmentList re = items.get(position - 1).recruitment;
					int rid = re.getReId();
					String name = re.getReTitle();
					String school = re.getReSchool();
					String location = re.getReLocation();
					String date = re.getReDate();
					String time = re.getReTime();

					Intent intent = new Intent(appContext,
							ReDetailsActivity.class);

					intent.putExtra("rid", rid);
					intent.putExtra("name", name);
					intent.putExtra("school", school);
					intent.putExtra("location", location);
					intent.putExtra("date", date);
					intent.putExtra("time", time);
					String severCLogoStr = "severClogo";

					String coAddress = re.getCoLogo();
					// The logo URL is the configured "severClogo" base followed by the company's
					// logo path.
					intent.putExtra("logourl", ConnectionUtils.getConfig(appContext).getProperty(severCLogoStr)+coAddress);

					// Started for a result so the detail screen can report back to this fragment.
					startActivityForResult(intent, RESULT_CODE_FILTER);

				}
			}

		});

		cityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterDialog = new Dialog_Filter_Main_Fragment();
				Bundle bundle = new Bundle();
				// nowIndex tells the shared dialog which list to show: 0 for cities and 1 for
				// schools, matching the request code set below.
				bundle.putInt("nowIndex", 0);
				filterDialog.setArguments(bundle);

				filterDialog.setTargetFragment(ReListFragment.this,
						NOW_INDEX_CITY);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				filterDialog.show(ft, "df");
			}
		});

		schoolLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterDialog = new Dialog_Filter_Main_Fragment();
				Bundle bundle = new Bundle();
				bundle.putInt("nowIndex", 1);
				filterDialog.setArguments(bundle);

				filterDialog.setTargetFragment(ReListFragment.this,
						NOW_INDEX_SCHOOL);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				filterDialog.show(ft, "df");
			}
		});
	}

	/**
	 * Applies a choice from the filter dialog for the given request code, updates the bar labels,
	 * shows the loading overlay and reloads page 1. Other codes are ignored.
	 */
	public void onFilterSelected(String filter, int requestCode) {
		if (filterDialog != null) {

			filterDialog.dismiss();
		}
		switch (requestCode) {
		case NOW_INDEX_CITY:
			// The "whole country" choice maps back to the "%" wildcard and clears the highlight.
			if (filter.equals("全国")) {
				cityFilter = "%";
				cityText.setText("全国");
				cityText.setSelected(false);
			} else {
				cityFilter = filter;
				cityText.setText(filter);
				cityText.setSelected(true);
			}

			// A new city always resets the school filter to all schools, since a school picked
			// earlier may not belong to the new city.
			schoolFilter = "%";
			schoolText.setText("所有高校");
			schoolText.setSelected(false);

			if (loadingContainer != null) {
				loadingContainer.setVisibility(View.VISIBLE);
			}
			if (noDataContainer != null) {
				noDataContainer.setVisibility(View.GONE);
			}

			// Load-more may have been turned off by an earlier short or empty result, so it is
			// switched back on for the new query.
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			trackEvent("filter_recruitment");
			loadFirstPage();

			filterApplied = true;
			break;
		case NOW_INDEX_SCHOOL:
			schoolText.setSelected(true);
			if (filter.equals("所有高校")) {
				schoolFilter = "%";
				schoolText.setText("所有高校");
				schoolText.setSelected(false);
			} else {
				schoolFilter = filter;
				schoolText.setText(filter);
				schoolText.setSelected(true);
			}

			if (loadingContainer != null) {
				loadingContainer.setVisibility(View.VISIBLE);
			}
			if (noDataContainer != null) {
				noDataContainer.setVisibility(View.GONE);
			}

			trackEvent("filter_recruitment");
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			loadFirstPage();

			filterApplied = true;
			break;

		default:
			break;
		}
	}

	/**
	 * Restores the preferred city from the "likeCity" pref, defaulting to "%", and shows it on the
	 * bar.
	 */
	public void loadCityFilter() {
		sharedPrefs = appContext.getSharedPreferences("UserInfo",
				Context.MODE_APPEND);

		if (sharedPrefs != null) {
			cityFilter = sharedPrefs.getString("likeCity", "%");// 默认选择全部
			if (cityFilter.equals("%")) {
				cityText.setText("全国");
			} else if (cityFilter.equals("全国")) {
				cityFilter = "%";
			} else {
				cityText.setText(cityFilter);
				cityText.setSelected(true);
			}
		}

	}

	// 加载第一页
	private void loadFirstPage() {
		// Paging, grouping state and the disk cache are reset on the calling thread before the
		// fetch starts.
		clearCache();
		new Thread() {
			@Override
			public void run() {
				// Gives the worker thread a Looper so Toast.makeText can be called from it.
				Looper.prepare();
				RecruitmentService recruitmentService = new RecruitmentService(appContext);
				List<RecruitmentList> datas = null;
				recruitments = new ArrayList<RecruitmentList>();
				try {
					datas = recruitmentService.fetchRecruitmentPage(page,
							pageSize, cityFilter, schoolFilter);// 参数：地区，院校
				} catch (Exception e) {
					Toast.makeText(appContext, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					messageHandler.sendEmptyMessage(MSG_FIND_ERROR);
				}
				// 如果确有数据，则存入集合
				if (datas != null) {
					// Results are graded by size against pageSize 15: 0 rows posts MSG_FIND_EMPTY,
					// 9 rows posts MSG_INIT_LESS (no more pages), and 15 rows posts
					// MSG_INIT_FINISH.
					if (datas.size() > 0) {
						// 处理数据
						buildItems(datas);
						// 如果小于一页，那么说明数据不够一页。
						if (datas.size() < pageSize) {
							messageHandler.sendEmptyMessage(MSG_INIT_LESS);
						} else {
							messageHandler.sendEmptyMessage(MSG_INIT_FINISH);
						}
					} else {
						messageHandler.sendEmptyMessage(MSG_FIND_EMPTY);
					}
				} else {
					// 如果数据为空
					messageHandler.sendEmptyMessage(MSG_FIND_ERROR);
				}
			}

		}.start();
	}

	// 加载下一页数据
	private void loadNextPage() {
		if (!ConnectionUtils.isNetworkAvailable(appContext)) {
			listView.onLoadMoreComplete();
			Toast.makeText(appContext, "网络连接失败",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The page number is read from the stored "recruitpage" value plus one, not from the page
		// field, so the request follows that stored value.
		page = SharedPrefsManager.getInstance().getInt2(appContext, "recruitpage");
		page = page + 1;

		new Thread() {
			public void run() {
				Looper.prepare();
				List<RecruitmentList> datas = null;
				RecruitmentService recruitmentService = new RecruitmentService(appContext);
				try {
					datas = recruitmentService.fetchRecruitmentPage(page, pageSize,
							cityFilter, schoolFilter);// 下一页
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(appContext, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
				}

				// Non-empty pages travel in the message object and are grouped on the handler's
				// thread; an empty page ends paging, and a null result counts as a failure.
				if (datas != null) {
					if (datas.size() > 0) {
						// 处理数据（在主线程中追加到列表）
						messageHandler.obtainMessage(MSG_LOAD_FINISH, datas)
								.sendToTarget();
					} else {
						messageHandler.sendEmptyMessage(MSG_LOAD_EMPTY);
					}
				} else {
					messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
				}

			};
		}.start();
	}

	// 刷新数据
	private void refreshList() {
		// Without a network, the pull-to-refresh indicator is closed by the handler and a toast is
		// shown; otherwise page 1 is fetched again.
		if (ConnectionUtils.isNetworkAvailable(appContext)) {
			loadFirstPage();
		} else {
			messageHandler.sendEmptyMessage(MSG_REFRESH_FAILED);
			Toast.makeText(appContext, "网络连接失败",
					Toast.LENGTH_LONG).show();
		}
	}

	// ListView数据操作类
	class RecruitAdapter extends BaseAdapter implements CustomSectionListView.SectionSupport {

		private LayoutInflater inflater;

		/**
		 * Holds whatever list it was given. Because the fragment replaces its list on reload, the
		 * handler must reassign this field before notifying.
		 */
		private List<ListItem> items;

		private final int[] colorIds = { R.color.gold, R.color.grey,
				R.color.purple, R.color.oriange };

		public RecruitAdapter(Context context, List<ListItem> items) {
			inflater = LayoutInflater.from(context);

			if (items != null) {
				this.items = items;
			} else {
				this.items = new ArrayList<ListItem>();
			}
		}

		/**
		 * Row types are 0 for talks and 1 for headers, within the two view types declared, so
		 * recycled views always match the row type.
		 */
		@Override
		public int getItemViewType(int position) {
			return items.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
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
		 * Hooks with no effect here; SectionedRecruitAdapter overrides them to fill its section
		 * array.
		 */
		protected void prepareSections(int sectionsNumber) {
		}

		protected void assignSection(ListItem item, int position) {
		}

		@Override
		public boolean isSectionHeader(int viewType) {
			return viewType == ListItem.TYPE_HEADER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			View view = null;
			int itemViewType = getItemViewType(position);
			switch (itemViewType) {
			case ListItem.TYPE_ITEM: {
				ItemViewHolder holder;
				view = convertView;
				ListItem item = (ListItem) getItem(position);
				// A recycled view already carries its holder; only a new view needs inflating and
				// its children looked up.
				if (convertView == null) {
					view = inflater.inflate(R.layout.recruitment_list_item,
							null);
					holder = new ItemViewHolder();
					holder.titleView = (TextView) view
							.findViewById(R.id.txt_recruitment_title);
					holder.timeView = (TextView) view
							.findViewById(R.id.txt_recruitment_time);
					holder.universityView = (TextView) view
							.findViewById(R.id.txt_recruitment_university);
					holder.addressView = (TextView) view
							.findViewById(R.id.txt_recruitment_address);
					holder.hotImageView = (ImageView) view
							.findViewById(R.id.imgView_recruitment_hot);

					holder.hotView = (TextView) view.findViewById(R.id.tv_hot);
					holder.recommendView = (TextView) view
							.findViewById(R.id.tv_recommend);

					holder.logoView = (ImageView) view
							.findViewById(R.id.imgView_recruitment_logo);

					view.setTag(holder);
				} else {
					holder = (ItemViewHolder) view.getTag();
				}

				RecruitmentList recruit = item.recruitment;

				// 设置标题
				String title = recruit.getReTitle();
				holder.titleView.setText(title);

				// 设置时间
				String time = recruit.getReTime();
				holder.timeView.setText(time);

				// 设置大学
				String university = recruit.getReSchool();
				holder.universityView.setText(university);

				// 设置地点
				String address = recruit.getReLocation();
				holder.addressView.setText(address);

				String date = recruit.getReDate();

				DateUtils.toChineseMonthDay(date);

				// 处理公司logo
				String coLogo = recruit.getCoLogo();
				if (coLogo != null && !coLogo.equals("")) {
					// The logo base URL is read from config once and kept in the fragment field
					// for later rows.
					if (logoBaseUrl == null) {
						Properties config = ConnectionUtils.getConfig(appContext);
						logoBaseUrl = config.getProperty("severClogo");
					}
					String logoURLSelected = logoBaseUrl + coLogo;
					holder.logoView.setVisibility(View.VISIBLE);
					imageLoader.display(holder.logoView, logoURLSelected);
				} else {
					// 当没有图标时，将图标框隐藏
					holder.logoView.setVisibility(View.INVISIBLE);
				}

				// The hot label shows at hotThreshold or above: 79 views hides it, 80 shows it.
				int hotNumber = recruit.getReViewCount();
				// 当热度小于阈值时，不显示hot标志
				if (hotNumber < hotThreshold) {
					holder.hotView.setVisibility(View.GONE);
				} else {
					holder.hotView.setVisibility(View.VISIBLE);
				}

				// Only the value 1 marks a recommended talk; any other value hides the label.
				int recommend = recruit.getReIsReco();
				if (recommend == 1) {
					holder.recommendView.setVisibility(View.VISIBLE);
				} else {
					holder.recommendView.setVisibility(View.GONE);
				}

			}
				break;
			case ListItem.TYPE_HEADER: {
				// Header text is set on both new and recycled views, since a recycled header may
				// carry another date.
				if (convertView == null) {
					view = inflater.inflate(R.layout.recruitment_date_cluster,
							null);
					DateHeaderHolder holder = new DateHeaderHolder();
					holder.date1View = (TextView) view
							.findViewById(R.id.tv_date1);
					holder.date2View = (TextView) view
							.findViewById(R.id.tv_date2);
					view.setTag(holder);

					ListItem listItem = (ListItem) getItem(position);

					if (listItem.date != null) {
						String date1 = DateUtils.getWeekday(listItem.date);
						holder.date1View.setText(date1);
						String date2 = DateUtils.toChineseMonthDay(listItem.date);
						holder.date2View.setText(date2);
					}
				} else {
					view = convertView;
					DateHeaderHolder holder = (DateHeaderHolder) view.getTag();

					ListItem listItem = (ListItem) getItem(position);

					if (listItem.date != null) {
						String date1 = DateUtils.getWeekday(listItem.date);
						holder.date1View.setText(date1);
						String date2 = DateUtils.toChineseMonthDay(listItem.date);
						holder.date2View.setText(date2);
					}
				}
			}
				break;
			default:
				break;
			}

			return view;
		}

	}

	class SectionedRecruitAdapter extends RecruitAdapter implements
			SectionIndexer {

		/**
		 * One header item per section, filled through assignSection; null until prepareSections
		 * runs, so the lookups below need it first.
		 */
		private ListItem[] sectionArray;

		@Override
		public Object[] getSections() {
			return getSectionItems();
		}

		public SectionedRecruitAdapter(Context context, List<ListItem> items) {
			super(context, items);
		}

		@Override
		protected void prepareSections(int sectionsNumber) {
			sectionArray = new ListItem[sectionsNumber];
		}

		@Override
		protected void assignSection(ListItem item, int position) {
			sectionArray[position] = item;
		}

		public ListItem[] getSectionItems() {
			return sectionArray;
		}

		/**
		 * A section past the end is clamped to the last one, e.g. with 3 sections a request for 5
		 * uses index 2, and that header's row index is returned.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section >= sectionArray.length) {
				section = sectionArray.length - 1;
			}
			return sectionArray[section].sectionPosition;
		}

		/**
		 * The position is clamped to the last row, and section 0 is returned for any position.
		 */
		@Override
		public int getSectionForPosition(int position) {
			if (position >= getCount()) {
				position = getCount() - 1;
			}

			return 0;
		}

	}

	/**
	 * Ends the analytics page view started in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		Log.e(tag, "ReList——Resume");
		// Page 1 is loaded once, on the first resume while the fragment is visible; hasLoaded
		// stops repeats on later resumes.
		if (this.getUserVisibleHint() == true) {
			if (!hasLoaded) {
				hasLoaded = true;
				loadFirstPage();
			}
		}
	}

	/**
	 * Becoming visible marks the page as loaded. If the last load failed, the loading overlay is
	 * shown and page 1 is fetched again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.e(tag, "ReList——CanSee");
			if (!hasLoaded) {
				hasLoaded = true;
			}
			if (loadFailed) {
				loadFailed = false;
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.VISIBLE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				loadFirstPage();
			}

		}
	}

	/**
	 * Reads the user id from "user_sp"; 0 means no user, and then userPrefs stays null.
	 */
	private void loadUserPrefs() {
		sharedPrefs = appContext.getSharedPreferences("UserInfo",
				Context.MODE_APPEND);

		int user_id = sharedPrefs.getInt("user_sp", 0);
		if (user_id != 0) {
			userPrefs = appContext.getSharedPreferences(String.valueOf(user_id),
					Context.MODE_PRIVATE);
		}
	}

	// 处理后台线程发来的消息
	private Handler messageHandler = new Handler() {
		// Runs worker-thread results on the handler's looper, where views may be touched.
		@Override
		public void handleMessage(Message msg) {

			// Any result ends a running pull-to-refresh, so the indicator never stays open after a
			// load.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}

			switch (msg.what) {
			// 设备初次加载
			case MSG_INIT_FINISH:
				Log.e(tag, "INIT_FINISH");
				// A new adapter is built because items was replaced by clearCache; the old adapter
				// still points at the previous list.
				adapter = new RecruitAdapter(appContext, items);
				listView.setAdapter(adapter);
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_LOAD_EMPTY:
				Log.e(tag, "LOAD_DATA_EMPTY");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				// Load-more stays off until a new filter or a full first page turns it back on.
				listView.setCanLoadMore(false);
				Toast.makeText(appContext, "没有更多了",
						Toast.LENGTH_LONG).show();
				break;
			// 完成加载
			case MSG_LOAD_FINISH:
			// Both codes share this path: a failed load has no object, so it only refreshes the
			// adapter and closes the load-more footer.
			case MSG_LOAD_FAILED:
				Log.e(tag, "LOAD_DATA_FINISH");
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<RecruitmentList> loaded = (List<RecruitmentList>) msg.obj;
					buildItems(loaded);
				}
				if (adapter != null) {
					// Points the adapter at the current list, which may differ from the one it was
					// built with.
					adapter.items = items;
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				break;
			// 刷新失败
			case MSG_REFRESH_FAILED:
				listView.onRefreshComplete();
				break;
			// 在后台找不到数据
			case MSG_FIND_EMPTY:
				Log.e(tag, "FIND_ReList_EMPTY");
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}

				// Tip views are looked up once, on the first empty or error result, and reused
				// after.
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
					mainTipView.setText("暂无本校宣讲信息");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.VISIBLE);
					subTipView.setText("会尽快覆盖更多高校！");
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
				break;
			// 在后台读取数据时发生错误
			case MSG_FIND_ERROR:
				Log.e(tag, "FIND_ReList_NULL has error");
				// Recorded so the next time the page becomes visible it retries by itself.
				loadFailed = true;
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
					// Retry clears the failure flag, shows the loading overlay and starts page 1
					// again.
					retryButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadFailed = false;// 重置标记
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
			// 数据少于一页时
			case MSG_INIT_LESS:
				Log.e(tag, "INIT_FINISH_LESS");
				// As with a full page, but the list is told there is no more data and load-more is
				// switched off.
				adapter = new RecruitAdapter(appContext, items);
				listView.setAdapter(adapter);
				// 当第一次加载的数据少于一页时
				listView.setCanLoadMore(false);
				listView.onNoMoreData();
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_CACHE_ERROR:
				// An unreadable cache falls back to a fresh network load of page 1.
				loadFirstPage();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * With fast scroll on, the section-aware adapter is used; otherwise the plain adapter over the
	 * same items list.
	 */
	public void setupAdapter() {
		listView.setFastScrollEnabled(fastScrollEnabled);

		if (fastScrollEnabled) {
			// setFastScrollAlwaysVisible exists only from API level 11.
			if (Build.VERSION.SDK_INT >= 11) {
				listView.setFastScrollAlwaysVisible(true);
			}
			listView.setAdapter(new SectionedRecruitAdapter(appContext, items));
		} else {
			listView.setAdapter(new RecruitAdapter(appContext, items));
		}
	}

	/**
	 * Reports the event with the current city and school filters, which are "%" when not set.
	 */
	private void trackEvent(String title) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("city", cityFilter);
		values.put("univercity", schoolFilter);
		AnalyticsReporter.reportEvent(appContext, title, values);
	}

	/**
	 * One list row: a header built with a date, or a talk built with a record; the other field
	 * stays null.
	 */
	static class ListItem {

		public static final int TYPE_ITEM = 0;
		public static final int TYPE_HEADER = 1;

		/**
		 * Group number of the row, and its running index in items.
		 */
		public int section;

		public int sectionPosition;

		public final int type;

		public RecruitmentList recruitment;
		public String date;

		public ListItem(int type, RecruitmentList item) {
			this.type = type;
			this.recruitment = item;
		}

		public ListItem(int type, String date) {
			this.type = type;
			this.date = date;
		}

		/**
		 * Section labels show the header date; for talk rows this returns null.
		 */
		@Override
		public String toString() {
			return date;
		}
	}

	/**
	 * A run of equal dates in one batch, as the half-open index range [startIndex, endIndex).
	 */
	class DateRange {
		public String date;
		public int startIndex;
		public int endIndex;

		public DateRange(String date, int startIndex, int endIndex) {
			this.date = date;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}
	}
}
