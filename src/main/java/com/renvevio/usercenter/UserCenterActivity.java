/*
 * Shows the user centre screen. When userId is 0 it shows a logged-out panel with a login button;
 * otherwise it shows the name, avatar, credit text and counts. The id comes from
 * SharedPrefsManager or from the login dialog's callback, which posts MSG_LOGIN_SUCCESS so the
 * screen is redrawn. For a logged-in user, refreshUserView starts two background threads through
 * UserCenterService, one for counts and one for the profile. Both report to a main-thread handler,
 * which updates views or writes the profile to SharedPreferences. Entry rows report an analytics
 * event and open their list screens only when someone is logged in.
 */
package com.renvevio.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.MycenterNum;
import com.renvevio.model.Userinfo;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.RoundImageView;
import net.tsz.afinal.FinalBitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的中心，用户中心
 */
@SuppressLint("HandlerLeak")
public class UserCenterActivity extends FragmentActivity implements LoginActivity.LoginCallback {

	/**
	 * Message codes sent by worker threads and the login callback; handleMessage switches on
	 * msg.what to pick the matching update.
	 */
	private static final int MSG_CREDITS_LOADED = 1;
	private static final int MSG_LOAD_FAILED = 2;
	private static final int MSG_LOGIN_SUCCESS = 3;
	private static final int MSG_USER_INFO_LOADED = 4;

	private Context context;
	private LinearLayout modifyLayout; // 个人信息修改
	private LinearLayout returnLayout; // 返回按钮
	private RelativeLayout problemLayout; // 我关注的问题
	private RelativeLayout answerLayout; // 我回答的问题
	private RelativeLayout recruitmentLayout; // 我关注的宣讲会
	private RelativeLayout recommendLayout; // 我关注的文章
	private Button loginButton; //登陆按钮
	private TextView creditText; //小纸条数目
	private TextView nameText; //用户名
	private TextView attentionNumText;
	private TextView answerNumText;
	private TextView recruitmentNumText;
	private TextView recommendNumText;
	
	private LinearLayout notLoginLayout;
	private LinearLayout loginLayout;
	
	private RoundImageView avatarImage; //头像
	
	public SharedPreferences userPrefs;
	public SharedPreferences globalPrefs; //设置全局变量的SharedPreferences
	
	private int userId;
	/**
	 * Static, so it outlives this activity instance; the loadUserInfo thread sets it before
	 * sending MSG_USER_INFO_LOADED, and saveUserInfo reads it.
	 */
	static Userinfo currentUser;
	
	/**
	 * refreshUserView enables this item and changes its icon only when it is non-null.
	 */
	private MenuItem optionsMenuItem;
	Dialog_Login_Fragment loginDialog;
	
	/**
	 * Replaced by getMyCenter's result on a worker thread; MSG_CREDITS_LOADED is sent only when
	 * that result is non-null, so the handler then reads the new counts.
	 */
	private MycenterNum mycenterNum = new MycenterNum();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		// A userId of 0 means no user is logged in; every branch in this class tests for that
		// value.
		userId = SharedPrefsManager.getUserId(context);
		
		setContentView(R.layout.mycenter);
		initModifyAndReturn();
		initViews();
		// refreshUserView uses the layouts and text views that initViews looks up, so it must run
		// after initViews.
		refreshUserView();
	}

	public void initViews() {
		notLoginLayout = (LinearLayout) findViewById(R.id.ll_not_login);
		loginLayout = (LinearLayout) findViewById(R.id.ll_login);
		creditText = (TextView) findViewById(R.id.tv_uc_credit);
		nameText = (TextView) findViewById(R.id.tv_uc_name);
		attentionNumText = (TextView) findViewById(R.id.tv_attention_num);
		answerNumText = (TextView) findViewById(R.id.tv_answer_num);
		recruitmentNumText = (TextView) findViewById(R.id.tv_recruitment_num);
		recommendNumText = (TextView) findViewById(R.id.tv_recommend_num);
		
		avatarImage = (RoundImageView) findViewById(R.id.iv_uc_header);
		
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLoginDialog();
			}
		});
		
		problemLayout = (RelativeLayout) findViewById(R.id.ll_uc_problem);
		problemLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackEvent("see_userCenter", "关注的题目");
				// The analytics event is reported before the login check, so taps while logged out
				// are counted but open nothing.
				if(userId == 0){ //登陆验证
					return;
				}
				Intent intent = new Intent(context, MyPBTentionListActivity.class);
				startActivity(intent);
			}
		});
		
		answerLayout = (RelativeLayout) findViewById(R.id.ll_uc_answer);
		answerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackEvent("see_userCenter", "回答的题目");
				if(userId == 0){ //登陆验证
					return;
				}
				Intent intent = new Intent(context, MyPBAnswerListActivity.class);
				startActivity(intent);
			}
		});
		
		recruitmentLayout = (RelativeLayout) findViewById(R.id.ll_uc_recruitment);
		recruitmentLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackEvent("see_userCenter", "收藏的宣讲会");
				if(userId == 0){ //登陆验证
					return;
				}
				Intent intent = new Intent(context, MyRecruitmentListActivity.class);
				startActivity(intent);
			}
		});
		
		recommendLayout = (RelativeLayout) findViewById(R.id.ll_uc_recommend);
		recommendLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackEvent("see_userCenter", "收藏的文章");
				if(userId == 0){ //登陆验证
					return;
				}
				Intent intent = new Intent(context, MyRecommendListActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.ll_uc_teacher).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackEvent("see_userCenter", "我的导师");
				if(userId == 0){ //登陆验证
					return;
				}
				startActivity(new Intent(context, MyTeacherListActivity.class));
			}
		});
		
		findViewById(R.id.ll_uc_collect).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackEvent("see_userCenter", "我的收藏");
				if(userId == 0){ //登陆验证
					return;
				}
				startActivity(new Intent(context, UCMainActivity.class));
			}
		});
	}

	public void refreshUserView(){
		// A 0 id is read again from SharedPrefsManager, so a login stored there appears when
		// refreshUserView runs again, for example from onRestart.
		if(userId == 0){
			userId = SharedPrefsManager.getUserId(context);
		}
		if(userId == 0){ //显示未登录状态
			notLoginLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			creditText.setVisibility(View.GONE);
		}else{ //显示登陆状态
			notLoginLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			creditText.setVisibility(View.VISIBLE);
			
			if(optionsMenuItem != null){
				optionsMenuItem.setEnabled(true);
				optionsMenuItem.setIcon(R.drawable.appbar_ico_modify);
			}
			
			// Profile fields come from a per-user preferences file named after the id, e.g. user
			// 42 reads the file "42", the same file saveUserInfo writes.
			SharedPreferences sp =getSharedPreferences(String.valueOf(userId), MODE_PRIVATE);
			nameText.setText(sp.getString("uname", "")); //用户名赋值
			String faceUrl = sp.getString("uface", "");
			FinalBitmap finalBitmap = FinalBitmap.create(this);
			// With no stored avatar URL, the placeholder depends on gender: "女" picks
			// R.drawable.test; anything else, including a missing value that defaults to "男",
			// picks R.drawable.product.
			if(!faceUrl.equals("")){
				finalBitmap.display(avatarImage, faceUrl); // 头像赋值
			} else {
				if(sp.getString("ugender", "男").equals("女")){
					avatarImage.setImageResource(R.drawable.test);
				} else {
					avatarImage.setImageResource(R.drawable.product);
				}
			}
			// Both loads run on parallel threads; the name and avatar above come only from stored
			// preferences, and a new profile is saved but not redrawn until refreshUserView runs
			// again.
			loadCredits();
			loadUserInfo();
		}
	}
	
	/**
	 * Created during field setup on the main thread, so messages are handled on the main looper,
	 * where views may be changed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_CREDITS_LOADED:
				// Counts become text with + "" because setText with a bare int would treat the
				// number as a string resource id.
				creditText.setText("积分" + mycenterNum.getCreditsnum() + "  小纸条" + mycenterNum.getNotenum()); //小纸条赋值
				attentionNumText.setText(mycenterNum.getProblemfavnum() + "");
				answerNumText.setText(mycenterNum.getProblemanswersnum() + "");
				recruitmentNumText.setText(mycenterNum.getMyfavrecruit() + "");
				recommendNumText.setText(mycenterNum.getMyfavrecommend() + "");
				break;
			case MSG_LOAD_FAILED:
				Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN_SUCCESS:
				if(loginDialog != null){
					loginDialog.dismiss();
				}
				// Rerun after login so the modify row turns visible for the new userId, and then
				// the whole panel is redrawn.
				initModifyAndReturn();
				refreshUserView();
				break;
			case MSG_USER_INFO_LOADED:
				saveUserInfo();
				break;
			}
		};
	};
	
	/**
	 * Each call builds a new UserCenterService on the worker thread and stores the result in the
	 * field before sending the message, so the handler reads the new counts.
	 */
	private void loadCredits(){ //获取积分
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCenterService usvc = new UserCenterService(context);
				mycenterNum = usvc.getMyCenter(userId);
				if(mycenterNum != null){
					handler.sendEmptyMessage(MSG_CREDITS_LOADED);
				} else {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		}).start();
	}
	
	private void loadUserInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCenterService usvc = new UserCenterService(context);
				// A null profile sends no message, so a failed profile load stays silent, unlike a
				// failed counts load, which shows a toast.
				currentUser = usvc.getUserinfo(userId);
				if(currentUser != null){
					handler.sendEmptyMessage(MSG_USER_INFO_LOADED);
				}
			}
		}).start();
	}
	
	// 将个人信息保存至sharedPreferences
	public void saveUserInfo(){
		// The file is named by the profile's uid, which matches the file refreshUserView reads
		// when that uid equals userId.
		userPrefs = context.getSharedPreferences(String.valueOf(currentUser.getUid()),Context.MODE_PRIVATE);
		if(userPrefs == null){
			return;
		}
		Editor preEdit = userPrefs.edit();
		preEdit.putInt("uid",currentUser.getUid());
	    preEdit.putString("uname",currentUser.getUname());
	    preEdit.putString("uface",currentUser.getUfaceImg());
	    // A null or empty phone number is skipped, so it never overwrites a phone number already
	    // stored.
	    if(currentUser.getUphone() != null && !currentUser.getUphone().equals("")){
	    	preEdit.putString("uphone",currentUser.getUphone());
	    }
	    preEdit.putString("uemail",currentUser.getUemail());
	    preEdit.putString("uworkPlace",currentUser.getUintentLocation());
	    preEdit.putString("uschool",currentUser.getUschool());
	    preEdit.putString("ujob",currentUser.getUintentJobType());
	    preEdit.putString("umajor",currentUser.getUdiscipline());
	    preEdit.putString("ugrade",currentUser.getUgrade());
	    preEdit.putInt("ulevel",currentUser.getUlevel());
	    // commit writes synchronously on the main thread and returns once the values are stored.
	    preEdit.commit();
	    
	    globalPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		Editor globalEdit = globalPrefs.edit();
		// Records the uid of the last saved profile under "user_sp" in the shared "UserInfo" file.
		globalEdit.putInt("user_sp", currentUser.getUid());
		globalEdit.commit();
	}
	
	/**
	 * A new dialog is created on each tap; registering this activity as its callback routes a
	 * successful login to onLoginSuccess.
	 */
	private void showLoginDialog(){
		loginDialog = new Dialog_Login_Fragment();
		loginDialog.setLoginCallback(this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		loginDialog.show(transaction, "df");
	}
	
	public void initModifyAndReturn(){
		// The modify row is hidden while userId is 0 and shown otherwise; after login this method
		// runs again to show it.
		modifyLayout = (LinearLayout) findViewById(R.id.ll_modify);
		// 未登陆 隐藏个人信息修改按钮，登录后显示
		modifyLayout.setVisibility(userId == 0 ? View.GONE : View.VISIBLE);
		modifyLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackEvent("see_userCenter", "修改个人信息");
				Intent intent = new Intent(context,
						MoreAccountSetActivity.class);
				startActivity(intent);
			}
		});
		returnLayout = (LinearLayout) findViewById(R.id.ll_return);
		returnLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reloads the panel and both background loads each time the activity returns after being
	 * stopped.
	 */
	protected void onRestart() {
		super.onRestart();
		refreshUserView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLoginSuccess(int userid, String string) {
		// userId is set first, so refreshUserView skips rereading preferences; the redraw and the
		// dialog dismissal happen through the handler on the main thread.
		userId = userid;
		handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
	}
	
	//统计事件
	private void trackEvent(String action, String item) {
		// Each event carries the row's label under "itemName" and is sent through
		// AnalyticsReporter with the given action name.
		Map<String, String> params = new HashMap<String, String>();
		params.put("itemName", item);
		AnalyticsReporter.reportEvent(context, action, params);
	}
}
