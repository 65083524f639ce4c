/*
 * Shows the stored user's saved problems in a paged list, fetched in pages of ProblemDetail
 * through UserCenterService. onCreate reads the user id, builds the views, binds the adapter and
 * starts the first-page fetch. Each fetch runs on a new worker thread, builds a new list, assigns
 * it to problemList and posts a message code to messageHandler. On the main thread, the handler
 * points the adapter at that list and switches between the loading, empty, error and load-more
 * states. Reaching the end of the list fetches the next page; a click opens a detail screen for
 * result, and RESULT_OK reloads from page one.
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
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDetail;
import com.renvevio.problembank.PBTechDetailActivity;
import com.renvevio.problembank.ProductDetailActivity;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MyPBTentionListActivity extends Activity {
	private List<ProblemDetail> problemList = new ArrayList<ProblemDetail>();
	private CustomListView listView;
	private ProblemAdapter adapter;
	private TextView mainTipView,subTipView;
	private Button retryButton;
	private RelativeLayout loadingContainer, noDataContainer;
	/**
	 * Stays 0 until onCreate reads the stored id; every fetch passes it to the service.
	 */
	private int userId = 0;
	public Context context;
	public View rootView;
	private String TAG = MyPBTentionListActivity.class.getSimpleName();

    private int loadedCount = 0;
	/**
	 * One-based page number. loadNextPage increments it before fetching, and a failed fetch
	 * decrements it again.
	 */
	private int pageIndex = 1;
	/**
	 * Also the last-page test: a first page shorter than this ends paging.
	 */
	private int pageSize = 20;

	/**
	 * Message codes sent from the worker threads and dispatched in handleMessage.
	 */
	private static final int MSG_REFRESH_OK = 9;
	private static final int MSG_LOAD_MORE_OK = 10;
	private static final int MSG_RESERVED = 11;
    private static final int MSG_EMPTY_LIST = 12;
    private static final int MSG_NETWORK_ERROR = 13;
    private static final int MSG_LOAD_MORE_FAILED = 14;
    private static final int MSG_NO_MORE_DATA = 15;
    private static final int MSG_LAST_PAGE_LOADED = 16;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppContext.getInstance().registerActivity(this);

        this.context = this;

        userId = SharedPrefsManager.getUserId(context);

		rootView = LayoutInflater.from(context).inflate(
				R.layout.mycenter_attention_pro, null);
        setContentView(rootView);
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
		
		initViews();
		// The adapter is built on the list it starts with, before the fetch swaps in the list it
		// fills, so the worker never adds to the adapter's own list.
		initList();
		refreshFirstPage();
	}

	/**
	 * Created by a field initializer while the activity is constructed on the main thread, so the
	 * no-argument Handler is bound to the main looper. Every view change in this class therefore
	 * happens in handleMessage.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_OK:
				if (adapter != null) {
					// Reassigning items is what makes the worker's new list visible. Calling
					// notifyDataSetChanged alone would redraw the list the adapter already held.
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

			case MSG_LOAD_MORE_OK:
				if (adapter != null) {
					adapter.items = problemList;
					adapter.notifyDataSetChanged();
				}

				listView.onLoadMoreComplete();
				break;

			case MSG_LOAD_MORE_FAILED:
				// Undoes the increment from loadNextPage so the next scroll asks for the same page
				// again. For example, with pages 1 and 2 shown, a scroll sets pageIndex to 3; if
				// that fetch returns null it drops back to 2, and the retry requests 3 again.
				pageIndex--;
				listView.onLoadMoreComplete();
				break;

			case MSG_EMPTY_LIST:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				
				// The tip views are looked up only when an empty or error message first arrives,
				// then cached in fields.
				if(mainTipView == null){
					mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}
				if(subTipView == null){
					subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}
				if(retryButton == null){
					retryButton = (Button)rootView.findViewById(R.id.btn_try_again);
				}
				
				if(mainTipView != null){
					mainTipView.setText("去刷真题看看题目呗，说不定有你需要的哟");
				}
				if(subTipView != null){
					subTipView.setVisibility(View.GONE);
					subTipView.setText("多多关注哦");
				}
				if(retryButton != null){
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
				
				if(mainTipView == null){
					mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
				}
				if(subTipView == null){
					subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
				}
				if(retryButton == null){
					retryButton = (Button)rootView.findViewById(R.id.btn_try_again);
				}
				
				if(mainTipView != null){
					mainTipView.setText("网速不大给力，好东西总要郑重点出场");
				}
				if(subTipView != null){
					subTipView.setVisibility(View.GONE);
				}
				if(retryButton != null){
					retryButton.setVisibility(View.VISIBLE);
					// A new listener is set on each error message and replaces the earlier one. It
					// shows the spinner again and reruns the first-page fetch.
					retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (loadingContainer != null) {
								loadingContainer.setVisibility(View.VISIBLE);
							}
							if (noDataContainer != null) {
								noDataContainer.setVisibility(View.GONE);
							}
							
							//重新刷新数据
							refreshFirstPage();
						}
					});
				}
				
				
				break;

			// An empty later page ends paging: auto-load is turned off and the list shows its
			// no-more-data state.
			case MSG_NO_MORE_DATA:
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG)
						.show();
				listView.onLoadMoreComplete();
                listView.setAutoLoadMore(false);
                listView.onNoMoreData();

				break;

            // Sent when the first page holds fewer than pageSize items, for example 7 of 20. The
            // items are shown, and both automatic and manual load-more are turned off.
            case MSG_LAST_PAGE_LOADED:
                if (adapter != null) {
                    adapter.items = problemList;
                    adapter.notifyDataSetChanged();
                }

                listView.setAutoLoadMore(false);
                listView.setCanLoadMore(false);
                listView.onNoMoreData();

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

	private void initViews() {
		listView = (CustomListView) rootView
				.findViewById(R.id.attention_list);
        // Pull-to-refresh is off, so new data arrives only through load-more at the bottom or
        // through refreshFirstPage.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
		
		
        loadingContainer = (RelativeLayout) rootView
        		.findViewById(R.id.loading_container);
        noDataContainer = (RelativeLayout) rootView
        		.findViewById(R.id.nodata_container);

	}

	private void initList() {
		
		adapter = new ProblemAdapter(context, problemList);
		listView.setAdapter(adapter);
		
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicked positions run one ahead of adapter.items indexes, so position 1 is the
				// first entry; position 0 would index -1 and throw.
				ProblemDetail p = adapter.items.get(position - 1);


                // A value of 1 opens ProductDetailActivity with the content and favourite flag;
                // any other value opens PBTechDetailActivity. Both use request code 1, and
                // onActivityResult checks only the result code.
                if(p.getIfWellChosen() == 1){
                    //精选题目，跳转到题目详情
                    Intent i = new Intent(context, ProductDetailActivity.class);
                    i.putExtra("pdid", p.getPdid());
                    // Passes the raw clicked position, which is one greater than the item's index
                    // in items.
                    i.putExtra("pdorder", position);
                    i.putExtra("pdContent", p.getPbinfo());
                    i.putExtra("isFavorite", p.getIsfavorite());
                    startActivityForResult(i,1);
                }else{
                    //普通题目，跳转到题目解析
                    Intent i = new Intent(context, PBTechDetailActivity.class);
                    i.putExtra("pdid", p.getPdid());
                    i.putExtra("order", 0);
                    startActivityForResult(i,1);
                }
			}
		});
	}
	
	
	/**
	 * Resets pageIndex so later load-more calls continue from page 2. The fetch below requests
	 * page 1 literally.
	 */
	private void refreshFirstPage() {
        pageIndex = 1;
		
		new Thread() {
			@Override
			public void run() {
				// Gives this thread a looper, so the Toast in the catch block can be created off
				// the main thread.
				Looper.prepare();

				UserCenterService userCenterService = new UserCenterService(context);

				// The field gets a fresh list at once, but the adapter keeps showing the old one
				// until the handler assigns this one.
				problemList = new ArrayList<ProblemDetail>();
				List<ProblemDetail> plist = null;
				try {
					plist = userCenterService.getMyProblemFavourites(1, pageSize, userId);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
				}
				

				// A null result means the call threw or returned nothing, and leads to the error
				// screen. An empty list leads to the empty screen. A short list marks the last
				// page, and a full page means more may follow.
				if (plist != null) {
					if (plist.size() > 0) {
						for (int i = 0; i < plist.size(); i++) {
							ProblemDetail p = plist.get(i);

							problemList.add(p);
						}
						
						if(plist.size() < pageSize){
							//返回数量小于每页请求数量，已是最后一页
							messageHandler.sendEmptyMessage(MSG_LAST_PAGE_LOADED);
						}else{
							messageHandler.sendEmptyMessage(MSG_REFRESH_OK);
						}
					} else {
						messageHandler.sendEmptyMessage(MSG_EMPTY_LIST);
					}
				} else {
					messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		}.start();
	}

	private void loadNextPage() {
        pageIndex++;
		
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				UserCenterService userCenterService = new UserCenterService(context);

				List<ProblemDetail> plist = null;
				try {
					// Reads pageIndex when the thread runs, after the increment above.
					plist = userCenterService.getMyProblemFavourites(pageIndex, pageSize, userId);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
				}
				

				if (plist != null) {
					if (plist.size() > 0) {
						List<ProblemDetail> merged = new ArrayList<ProblemDetail>(problemList);
						for (int i = 0; i < plist.size(); i++) {
							ProblemDetail p = plist.get(i);

							// Appends to a copy of the current list; the handler then assigns
							// that copy to the adapter.
							merged.add(p);
						}
						problemList = merged;
						
						messageHandler.sendEmptyMessage(MSG_LOAD_MORE_OK);
					} else {
						messageHandler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}
				} else {
					messageHandler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}
			}
		}.start();
	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);


        // Only RESULT_OK reloads, and it starts again from page one.
        if(resultCode == RESULT_OK){
            refreshFirstPage();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * items is public so that messageHandler can swap in each newly fetched list.
     */
    private class ProblemAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public List<ProblemDetail> items;
		
		public ProblemAdapter(Context context, List<ProblemDetail> pList) {
			inflater = LayoutInflater.from(context);
			// A null list is replaced by an empty one, so getCount and getItem never read a null
			// list.
			if (pList != null) {
				items = pList;
			} else {
				items = new ArrayList<ProblemDetail>();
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
			// The position doubles as the row id, since the items carry no separate id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (getCount() == 0) {
				return null;
			}

			// A row view is inflated only when there is none to recycle. Its TextViews are cached
			// in a ViewHolder stored as the view's tag and reused through getTag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mycenter_attention_pro_item, null);
				holder = new ViewHolder();

                holder.attentionCountView = (TextView) convertView.findViewById(R.id.tv_pb_attentionnum);
				holder.discussCountView = (TextView) convertView.findViewById(R.id.tv_pb_disnum);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_pb_title);
				holder.typeView = (TextView) convertView.findViewById(R.id.tv_pb_type);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ProblemDetail p = items.get(position);
			
			// Removes the paragraph tags before parsing the rest as HTML; for example "<p>Q
			// <b>x</b></p>" becomes "Q <b>x</b>", which renders with x in bold.
			String title = p.getPbinfo().replace("<p>", "").replace("</p>", "");

			Spanned titleStr = Html.fromHtml(title); 
	
			holder.titleView.setText(titleStr);

            // Shows the getPdlike count followed by the fixed suffix.
            holder.attentionCountView.setText(p.getPdlike() + "人关注");

			// The discussion count is the size of getProdisList, and 0 when that list is null.
			if (p.getProdisList() != null) {
				holder.discussCountView.setText(p.getProdisList().size() + "条讨论");
			} else {
				holder.discussCountView.setText("0条讨论");
			}

			// The type line joins getCoName with the recruiting season that DateUtils derives from
			// the bank's attend date. It is set only when getProblembank returns a value.
			if(p.getProblembank() != null){
				if(p.getProblembank() != null){
					holder.typeView.setText(p.getCoName() + "  " + DateUtils.getRecruitSeason(p.getProblembank().getPbattendDate()));
				}
			}
			
			return convertView;
		}
    }
	/**
	 * Holds one row's four TextViews, so each recycled row can be refilled without further
	 * findViewById calls.
	 */
	public static class ViewHolder {
        private TextView attentionCountView;
	    private TextView titleView;
		private TextView discussCountView;
		private TextView typeView;
	}
	
}
