/*
 * Lists a tutor's bookable items grouped by category and sends the user on to booking or to a chat
 * with the tutor. A worker thread fetches categories through TutorService and reports the outcome
 * to the handler by message code. The handler builds the category views or shows the failure or
 * empty screens on the fragment's thread. The order button checks stored VIP and login data, logs
 * into the chat service with retries, and opens ChatActivity.
 */
package com.renvevio.teacherorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Cataofcon;
import com.renvevio.model.Consitem;
import com.renvevio.model.Tutors;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.problembank.VipTipDialog;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.usercenter.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class TeacherProjectFragment extends Fragment implements LoginActivity.LoginCallback{
	private View rootView;
	private Context context;
	private Activity activity;
	private Dialog_Login_Fragment loginDialog;
	private RelativeLayout loadingContainer,noDataContainer;
	private TextView mainTipView, subTipView;
	private Button retryButton;
	/**
	 * Counts chat login retries across every loginToChat call in this fragment's lifetime; the
	 * error path compares it with 2.
	 */
	private int loginAttempts = 0;
	
	private String selectedItemName;
	/**
	 * chatUserId is the account id used for the chat login; selectedItemName and selectedItemId
	 * hold the row whose order button was last pressed.
	 */
	private int chatUserId,selectedItemId;
	private LinearLayout categoryContainer;
	/**
	 * Written by the loading thread and read by the handler once MSG_SHOW_LIST arrives, so the
	 * message is always sent after the assignment.
	 */
	private List<Cataofcon> categories = new ArrayList<Cataofcon>();
	public static final String KEY_ITEM_ID = "itemId",KEY_CO_NAME = "coName",KEY_TEACHER_ID="teacherId";
	private Tutors tutor;
	private int tutorId;
	/**
	 * Message codes shared by the loading thread, the chat callbacks and the handler's switch;
	 * each value must stay unique.
	 */
	private static final int MSG_SHOW_LIST = 1,
			MSG_LOAD_FAILED = 2,
			MSG_NO_DATA = 3,
			MSG_LOGIN_DONE = 4,
			MSG_START_CHAT = 5,
			MSG_RETRY_LOGIN = 6;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so a cached rootView is detached from its old container
		// before being returned again. Categories load only on the first creation, so returning to
		// the fragment neither refetches nor adds the category views a second time.
		boolean firstCreate = rootView == null;
		if (firstCreate) {
			rootView = inflater.inflate(R.layout.teacher_project_fragment, null);
		}
		// 缓存rootView，如果已经存在则不进行重新布局
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		bindViews();
		if (firstCreate) {
			loadCategories();
		}
		return rootView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Requires arguments carrying "tid" and a Serializable Tutors under "teacher"; without
		// arguments getArguments returns null and this line throws.
		tutorId = getArguments().getInt("tid");
		tutor = (Tutors) getArguments().getSerializable("teacher");
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	/**
	 * Reruns on every onCreateView, so the fields always point into the current rootView.
	 */
	public void bindViews(){
		loadingContainer = (RelativeLayout) rootView.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView.findViewById(R.id.nodata_container);
		categoryContainer = (LinearLayout) rootView.findViewById(R.id.ll_teacher_project);
	}
	
	/**
	 * Outcomes map to messages: an exception or a null list sends MSG_LOAD_FAILED, an empty list
	 * sends MSG_NO_DATA, and any items send MSG_SHOW_LIST. The network call blocks, so it runs
	 * here instead of on the UI thread.
	 */
	public void loadCategories() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				TutorService service = new TutorService(context);
				try {
					categories = service.getOneTutorsServers(tutorId);;
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
					return;
				}

				if (categories != null) { // 加载成功
					if (categories.size() > 0) {
						handler.sendEmptyMessage(MSG_SHOW_LIST);
					} else {
						handler.sendEmptyMessage(MSG_NO_DATA);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		};
		thread.start();
	}
	
	private void showLoginDialog(){
		loginDialog = new Dialog_Login_Fragment();
		loginDialog.setLoginCallback(this);
		FragmentTransaction fx = getFragmentManager().beginTransaction();
		fx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		loginDialog.show(fx, "df");
	}
	@Override
	public void onLoginSuccess(int userId, String status) {
		if (userId != 0) {// 登录成功
			this.chatUserId = userId;
			handler.sendEmptyMessage(MSG_LOGIN_DONE);
		}
	}
	/**
	 * Inflates one block per category with its own ListView. The list height is set after
	 * setAdapter, so the helper can measure the adapter's rows. A null category name leaves the
	 * layout's default text.
	 */
	private void addCategoryView(Cataofcon cataofcon) {
		View categoryView = LayoutInflater.from(context).inflate(R.layout.teacher_project, null);
		TextView categoryNameView = (TextView) categoryView.findViewById(R.id.tv_teacher_project_type);
		if(cataofcon.getCocName()!=null){
			categoryNameView.setText(cataofcon.getCocName());
		}
			
		ListView list = (ListView) categoryView.findViewById(R.id.list_teacher_share);
		list.setAdapter(new ProjectAdapter(cataofcon.getConsitemlist()));
		ListViewUtils.setListViewHeight(list);
		categoryContainer.addView(categoryView);
	}

	/**
	 * Item ids are list positions. Listeners are attached again on every getView because a
	 * recycled row still holds the listener and item of the row it showed before.
	 */
	class ProjectAdapter extends BaseAdapter {
		private List<Consitem> items = new ArrayList<Consitem>();
		private ProjectAdapter(List<Consitem> items) {
			this.items = items;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.teacher_project_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_teacher_project_name);
				holder.orderButton = (Button) convertView.findViewById(R.id.btn_teacher_order);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Consitem consitem = items.get(position);

			holder.nameView.setText(consitem.getItemname());
			// 点击项目：登录后预约该项目的时间
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A stored user id of 0 means no login, so the login dialog opens instead of
					// TeacherOrderActivity.
					int uid = SharedPrefsManager.getUserId(context);
					if (uid == 0) {
						showLoginDialog();
						return;
					}
					Intent intent = new Intent(context, TeacherOrderActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("tid", tutorId);
					intent.putExtra("itemid", consitem.getItemid());
					intent.putExtra("tname", tutor.getTuName());
					intent.putExtra("type", consitem.getItemname());
					startActivity(intent);
				}
			});
			holder.orderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences userSp = context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
					// Same two-step lookup as elsewhere: the number stored under "user_sp" names
					// the per-user preferences file that holds "uid".
					int user_sp= userSp.getInt("user_sp", 0);
					selectedItemName = consitem.getItemname();
					selectedItemId = consitem.getItemid();
					// The analytics event is recorded on every press, before the VIP and login
					// checks.
					trackEvent("do_chat_with_teacher", tutor.getTuName(),selectedItemName);
					String vipTime = SharedPrefsManager.getInstance().getString2(context, "vipTime");
					String vipType = SharedPrefsManager.getInstance().getString2(context, "vipType");
					// The VIP prompt appears when vipTime is empty, equals the literal checked
					// here, is found after today's date by DateUtils.isDateAfter, or when vipType
					// is not "2". Only when all of these fail does the press go on to the login
					// checks and chat.
					if (vipTime.equals("") || vipTime.equals("1111-11-11") || DateUtils.isDateAfter(vipTime, DateUtils.getNowDate()) || !vipType.equals("2")) {
						VipTipDialog vipTipDialog = new VipTipDialog(context, "teacherOrder",tutor.getTuName()+":"+selectedItemName);
						vipTipDialog.showTipDialog();
					} else {
						if (user_sp == 0) {
							showLoginDialog();
						} else {
							SharedPreferences userInfoSp = context.getSharedPreferences(String.valueOf(user_sp), Activity.MODE_PRIVATE);
							int uid = userInfoSp.getInt("uid", 0);
							if (uid != 0) {
								chatUserId = uid;
								// If the chat SDK already reports a login, the chat opens at once;
								// otherwise loginToChat runs first and opens the chat from its
								// callback.
								if(DemoHXSDKHelper.getInstance().isLogined()){
									//可聊天，跳转到聊天窗口
									openChat(selectedItemName, selectedItemId);			
								}else{
									loginToChat(selectedItemName, selectedItemId);
								}
							} else {
								showLoginDialog();
							}
						}
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's two views in the row tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public TextView nameView;
		public Button orderButton;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Passes ChatActivity the tutor's user id and the selected item's name and id under this
	 * class's public key constants.
	 */
	private void openChat(String itemName, int itemId){
		Intent intent = new Intent(context, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TEACHER_ID, tutor.getUserid());
		bundle.putString(KEY_CO_NAME, itemName);
		bundle.putInt(KEY_ITEM_ID, itemId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Without a network only a toast is shown. The SDK callbacks may run off the UI thread, so
	 * both hop through runOnUiThread before touching views or the handler. Each error path
	 * re-sends the item name and id in a Bundle, because the retry and open-chat messages rebuild
	 * the call from that data.
	 */
	public void loginToChat(final String itemName, final int itemId) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		EMChatManager.getInstance().login(String.valueOf(chatUserId), "<chat-password>",
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									// If loading conversations fails, the chat login is undone and
									// no chat opens.
									EMChatManager.getInstance().loadAllConversations();
								} catch (Exception e) {
									e.printStackTrace();
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DemoHXSDKHelper.getInstance().logout(null);
										}
									});
									return;
								}
								Message msg = handler.obtainMessage();
								Bundle bundle=new Bundle();
								bundle.putInt(KEY_ITEM_ID, itemId);
								bundle.putString(KEY_CO_NAME, itemName);
								msg.setData(bundle);
								msg.what = MSG_START_CHAT;
								handler.sendMessage(msg);
							}
						});
					}
	
					@Override
					public void onProgress(int progress, String status) {
					}
	
					@Override
					public void onError(int code, final String message) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Retries while loginAttempts is below 2. Starting from 0, the
								// counter goes 0→1→2 over two retries, so a third failure opens
								// the chat anyway and toasts the server message.
								if(loginAttempts<2){
									Message msg = handler.obtainMessage();
									Bundle bundle=new Bundle();
									bundle.putInt(KEY_ITEM_ID, itemId);
									bundle.putString(KEY_CO_NAME, itemName);
									msg.setData(bundle);
									msg.what = MSG_RETRY_LOGIN;
									handler.sendMessage(msg);
									loginAttempts++;
								}else{
									Message msg = handler.obtainMessage();
									Bundle bundle=new Bundle();
									bundle.putInt(KEY_ITEM_ID, itemId);
									bundle.putString(KEY_CO_NAME, itemName);
									msg.setData(bundle);
									msg.what = MSG_START_CHAT;
									handler.sendMessage(msg);
									Toast.makeText(context, "登录聊天服务器失败："+message,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LIST:
				// Adds one view per category to categoryContainer. This runs only after a
				// successful load, and a failed load adds none, so a retry does not duplicate
				// them.
				for (int i = 0; i < categories.size(); i++) {
					addCategoryView(categories.get(i));
				}
				Log.e("", "INIT_FINISH");
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_LOAD_FAILED:
				Log.e("", "FIND_ReList_NULL has error");
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				// The tip views and retry button are looked up lazily on first use and then kept
				// in fields shared with MSG_NO_DATA.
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
				if (retryButton != null) {// 绑定重新加载数据点击事件
					retryButton.setVisibility(View.VISIBLE);
					// Retry shows the loading screen again and restarts the whole fetch, which
					// ends in another message to this handler.
					retryButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (loadingContainer != null) {
								loadingContainer.setVisibility(View.VISIBLE);
							}
							if (noDataContainer != null) {
								noDataContainer.setVisibility(View.GONE);
							}
							loadCategories();
						}
					});
				}
				break;
			case MSG_NO_DATA:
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
				// No data is a final state: the retry button is hidden and a secondary tip is
				// shown instead.
				if (mainTipView != null) {
					mainTipView.setText("抱歉~暂无可预约的项目");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.VISIBLE);
					subTipView.setText("我们会尽快完善更多信息！");
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
				break;
			case MSG_LOGIN_DONE:
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
				DemoHXSDKHelper.getInstance().isLogined();
				break;
			case MSG_START_CHAT:
				Bundle bundle = msg.getData();
				String name = bundle.getString(KEY_CO_NAME);
				// The item name and id arrive in the message Bundle under the same keys
				// loginToChat used to pack them.
				int item = bundle.getInt(KEY_ITEM_ID);
				openChat(name, item);
				break;
			case MSG_RETRY_LOGIN:
				Bundle _bundle= msg.getData();
				String _name = _bundle.getString(KEY_CO_NAME);
				int _item = _bundle.getInt(KEY_ITEM_ID);
				// Re-enters loginToChat with the same item, so every retry repeats the network
				// check.
				loginToChat(_name, _item);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reports the event type with the tutor name and item name as parameters.
	 */
	private void trackEvent(String type, String teacherName, String item) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teacherName",teacherName);
		params.put("itemName", item);
		AnalyticsReporter.reportEvent(context, type, params);
	}
}
