/*
 * Shows the paged discussion for the item whose id arrives as the intent extra "riid", and lets a
 * logged-in user post a comment or a reply to a tapped row. Worker threads fetch pages or post a
 * comment through RecommendService, then send a message code to the handler, which updates the
 * adapter, the list's load-more footer and the input controls on the UI thread. The shared
 * comments list, pageIndex, pendingComment, userId and replyParentId tie these steps together.
 * Sending needs a stored user; the login dialog's callback sets userId, and the handler then
 * reloads the user preferences.
 */
package com.renvevio.knowledge;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommenddiscussWithUser;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.recommend.RecommendService;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.PointsReporter;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.CustomListView;
import com.renvevio.usercenter.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends FragmentActivity implements LoginActivity.LoginCallback{
	private String pageTag = CommentListActivity.class.getSimpleName();
	public Context context;
	public int sourceType = 0;
	/**
	 * userId 0 means no logged-in user; replyParentId 0 posts a top-level comment, a tapped row
	 * sets it to that comment's id, and a successful send resets it.
	 */
	int knowledgeId, userId=0, replyParentId=0, unusedB, unusedE;
	Boolean unusedFlag = false;
	String title;
	private RelativeLayout errorLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout contentLayout;
	private LinearLayout noDiscussLayout;
	private ProgressBar progressBar;
	private FinalBitmap imageLoader;
	public SharedPreferences userInfoPrefs, userPrefs, delPrefs;
	private CustomListView listView;
	private ActionBar actionBar;
	private CommentAdapter adapter;
	private EditText inputEdit;
	private ImageButton sendButton;
	/**
	 * Codes the worker threads send to the handler; each is a case in handleMessage.
	 */
	private static final int MSG_SEND_FAILED = 7, MSG_SEND_OK = 8, MSG_LOAD_INFO_FAILED = 9, 
			MSG_UNUSED_14 = 14, MSG_SHOW_CONTENT = 13, MSG_FIRST_PAGE_OK = 21,  MSG_LOGIN_DONE = 23,
			MSG_LOAD_FAILED = 15, MSG_LOAD_OK = 16, MSG_LOAD_MORE_ERROR = 18, MSG_LOAD_MORE_OK=19, 
			MSG_NO_MORE = 20, MSG_EMPTY = 17, MSG_UNUSED_22 = 22;
	/**
	 * pageIndex is 1-based; onLoad increments it before fetching, and a failed load-more
	 * decrements it again.
	 */
	private int pageIndex = 1, pageSize = 10;
	/**
	 * Replaced as a whole by loadComments on a worker thread; the handler hands this same list to
	 * the adapter before each refresh.
	 */
	List<RecommenddiscussWithUser> comments;
	/**
	 * Built by sendComment and appended to the list only after the server returns a nonzero id.
	 */
	RecommenddiscussWithUser pendingComment = null;
	Dialog_Login_Fragment loginDialog;
	/**
	 * 初始化UI组件监听器
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.kno_comments);
		context = this;
		knowledgeId = getIntent().getIntExtra("riid", 0);
		ActionBar bar = getActionBar();	
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		initViews();
		bindListeners();
		// With id 0 nothing is fetched and the list stays on the adapter's own empty list.
		if (knowledgeId != 0) { loadComments(pageIndex, pageSize, knowledgeId); }
		else { Toast.makeText(this, "异常: 题目ID 为0", Toast.LENGTH_LONG).show(); }
	}
	private void initViews(){
		actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setTitle("文章评论");
			actionBar.setDisplayHomeAsUpEnabled(true);	
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);	
		}					 
		listView = (CustomListView) findViewById(R.id.list_discuss_kno);  
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		inputEdit = (EditText) findViewById(R.id.edit_your_idea_kno);
		sendButton = (ImageButton) findViewById(R.id.btn_send_your_idea_click_kno);
		progressBar = (ProgressBar) findViewById(R.id.loading_ptr_progressbar_kno);
		noDiscussLayout = (LinearLayout) findViewById(R.id.linl_nodiscuss_kno);
	}
	private void bindListeners(){
		imageLoader = FinalBitmap.create(context);
		userInfoPrefs = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// A nonzero "user_sp" names a per-user preferences file holding "uid", "uname" and
		// "uface"; without it userPrefs stays null and sending opens the login dialog.
		int user_sp = userInfoPrefs.getInt("user_sp", 0);
		delPrefs = this.getSharedPreferences("DelPD", Context.MODE_PRIVATE);
		if(user_sp != 0){
			userPrefs = this.getSharedPreferences(String.valueOf(user_sp), Context.MODE_PRIVATE);
			userId = userPrefs.getInt("uid", 0);
		}
		// comments is still null here, so the adapter starts with its own empty list.
		adapter = new CommentAdapter(context, comments);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() { pageIndex = 1;
			loadComments(pageIndex, pageSize, knowledgeId);} });
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {pageIndex++;
			loadMoreComments(pageIndex, pageSize, knowledgeId);} });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions run one ahead of comments indexes, so position 1 reads
				// comments[0].
				String n = comments.get(position - 1).getUname();
				replyParentId = comments.get(position - 1).getPdicussid();
				inputEdit.setText("回复 @" + n + " :");
				CharSequence text = inputEdit.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					// Puts the cursor after the "回复 @name :" prefix so the reply is typed after
					// it.
					Selection.setSelection(spanText, text.length());
				} }
		});
		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// This checks SharedPrefsManager, while the send button checks the userId field
				// and userPrefs.
				if (hasFocus) { if (SharedPrefsManager.getUserId(context) == 0) showLoginDialog(); }
			}
		});
		inputEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String tmp = inputEdit.getText().toString();
				// Keeps the send button disabled while the box is empty.
				if(tmp.length()>0){ sendButton.setEnabled(true); }
				else { sendButton.setEnabled(false); }
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(userId == 0 || userPrefs == null){ showLoginDialog(); }
				else {
					String inputStr = StringUtils.clean(inputEdit.getText().toString());
					// The cleaned text must be at least 3 characters: "ab" only shows the toast,
					// "abc" is sent.
					if (!inputStr.equals("") && inputStr.length() > 2) {
						// The progress bar replaces the button until MSG_SEND_OK or
						// MSG_SEND_FAILED restores it.
						progressBar.setVisibility(View.VISIBLE);
						sendButton.setVisibility(View.GONE);
						sendComment(knowledgeId, userId, replyParentId, inputStr);
					} else Toast.makeText(CommentListActivity.this, "童鞋，多写点你的想法嘛", Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	public void loadComments(final int currentPage,final int pageSize,final int knowledgeId) {
		new Thread() { public void run() {
			// Toast.makeText needs a Looper on the calling thread, so the catch block's toast
			// would throw without this.
			Looper.prepare();
			RecommendService recommendService = new RecommendService(context);
			comments = new ArrayList<RecommenddiscussWithUser>();
			// An exception sets comments to null, which becomes MSG_LOAD_FAILED below.
			try { comments = recommendService.getRecommendDiscuss(currentPage, pageSize,knowledgeId);
			} catch (Exception e) { comments = null; Toast.makeText(CommentListActivity.this, "异常: " + e.toString(),Toast.LENGTH_LONG).show();}
			
			if (comments != null) {
				// Compares against the field pageSize: with 10, a page of 7 rows sends
				// MSG_FIRST_PAGE_OK (no further pages), a page of 10 sends MSG_LOAD_OK (load-more
				// enabled), and 0 rows sends MSG_EMPTY.
				if(comments.size() > 0){ if(comments.size() < CommentListActivity.this.pageSize){ handler.sendEmptyMessage(MSG_FIRST_PAGE_OK); } else {  handler.sendEmptyMessage(MSG_LOAD_OK); } }
				else {handler.sendEmptyMessage(MSG_EMPTY);}
			} else handler.sendEmptyMessage(MSG_LOAD_FAILED); 
		} }.start();
	}
	public void loadMoreComments(final int currentPage,final int pageSize,final int knowledgeId) {
		new Thread() { public void run() {
			Looper.prepare();
			RecommendService recommendService = new RecommendService(context);
			// Stays null when the request throws, which sends MSG_LOAD_MORE_ERROR.
			List<RecommenddiscussWithUser> moreComments = null;
			try {moreComments = recommendService.getRecommendDiscuss(currentPage, pageSize,knowledgeId);
			} catch (Exception e) { Toast.makeText(CommentListActivity.this, "异常: " + e.toString(),Toast.LENGTH_LONG).show();}

			if (moreComments != null) {
				if(moreComments.size() > 0){
					// The handler appends these to comments in MSG_LOAD_MORE_OK.
					handler.obtainMessage(MSG_LOAD_MORE_OK, moreComments).sendToTarget();
				}
				else handler.sendEmptyMessage(MSG_NO_MORE); //没有更多评论
			}else handler.sendEmptyMessage(MSG_LOAD_MORE_ERROR); //加载评论失败
		}	
		}.start();
	}
	/**
	 * 在后台发送的评论
	 * @param sId
	 * @param uId
	 * @param pId
	 * @param uMsg
	 */
	public void sendComment(final int sId, final int uId, final int pId, final String uMsg) {
		// The local copy carries the text, parent id, item id, current time and the user's stored
		// name and avatar, so the new row can be shown without reloading the page; userPrefs must
		// be non-null, which the send click checks.
		pendingComment = new RecommenddiscussWithUser();
		pendingComment.setPainfo(uMsg);
		pendingComment.setPaparentId(pId);
		pendingComment.setPdid(sId); //关于哪个题目的评论
		pendingComment.setPapubTime(DateUtils.getNowDateTime());
		String face = userPrefs.getString("uface", "");
		String name = userPrefs.getString("uname", "");
		pendingComment.setUface(face);
		pendingComment.setUid(uId);
		pendingComment.setUname(name);
		new Thread() { public void run() {
			Looper.prepare();
			RecommendService recommendService = new RecommendService(context);
			// Stays 0 if the request throws, so an exception is handled as a failed send.
			int added = 0;
			try {
				added = recommendService.addRecommendDiscuss(sId, uId, pId, uMsg);
			} catch (Exception e) {
				
				Toast.makeText(CommentListActivity.this, "异常: " + e.toString(),Toast.LENGTH_LONG).show();
			}
			if (added != 0) { //是否成功
				// The server's nonzero return becomes this comment's id, so tapping the new row
				// can reply to it.
				pendingComment.setPdicussid(added);
				handler.sendEmptyMessage(MSG_SEND_OK);
			} else {
				handler.sendEmptyMessage(MSG_SEND_FAILED);
			} } }.start();

	}
	/**
	 * ListView Adapter
	 */
	private class CommentAdapter extends BaseAdapter {
		/**
		 * The activity swaps in its current list through the comments field before each
		 * notifyDataSetChanged.
		 */
		private LayoutInflater inflater;
		List<RecommenddiscussWithUser> comments;
		public CommentAdapter(Context context, List<RecommenddiscussWithUser> comments) {
			inflater = LayoutInflater.from(context);
			// A null list is replaced by an empty one, so getCount never dereferences null.
			if (comments != null) {
				this.comments = comments;
			} else {
				this.comments = new ArrayList<RecommenddiscussWithUser>();
			}
		}
		@Override public int getCount() { return comments.size(); }
		@Override public Object getItem(int position) {	return comments.get(position); }
		@Override public long getItemId(int position) { System.out.println("getItemId = " + position);
		// Ids are the row positions, not comment ids.
		return position; }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused; the holder in the view's tag saves repeated
			// findViewById lookups.
			int count = getCount();
			if (count == 0)
				return null;
			CommentViewHolder comViewHolder = null;
			if (convertView == null) { convertView = inflater.inflate(R.layout.kno_comments_item, null);
			comViewHolder = new CommentViewHolder();
			comViewHolder.dateView = (TextView) convertView.findViewById(R.id.txt_discuss_date_kno);
			comViewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_discuss_name_kno);
			comViewHolder.infoView = (TextView) convertView.findViewById(R.id.txt_discuss_info_kno);
			comViewHolder.faceView = (ImageView) convertView.findViewById(R.id.img_discuss_uface_kno);
			convertView.setTag(comViewHolder); 
			} else { comViewHolder = (CommentViewHolder) convertView.getTag(); }
			RecommenddiscussWithUser rdu = comments.get(position);
			String pD = rdu.getPapubTime();
			// If the time-ago conversion throws, the raw publish time string is shown.
			try { pD = DateUtils.getTimeAgo(pD);
			}catch(Exception e){}	
			comViewHolder.dateView.setText(pD);
			comViewHolder.nameView.setText(rdu.getUname());
			comViewHolder.infoView.setText(rdu.getPainfo());			
			String face = rdu.getUface();
			if(face != null && !face.equals("")){
				comViewHolder.faceView.setVisibility(View.VISIBLE);
				imageLoader.display(comViewHolder.faceView, face);
				comViewHolder.faceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the avatar's space, so rows without a face stay
				// aligned.
				comViewHolder.faceView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	/**
	 * Cached child views for one reused row.
	 */
	public static class CommentViewHolder {
		private TextView dateView;
		private TextView infoView;
		private TextView nameView;
		private ImageView faceView;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking uses the class's simple name, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(pageTag);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageTag);
		MobclickAgent.onPause(this);
	}
	/** ----------------------------我是华丽的分界线(登陆相关)---------------------------- */
	private void showLoginDialog(){
		// A new dialog is created on each call, with this activity as its login callback.
		loginDialog = new Dialog_Login_Fragment();
		loginDialog.setLoginCallback(this);
		FragmentManager fm = getSupportFragmentManager(); 
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
		loginDialog.show(ft, "df");
	}
	@Override
	public void onLoginSuccess(int uid, String avatar) {
		// The dialog dismissal and preference reload are deferred to the handler through
		// MSG_LOGIN_DONE.
		userId = uid;
		handler.sendEmptyMessage(MSG_LOGIN_DONE);
	}
/** ----------------------------我是华丽的分界线---------------------------- */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 处理返回的Message
	 */
	Handler handler = new Handler() {
		// Created as an activity field on the UI thread, so every case runs there and can touch
		// views and shared state that the worker threads fill.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 加载更多错误 */
			case MSG_LOAD_MORE_ERROR:	
				// Rolls back the increment from onLoad: if page 2 fails, pageIndex returns to 1
				// and the next load asks for page 2 again.
				pageIndex--;
				listView.onLoadMoreComplete();
				Toast.makeText(CommentListActivity.this, "加载信息讨论失败，请重试", Toast.LENGTH_LONG).show();
				break;
			case MSG_LOAD_MORE_OK:
				// The page is appended to comments here, so reassigning the list and notifying
				// redraws the extra rows.
				comments.addAll((List<RecommenddiscussWithUser>) msg.obj);
				if(adapter!=null){adapter.comments = comments;  adapter.notifyDataSetChanged();} 
				listView.onLoadMoreComplete();
				break;
			case MSG_NO_MORE:
				listView.onLoadMoreComplete();
				// No further pages: automatic and manual load-more are both turned off.
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
				break;		
			case MSG_LOAD_FAILED:
				Toast.makeText(CommentListActivity.this, "加载信息讨论失败，请重试", Toast.LENGTH_LONG).show();
				break;	
			case MSG_FIRST_PAGE_OK:
				// A single short page: a new adapter is built around it and load-more stays off.
				adapter = new CommentAdapter(context, comments);
				// 加载完毕后清除
				listView.setAdapter(adapter);
				listView.setCanLoadMore(false);
				listView.hideFooter();
				if(loadingLayout!=null){loadingLayout.setVisibility(View.GONE);}
				if(errorLayout!=null){errorLayout.setVisibility(View.GONE);}
				break;
			case MSG_LOAD_OK:
				if(noDiscussLayout!=null)noDiscussLayout.setVisibility(View.GONE);
				// A full page may have more after it, so automatic load-more is turned on.
				if(adapter!=null){adapter.comments = comments;  adapter.notifyDataSetChanged();}
				listView.setCanLoadMoreWithNoText(true);
				listView.setAutoLoadMore(true);
				listView.setCanLoadMore(true);
				break;
			case MSG_EMPTY:
				if(noDiscussLayout!=null)noDiscussLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_LOAD_INFO_FAILED:
				Toast.makeText(CommentListActivity.this, "加载信息失败，请重试", Toast.LENGTH_LONG).show();
				break;
			case MSG_SEND_FAILED:
				progressBar.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				Toast.makeText(CommentListActivity.this, "啊哦，连接失败，请重试", Toast.LENGTH_LONG).show();
				break;
			case MSG_SEND_OK:
				if(pendingComment!=null){
					// After a failed or skipped first load, comments is null and the adapter's own list is shown.
					if(comments==null){ comments = adapter.comments; }
					comments.add(pendingComment);
					if(adapter!=null){
						adapter.comments = comments;
						adapter.notifyDataSetChanged();
						// Scrolls to the end, where the new comment was appended.
						listView.setSelection(adapter.getCount());
					}
				}
				progressBar.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				replyParentId = 0; // the next comment is a new one unless a comment is tapped again
				inputEdit.setText(""); //text cleanup
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				// A first comment on an empty discussion hides the no-comments placeholder.
				noDiscussLayout.setVisibility(View.GONE);		
				//积分和umeng统计代码
				@SuppressWarnings("unused")
				PointsReporter smspoints = new PointsReporter(context, userId, 25);
				// Reports the comment text under this event id; pendingComment is non-null here
				// whenever a send reached MSG_SEND_OK.
				trackEvent("do_knowledge_discuss",pendingComment.getPainfo());
				break;
			case MSG_SHOW_CONTENT:
				if(contentLayout!=null)contentLayout.setVisibility(View.GONE);
				if(loadingLayout!=null)loadingLayout.setVisibility(View.GONE);
				if(errorLayout!=null)errorLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_LOGIN_DONE:
				if(loginDialog!=null)loginDialog.dismiss(); //关闭登陆dialog
				// Repeats the preference lookup from bindListeners, so userPrefs is set and the
				// next send passes the login check.
				if(userId!=0){ //初始化用户pref
					userInfoPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					int user_sp = userInfoPrefs.getInt("user_sp", 0);
					delPrefs = context.getSharedPreferences("DelPD", Context.MODE_PRIVATE);
					if(user_sp != 0){
						userPrefs = context.getSharedPreferences(String.valueOf(user_sp), Context.MODE_PRIVATE);
					}
				}
				break;
			default:
			}
		}
	};
	/**
	 * umeng event 统计
	 * @param eventId
	 */
	private void trackEvent(String eventId, String pOrt){
		// Sends the text under "content" and the intent's "title" extra under "title"; the title
		// is null when the extra is absent.
		Map<String, String> values = new HashMap<String, String>();
		values.put("content", pOrt);
		String title = getIntent().getStringExtra("title");
		values.put("title", title);
		AnalyticsReporter.reportEvent(context, eventId, values);
	}
}
