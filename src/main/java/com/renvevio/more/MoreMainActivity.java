/*
 * Settings screen that switches between a logged-in and a logged-out header, sends each settings
 * row to another screen, a toast or a local action, and reports most taps as analytics events.
 * Login state comes from the "UserInfo" preferences, where a non-zero user_sp names a second
 * preferences file that holds the uid and the avatar URL. Logging in goes through a login dialog
 * fragment: its callback stores the uid and avatar, then posts a message so the header is updated
 * on the main thread. Logging out unbinds the push alias, signs out of chat, resets user_sp to 0
 * and restores the logged-out header, while the uid field serves as the login flag the click
 * handlers check.
 */
package com.renvevio.more;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.SettingActivity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.CacheUtils;
import com.renvevio.usercenter.LoginActivity;
import com.renvevio.usercenter.MoreAccountSetActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MoreMainActivity extends FragmentActivity implements
		LoginActivity.LoginCallback {
	// 账号设置布局
	private LinearLayout accountSetLayout;
	// 提醒设置布局
	private LinearLayout remindSetLayout;
	// 检查更新布局
	private LinearLayout updateLayout;
	// 给个好评
	private LinearLayout giveMarkLayout;
	// 关于我们布局
	private LinearLayout aboutUsLayout;
	// 意见反馈布局
	private LinearLayout feedbackLayout;
	// 清空缓存布局
	private LinearLayout clearCacheLayout;
	// 已登录布局
	private LinearLayout loggedLayout;
	// 未登录布局
	private LinearLayout unloggedLayout;

	private Context context;
	private ActionBar actionBar;
	private TextView versionText;
	private TextView titleText;
	private ImageView headPicView;
	private FinalBitmap bitmapLoader;
	/**
	 * Per-user preferences file named after the user_sp value; null until initData finds a
	 * logged-in user or logout loads it.
	 */
	public SharedPreferences uidPrefs;
	public SharedPreferences userInfoPrefs;
	// 用户uid
	int uid;

	// 头像url
	String faceUrl;
	/**
	 * Last dialog built by showLoginDialog; the handler dismisses it after a successful login.
	 */
	Dialog_Login_Fragment loginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppContext.getInstance().registerActivity(this);

		context = this;
		setContentView(R.layout.more_setting);
		initViews();
		initData();

	}

	// 创建界面显示元素
	private void initViews() {
		actionBar = getActionBar();
		accountSetLayout = (LinearLayout) findViewById(R.id.linl_accountSet);
		remindSetLayout = (LinearLayout) findViewById(R.id.linl_remindSet);
		giveMarkLayout = (LinearLayout) findViewById(R.id.linl_givemark);
		clearCacheLayout = (LinearLayout) findViewById(R.id.linl_clearcache);
		updateLayout = (LinearLayout) findViewById(R.id.linl_update);
		feedbackLayout = (LinearLayout) findViewById(R.id.linl_feedback);
		aboutUsLayout = (LinearLayout) findViewById(R.id.linl_aboutUs);
		loggedLayout = (LinearLayout) findViewById(R.id.linl_logged);
		unloggedLayout = (LinearLayout) findViewById(R.id.linl_unlogged);
		headPicView = (ImageView) findViewById(R.id.img_headPic);
		versionText = (TextView) findViewById(R.id.txt_version);
	}

	/**
	 * Must run after initViews, because it reads the view fields to set visibility and attach
	 * listeners.
	 */
	private void initData() {
		if (null != actionBar) {
			actionBar.setTitle("设置");
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);// 最关键的就是把logo隐藏掉
		}
		bitmapLoader = FinalBitmap.create(this);
		userInfoPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// 0 means logged out; otherwise the number as decimal text names the per-user file, e.g.
		// user_sp 42 reads uid and uface from preferences "42".
		int userSp = userInfoPrefs.getInt("user_sp", 0);
		if (userSp == 0) {
			loggedLayout.setVisibility(View.GONE);
			unloggedLayout.setVisibility(View.VISIBLE);
			bitmapLoader.display(headPicView, "");
		} else {
			uidPrefs = getSharedPreferences(String.valueOf(userSp), Context.MODE_PRIVATE);
			// A missing uid reads as 0, which the click handlers treat as logged out.
			uid = uidPrefs.getInt("uid", 0);
			headPicView.setVisibility(View.VISIBLE);
			String faceUri = uidPrefs.getString("uface", "");
			bitmapLoader.display(headPicView, faceUri);
		}
		String version = "";
		// If the package lookup fails, the exception is swallowed and the version text keeps what
		// the layout gives it.
		try {
			String packageName = getPackageName();
			version = getPackageManager().getPackageInfo(packageName, 0).versionName;		
			versionText.setText("应聘宝 " + version);
		} catch (Exception e) {
		}

		accountSetLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				trackEvent("see_moreSet", "个人设置");
				// A zero uid opens the login dialog instead of the account screen.
				if (uid != 0) {
					Intent i = new Intent(MoreMainActivity.this,
							MoreAccountSetActivity.class);
					startActivity(i);
				} else {
					// 显示登录弹框
					showLoginDialog();
				}
			}
		});

		remindSetLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				trackEvent("see_moreSet", "提醒设置");
				// Needs both an app login and a chat session; with a uid but no chat session the
				// tap does nothing.
				if (uid != 0) {
					if (DemoHXSDKHelper.getInstance().isLogined()) {
						Intent intent = new Intent(MoreMainActivity.this,
								SettingActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(context, "您还没有登录哦，请先登录~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		giveMarkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("see_moreSet", "好评设置");
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// When no app can handle the market URI, startActivity throws and a toast is shown
				// instead.
				try {
					startActivity(goToMarket);
				} catch (Exception e) {
					Toast.makeText(MoreMainActivity.this, "目前只登陆了豌豆荚、应用宝和360安全市场",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		clearCacheLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				trackEvent("see_moreSet", "清空缓存");
				File diskCache = CacheUtils.getCacheFile(context, null);
				// A failed disk-cache deletion is only logged, so the remaining clearing steps
				// still run.
				try {
					CacheUtils.openDiskCache(diskCache, context).delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 清理网络图片缓存
				FinalBitmap.create(context).f();

				// 清理应用内部和外部缓存目录
				clearDirectory(context.getCacheDir());
				clearDirectory(context.getFilesDir());
				// External cache is cleared only while external storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					clearDirectory(context.getExternalCacheDir());
				}
				Toast.makeText(MoreMainActivity.this, "缓存已清除", Toast.LENGTH_SHORT)
						.show();
			}
		});

		feedbackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳到意见反馈页面
				Intent i_feedBack = new Intent(context,
						MoreFeedbackActivity.class);
				startActivity(i_feedBack);
			}
		});
		updateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("see_moreSet", "检查更新");
                Toast.makeText(MoreMainActivity.this,
                        "因本机系统限制，请前往您的应用商店进行检查",
                        Toast.LENGTH_SHORT).show();
			}
		});
		aboutUsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				trackEvent("see_moreSet", "关于我们");
				Intent i_aboutUs = new Intent(MoreMainActivity.this,
						MoreAboutActivity.class);
				startActivity(i_aboutUs);
			}
		});
		loggedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				trackEvent("see_moreSet", "退出登录");
				logout();
			}
		});
		unloggedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				trackEvent("see_moreSet", "登录");
				showLoginDialog();
			}
		});

	}

	// 注销
	void logout() {
		// Falls back to a file named after uid when initData never loaded the per-user file.
		if (uidPrefs == null) {
			uidPrefs = getSharedPreferences(String.valueOf(uid), Context.MODE_PRIVATE);
		}
		// Must run before uid is reset below, because it returns early when uid is 0.
		unbindPushAlias();
		DemoHXSDKHelper demoHXSDKHelper = new DemoHXSDKHelper();
		// Chat logout happens only when a chat session exists, and its callbacks take no action.
		if(demoHXSDKHelper.isLogined()){
			DemoHXSDKHelper.getInstance().logout(new EMCallBack() {

				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}

				@Override
				public void onError(int code, String message) {

				}

				@Override
				public void onProgress(int progress, String status) {

				}
			});
		}
		// 清空登陆状态
		if (userInfoPrefs == null) {
			userInfoPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		}
		Editor prefEditor = userInfoPrefs.edit();
		// commit writes synchronously, so the next read of user_sp sees the logged-out state.
		prefEditor.putInt("user_sp", 0);
		prefEditor.commit();
		headPicView.setVisibility(View.GONE);
		bitmapLoader.display(headPicView, "");
		// Clearing uid makes the account and remind rows treat the user as logged out.
		uid = 0;
		loggedLayout.setVisibility(View.GONE);
		unloggedLayout.setVisibility(View.VISIBLE);
		Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * A new dialog is built on each call, with this activity as its login callback, and shown
	 * under the tag "df".
	 */
	private void showLoginDialog() {
		loginDialog = new Dialog_Login_Fragment();
		loginDialog.setLoginCallback(this);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		loginDialog.show(ft, "df");
	}

	// 登录成功后的回调
	@Override
	public void onLoginSuccess(int uid, String faceUrl) {
		// Only fields are set here; the view changes are posted through the handler so they run on
		// the main thread, whichever thread calls this. Nothing here writes user_sp.
		this.uid = uid;
		this.faceUrl = faceUrl;
		handler.sendEmptyMessage(t);
	}

	/**
	 * Message code for the post-login view update.
	 */
	private final static int t = 11;
	// 通过handler在主线程更新登录后的界面
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message t is handled: it dismisses the dialog, loads the avatar from faceUrl
			// and swaps in the logged-in header.
			switch (msg.what) {
				case t :
					if (loginDialog != null) {
						loginDialog.dismiss();
					}
					headPicView.setVisibility(View.VISIBLE);
					bitmapLoader.display(headPicView, faceUrl);
					loggedLayout.setVisibility(View.VISIBLE);
					unloggedLayout.setVisibility(View.GONE);
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 删除目录下的文件
	private static void clearDirectory(File dir) {
		// Deletes only the directory's direct entries; File.delete refuses non-empty
		// subdirectories, so their contents remain. A null, missing or non-directory argument is
		// ignored.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File f : files)
				f.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 解绑推送别名
	private void unbindPushAlias() {
		// Without a uid there is no alias to remove.
		if (uid == 0) {
			return;
		}
		final PushAgent pushAgent = PushAgent.getInstance(context);
		// uid is copied before the thread starts, because logout sets the field to 0 right after
		// this returns.
		final int aliasUid = uid;

		new Thread() {
			@Override
			public void run() {
				// Gives the worker thread a looper, which a Toast needs when it is created off the
				// main thread.
				Looper.prepare();
				try {
					// Removes the alias made of the uid's decimal text under alias type user_id;
					// the result callback ignores the outcome.
					pushAgent.deleteAlias(aliasUid + "", "user_id",
							new UTrack.ICallBack() {
								@Override
								public void onMessage(boolean isSuccess,
													  String message) {
								}
							});
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
				}
			}
		}.start();

	}

	public void loginChat() {

		// Without a connection a toast is shown and no login is attempted.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The chat user name is the uid's decimal text.
		EMChatManager.getInstance().login(uid + "", "<chat-password>", new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// 加载全部会话
							EMChatManager.getInstance()
									.loadAllConversations();
						} catch (Exception e) {
							// If loading conversations fails, the chat session is logged out and
							// the chat screen is not opened.
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									DemoHXSDKHelper.getInstance().logout(null);
								}
							});
							return;
						}

						// The chat screen is opened with feedBackId 10000 in its extras.
						Intent intent = new Intent(context, ChatActivity.class);
						Bundle b = new Bundle();
						b.putString("feedBackId", "10000");
						intent.putExtras(b);
						startActivity(intent);
					}
				});

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {

				// The error text from the callback is shown on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								context,
								"登录聊天服务器失败："
										+ message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	// 上报统计事件
	private void trackEvent(String eventId, String itemName) {
		// Each event carries one parameter, itemName; e.g. tapping about-us reports see_moreSet
		// with itemName 关于我们.
		Map<String, String> param = new HashMap<String, String>();
		param.put("itemName", itemName);
		AnalyticsReporter.reportEvent(context, eventId, param);
	}
}
