package com.renvevio.usercenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.knowledge.CommentListActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.NoticeMessage;
import com.renvevio.problembank.ProductDetailActivity;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyMessageListActivity extends Activity {

	private static final int MSG_PAGE_FULL = 9;
	private static final int MSG_EMPTY_LIST = 12;
	private static final int MSG_NETWORK_ERROR = 13;
	
	private static final int MSG_MARK_READ = 14;
	private static final int MSG_MARK_UNREAD = 15;
	private static final int MSG_NOTIFY_CHANGED = 16;
	private static final int MSG_ITEM_FAILED = 17;
	private static final int MSG_APPEND_OK = 18;
	private static final int MSG_LOAD_FAILED = 19;
	private static final int MSG_NO_MORE = 20;
	private static final int MSG_REFRESH_FAILED = 21;
	private static final int MSG_LAST_PAGE = 22;

	private String tag = MyMessageListActivity.class.getSimpleName();
	private MessageAdapter adapter;
	private List<NoticeMessage> messages = new ArrayList<NoticeMessage>();
	
	public Context context;
	
	private boolean loggedIn = false;

	private int page = 1;
	private int pageSize = 10;

	private int clickedPosition = -1;
	private int userId = 0;
	
	private CustomListView listView;
	private RelativeLayout loadingContainer;
	private RelativeLayout noDataContainer;
	
	private View headerView;
	private RelativeLayout myMsgLayout;
	
	private TextView msgCountText;
	private ImageView forwardIcon;
	private TextView mainTipText;
	private TextView subTipText;
	private Button retryButton;


	private NewMessageReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		this.context = this;		
		userId = SharedPrefsManager.getUserId(context);
		
		if(userId==0){
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		loggedIn = DemoHXSDKHelper.getInstance().isLogined();
		
		setContentView(R.layout.mycenter_news);
		
		initViews();  
		setupList();
		loadFirstPage();
	}

	private void initViews() {
		ActionBar mActionBar = getActionBar();
		if (null != mActionBar) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
		
		listView = (CustomListView) findViewById(R.id.msg_list);
		
		if (null == headerView){
            headerView = this.getLayoutInflater().inflate(R.layout.chat_message_header, null);
        }
		
		myMsgLayout = (RelativeLayout)headerView.findViewById(R.id.my_msg); 
		
		msgCountText = (TextView)headerView.findViewById(R.id.msg_num);
		forwardIcon = (ImageView)headerView.findViewById(R.id.msg_forward);		
			
		listView.addHeaderView(headerView, false, true);
		listView.setCanRefresh(true);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        loadingContainer = (RelativeLayout)findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout)findViewById(R.id.nodata_container);
	}

	private void setupList() {
		adapter = new MessageAdapter(context, messages);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(tag, "onRefresh");
				refreshData();
			}
		});

		listView.setOnLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				 loadMoreData();
			}
		});
		
		myMsgLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(loggedIn){
					Intent intent = new Intent(context, MainActivity.class);
					startActivity(intent);
				}else{
					loginChat();
				}
			}
		});
		
		
		receiver = new NewMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(2);
		registerReceiver(receiver, intentFilter);
	}
	
	private void refreshData() {
		if (!ConnectionUtils.isNetworkAvailable(context)) {
			handler.sendEmptyMessage(MSG_REFRESH_FAILED);
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			return;
		}
		loadFirstPage();
	}

	private void loadMoreData() {
		if (!ConnectionUtils.isNetworkAvailable(context) && !ConnectionUtils.isNetworkAvailable(context)) {
			listView.onLoadMoreComplete(); 
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			return;
		}
		
		this.page++;
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				UserCenterService service;
				service = new UserCenterService(context);
				
				List<NoticeMessage> story = null;
				try {
					story = service.getNoticeList(page, pageSize, userId);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
				
				if (story != null) {
					if (story.size() > 0) {
						handler.obtainMessage(MSG_APPEND_OK, story).sendToTarget();
					}else{
						handler.sendEmptyMessage(MSG_NO_MORE);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		}.start();
	}

	private void loadFirstPage() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				page = 1;
				
				UserCenterService service;
				service = new UserCenterService(context);
				
				List<NoticeMessage> story = null;
				List<NoticeMessage> loaded = new ArrayList<NoticeMessage>();
				try {
					story = service.getNoticeList(page, pageSize,userId);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),Toast.LENGTH_LONG).show();
					story = null;
				}
				
				if (story != null) {
					if (story.size() > 0) {
						loaded.addAll(story);
						if (story.size() < pageSize) {
							handler.obtainMessage(MSG_LAST_PAGE, loaded).sendToTarget();
						} else {
							handler.obtainMessage(MSG_PAGE_FULL, loaded).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(MSG_EMPTY_LIST);
					}
				} else {
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (listView.isRefreshing()) 
				listView.onRefreshComplete(); 

			switch (msg.what) {
			
			case MSG_APPEND_OK:
				messages.addAll((List<NoticeMessage>) msg.obj);
				if (adapter != null) {
					adapter.messages = messages;
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				break;
				
			case MSG_PAGE_FULL:
				messages = (List<NoticeMessage>) msg.obj;
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				if (adapter != null) {
					adapter.messages = messages;
					adapter.notifyDataSetChanged();
				}
				if (loadingContainer != null ) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_LAST_PAGE:
				Log.e(tag, "INIT_FINISH_LESS");
				messages = (List<NoticeMessage>) msg.obj;
				if (adapter != null) {
					adapter.messages = messages;
					adapter.notifyDataSetChanged();
				}
				listView.setCanLoadMore(false);
				listView.onNoMoreData();
				if (loadingContainer != null ) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_EMPTY_LIST:
				listView.setCanLoadMore(false);
				listView.onNoMoreData();
				if (loadingContainer != null ) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTipText == null)
					mainTipText = (TextView) findViewById(R.id.txt_main_tip);
				if (subTipText == null)
					subTipText = (TextView) findViewById(R.id.txt_sun_tip);
				if (retryButton == null)
					retryButton = (Button) findViewById(R.id.btn_try_again);
				if (mainTipText != null)
					mainTipText.setText("暂时还没有消息哦");
					if (subTipText != null){
						subTipText.setVisibility(View.GONE);
						subTipText.setText("多多关注哦");
					}
					if (retryButton != null)
						retryButton.setVisibility(View.GONE);
				break;
			case MSG_REFRESH_FAILED:
				listView.onRefreshComplete();
				break;
			case MSG_NO_MORE:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				Toast.makeText(context , "没有更多了", Toast.LENGTH_LONG ).show();
				break;
			case MSG_LOAD_FAILED:
				listView.onLoadMoreComplete(); 		
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				break;
				
			case MSG_NETWORK_ERROR:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTipText == null)
					mainTipText = (TextView) findViewById(R.id.txt_main_tip);
				if (subTipText == null)
					subTipText = (TextView) findViewById(R.id.txt_sun_tip);
				if (retryButton == null)
					retryButton = (Button) findViewById(R.id.btn_try_again);
				if (mainTipText != null)
					mainTipText.setText("网速不大给力，好东西总要郑重点出场");
				if (subTipText != null)
					subTipText.setVisibility(View.GONE);
				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);
					retryButton.setOnClickListener(new View.OnClickListener() {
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
			case MSG_MARK_READ:
				 SharedPrefsManager.getInstance().saveInt(context, "hasReadMsg", 1);
				break;					
			case MSG_MARK_UNREAD:
				 SharedPrefsManager.getInstance().saveInt(context, "hasReadMsg", 0);
				break;
			case MSG_NOTIFY_CHANGED:
				adapter.notifyDataSetChanged();
				break;
				
			case MSG_ITEM_FAILED:
				break;										
			default:
				break;

			}

		}
	};
	
	
	private void loadReadState() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				UserCenterService service;
				service = new UserCenterService(context);
				
				int intCount = -1;
				try {
					intCount = service.getNoticeCount(userId);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
				}
				
				if(intCount>0){    
					handler.sendEmptyMessage(MSG_MARK_READ);
				}else{                
					handler.sendEmptyMessage(MSG_MARK_UNREAD);
				}
				return;
			}
		}.start();
	}


	private void fetchDetail(final int id, final int uid, final int readType) {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				String item = "";
				UserCenterService service;
				
				service = new UserCenterService(context);
				
				try {
					item = service.updateNoticeReadStatus(id, uid, readType);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
					item = null;
				}
				
				if (item != null && !item.equals("")) 
					handler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
				else
					handler.sendEmptyMessage(MSG_ITEM_FAILED);
			}
		}.start();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} 
		return super.onOptionsItemSelected(item);
	}
	
	private class MessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		public List<NoticeMessage> messages;

		public MessageAdapter(Context context, List<NoticeMessage> messages) {
			this.inflater = LayoutInflater.from(context);
			if (messages != null) {
				this.messages = messages;
			} else {
				this.messages = new ArrayList<NoticeMessage>();
			}
		}

		public int getCount() {
			return this.messages.size();
		}

		public Object getItem(int position) {
			return this.messages.get(position);
		}
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			if(this.getCount()==0) return null;
			
			ViewHolder holder;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.mycenter_news_item, null);
				holder = new ViewHolder();
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_msg_item);;
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_msg_title);
	    		holder.dateText = (TextView) convertView.findViewById(R.id.tv_msg_date);
	    		holder.typeText = (TextView) convertView.findViewById(R.id.tv_msg_type);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NoticeMessage item = messages.get(position);
			Spanned sp=Html.fromHtml(item.getNocontent()); 
			holder.titleText.setText(sp);
			if(item.getNotype()!=null&&!item.getNotype().equals("")){
				holder.typeText.setText(MyMessageListActivity.this.getTypeLabel(item.getNotype()));					
			}else{
				holder.typeText.setVisibility(View.GONE);
			}
			
			if (item.getNoaddtime()!= null&&! item.getNoaddtime().equals("") ) {
				SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd");   
			    String repeatedDate; 
				try {
					repeatedDate = sdf.format(sdf.parse(item.getNoaddtime()));
					holder.dateText.setText(repeatedDate);
			    } catch (ParseException e) {
				e.printStackTrace();
			    }
			}else{
				holder.dateText.setVisibility(View.GONE);
			}
			
			if(item.getNoifread()==1)
				holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			else if(item.getNoifread()==0)
				holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.message_red));
			
			convertView.setOnClickListener(new NoticeClickListener(position));
			return convertView;
		}
		

	}
	
	public static class ViewHolder {
        private LinearLayout itemLayout;
		private TextView titleText;
		private TextView dateText;
		private TextView typeText;
	}

	private class NoticeClickListener implements View.OnClickListener {
		int position;
		public NoticeClickListener(int position) {
			this.position = position;
			clickedPosition = position;
		}

		public void onClick(View v) {
			if (messages == null || messages.size()==0) return ;
			
			NoticeMessage notice = messages.get(position);
			openNotice(notice.getNotype(),notice.getNoinfoid(),notice.getNocontent());
			
			if(notice.getNoifread()==0){
				notice.setNoifread(1);
				
				fetchDetail(notice.getNoid(),notice.getUserid(),notice.getNotype()==6?0:1);
			}
			
		}
	}
	
	private void openNotice(int type,int infoid,String content) {
		if(type==1||type==3||type==4){
			Intent intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("pdid", infoid);
			intent.putExtra("order", 0);
			startActivityForResult(intent, 1);
			
		}
		else if(type==2){
			Intent myIntent=new Intent();
			myIntent.setClass(context,CommentListActivity.class);
			myIntent.putExtra("riid", infoid);
			startActivity(myIntent);		
		}
		else if(type==6){
			Intent myIntent=new Intent(context,ArticleDetailActivity.class);
			myIntent.putExtra("riid",infoid);
			startActivity(myIntent);
		}
		else if(type==5){
			startActivity(new Intent(context, MyRecruitmentListActivity.class));
		}else if(type==7){
			Intent myIntent=new Intent(context,MyMessageOtherActivity.class);
			myIntent.putExtra("otherMessage",content);
			startActivity(myIntent);			
		}
		
	}
	
	private String getTypeLabel(int type) {
		String rs = "";
		switch (type) {
		case 1:
			rs = "有人回复了你的讨论";
			break;
		case 2:
			rs = "有人回复了你的讨论";
			break;
		case 3:
			rs = "你发表的讨论获得了十个赞";
			break;
		case 4:
			rs = "有人回复了你关注的题目";
			break;
		case 5:
			rs = "宣讲会提醒";
			break;
		case 6:
			rs = "活动通知";
			break;		
		case 7:
			rs = "系统消息";
			break;		
		}
		return rs;
	}

	@Override
	protected void onResume() {
		loadReadState();
		if (loggedIn)
			updateUnreadBadge();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
	
	public int getUnreadCount() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}
	
	public void updateUnreadBadge() {
		int count = getUnreadCount();
		if (count > 0) {
			msgCountText.setText(String.valueOf(count));
			msgCountText.setVisibility(View.VISIBLE);
			forwardIcon.setVisibility(View.GONE);
		} else {
			msgCountText.setVisibility(View.GONE);
			forwardIcon.setVisibility(View.VISIBLE);
		}
		SharedPrefsManager.getInstance().saveInt(this.context, "ChatUnreadmsg", count);
	}


	public void loginChat() {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}

		EMChatManager.getInstance().login(String.valueOf(userId), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									EMChatManager.getInstance().loadAllConversations();
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											DemoHXSDKHelper.getInstance().logout(null);
										}
									});
									return;
								}
								Toast.makeText(context, "登录聊天服务器成功", Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "登录聊天服务器失败：" + message,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
		
		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);

	}
	

	
	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadBadge();
			abortBroadcast();
		}
	}
	

}
