/*
 * Shows recruitment search results in a paged list and opens a detail screen when a row is tapped.
 * A search starts from the "SearchWord" argument in onCreateView or from search(). loadFirstPage
 * and loadNextPage each fetch one page on a new worker thread through RecruitmentService and post
 * the outcome to messageHandler, which applies it to the list, the adapter and the empty or error
 * panels. currentPage, searchGeneration and the recruitments list are shared between these paths.
 * Each first-page load raises the generation, and a next-page result is appended or rolled back
 * only while its generation still matches. RecruitmentAdapter draws each row through a cached
 * RecruitmentItemHolder.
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

import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecruitmentList;
import com.renvevio.recruitment.ReDetailsActivity;
import com.renvevio.recruitment.RecruitmentService;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.views.CustomListView;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

public class SearchReListFragment extends Fragment {
	private String logTag = SearchReListFragment.class.getSimpleName();
	/**
	 * Message codes sent from the worker threads to messageHandler, each selecting one branch of
	 * its switch; MSG_LAST_PAGE, declared further down, belongs to the same set.
	 */
	private static final int MSG_NONE = 0;
	private static final int MSG_SEARCH_SUCCESS = 9;
	private static final int MSG_APPEND_PAGE = 10;
	private static final int MSG_REFRESH_LIST = 11;
	private static final int MSG_EMPTY_RESULT = 12;
	private static final int MSG_NETWORK_ERROR = 13;
	private static final int MSG_LOAD_MORE_FAILED = 14;
	private static final int MSG_NO_MORE_DATA = 15;

	public Context appContext;
	public SharedPreferences preferences;
	public SharedPreferences userInfoPrefs;

	public View rootView;
	private FinalBitmap imageLoader;

	private RecruitmentAdapter resultAdapter;
	private List<RecruitmentList> recruitments;

	private CustomListView resultList;

	private static final int REQUEST_CODE_DETAIL = 1;

	private static final int MSG_LAST_PAGE = 16;

	private RelativeLayout loadingContainer;
	private RelativeLayout noDataContainer;

	private TextView mainTipView;
	private TextView subTipView;
	private Button retryButton;

	/**
	 * Page number of the latest request. It starts at 1, is raised before each next-page request,
	 * and is lowered again when that request fails for the current search.
	 */
	private int currentPage = 1;
	/**
	 * Rows asked for per request. A first page with fewer rows than this, e.g. 7 of 15, is treated
	 * as the last page, while exactly 15 leaves load-more on.
	 */
	private int pageSize = 15;
	/**
	 * Counts first-page loads. Next-page requests carry the value they started with in arg1, so a
	 * reply that arrives after a new search began can be told apart.
	 */
	private int searchGeneration = 0;
	/**
	 * View count at which a row shows its hot tag: 19 hides it, 20 shows it.
	 */
	private int hotThreshold = 20;

	String filterSchool = "%";
	String filterCity = "%";
	String filterCategory = "%";
	int filterMode = 0;
	/**
	 * The worker threads read this field when they run, not when they are started.
	 */
	String searchWord = null;
	public String keyword = "";

	public SearchReListFragment() {
		recruitments = new ArrayList<RecruitmentList>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		imageLoader = FinalBitmap.create(appContext);
		userInfoPrefs = appContext.getSharedPreferences("UserInfo", Context.MODE_APPEND);

		View view = inflater.inflate(R.layout.search_recruitment_fragment, null);

		if (null == view) {
			view = inflater.inflate(R.layout.problembank_co_list, null);
		}

		// 避免 The specified child already has a parent
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		if (null != viewGroup) {
			viewGroup.removeView(view);
		}

		initViews(view, appContext);
		bindListeners();

		// getArguments() is used without a null check, so the fragment must be given an arguments
		// bundle. A null or empty "SearchWord" leaves the list hidden until search() is called.
		Bundle arguments = getArguments();
		String searchWord = arguments.getString("SearchWord");
		if (searchWord != null && (searchWord.length() > 0)) {
			this.searchWord = searchWord;
			loadingContainer.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.VISIBLE);
			loadFirstPage();
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getActivity().getApplicationContext();
	}
	
	/**
	 * The field is overwritten even when strSearchWord is null or empty; in that case only a toast
	 * is shown and no request starts.
	 */
	public void search(String strSearchWord){
		searchWord = strSearchWord;
		if (searchWord == null || searchWord.length() == 0) {
			Toast.makeText(appContext, "请输入搜索关键词", Toast.LENGTH_LONG).show();
			return;
		}
		Log.e(logTag, "searchword :" + searchWord);
		loadingContainer.setVisibility(View.VISIBLE);
		resultList.setVisibility(View.VISIBLE);
		loadFirstPage();
		// Reset after the thread is started. The first-page thread always asks for page 1, and the
		// reset makes the next load-more request page 2.
		currentPage = 1;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initViews(View parentView, Context context) {
		rootView = parentView;
		resultAdapter = new RecruitmentAdapter(context, recruitments);
		resultList = (CustomListView) rootView.findViewById(R.id.mSearchListView);
		// Pull-to-refresh is off, while reaching the end of the list calls loadNextPage through
		// the load listener.
		resultList.setCanRefresh(false);
		resultList.setCanLoadMore(true);
		resultList.setAutoLoadMore(true);
		// The list and the loading panel stay hidden until a search starts.
		resultList.setVisibility(View.GONE);
		loadingContainer = (RelativeLayout) rootView.findViewById(R.id.loading_container);
		loadingContainer.setVisibility(View.GONE);
		noDataContainer = (RelativeLayout) rootView.findViewById(R.id.nodata_container);
	}

	private void bindListeners() {
		resultList.setAdapter(resultAdapter);

		resultList.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadFirstPage();
			}
		});

		resultList.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(logTag, "click position:" + position);
				// The position is reduced by one before indexing recruitments, so position 1 opens
				// the first result. The row's fields and full logo URL go to ReDetailsActivity as
				// extras.
				RecruitmentList recruitment = recruitments.get(position - 1);
				int id_re = recruitment.getReId();
				String name = recruitment.getReTitle();
				String school = recruitment.getReSchool();
				String location = recruitment.getReLocation();
				String date = recruitment.getReDate();
				String time = recruitment.getReTime();
				Intent intent = new Intent(appContext, ReDetailsActivity.class);
				intent.putExtra("rid", id_re);
				intent.putExtra("name", name);
				intent.putExtra("school", school);
				intent.putExtra("location", location);
				intent.putExtra("date", date);
				intent.putExtra("time", time);
				// The full logo URL is the configured "severClogo" prefix followed by the row's
				// logo path, built the same way as in the adapter.
				String logourl = ConnectionUtils.getConfig(appContext).getProperty("severClogo") + recruitment.getCoLogo();
				intent.putExtra("logourl", logourl);
				startActivityForResult(intent, REQUEST_CODE_DETAIL);
				getActivity().overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
			}
		});
	}

	private void loadFirstPage() {
		// Raised before the thread starts, so a next-page reply still in flight from the previous
		// search no longer matches.
		searchGeneration++;
		new Thread() {
			public void run() {
				// Gives the worker thread a Looper, which Toast.makeText in the catch block needs
				// on that thread.
				Looper.prepare();
				RecruitmentService recruitmentService = new RecruitmentService(appContext);
				// A new list for each first-page load, so the adapter built for MSG_SEARCH_SUCCESS
				// or MSG_LAST_PAGE shows only this search's rows. The old adapter and recruitments
				// keep the old list until that message arrives.
				List<RecruitmentList> firstPage = new ArrayList<RecruitmentList>();
				List<RecruitmentList> result = null;
				try {
					// An exception leaves result null, which is reported the same way as a null
					// reply: MSG_NETWORK_ERROR.
					result = recruitmentService.searchRecruitments(1, pageSize, searchWord);
				} catch (Exception ex) {
					Toast.makeText(appContext, "异常: " + ex.toString(), Toast.LENGTH_LONG).show();
				}
				if (result != null) {
					if (result.size() > 0) {
						for (int i = 0; i < result.size(); i++) {
							RecruitmentList newItemInfo = result.get(i);
							firstPage.add(newItemInfo);
						}
						// Fewer rows than pageSize means no page follows, so MSG_LAST_PAGE turns
						// load-more off; a full page sends MSG_SEARCH_SUCCESS instead.
						if (result.size() < pageSize) {
							messageHandler.obtainMessage(MSG_LAST_PAGE, firstPage).sendToTarget();
						} else {
							messageHandler.obtainMessage(MSG_SEARCH_SUCCESS, firstPage).sendToTarget();
						}
					} else {
						messageHandler.sendEmptyMessage(MSG_EMPTY_RESULT);
					}
				} else {
					messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		}.start();
	}

	private void loadNextPage() {
		// Raised before the thread runs. The thread reads currentPage when it calls the service,
		// and MSG_LOAD_MORE_FAILED lowers it again.
		currentPage++;
		// Captured now so that messageHandler can compare the reply with searchGeneration when it
		// arrives.
		final int generation = searchGeneration;
		new Thread() {
			public void run() {
				Looper.prepare();
				RecruitmentService recruitmentService = new RecruitmentService(appContext);
				List<RecruitmentList> result = null;
				try {
					result = recruitmentService.searchRecruitments(currentPage, pageSize, searchWord);
				} catch (Exception ex) {
					Toast.makeText(appContext, "异常: " + ex.toString(), Toast.LENGTH_LONG).show();
				}
				if (result != null) {
					if (result.size() > 0) {
						messageHandler.obtainMessage(MSG_APPEND_PAGE, generation, 0, result).sendToTarget();
					} else {
						// This reply carries no generation and is handled the same way whichever
						// search is current.
						messageHandler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}
				} else {
					messageHandler.obtainMessage(MSG_LOAD_MORE_FAILED, generation, 0).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the fragment. The worker threads post their results here instead of touching the
	 * list's views themselves.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NONE:
				break;
			// A first page replaces both the list object and the adapter, so rows of the previous
			// search are dropped in one step.
			case MSG_SEARCH_SUCCESS:
				recruitments = (List<RecruitmentList>) msg.obj;
				resultAdapter = new RecruitmentAdapter(appContext, recruitments);
				resultList.setAdapter(resultAdapter);
				resultList.setCanLoadMore(true);
				resultList.setAutoLoadMore(true);
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				resultList.onRefreshComplete();
				break;
			case MSG_APPEND_PAGE:
				// Rows are appended only while the reply's generation is still current. For
				// example, a page-2 reply started under generation 1 is discarded once a new
				// search has raised the generation to 2.
				if (msg.arg1 == searchGeneration) {
					recruitments.addAll((List<RecruitmentList>) msg.obj);
				}
				if (resultAdapter != null) {
					// The adapter is pointed at recruitments again because a first-page message may
					// have replaced that list object.
					resultAdapter.items = recruitments;
					resultAdapter.notifyDataSetChanged();
				}
				resultList.onLoadMoreComplete();
				break;
			case MSG_REFRESH_LIST:
				// msg.obj must be an ArrayList of rows, which replaces the adapter's items.
				if (resultAdapter != null) {
					resultAdapter.items = (ArrayList<RecruitmentList>) msg.obj;
					resultAdapter.notifyDataSetChanged();
				}
				resultList.onRefreshComplete();
				break;
			case MSG_EMPTY_RESULT:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				// The tip views and the retry button are looked up in rootView the first time
				// either panel is shown, then kept in fields.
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
					mainTipView.setText("没有搜到相关宣讲会");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.VISIBLE);
					subTipView.setText("可以换个关键词试试");
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
				break;
			case MSG_NETWORK_ERROR:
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
					// A new listener replaces the old one on every network error. Tapping it shows
					// the loading panel again and repeats the first-page load with the current
					// searchWord.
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
			case MSG_LOAD_MORE_FAILED:
				// Undoes the increment from loadNextPage so the same page is requested next time;
				// a failed page 3 puts currentPage back to 2. A failure from an older search
				// leaves the count alone.
				if (msg.arg1 == searchGeneration) {
					currentPage--;
				}
				resultList.onLoadMoreComplete();
				break;
			case MSG_NO_MORE_DATA:
				if (resultAdapter != null) {
					resultAdapter.notifyDataSetChanged();
				}
				resultList.onLoadMoreComplete();
				// Auto load stops and the list is told there is no more data, while currentPage
				// keeps the number of the empty page.
				resultList.setAutoLoadMore(false);
				resultList.onNoMoreData();
				Toast.makeText(appContext, "没有更多了", Toast.LENGTH_LONG).show();
				break;
			case MSG_LAST_PAGE:
				// Same replacement as MSG_SEARCH_SUCCESS, but load-more is switched off because
				// this first page was short.
				recruitments = (List<RecruitmentList>) msg.obj;
				resultAdapter = new RecruitmentAdapter(appContext, recruitments);
				resultList.setAdapter(resultAdapter);
				resultList.setCanLoadMore(false);
				resultList.onNoMoreData();
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Draws rows from items, which is public so messageHandler can point it at a new list before
	 * calling notifyDataSetChanged.
	 */
	private class RecruitmentAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public List<RecruitmentList> items;

		public RecruitmentAdapter(Context context, List<RecruitmentList> items) {
			inflater = LayoutInflater.from(context);
			// A null list is replaced with an empty one so that getCount never fails.
			if (items != null) {
				this.items = items;
			} else {
				this.items = new ArrayList<RecruitmentList>();
			}
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RecruitmentItemHolder itemHolder = null;

			// 自定义视图
			if (getCount() == 0) {
				return null;
			}
			// A fresh row is inflated and its child views are cached in a holder stored as the
			// view's tag. A recycled row gets its holder back from that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recruitment_list_item, null);

				itemHolder = new RecruitmentItemHolder();
				// 获取控件对象
				itemHolder.titleView = (TextView) convertView.findViewById(R.id.txt_recruitment_title);
				itemHolder.timeView = (TextView) convertView.findViewById(R.id.txt_recruitment_time);
				itemHolder.schoolView = (TextView) convertView.findViewById(R.id.txt_recruitment_university);
				itemHolder.addressView = (TextView) convertView.findViewById(R.id.txt_recruitment_address);
				itemHolder.hotImageView = (ImageView) convertView.findViewById(R.id.imgView_recruitment_hot);
				itemHolder.hotTagView = (TextView) convertView.findViewById(R.id.tv_hot);
				itemHolder.recommendView = (TextView) convertView.findViewById(R.id.tv_recommend);
				itemHolder.logoView = (ImageView) convertView.findViewById(R.id.imgView_recruitment_logo);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (RecruitmentItemHolder) convertView.getTag();
			}
			RecruitmentList recruitment = items.get(position);
			itemHolder.titleView.setText(recruitment.getReTitle());
			itemHolder.schoolView.setText(recruitment.getReSchool());
			itemHolder.addressView.setText(recruitment.getReLocation());
			String remainDate = DateUtils.getWeekday(recruitment.getReDate());
			// The text is the time, a space, the date, and then the weekday from DateUtils in
			// full-width brackets.
			itemHolder.timeView.setText(recruitment.getReTime() + " " + recruitment.getReDate() + "（" + remainDate + "）");
			String logourl = recruitment.getCoLogo();
			// The logo is shown only for a non-empty path. If the loader throws, the logo is made
			// INVISIBLE so the row keeps its layout space.
			if (logourl != null && !logourl.equals("")) {
				logourl = ConnectionUtils.getConfig(appContext).getProperty("severClogo") + logourl;
				itemHolder.logoView.setVisibility(View.VISIBLE);
				try {
					imageLoader.display(itemHolder.logoView, logourl);
				} catch (Exception e) {
					Log.e(logTag, "图片出错了" + e.toString());
					itemHolder.logoView.setVisibility(View.INVISIBLE);
				}
			} else {
				itemHolder.logoView.setVisibility(View.INVISIBLE);
			}
			// The hot tag compares the view count with hotThreshold, and the recommend tag shows
			// only when getReIsReco() is exactly 1.
			if (recruitment.getReViewCount() < hotThreshold) {
				itemHolder.hotTagView.setVisibility(View.GONE);
			} else {
				itemHolder.hotTagView.setVisibility(View.VISIBLE);
			}
			if (recruitment.getReIsReco() == 1) {
				itemHolder.recommendView.setVisibility(View.VISIBLE);
			} else {
				itemHolder.recommendView.setVisibility(View.GONE);
			}
			// 返回视图对象
			return convertView;
		}
	}

	/**
	 * Holds the child views of one row so that getView does not look them up again when the row is
	 * reused.
	 */
	public static class RecruitmentItemHolder {
		private ImageView logoView;
		private TextView timeView;
		private TextView titleView;
		private TextView schoolView;
		private TextView categoryView;
		private TextView addressView;
		private ImageView hotImageView;
		private TextView hotTagView;
		private TextView countView;
		private TextView recommendView;
	}
}
