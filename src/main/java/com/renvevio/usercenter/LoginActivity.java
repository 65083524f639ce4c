/*
 * Runs the login screen, which signs a user in either with a phone number and password or through
 * QQ or Sina Weibo authorization, and then finishes the activity. Network calls run on background
 * threads and report back by posting message codes to messageHandler, which updates the UI on the
 * main thread and runs the post-login steps. Those steps, in order, are chat login, restoring user
 * prefs, daily points, push aliases and the analytics profile. The activity records the logged-in
 * user in a per-user preferences file named after the uid, and marks the current uid under
 * "user_sp" in the "UserInfo" file. Third-party accounts without a phone number are sent to
 * BindPhoneActivity first, and the login completes in onActivityResult.
 */
package com.renvevio.usercenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.stats.sdk.core.AnalyticsTracker;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Userinfo;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.PointsReporter;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.StringUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Set to this activity in onCreate and used as the Context for toasts, preferences and service
     * calls, including from the background threads.
     */
    private Context context;

    /**
     * Per-user preferences file, named by the uid as a string. Assigned by
     * saveUserInfoWithPlatform, loadUserPrefs or clearLoginState; reportLoginStatistics reads it
     * without a null check.
     */
    public SharedPreferences userPrefs;
    /**
     * The shared "UserInfo" file whose "user_sp" int holds the uid of the current login, or 0 once
     * clearLoginState has run.
     */
    public SharedPreferences userInfoPrefs;
    ProgressDialog progressDialog;
    /**
     * Last user record fetched from the server. It is written from background threads and later
     * read by messageHandler, onActivityResult and reportUserProfile.
     */
    Userinfo userInfo;
    /**
     * Set when a register or bind-phone activity returns RESULT_OK; onPostResume then notifies the
     * listener and closes this screen.
     */
    private boolean pendingFinish = false;

    private EditText phoneEdit, passwordEdit;
    private ImageView qqIcon, weiboIcon;
    private View phoneRedLine, passwordRedLine;
    private View phoneGrayLine, passwordGrayLine;

    private TextView registerText;
    private ImageView avatarView;
    private ImageView shareIcon;
    /**
     * Counts chat-login retries triggered from loginEaseMob's onError; retries stop once it
     * reaches 2.
     */
    int loginRetryCount = 0;

    /**
     * Starts as the config's "severSimulateAuthorLogo" base plus "def_product.png" and is replaced
     * by the face image URL after a third-party login. It is passed to the static login listener.
     */
    String avatarUrl;
    /**
     * Message codes understood by messageHandler. Background threads and the auth listener post
     * these so the UI work runs on the main thread.
     */
    private final static int MSG_RETRY_CHAT_LOGIN = 7;
    private final static int MSG_USER_ID_FOUND = 1;
    private final static int MSG_LOGGING_IN = 2;
    private final static int MSG_AUTH_CANCEL = 3;
    private final static int MSG_AUTH_ERROR = 4;
    private final static int MSG_AUTH_SUCCESS = 5;
    private static final int MSG_LOGIN_FAILED = 10;
    private static final int MSG_LOGIN_SUCCESS = 14;
    private static final int MSG_THIRD_PARTY_SUCCESS = 15;
    private static final int MSG_THIRD_PARTY_FAILED = 16;
    private static final int MSG_CHECK_USER_INFO = 17;
    private static final int MSG_PHONE_BOUND_OTHER = 20;
    private static final int MSG_PHONE_BOUND_QQ = 21;
    private static final int MSG_PHONE_BOUND_WEIBO = 22;
    private static final int MSG_PHONE_NOT_REGISTERED = 23;
    /**
     * Uid of the logged-in user; 0 means nobody is logged in, and the reporting and push steps
     * skip their work when it is 0.
     */
    int userId;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 12;
    private static final int REQUEST_BIND_PHONE = 13;

    /**
     * Lets other screens learn the uid and avatar URL once a login completes.
     */
    public interface LoginCallback {
        void onLoginSuccess(int userId, String avatarUrl);
    }
    /**
     * One static slot shared by all instances. Each setLoginSuccessListener call replaces the
     * previous callback, and the slot keeps its value after this activity finishes.
     */
    private static LoginCallback loginSuccessListener;

    public static void setLoginSuccessListener(LoginCallback loginCallback) {
        loginSuccessListener = loginCallback;
    }

    /**
     * Handle activity creation
     *
     * @param savedInstanceState bundled parameters
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with the app-wide activity list, sets the default avatar URL, creates the
        // progress dialog and gets the share API. The API must exist before initListeners, because
        // the QQ and Weibo click handlers call it.
        super.onCreate(savedInstanceState);
        AppContext.getInstance().registerActivity(this);

        context = LoginActivity.this;
        avatarUrl = ConnectionUtils.getConfig(context).getProperty("severSimulateAuthorLogo") + "def_product.png";
        progressDialog = new ProgressDialog(context);
        shareApi = UMShareAPI.get(LoginActivity.this);

        ActionBar actionBar = this.getActionBar();

        if (actionBar != null) {
            // Shows the up arrow without the app icon; onOptionsItemSelected treats the up arrow
            // like the back key.
            actionBar.setTitle("登录");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        
        setContentView(R.layout.login_fill);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        phoneRedLine = findViewById(R.id.et_reg_phone_redline);
        passwordRedLine = findViewById(R.id.et_reg_password_redline);
        phoneGrayLine = findViewById(R.id.et_reg_phone_grayline);
        passwordGrayLine = findViewById(R.id.et_reg_password_grayline);
        qqIcon = (ImageView) findViewById(R.id.iv_login_qq);
        weiboIcon = (ImageView) findViewById(R.id.iv_login_weibo);
        registerText = (TextView) findViewById(R.id.tv_login_reg);

        // Needs the views found above, since every listener is attached to one of them.
        initListeners();
    }

    public void initListeners() {
        // Runs a server check after each edit that leaves a valid phone number in the field. For
        // example, typing the last digit of a complete number starts checkPhoneBinding, and every
        // later valid edit starts another thread.
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                String phoneNumber = phoneEdit.getText().toString();
                if (phoneNumber.length() > 0 && StringUtils.isPhoneNumber(phoneNumber)) {
                    checkPhoneBinding(phoneNumber);
                }
            }
        });

        // The two focus listeners swap a red underline for a gray one, so only the focused field
        // shows red.
        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    phoneRedLine.setVisibility(View.VISIBLE);
                    phoneGrayLine.setVisibility(View.GONE);
                } else {
                    phoneRedLine.setVisibility(View.GONE);
                    phoneGrayLine.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    passwordRedLine.setVisibility(View.VISIBLE);
                    passwordGrayLine.setVisibility(View.GONE);
                } else {
                    passwordRedLine.setVisibility(View.GONE);
                    passwordGrayLine.setVisibility(View.VISIBLE);
                }
            }
        });
        // Asks the share API for the user's QQ profile; the result arrives at authListener. The
        // Weibo icon below does the same for SHARE_MEDIA.SINA.
        qqIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
            }

        });
        weiboIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, authListener);
            }
        });
        // Opens registration for a result; a RESULT_OK with a non-null intent sets pendingFinish
        // in onActivityResult.
        registerText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_REGISTER);
            }
        });
    }

    /**
     * Shows the progress dialog on the calling (UI) thread, then logs in on a new thread. The
     * outcome comes back as MSG_LOGIN_FAILED or MSG_LOGIN_SUCCESS, and both handler cases close
     * the dialog.
     */
    private void loginWithPassword(final String mPhoneNumber, final String mPs) {
        progressDialog.show();
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在登录");
        //把数据发送到后台去，并取回后台的数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserCenterService service = new UserCenterService(LoginActivity.this.context);
                try {
                    userInfo = service.login(mPhoneNumber, mPs);

                    // A null record, a null uid or a uid of 0 all count as a failed login, so a
                    // response without a positive id never reaches the success path.
                    if (userInfo == null || userInfo.getUid() == null || userInfo.getUid() == 0) {
                        messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    } else {
                        // Prefs are saved before the success message is posted, because the
                        // handler re-reads the uid through SharedPrefsManager rather than from
                        // this thread's userId.
                        saveUserInfo(context, userInfo);
                        userId = userInfo.getUid();
                        messageHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                    }
                } catch (InterruptedException e) {
                    messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    e.printStackTrace();
                }
            }
        }).start();

    }
    
    /**
     * Posts a toast naming the platform, then logs in with the platform uid, "name" and "iconurl"
     * from the auth data. If data is null only the toast appears.
     */
    private void loginWithPlatform(SHARE_MEDIA platform, String uid, Map<String, String> data) {
        Message loggingMsg = new Message();
        loggingMsg.what = MSG_LOGGING_IN;
        loggingMsg.obj = platform;
        messageHandler.sendMessage(loggingMsg);

        if (data != null) {
            String uname = data.get("name");
            String uface = data.get("iconurl");
            loginWithThirdParty(uid, uname, uface, platform);
        }
    }
    /**
     * Assigned in onCreate; the null initializer runs first when the activity is constructed.
     */
    private UMShareAPI shareApi = null;

    /**
     * Registers or logs in the platform user on a background thread. It fails when the service
     * returns null or no uname, or a uid of 0 or less. An account with no phone goes to
     * BindPhoneActivity; otherwise the prefs are saved and MSG_THIRD_PARTY_SUCCESS is posted.
     */
    public void loginWithThirdParty(final String uid, final String name, final String picUrl,
                                    final SHARE_MEDIA platform) {
        new Thread() {
            @Override
            public void run() {
                // Prepares a Looper on this worker thread before the work that follows.
                Looper.prepare();

                UserCenterService service = new UserCenterService(context);
                Userinfo mUserinfo = null;
                try {
                    // An InterruptedException leaves mUserinfo null, which the check below turns
                    // into handleAuthFailure.
                    mUserinfo = service.authorNewUserLogin(uid, name, picUrl);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 保存UserId到sharedPreference，全局使用
                if (mUserinfo == null || mUserinfo.getUname() == null) {
                    handleAuthFailure(platform);
                } else {
                    userInfo = mUserinfo;
                    int userId = userInfo.getUid();
                    // Stores the uid, name, avatar and platform in fields because the bind-phone
                    // branch finishes later in onActivityResult, which needs them to save prefs
                    // with the right platform.
                    if (userId > 0) {                        // 登录成功
                        LoginActivity.this.userId = userId;
                        userName = mUserinfo.getUname();
                        avatarUrl = mUserinfo.getUfaceImg();
                        shareMedia = platform;

                        // Both a null phone and an empty phone send the user to bind one before
                        // the login is treated as complete.
                        if (mUserinfo.getUphone() == null || mUserinfo.getUphone().equals("")) {
                            Intent intent = new Intent(context, BindPhoneActivity.class);
                            intent.putExtra("uid", LoginActivity.this.userId);
                            startActivityForResult(intent, REQUEST_BIND_PHONE);
                            // 绑定手机
                        } else {
                            // Prefs are written before the success message so the handler's
                            // SharedPrefsManager lookup sees this uid.
                            saveUserInfoWithPlatform(mUserinfo, platform);
                            messageHandler.sendEmptyMessage(MSG_THIRD_PARTY_SUCCESS);

                        }
                    } else {
                        handleAuthFailure(platform);
                    }
                }
            }
        }.start();
    }

    /**
     * Platform of the pending third-party login; onActivityResult passes it to
     * saveUserInfoWithPlatform after phone binding.
     */
    SHARE_MEDIA shareMedia;
    /**
     * The platform argument is ignored; every failure posts the same MSG_THIRD_PARTY_FAILED toast.
     */
    public void handleAuthFailure(SHARE_MEDIA share_media) {
        messageHandler.sendEmptyMessage(MSG_THIRD_PARTY_FAILED);
    }

    /**
     * Static so other classes can record a login. The profile goes into a prefs file named by the
     * uid (uid 42 gives file "42"), then "user_sp" in "UserInfo" is set to that uid to mark the
     * current user.
     */
    public static void saveUserInfo(Context context, Userinfo userInfo) {
        // userprefs
        SharedPreferences userPrefs = context.getSharedPreferences(String.valueOf(userInfo.getUid()), Context.MODE_PRIVATE);
        if (userPrefs == null) {
            return;
        }

        Editor editor = userPrefs.edit();
        editor.putInt("uid", userInfo.getUid());
        editor.putString("uname", userInfo.getUname());
        editor.putString("uface", userInfo.getUfaceImg());
        // The phone is written only when non-empty, so a blank phone in the record leaves any
        // previously stored "uphone" untouched.
        if (userInfo.getUphone() != null && !userInfo.getUphone().equals("")) {
            editor.putString("uphone", userInfo.getUphone());
        }
        editor.putString("uemail", userInfo.getUemail());
        editor.putString("uworkPlace", userInfo.getUintentLocation());
        editor.putString("uschool", userInfo.getUschool());
        editor.putString("ujob", userInfo.getUintentJobType());
        editor.putString("umajor", userInfo.getUdiscipline());
        editor.putString("ugrade", userInfo.getUgrade());
        editor.putInt("ulevel", userInfo.getUlevel());
        // commit writes synchronously, so the values are on disk before the marker below points at
        // this uid.
        editor.commit();

        // loginprefs
        SharedPreferences userInfoPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        Editor userSpedit = userInfoPrefs.edit();
        userSpedit.putInt("user_sp", userInfo.getUid());
        userSpedit.commit();
    }

    /**
     * Same layout as saveUserInfo, but it also stores the platform under "uplat" and leaves
     * "ulevel" unwritten. It keeps both prefs objects in the instance fields for later use by
     * reportLoginStatistics and clearLoginState.
     */
    public void saveUserInfoWithPlatform(Userinfo userInfo, SHARE_MEDIA platform) {
        int userId = userInfo.getUid();
        userPrefs = context.getSharedPreferences(String.valueOf(userId), Context.MODE_PRIVATE);

         Editor editor = userPrefs.edit();
         editor.putInt("uid", userInfo.getUid());
         editor.putString("uname", userInfo.getUname());
         editor.putString("uface", userInfo.getUfaceImg());
        if (userInfo.getUphone() != null && !userInfo.getUphone().equals("")) {
            editor.putString("uphone", userInfo.getUphone());
        }
         editor.putString("uemail", userInfo.getUemail());
         editor.putString("uworkPlace", userInfo.getUintentLocation());
         editor.putString("uschool", userInfo.getUschool());
         editor.putString("ujob", userInfo.getUintentJobType());
         editor.putString("umajor", userInfo.getUdiscipline());
         editor.putString("ugrade", userInfo.getUgrade());
         // The enum name is stored, for example "QQ" or "SINA".
         editor.putString("uplat", platform.name());
         editor.commit();

        // loginprefs
        userInfoPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        Editor userSpedit = userInfoPrefs.edit();
        userSpedit.putInt("user_sp", userId);
        userSpedit.commit();
    }

    /**
     * Asks the server, on a new thread, whether the typed phone is already bound, and maps the
     * response code to a toast. "4" means Weibo, "3" QQ, "1" not registered, and "2" posts a code
     * the handler ignores. "0", null or any other value posts nothing, and exceptions are only
     * printed.
     */
    private void checkPhoneBinding(final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserCenterService service = new UserCenterService(LoginActivity.this.context);
                try {
                    String responseCode = service.isPhoneBoundForRegister(phone);
                    if (responseCode != null && !responseCode.equals("0")) {
                        if (responseCode.equals("4")) {  // 已经绑定微博
                            messageHandler.sendEmptyMessage(MSG_PHONE_BOUND_WEIBO);
                        } else if (responseCode.equals("3")) {//已经绑定QQ
                            messageHandler.sendEmptyMessage(MSG_PHONE_BOUND_QQ);
                        } else if (responseCode.equals("2")){
                            messageHandler.sendEmptyMessage(MSG_PHONE_BOUND_OTHER);
                        } else if (responseCode.equals("1")) {// 未注册
                            messageHandler.sendEmptyMessage(MSG_PHONE_NOT_REGISTERED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created on the main thread at construction time, so every message here is handled on the UI
     * thread. The background threads post their results here instead of touching views themselves.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String alert;
            switch (msg.what) {
                // Posted by loginEaseMob's error path to try the chat login again.
                case MSG_RETRY_CHAT_LOGIN:
                    loginEaseMob();
                    break;
                case MSG_USER_ID_FOUND:
                    Toast.makeText(context, R.string.userid_found, Toast.LENGTH_LONG).show();
                    break;
                case MSG_LOGGING_IN:
                    // msg.obj is the SHARE_MEDIA value, which is formatted into the logining
                    // string resource.
                    alert = context.getString(R.string.logining, msg.obj);
                    Toast.makeText(context, alert, Toast.LENGTH_LONG).show();
                    break;
                case MSG_AUTH_CANCEL:
                    Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_LONG).show();
                    break;
                case MSG_AUTH_SUCCESS:
                    Toast.makeText(context, "认证成功，正在登录", Toast.LENGTH_LONG).show();
                    break;

                case MSG_LOGIN_FAILED:
                    // 关闭加载进程
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "未注册或密码错误", Toast.LENGTH_LONG).show();
                    break;

                // Runs in this order: dismiss the dialog, read the uid, notify the listener, start
                // the chat login when the uid is non-zero, then restore state, report points, bind
                // push aliases, report the profile, and finish. restoreLoginState must come before
                // reportLoginStatistics because a password login does not set userPrefs, and
                // reportLoginStatistics reads it.
                case MSG_LOGIN_SUCCESS:

                    // 关闭加载进程
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    userId = SharedPrefsManager.getUserId(context);
                    if (loginSuccessListener != null) {
                        loginSuccessListener.onLoginSuccess(userId, avatarUrl);
                    }

                    if (userId != 0) {
                        loginEaseMob();
                    }
                    Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                    restoreLoginState();
                    reportLoginStatistics();
                    bindPushAlias();
                    reportUserProfile();
                    finish();
                    break;
                // Same sequence as the password success case, without the dialog or the toast.
                case MSG_THIRD_PARTY_SUCCESS:

                    userId = SharedPrefsManager.getUserId(context);
                    if (loginSuccessListener != null) {
                        loginSuccessListener.onLoginSuccess(userId, avatarUrl);
                    }

                    if (userId != 0) {
                        loginEaseMob();
                    }
                    restoreLoginState();
                    reportLoginStatistics();
                    bindPushAlias();
                    reportUserProfile();
                    finish();
                    break;

                case MSG_THIRD_PARTY_FAILED:
                    Toast.makeText(context, "啊哦,第三方认证没有成功,请重试", Toast.LENGTH_LONG).show();
                    break;

                case MSG_PHONE_BOUND_WEIBO:
                    Toast.makeText(context, "手机号已被绑定至新浪微博账号", Toast.LENGTH_LONG).show();
                    break;

                case MSG_PHONE_BOUND_QQ:
                    Toast.makeText(context, "手机号已被绑定至QQ账号", Toast.LENGTH_LONG).show();
                    break;

                // Shows nothing for a phone bound to another account type.
                case MSG_PHONE_BOUND_OTHER:
                    break;

                case MSG_PHONE_NOT_REGISTERED:
                    Toast.makeText(context, "手机号未被注册", Toast.LENGTH_LONG).show();
                    break;
                // Opens LikeSettingsActivity when school, discipline, job type or the value read
                // from getUemail is exactly "". A null field does not trigger it, because
                // "".equals(null) is false. The case has no break and falls into default, which
                // only breaks.
                case MSG_CHECK_USER_INFO:
                    String school = userInfo.getUschool();
                    String dis = userInfo.getUdiscipline();
                    String job = userInfo.getUintentJobType();
                    String location = userInfo.getUemail();
                    if ("".equals(school) || "".equals(dis) || "".equals(job) || "".equals(location)) {
                        Intent intent = new Intent(context, LikeSettingsActivity.class);
                        startActivity(intent);
                    }

                // MSG_AUTH_ERROR has no case of its own and ends here doing nothing; the toast in
                // authListener.onError is the only feedback.
                default:
                    break;

            }
        }

    };

    /**
     * Receives the platform authorization results requested by the QQ and Weibo icons.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(LoginActivity.this.context, "正在登录", Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // An authorization without a "uid" entry, or with an empty one, stops here with a
            // toast and no login attempt.
            String uid = data.get("uid");
            if (uid == null || uid.equals("")) {
                Toast.makeText(LoginActivity.this.context, "授权失败,请重试", Toast.LENGTH_LONG).show();
            } else {
                loginWithPlatform(platform, uid, data);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Shows the throwable's message in the toast.
            Toast.makeText(getApplicationContext(), "授权失败" + t.getMessage(), Toast.LENGTH_SHORT).show();
            messageHandler.sendEmptyMessage(MSG_AUTH_ERROR);
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
            messageHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    };

    String userName;
    /**
     * Forwards every result to the share API so its authorization flow can finish, then handles
     * the register and bind-phone results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no intent returns before the share API or either request code is handled.
        if (data == null) {
            return;
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            pendingFinish = true;
        }
        // After phone binding the returned phone is added to the saved userInfo, prefs are written
        // with the platform kept in shareMedia, and the third-party success path runs.
        if (requestCode == REQUEST_BIND_PHONE && resultCode == RESULT_OK) {

            pendingFinish = true;
            String phoneNumber = data.getStringExtra("phone");
            userInfo.setUphone(phoneNumber);
            saveUserInfoWithPlatform(userInfo, shareMedia);
            messageHandler.sendEmptyMessage(MSG_THIRD_PARTY_SUCCESS);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.common_detail, menu);
        // The common_detail menu item gets a send icon and acts as the submit button for the
        // password form.
        MenuItem favoScore = menu.findItem(R.id.txt_common);
        favoScore.setIcon(R.drawable.appbar_ico_send);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow logs out through exitLogin, the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            exitLogin();
        } else if (item.getItemId() == R.id.txt_common) {
            String phoneNumber = phoneEdit.getText().toString();
            String ps = passwordEdit.getText().toString();

            // Empty fields and a malformed phone stop here with a toast and return false; only
            // valid input reaches loginWithPassword.
            if (StringUtils.isEmpty(phoneNumber)
                    || StringUtils.isEmpty(ps)) {
                Toast.makeText(context, "手机号或密码不能为空",
                        Toast.LENGTH_LONG).show();
                return false;
            }

            if (!(StringUtils.isPhoneNumber(phoneNumber))) {
                Toast.makeText(context, "手机格式不正确",
                        Toast.LENGTH_LONG).show();
                return false;
            }

            loginWithPassword(phoneNumber, ps);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Consumes the back key-down and routes it through exitLogin, so leaving this screen clears
     * the stored login marker.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitLogin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitLogin() {
        clearLoginState();
        finish();
    }

    /**
     * Logs out locally by setting "user_sp" to 0 in "UserInfo" and zeroing userId. The userPrefs
     * file is loaded, and its "uplat" read, if it is not loaded yet.
     */
    void clearLoginState() {
        // exit userprefs
        if (userPrefs == null) {
            // With userId still 0 this opens the prefs file named "0".
            userPrefs = getSharedPreferences(String.valueOf(userId), Context.MODE_PRIVATE);
        }
        String platform = userPrefs.getString("uplat", "");

        // exit from loginfo
        if (userInfoPrefs == null) {
            userInfoPrefs = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        }
        Editor userSpedit = userInfoPrefs.edit();
        userSpedit.putInt("user_sp", 0);
        userSpedit.commit();
        userId = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onPostResume runs after onActivityResult when returning from another activity. A pending
     * RESULT_OK from registration or phone binding then notifies the listener with the stored uid
     * and closes the screen.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingFinish) {
            userId = SharedPrefsManager.getUserId(context);
            if (loginSuccessListener != null) {
                loginSuccessListener.onLoginSuccess(userId, avatarUrl);
            }
            finish();
        }
    }


    /**
     * Awards login points at most once per day, based on "lastLogin" in userPrefs. If it holds
     * yesterday's date, PointsReporter gets 13; if it is empty or older, it gets 12; if it holds
     * today's date, nothing is sent. Today's date is then saved.
     */
    @SuppressLint("ShowToast")
    private void reportLoginStatistics() {
        // Skipped when nobody is logged in; userPrefs must already be loaded, which
        // restoreLoginState does on the success path.
        if (userId == 0) {
            return;
        }

        // 更新每日登录积分
        String lastLogin = userPrefs.getString("lastLogin", "");
        if (!lastLogin.equals(DateUtils.getNowDate())) {
            if (!lastLogin.equals(DateUtils.getYesterdayDate())) {
                // 正常登录
                new PointsReporter(context, userId, 12);
            } else {
                // 连续登录
                new PointsReporter(context, userId, 13);
            }
            // 保存
            Editor editor = userPrefs.edit();
            editor.putString("lastLogin", DateUtils.getNowDate());
            editor.commit();
        }
    }

    /**
     * Ties the push agent to this user on a background thread: it removes and re-adds the uid
     * alias of type "user_id", and adds a "user_name" alias built from userName. The callbacks
     * ignore the results.
     */
    private void bindPushAlias() {
        if (userId == 0) {
            return;
        }

        final PushAgent pushAgent = PushAgent.getInstance(context);
        new Thread() {
            @Override
            public void run() {
                // Prepares a Looper on this worker thread before the alias calls and the toast in
                // the catch block.
                Looper.prepare();
                try {
                    pushAgent.deleteAlias(userId + "", "user_id", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {}
                    });

                    pushAgent.addAlias(userId + "", "user_id", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                        }
                    });
                    pushAgent.addAlias(userName + "", "user_name", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }


    /**
     * Sends the user's profile fields, analytics and client ids, and three stored prefs values to
     * the analytics tracker, keyed by the uid as a string. A failing put is printed, and the
     * object is still reported with whatever was added before it.
     */
    private void reportUserProfile() {
        if (userId == 0) {
            return;
        }

        JSONObject profile = new JSONObject();
        try {
            profile.put("uid", userInfo.getUid());
            profile.put("uname", userInfo.getUname());
            profile.put("uface", userInfo.getUfaceImg());
            profile.put("uworkPlace", userInfo.getUintentLocation());
            profile.put("uschool", userInfo.getUschool());
            profile.put("ujob", userInfo.getUintentJobType());
            profile.put("umajor", userInfo.getUdiscipline());
            profile.put("ugrade", userInfo.getUgrade());
            profile.put("uzhugeid", AnalyticsTracker.getInstance().getZhugeId());
            profile.put("uumengid", AppContext.getClientId(context));
            profile.put("lasthaopin", SharedPrefsManager
                    .getInstance().getString2(context, "lastHaopin"));
            profile.put("lastSharePro", SharedPrefsManager
                    .getInstance().getString2(context, "lastSharePro"));
            profile.put("vipTime", SharedPrefsManager
                    .getInstance().getString2(context, "vipTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsTracker.getInstance().reportProfile(getApplicationContext(), userId + "", profile);
    }

    /**
     * Logs into the chat service with the uid as the username. On success all conversations are
     * loaded on the UI thread, and a failure while loading logs the chat helper out.
     */
    public void loginEaseMob(){
        // Without a network connection, only a toast is shown and no retry is posted.
        if (!CommonUtils.isNetWorkConnected(context)) {
            Toast.makeText(context, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }

        final String currentUsername = userId + "";
        final String currentPassword = "CHAT_PASSWORD_PLACEHOLDER";

        EMChatManager.getInstance().login(currentUsername,currentPassword,new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            EMChatManager.getInstance().loadAllConversations();
                        }catch(Exception e){
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DemoHXSDKHelper.getInstance().logout(null);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // An "invalid user or password" error first asks RegisterActivity to
                        // create a chat account for this uid, then the retry below tries again.
                        if (message.equals("invalid user or password")) {
                            RegisterActivity.createChatAccount(String.valueOf(userId));
                        }
                        // Allows two retries: the count goes 0 to 1 to 2, so there are at most
                        // three login attempts per activity instance.
                        if (loginRetryCount < 2) {
                            Message msgRetry = messageHandler.obtainMessage();
                            msgRetry.what = MSG_RETRY_CHAT_LOGIN;
                            messageHandler.sendMessage(msgRetry);
                            loginRetryCount++;
                        }
                    }
                });
            }
        });
    }

    /**
     * With a stored uid, loads userPrefs if needed, adopts that uid and fetches the server
     * profile. With no uid, shows a login tip toast at most once per day, tracked by
     * "lastShowLogintipsToast" in userInfoPrefs.
     */
    private void restoreLoginState() {
        int uId = SharedPrefsManager.getUserId(context);
        if (uId != 0) {
            if (userPrefs == null) {
                loadUserPrefs();
            }
            userId = uId;
            fetchUserInfo();
        } else {
            // 显示提醒登录
            String lastShowLogintipsToast = userInfoPrefs.getString("lastShowLogintipsToast", "");
            if (!lastShowLogintipsToast.equals(DateUtils.getNowDate())) {
                Toast.makeText(context, "登录后完善信息将提供更精准推荐哦~", Toast.LENGTH_SHORT).show();
                Editor editor = userInfoPrefs.edit();
                editor.putString("lastShowLogintipsToast", DateUtils.getNowDate());
                editor.commit();
            }
        }
    }

    /**
     * Opens the per-user prefs file for the uid stored under "user_sp". If that uid is 0,
     * userPrefs is left unchanged.
     */
    private void loadUserPrefs() {
        // 获取userId
        userInfoPrefs = context.getSharedPreferences("UserInfo", Context.MODE_APPEND);
        int userSpId = userInfoPrefs.getInt("user_sp", 0);

        if (userSpId != 0) {
            userPrefs = context.getSharedPreferences(String.valueOf(userSpId), Context.MODE_PRIVATE);
        }
    }

    /**
     * Fetches the latest profile on a new thread; a non-null result replaces userInfo and triggers
     * the MSG_CHECK_USER_INFO check on the UI thread.
     */
    private void fetchUserInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserCenterService service = new UserCenterService(LoginActivity.this.context);
                userInfo = service.getUserinfo(userId);
                if (userInfo != null) {
                    messageHandler.sendEmptyMessage(MSG_CHECK_USER_INFO);
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // For request code 123 the toast is shown whatever grantResults contains; other codes are
        // ignored.
        if (requestCode == 123) {
            Toast.makeText(context, "未允许权限", Toast.LENGTH_SHORT).show();
            return;
        }

    }

}
