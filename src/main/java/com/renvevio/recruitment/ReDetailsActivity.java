/*
 * Shows the detail page of one recruitment talk, whose id and summary fields arrive as intent
 * extras. Once the options menu is built, initData reads the signed-in user id from preferences,
 * fills the header views and starts a background thread. That thread takes the detail from a disk
 * cache or, failing that, from RecruitmentService, and reports back by message code to a handler
 * on the main thread. The handler renders the sanitized detail HTML in a WebView whose images open
 * ReWebImageActivity through a JavaScript bridge. Menu items toggle a favorite locally and on the
 * server, asking for a login first when no user id is known.
 */
package com.renvevio.recruitment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.disklrucache.DiskLruCache;
import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RcruitmentRemind;
import com.renvevio.model.ReDetail;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.CacheUtils;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.views.LoadingDialog;
import com.renvevio.usercenter.CreditsSoapClient;
import com.renvevio.usercenter.LoginActivity;
import com.renvevio.usercenter.UserCenterService;
import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Implements both callbacks so the remind dialog and the login dialog can report back to this
 * screen.
 */
public class ReDetailsActivity extends FragmentActivity implements
		Dialog_Remind_Fragment.RemindCallback, LoginActivity.LoginCallback {
	private String tag = ReDetailsActivity.class.getSimpleName();
	private LoadingDialog loadingDialog = null;
	/**
	 * Stays 0 until a stored uid or a successful login supplies one; 0 is treated everywhere as
	 * signed out.
	 */
	private int userId = 0;
	private int recruitId = 0;
	private int companyId = 0;
	/**
	 * Any value above 0 counts as favorited; toggleFavorite writes only flagOff (0) or flagOn (1).
	 */
	private int favoriteState = 0;
	private Boolean remindEnabled = false;
	String remindDate;
	String remindTime;
	String companyName = "";
	String schoolName;
	String location;
	String city;
	String date;
	String time;
	String logoUrl;

	Dialog_Remind_Fragment remindDialog;
	Dialog_Login_Fragment loginDialog;
	public SharedPreferences userInfoPrefs;
	public SharedPreferences userPrefs;
	public SharedPreferences recruitmentPrefs;

	MenuItem favoriteItem;
	private static String lastKey;
	/**
	 * Codes sent by worker threads to the handler; each case in handleMessage matches one of them.
	 */
	private static final int MSG_DETAIL_LOADED = 10;
	private static final int MSG_LOAD_FAILED = 9;
	private static final int MSG_NO_NETWORK = 13;
	private static final int MSG_SHARE_REWARD = 12;
	private static final int MSG_LOGIN_DONE = 11;
	private static final int MSG_SHARE_LIMIT = 14;

	// widgets
	private ImageView logoView;
	private TextView titleView;
	private TextView pubtimeView;
	private TextView sourceView;
	private TextView unusedTextView;
	private LinearLayout clockLayout;
	/**
	 * Written by the credits thread and read by the handler when it shows the reward toast.
	 */
	int sharePoints;
	private ImageView clockIcon;
	private TextView dateView;
	private TextView clockTimeView;
	private LinearLayout placeLayout;
	private TextView schoolView;
	private LinearLayout maskLayout;
	private TextView classroomView;
	private WebView webView;
	private Menu optionsMenu;
	private Button actionButton;

	private int screenWidth;
	private FinalBitmap imageLoader;
	Handler handler;
	public Context context;
	private Map<String, String> params;

	ReDetail detail;
	/**
	 * True only when detail came from the disk cache rather than the network.
	 */
	Boolean detailLoaded;

	private final int flagOff = 0;
	private final int flagOn = 1;
	private int pendingCount;
	private ActionBar actionBar;

	/**
	 * Builds the handler before initViews. Loading starts from onCreateOptionsMenu, not here, so
	 * the menu exists when the handler later looks up the favorite item.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.recruitment_detail);
		context = this;
		detail = null;
		detailLoaded = false;
		actionBar = null;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		imageLoader = FinalBitmap.create(context);
		// Created on the main thread with no looper argument, so it is bound to the main looper
		// and every case below can touch views even though the messages come from worker threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Document doc;
				switch (msg.what) {
				case MSG_DETAIL_LOADED:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					// A detail without an id is handled like a missing one and goes to the notice
					// branch below.
					if (detail != null && detail.getReId() != null) {
						companyId = detail.getCoId();
						city = detail.getReCity();
						pubtimeView.setText(detail.getRePubtime());
						
						String content = detail.getReDetail();
						// The relaxed whitelist strips scripts and unknown tags from the remote
						// HTML before it goes into the page; null or empty content skips cleaning
						// and is replaced by the fixed notice text.
						if (content != null && !content.equals("")) {
							content = Jsoup.clean(content, Whitelist.relaxed());
						}
						String html = "<html> \n" + "<head> \n"
								+ "<style type=\"text/css\"> \n"
								+ "body {text-align:justify;line-height: 1.5em;}\n"
								+ "</style> \n" + "</head> \n" + "<body>"
								+ (content == null || content.equals("") ? "温馨提示："
										+ "官网暂无宣讲会相关介绍，请准时参加宣讲会获得更多详情,了解目标公司招聘职位信息和公司文化"
										: content) + "</body> \n"
								+ " </html>";
						doc = Jsoup.parse(html);
						Elements imgs = doc.getElementsByTag("img");
						// Forcing width:100% on every img scales pictures to the WebView width
						// whatever their own size.
						if (imgs.size() != 0) {
							for (Element el : imgs) {
								el.attr("style", "width:100%");
							}
						}
						String webText = doc.toString();
						// With a null base URL the page has no origin, so relative links in the
						// content do not resolve.
						webView.loadDataWithBaseURL(null, webText, "text/html",
								"utf-8", null);
						webView.getSettings().setDefaultTextEncodingName(
								"utf-8");
						// The name must match window.imglistener in the script injected after page
						// load, or image taps do nothing.
						webView.addJavascriptInterface(new ImageJsInterface(context),
								"imglistener");
						webView.setWebViewClient(new DetailWebViewClient());

						// The server flag wins; the local store is consulted only when the server
						// reports 0.
						favoriteState = detail.getIsFavitort();

						if (favoriteState == 0
								&& InterviewStore.isFavorite(context,
										recruitId, userId, "")) {
							favoriteState = flagOn;
						}

						if (favoriteState > 0) {

							// optionsMenu is set in onCreateOptionsMenu before initData starts the
							// loading thread, so it is available here.
							if (favoriteItem == null) {
								favoriteItem = optionsMenu
										.findItem(R.id.re_detail_favorite);
							}
							if (favoriteItem != null) {
								favoriteItem.setIcon(R.drawable.ic_re_on);
							}

						}
						if (detailLoaded == false) {
							new Thread() {
								@Override
								public void run() {
								}
							};
						}

					} else {
						// Shown when the detail is missing or has no id.
						String content = "温馨提示："
								+ "官网暂无宣讲会相关介绍，请准时参加宣讲会获得更多详情,了解目标公司招聘职位信息和公司文化";
						webView.loadDataWithBaseURL(null, content, "text/html",
								"utf-8", null);

						Toast.makeText(ReDetailsActivity.this, "", Toast.LENGTH_LONG)
								.show();
					}
					break;
				// Can arrive before MSG_DETAIL_LOADED, because after a failed cache read the
				// loading thread goes on to the network and then sends MSG_DETAIL_LOADED as well.
				case MSG_LOAD_FAILED:
					String content = "温馨提示："
							+ "官网暂无宣讲会相关介绍，请准时参加宣讲会获得更多详情,了解目标公司招聘职位信息和公司文化";
					webView.loadDataWithBaseURL(null, content, "text/html",
							"utf-8", null);
					webView.getSettings().setDefaultTextEncodingName("utf-8");
					Toast.makeText(ReDetailsActivity.this, "", Toast.LENGTH_LONG)
							.show();
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					break;
				// sharePoints was set by fetchSharePoints before this message was posted.
				case MSG_SHARE_REWARD:
					Toast.makeText(ReDetailsActivity.this, "今日首次分享 积分"
							+ "  +" + sharePoints, Toast.LENGTH_LONG).show();
					break;
				case MSG_SHARE_LIMIT:
					Toast.makeText(context, "您积分已达每日50分上限 ", Toast.LENGTH_LONG)
							.show();
					break;
				// Posted by onLoginSuccess; repeats the favorite toggle that the login prompt
				// interrupted, but only when the login produced a non-zero user id.
				case MSG_LOGIN_DONE:

					if (loginDialog != null) {
						loginDialog.dismiss();
					}
					// 处理被阻断操作...
					if (userId != 0) {
						toggleFavorite();
					}

					break;
				// With no network and no cached copy, the page is cleared and the loading dialog
				// closed.
				case MSG_NO_NETWORK:
					String c = "";
					webView.loadDataWithBaseURL(null, c, "text/html", "utf-8",
							null);
					webView.getSettings().setDefaultTextEncodingName("utf-8");
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				default:
					break;
				}
			}
		};

		initViews();
	}

	/**
	 * Reports an analytics event tagged with the school and company name; a fresh map replaces the
	 * params field on each call.
	 */
	private void logEvent(String mapTag) {
		params = new HashMap<String, String>();
		params.put("school", schoolName);
		params.put("title", companyName);
		AnalyticsReporter.reportEvent(context, mapTag, params);
		return;
	}

	/**
	 * Like logEvent, but sends city, school and the given position text.
	 */
	private void logEventWithPosition(String mapTag, String position) {
		params = new HashMap<String, String>();
		params.put("city", city);
		params.put("school", schoolName);
		params.put("position", position);
		AnalyticsReporter.reportEvent(context, mapTag, params);
		return;
	}

	/**
	 * Only looks up views and handles the one-time mask; initData sets the text and listeners of
	 * most views later.
	 */
	void initViews() {
		// 标题
		actionBar = getActionBar();
		titleView = (TextView) findViewById(R.id.txt_recruitment_detail_title);
		maskLayout=(LinearLayout) findViewById(R.id.redetail_mask);
		maskLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				maskLayout.setVisibility(View.GONE);
				
			}
			
		});
		// A flag in the UserInfo preferences records that the overlay mask was shown once. When it
		// is 1 the mask is hidden at once; otherwise the mask stays visible until tapped and the
		// flag is written, so the next visit hides it.
		SharedPreferences sp= getSharedPreferences(
				"UserInfo", 0);
		int re_tip=sp.getInt("",0);
		if(re_tip==1){
			maskLayout.setVisibility(View.GONE);
		}else{
			titleView.setSingleLine(true);
			SharedPreferences.Editor editor=sp.edit();
			editor.putInt("",1);
			editor.commit();
		}


		pubtimeView = (TextView) findViewById(R.id.txt_recruitment_detail_pubtime);
		sourceView = (TextView) findViewById(R.id.txt_recruitment_detail_source);
		logoView = (ImageView) findViewById(R.id.imgView_company_logo);
		clockIcon = (ImageView) this
				.findViewById(R.id.img_recruitment_detail_clock);
		dateView = (TextView) findViewById(R.id.txt_recruitment_detail_recruiinfo_date);
		clockTimeView = (TextView) findViewById(R.id.txt_recruitment_detail_recruiinfo_clock);
		clockLayout = (LinearLayout) findViewById(R.id.rl_recruitment_detail_clock);

		// 定位按钮
		placeLayout = (LinearLayout) findViewById(R.id.rl_recruitment_detail_place);
		schoolView = (TextView) findViewById(R.id.txt_recruitment_detail_recruiinfo_school);
		classroomView = (TextView) findViewById(R.id.txt_recruitment_detail_recruiinfo_classroom);
		webView = (WebView) findViewById(R.id.webview_recruitment_detail);

	}

	/**
	 * Must run after initViews, since it writes to the views found there; it is called from
	 * onCreateOptionsMenu, so it runs again whenever the menu is recreated.
	 */
	void initData() {
		userInfoPrefs = this.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		recruitmentPrefs = this.getSharedPreferences("RECRUITMENT",
				Context.MODE_PRIVATE);
		// The user id takes two lookups: UserInfo holds the number naming the current user's
		// preferences file, and that file holds the uid. A 0 at either step leaves userId at 0.
		int current = userInfoPrefs.getInt("user_sp", 0);
		if (current != 0) {
			userPrefs = getSharedPreferences(String.valueOf(current),
					Context.MODE_PRIVATE);
			userId = userPrefs.getInt("uid", 0);

		}

		Intent intent = getIntent();
		int _id = intent.getIntExtra("rid", 0);
		companyName = intent.getStringExtra("name");
		schoolName = intent.getStringExtra("school");
		location = intent.getStringExtra("location");
		date = intent.getStringExtra("date");
		time = intent.getStringExtra("time");
		logoUrl = intent.getStringExtra("logourl");
		// FinalBitmap fetches and sets the logo asynchronously.
		imageLoader.display(logoView, logoUrl);

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		recruitId = _id;
		titleView.setText(companyName);
		schoolView.setText(schoolName);
		classroomView.setText(location);
		dateView.setText(date);
		clockTimeView.setText(time);
		sourceView.setText(schoolName + "");
		// Only one loading dialog is created; each handler path that ends loading dismisses it and
		// resets the field to null.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this);
			loadingDialog.setMessage("");
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
		// A reminder stored for this talk lights the clock icon and preloads its date and time for
		// the remind dialog.
		RcruitmentRemind remindItem = InterviewStore.getTodayRemind(context,
				recruitId);
		if (remindItem != null) {
			clockIcon.setImageResource(R.drawable.ic_clock_on);
			remindDate = remindItem.getUserdate();
			remindTime = remindItem.getUsertime();
			remindEnabled = true;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		new Thread() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				try {
					File parentFile = CacheUtils.getCacheFile(context,
							"recruit");
					// The cache is read only while CacheUtils does not consider it expired;
					// otherwise detail stays null and the network branch below runs.
					if (!CacheUtils.isExpired(parentFile,
							CacheUtils.rowCount)) {
						DiskLruCache cacheFile = CacheUtils.openDiskCache(
								parentFile, context);
						Gson gson = new Gson();
						String jsonString = CacheUtils.readDiskCacheValue(
								cacheFile, "recruit" + recruitId);

						// Gson returns null for a null or empty string, so a cache miss also falls
						// through to the network.
						detail = gson.fromJson(jsonString, ReDetail.class);
					}

				} catch (JsonSyntaxException e) {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
					e.printStackTrace();
				}

				// Runs after the cache attempt, whether it succeeded, missed or threw.
				if (detail == null) {
					boolean isWifiConnected = ConnectionUtils
							.isNetworkAvailable(context);
					if (isWifiConnected == false) {
						handler.sendEmptyMessage(MSG_NO_NETWORK);
						return;
					}
					RecruitmentService service = new RecruitmentService(
							ReDetailsActivity.this);
					try {
						// If the fetch is interrupted, detail stays null and MSG_DETAIL_LOADED
						// still follows, so the handler shows the notice page.
						detail = service.fetchRecruitmentDetail(recruitId,
								userId);
					} catch (InterruptedException e) {
						handler.sendEmptyMessage(MSG_LOAD_FAILED);
						e.printStackTrace();
					}
				} else {
						// Marks the cache hit; toggleFavorite returns this flag.
						detailLoaded = true;
				}
				// Sent on every path except the no-network return, including after
				// MSG_LOAD_FAILED.
				handler.sendEmptyMessage(MSG_DETAIL_LOADED);
			}
		}.start();

		// The reminder is read again on each tap, so the dialog opens with the latest stored date
		// and time.
		clockLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RcruitmentRemind remindItem = InterviewStore.getTodayRemind(
						context, recruitId);
				if (remindItem != null) {
					remindDate = remindItem.getUserdate();
					remindTime = remindItem.getUsertime();
					remindEnabled = true;

				}

				showRemindDialog();
				logEvent("set_re_remember");
			}
		});

		// Passes city, school and location to the navigation screen; city is filled only once the
		// detail has loaded, so an earlier tap sends null for it.
		placeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logEventWithPosition("see_re_navi", location);
				Intent intent = new Intent(ReDetailsActivity.this,
						ReNavi_Main_Activity.class);
				intent.putExtra("city", city);
				intent.putExtra("school", schoolName);
				intent.putExtra("location", location);

				startActivity(intent);

			}
		});

	}

	/**
	 * The dialog receives the saved reminder time (beginDate, beginTime), the talk's own date and
	 * time (_date, _time), and isRemind to tell it whether a reminder already exists.
	 */
	private void showRemindDialog() {
		remindDialog = new Dialog_Remind_Fragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		Bundle data = new Bundle();
		data.putString("beginDate", remindDate);
		data.putString("beginTime", remindTime);
		data.putInt("rid", recruitId);
		data.putString("coName", companyName);
		data.putString("school", schoolName);
		data.putString("location", location);
		data.putString("clogo", logoUrl);
		data.putString("_date", date);
		data.putString("_time", time);
		data.putBoolean("isRemind", remindEnabled);
		remindDialog.setArguments(data);
		remindDialog.show(ft, "remind");
	}

	/**
	 * Closes the remind dialog in both branches and switches the clock icon to match the new
	 * state.
	 */
	@Override
	public void onRemindChanged(Boolean enabled) {
		if (enabled) {
			if (remindDialog != null) {
				remindDialog.dismiss();
			}
			remindEnabled = true;
			clockIcon.setImageResource(R.drawable.ic_clock_on);

		} else {
			if (remindDialog != null) {
				remindDialog.dismiss();
			}
			remindEnabled = false;
			clockIcon.setImageResource(R.drawable.ic_clock_off);
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * 检查收藏情况 1.阻断，弹登录框 2.同步数据
	 */

	private boolean toggleFavorite() {
		// Signed-out users get the login dialog and nothing else changes; onLoginSuccess later
		// retries this toggle through MSG_LOGIN_DONE.
		logEvent("set_re_favorite");
		if (userId == 0) {
			showLoginDialog();
			return false;
		}
		if (favoriteItem == null) {
			favoriteItem = optionsMenu.findItem(R.id.re_detail_favorite);
		}
		// The local store and the menu icon change at once, before the server call on the worker
		// thread finishes; an interrupted server call is only logged.
		if (favoriteState > 0) {
			favoriteState = flagOff;
			InterviewStore.deleteFavorite(context, recruitId, userId, "");
			if (favoriteItem != null) {
				favoriteItem.setIcon(R.drawable.ic_re_off);
			}
			new Thread() {
				@Override
				public void run() {
					UserCenterService service = new UserCenterService(
							ReDetailsActivity.this);
					try {
						service.deleteFavoriteByUid(0, userId, recruitId);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			favoriteState = flagOn;
			InterviewStore.saveFavorite(context, recruitId, userId, "");
			if (favoriteItem != null) {
				favoriteItem.setIcon(R.drawable.ic_re_on);
			}
			new Thread() {
				@Override
				public void run() {
					UserCenterService service = new UserCenterService(
							ReDetailsActivity.this);
					try {
						service.addFavorite(0, userId, recruitId, 0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		// Returns false when a login was needed, otherwise whether the detail came from the cache;
		// the callers shown ignore the value.
		return detailLoaded;
	}

	/**
	 * Uses the support fragment manager, while the remind dialog goes through the platform one.
	 */
	private void showLoginDialog() {
		loginDialog = new Dialog_Login_Fragment();
		loginDialog.setLoginCallback(this);
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		loginDialog.show(ft, "");

	}

	@Override
	public void onLoginSuccess(int result, String message) {
		// The result becomes the new user id, and further handling moves to the main thread
		// through the handler.
		userId = result;
		handler.sendEmptyMessage(MSG_LOGIN_DONE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.re_detail, menu);
		favoriteItem = optionsMenu.findItem(R.id.re_detail_favorite);
		initData();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case still reaches the superclass call below, so the framework also sees the
		// selection.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.re_detail_favorite:
			toggleFavorite();
			break;
		case R.id.re_detail_share:
			shareRecruitment();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the share text from the company and school names.
	 */
	private void shareRecruitment() {
		String shareText = companyName + "" + schoolName + "有场宣讲会，快来看看吧！  —"
				+ "—来自『应聘宝』";
	}

	/**
	 * Calls the credits service with the user id and 2 on a worker thread. A positive result shows
	 * the reward toast and stores today's date under lastShare in the user's preferences; -1 shows
	 * the daily limit message. Any exception is swallowed and sharePoints keeps its earlier value.
	 */
	private void fetchSharePoints() {
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread its own looper.
				Looper.prepare();
				CreditsSoapClient service = new CreditsSoapClient(context);
				try {
					sharePoints = service.changeUserCredits(userId, 2);
				} catch (Exception e) {

				}
				if (sharePoints > 0) {
					handler.sendEmptyMessage(MSG_SHARE_REWARD);
					SharedPreferences.Editor editor = userPrefs.edit();
					editor.putString("lastShare", DateUtils.getNowDate());
					editor.commit();

				} else if (sharePoints == -1) {
					handler.sendEmptyMessage(MSG_SHARE_LIMIT);
				}
			}
		}.start();

	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of going through the default back handling.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Logs a view of the detail on every resume, including returns from the navigation or
		// image screens.
		logEvent("see_re_detail");
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets a click handler on each img in the loaded page that passes the image src to the
	 * imglistener bridge; it must run after the page has finished loading, when the img elements
	 * exist.
	 */
	private void injectImageClickScript() {
		webView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++) " + " {"
				+ "    objs[i].onclick=function() " + "     { "
				+ "         window.imglistener.openImage(this.src); "
				+ "     }" + "  }" + "})()");
	}

	/**
	 * Enables JavaScript at page start and finish, and injects the image click script each time a
	 * page finishes loading.
	 */
	private class DetailWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			injectImageClickScript();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description,
					failingUrl);
		}

	}

	/**
	 * Exposed to page scripts as imglistener; only methods marked with JavascriptInterface can be
	 * called from JavaScript.
	 */
	public class ImageJsInterface {
		private Context context;

		public ImageJsInterface(Context context) {
			this.context = context;
		}

		/**
		 * Starts ReWebImageActivity with the clicked image URL in the image extra; the WebView
		 * calls it on its own background thread, not on the main thread.
		 */
		@JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ReWebImageActivity.class);
			context.startActivity(intent);
		}
	}
}
