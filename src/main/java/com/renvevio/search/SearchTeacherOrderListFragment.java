/*
 * Shows tutor search results for a keyword in a list that fetches further pages as the user
 * scrolls. Each page is fetched on a new background thread through TutorService.searchTutors, and
 * the result is posted to the handler. The handler is the only place the tutors list, the adapter
 * and the loading, empty and error panels change, and it runs on the main thread. loadFirstPage
 * starts over at page 1 and bumps loadSerial, while loadNextPage tags its reply with the serial it
 * started under. A page shorter than pageSize marks the end of the results.
 */
package com.renvevio.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.Tutors;
import com.renvevio.teacherorder.TeacherMainActivity;
import com.renvevio.teacherorder.TutorService;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.views.CustomListView;
import com.umeng.analytics.MobclickAgent;
import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

public class SearchTeacherOrderListFragment extends Fragment{
	
	/**
	 * Serves as the log tag and as the page name reported to MobclickAgent in onResume.
	 */
	private String TAG=SearchTeacherOrderListFragment.class.getSimpleName();
	
	/**
	 * Message codes sent by the loader threads. The handler treats the numeric range 4 to 7 as
	 * load-more replies that must pass the serial check, so any new code placed in that range is
	 * checked too.
	 */
	private static final int MSG_INIT_FINISH=1;
	private static final int MSG_FIND_ERROR=2;
	private static final int MSG_EMPTY_RESULT=3;
	private static final int MSG_LOAD_MORE_FAILED=4;
	private static final int MSG_LOAD_MORE_EMPTY=5;
	private static final int MSG_LOAD_MORE_APPEND=6;
	private static final int MSG_LOAD_MORE_LAST=7;
	private static final int MSG_INIT_LAST_PAGE=8;
	
	public Context context;
	
	private CustomListView listView;
	public View rootView;
	private RelativeLayout loadingContainer;
	private RelativeLayout noDataContainer;
	
	private TextView mainTipView;
	private TextView subTipView;
	private Button retryButton;
	
	private TeacherListAdapter adapter;
	
	private FinalBitmap bitmapUtils;
	
    /**
     * Set when the first page fails. It is cleared, and the first page requested again, by the
     * retry button or when the fragment becomes visible.
     */
    private boolean loadFailed = false;
    /**
     * Guards onResume so it starts a first-page load at most once while this flag stays false.
     */
    private boolean dataLoaded = false;
	
    /**
     * Holds the last page number requested. loadNextPage raises it before fetching.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Generation of the current search. For example, the search "a" runs as serial 1 and a scroll
     * asks for page 2 under serial 1. The user then searches "b", which makes it serial 2, so the
     * late page 2 of "a" arrives with arg1 1 and is dropped.
     */
    private int loadSerial = 0;
    
    /**
     * The adapter reads this list directly, so it is only replaced or appended inside the handler.
     */
    private List<Tutors> tutors = new ArrayList<Tutors>(); 
    
	
	String searchWord=null;
	
	private Handler handler=new Handler(){
		
		public void handleMessage(Message msg) {
			// A stale load-more reply only ends the list's loading footer. Its rows are not
			// appended and pageIndex is not rolled back.
			if (msg.what >= MSG_LOAD_MORE_FAILED && msg.what <= MSG_LOAD_MORE_LAST && msg.arg1 != loadSerial) {
				listView.onLoadMoreComplete();
				return;
			}
			switch (msg.what) {
			case MSG_INIT_FINISH:
				Log.e(TAG, "INIT_FINISH");
				tutors = (List<Tutors>) msg.obj;
				// The adapter is rebuilt around the newly assigned list, because the old adapter
				// would not be notified of the replaced reference.
				adapter = new TeacherListAdapter();// 往listview中加数据之后setadapter,之前setadapter无任何内容
		        listView.setAdapter(adapter);
		        // Re-enables paging, which search turns off while its first page is pending.
		        listView.setCanLoadMore(true);
		        listView.setAutoLoadMore(true);
		        
		        if(loadingContainer!=null){
		        	loadingContainer.setVisibility(View.GONE);
		        }
		        if(noDataContainer!=null){
		        	noDataContainer.setVisibility(View.GONE);
		        }
				break;
				
			case MSG_FIND_ERROR:
				Log.e(TAG,"FIND_ReList_NULL has error");
				// Marks the failure so setUserVisibleHint retries the load the next time the
				// fragment becomes visible.
				loadFailed = true;
				if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }
                if (noDataContainer != null) {
                    noDataContainer.setVisibility(View.VISIBLE);
                }
                // The tip views are looked up lazily on first use and cached in their fields for
                // later messages.
                if(mainTipView==null){
                	mainTipView=(TextView)rootView.findViewById(R.id.txt_main_tip);
                }
                if(subTipView==null){
                	subTipView=(TextView)rootView.findViewById(R.id.txt_sun_tip);
                }
                if(retryButton==null){
                	retryButton=(Button)rootView.findViewById(R.id.btn_try_again);
                }
                if(mainTipView!=null){
                	mainTipView.setText("网速不大给力，好东西总要郑重点出场");
                }
                if(subTipView!=null){
                	subTipView.setVisibility(View.GONE);
                }
                if(retryButton!=null){
                	retryButton.setVisibility(View.VISIBLE);
                	// Retry clears the failure flag and shows the spinner before reloading page 1
                	// with the current searchWord.
                	retryButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadFailed= false;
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
				
			case MSG_EMPTY_RESULT:
				if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }
                if (noDataContainer != null) {
                    noDataContainer.setVisibility(View.VISIBLE);
                }
                if(mainTipView==null){
                	mainTipView=(TextView)rootView.findViewById(R.id.txt_main_tip);
                }
                if(subTipView==null){
                	subTipView=(TextView)rootView.findViewById(R.id.txt_sun_tip);
                }
                if(retryButton==null){
                	retryButton=(Button)rootView.findViewById(R.id.btn_try_again);
                }
                if(mainTipView!=null){
                	mainTipView.setText("没有搜到相关导师预约信息");
                }
                if(subTipView!=null){
                	subTipView.setVisibility(View.VISIBLE);
                	subTipView.setText("可以换个关键词试试");
                }
                if(retryButton!=null){
                	retryButton.setVisibility(View.GONE);
                }
				break;
				
			case MSG_LOAD_MORE_FAILED:
				// Steps back so the next scroll asks for the same page again. For example, if the
				// request for page 3 fails, pageIndex drops to 2 and the next onLoad requests page
				// 3 once more.
				pageIndex--;
				listView.onLoadMoreComplete();
				break;
				
			case MSG_LOAD_MORE_EMPTY:
			
				listView.onLoadMoreComplete();
				
				// With auto-load off and the end shown, the list stops asking for further pages.
				listView.setAutoLoadMore(false);
				listView.onNoMoreData();
				break;
				
			case MSG_LOAD_MORE_APPEND:
				// Appends to the same list the adapter holds, so a notify is enough and no new
				// adapter is needed.
				tutors.addAll((List<Tutors>) msg.obj);
				if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
				listView.onLoadMoreComplete();
				break;
				
			case MSG_LOAD_MORE_LAST:
				// A short page is appended like a full one, but paging then ends.
				tutors.addAll((List<Tutors>) msg.obj);
				if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
				listView.onLoadMoreComplete();
				
				listView.setAutoLoadMore(false);
				listView.onNoMoreData();
				break;
				
			case MSG_INIT_LAST_PAGE:
				tutors = (List<Tutors>) msg.obj;
				adapter = new TeacherListAdapter();// 往listview中加数据之后setadapter,之前setadapter无任何内容
		        listView.setAdapter(adapter);
		        // The first page was already short, so paging is turned off and no load-more
		        // request can follow.
		        listView.setCanLoadMore(false);
		        listView.onNoMoreData();
		        
		        if(loadingContainer!=null){
		        	loadingContainer.setVisibility(View.GONE);
		        }
		        if(noDataContainer!=null){
		        	noDataContainer.setVisibility(View.GONE);
		        }
				break;
				
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG,"TO--Create");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.teacher_list, null);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		loadingContainer=(RelativeLayout) rootView.findViewById(R.id.loading_container);
		loadingContainer.setVisibility(View.GONE);
		noDataContainer=(RelativeLayout) rootView.findViewById(R.id.nodata_container);
		listView = (CustomListView) rootView.findViewById(R.id.teacher_list);
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		initView();
		
		// A non-empty SearchWord argument starts the first search as soon as the view is built.
		String word=getArguments().getString("SearchWord");
		if(word!=null&&word.length()>0){
			searchWord=word;
			loadingContainer.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			loadFirstPage();
		}
		Log.v(TAG, "TO--CreateView");
		return rootView;
	}
	
	//根据搜索栏传参进行搜索
	public void search(String word){
		searchWord = word;
		
		// A null or empty word shows a toast and leaves the current results and state untouched.
		if (searchWord == null || searchWord.length() == 0) {
			Toast.makeText(context, "请输入搜索关键词", Toast.LENGTH_LONG).show();
			return;
		}
		Log.v(TAG, "searchword :" + searchWord);
		loadingContainer.setVisibility(View.VISIBLE);
		// Scrolls back to the top so the new results start in view.
		listView.setSelection(0);
		listView.setVisibility(View.VISIBLE);
		// Paging waits for the new first page, so the old rows ask for no page of the new word.
		listView.setCanLoadMore(false);
		loadFirstPage();
		
		pageIndex = 1;
	}

	private void initView() {
		// Creates the image loader that getView uses for tutor photos.
		bitmapUtils = FinalBitmap.create(context);

		// 设置监听
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// Triggered by the list when the user scrolls to its end while load-more is
				// enabled.
				loadNextPage();
			}
		});
	}

	public void loadFirstPage() {
		pageIndex = 1;
		// The increment invalidates any load-more reply still in flight from the previous search.
		loadSerial++;
		
		new Thread() {

			public void run() {
				TutorService service = new TutorService(context);
				List<Tutors> page = null;
				try {
					// The adapter reads the tutors field, so the handler replaces it on the main
					// thread with this page.
					page = service.searchTutors(1,pageSize,searchWord);
				} catch (Exception e) {
					// The exception leaves page null, so the null branch below also posts
					// MSG_FIND_ERROR.
					handler.sendEmptyMessage(MSG_FIND_ERROR);
				}

				if (page != null) {
					// Classification with pageSize 10: 10 rows give INIT_FINISH, 4 rows give
					// INIT_LAST_PAGE, and 0 rows give EMPTY_RESULT.
					if (page.size() > 0) {
						if(page.size()<pageSize){
							handler.obtainMessage(MSG_INIT_LAST_PAGE, page).sendToTarget();// 需要更新的界面不在主线程，用handler传递消息至主线程更新
						}else{
							handler.obtainMessage(MSG_INIT_FINISH, page).sendToTarget();// 需要更新的界面不在主线程，用handler传递消息至主线程更新
						}
					} else {
						handler.sendEmptyMessage(MSG_EMPTY_RESULT);
					}
				} else {
					handler.sendEmptyMessage(MSG_FIND_ERROR);
				}
			}
		}.start();
	}
	
	private void loadNextPage() {
		// Page, word and serial are captured here on the calling thread, so the request matches
		// the search that was current when the scroll happened.
		pageIndex++;
		final int requestPage = pageIndex;
		final String requestWord = searchWord;
		final int requestSerial = loadSerial;
		new Thread() {

			public void run() {
				TutorService service = new TutorService(context);
				List<Tutors> page = null;
				try {
					page = service.searchTutors(requestPage,pageSize,requestWord);
				} catch (Exception e) {
					// The error is only logged. The page stays null and is reported below as
					// MSG_LOAD_MORE_FAILED.
					Log.e(TAG, "load more request error", e);
				}

				if (page != null) {
					if (page.size() > 0) {
						if(page.size()<pageSize){
							handler.obtainMessage(MSG_LOAD_MORE_LAST, requestSerial, 0, page).sendToTarget();
						}else{
							handler.obtainMessage(MSG_LOAD_MORE_APPEND, requestSerial, 0, page).sendToTarget();
						}
					} else {
						handler.obtainMessage(MSG_LOAD_MORE_EMPTY, requestSerial, 0).sendToTarget();
					}
				} else {
					handler.obtainMessage(MSG_LOAD_MORE_FAILED, requestSerial, 0).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Row view references, stored as the row's tag.
	 */
	private class TeacherItemHolder {
		ImageView headerImage;
		LinearLayout tagsLayout;
		TextView companyView;
		TextView scoreView;
		TextView nameView;
		TextView typeView;
		TextView positionView;
		TextView timeView;
	}

	class TeacherListAdapter extends BaseAdapter {

		public int getCount() {
			return tutors.size();
		}

		public Object getItem(int position) {
			return tutors.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, so the tag views added below always start from an
			// empty layout.
			TeacherItemHolder holder = new TeacherItemHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.teacher_list_item, null);
			holder.headerImage = (ImageView) convertView.findViewById(R.id.iv_teacher_header);
			holder.tagsLayout = (LinearLayout) convertView.findViewById(R.id.ll_tags);
			holder.tagsLayout.setTag(position);
			holder.companyView=(TextView) convertView.findViewById(R.id.tv_teacher_company);
			holder.scoreView=(TextView) convertView.findViewById(R.id.tv_teacher_score);
			holder.nameView=(TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.typeView=(TextView) convertView.findViewById(R.id.tv_teacher_type);
			holder.positionView=(TextView) convertView.findViewById(R.id.tv_teacher_position);
			holder.timeView=(TextView) convertView.findViewById(R.id.tv_teacher_time);
			convertView.setTag(holder);

			final Tutors teacher = tutors.get(position);
			holder.nameView.setText(teacher.getTuName());
			holder.typeView.setText(teacher.getTuSign());
			holder.companyView.setText(teacher.getTuCpy());
			holder.positionView.setText(teacher.getTuJob());
			// Score and time are turned into strings before setText, so they are shown as text.
			holder.scoreView.setText(teacher.getTuScores()+"");
			holder.timeView.setText(teacher.getTuTuTime()+"");
			
			String url = teacher.getTuImg();
			// An empty or null image URL falls back to a bundled drawable.
			if (teacher.getTuImg() != null && ! teacher.getTuImg().equals("")) {
				bitmapUtils.display(holder.headerImage, url);
			}else{
				holder.headerImage.setImageDrawable(getResources().getDrawable(R.drawable.test));
			}

			// The tags come as one comma-separated string, and each part becomes its own TextView.
			String[] tags = teacher.getTuGoodIn().split(",");
			for (int i = 0; i < tags.length; i++) {
				TextView tv = new TextView(context);
				tv.setText(tags[i]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, ListViewUtils.dpToPx(context, 5), 0);
				tv.setLayoutParams(params);
				tv.setTextSize(12);
				// Tag colours cycle yellow, green, blue by index, so a fourth tag (index 3) is
				// yellow again.
				switch (i % 3) {
				case 0:
					tv.setBackgroundResource(R.drawable.tag_yellow);
					break;
				case 1:
					tv.setBackgroundResource(R.drawable.tag_green);
					break;
				case 2:
					tv.setBackgroundResource(R.drawable.tag_blue);
					break;
				default:
					break;
				}
				tv.setGravity(Gravity.CENTER);
				// The layout's tag was set to this position above, so every tag is added.
				if ((Integer) holder.tagsLayout.getTag() == position) {
					holder.tagsLayout.addView(tv);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TeacherMainActivity.class);
					// Passes the whole Tutors object as an extra, so Tutors must be Serializable
					// or Parcelable.
					intent.putExtra("teacher", teacher);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports this page as started to the analytics agent under TAG.
		MobclickAgent.onPageStart(TAG);
		// 如果数据为载入时，判断是否显示改页面，如显示则调用载入方法
		if (getUserVisibleHint() && !dataLoaded) {
			dataLoaded = true;
			loadFirstPage();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible sets dataLoaded, so a later onResume does not start another first-page
		// load.
		if (isVisibleToUser) {
			Log.e(TAG, "ReList——CanSee");
			if (!dataLoaded) {
				dataLoaded = true;
			}
			// 如果载入失败，从新载入
			if (loadFailed) {
				// Cleared before reloading, so the reload happens at most once until the next
				// failure sets the flag again.
				loadFailed = false;
				// 如果丢失，先检查状态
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
	
	
}
