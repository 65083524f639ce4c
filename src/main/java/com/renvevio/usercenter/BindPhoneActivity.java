/*
 * Binds a phone number to the account given by uid. Typing a valid number starts a background
 * check of whether the number is already taken. The verify button starts a 60-second countdown and
 * asks the SMS SDK for a code, and a four-character code is submitted on its own once the SDK
 * reports the code sent. SDK callbacks are relayed through handler, which sets codeSent and
 * phoneVerified, while server replies come back through messageHandler. The Done item posts the
 * binding only when phoneVerified is true, and on success stores the phone and returns it to the
 * caller with RESULT_OK.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.StringUtils;

/**
 * 用户中心-绑定手机
 */
public class BindPhoneActivity extends Activity {

	/**
	 * Set to this activity in onCreate, before any listener or worker thread can read it.
	 */
	private Context context;
	ProgressDialog progressDialog;

	// 用户ID
	private int uid;

	// 倒计时60秒
	private final static int COUNTDOWN_SECONDS = 60;

	private EditText phoneEdit;
	private EditText vecodeEdit;
	private View phoneRedline;
	private View vecodeRedline;
	private View phoneGrayline;
	private View vecodeGrayline;
	private Button vecodeButton;
	private TextView serviceAgreementText;

	/**
	 * Shared state: rewritten on every phone edit, on the verify click and on submit, and read
	 * later by the worker thread and the success branch, so they see whatever was written last.
	 */
	private String phone;

	private int countdownSeconds = COUNTDOWN_SECONDS;

	// 是否通过手机号验证
	private Boolean phoneVerified = false;

	// 是否发送了短信
	private Boolean codeSent = false;

	/** 短信注册:请在mob.com申请后填写 appkey 和 appSecret **/
	private static String APP_KEY = "YOUR_APP_KEY";
	private static String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Created during field initialisation on the UI thread, so its messages run there. arg1
	 * carries the SDK event, arg2 the result and obj the data, as packed by registerSmsCallback. A
	 * result of -1 counts as success; any other result casts obj to Throwable.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			if (result == -1) {
				if (event == 3) {// 提交验证码成功
					// The only place phoneVerified becomes true; any later edit of the phone field
					// sets it back to false.
					phoneVerified = true;
				} else if (event == 2) {// 获取验证码成功
					// Never reset here, so once one code has been sent the code watcher keeps
					// auto-submitting for later numbers too.
					codeSent = true;
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_LONG).show();
				} else if (event == 1) {// 获取国家列表成功
					Toast.makeText(getApplicationContext(), "获取国家列表成功",
							Toast.LENGTH_LONG).show();
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(context, "验证码错误或未打开网络", Toast.LENGTH_LONG)
						.show();

			}

		}
	};

	/**
	 * Ticks once a second for 60000 ms. Integer division truncates, e.g. 59400 ms left shows
	 * "59s后重新获取".
	 */
	CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			vecodeButton.setText(millisUntilFinished / 1000 + "s后重新获取");
			Log.e("CountDown", millisUntilFinished + "");
		}

		@Override
		public void onFinish() {
			// Undoes the verify click: makes the button clickable again and restores its red look.
			vecodeButton.setText("重新获取");
			vecodeButton.setClickable(true);
			setVerifyButtonEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppContext.getInstance().registerActivity(this);

		context = this;

		setContentView(R.layout.login_bindphone);

		progressDialog = new ProgressDialog(context);

		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, and submitBinding then returns without doing
		// anything.
		uid = intent.getIntExtra("uid", 0);
		// 手机号
		phoneEdit = (EditText) findViewById(R.id.et_reg_phone);
		vecodeEdit = (EditText) findViewById(R.id.et_reg_vecode);
		phoneRedline = (View) findViewById(R.id.et_reg_phone_redline);
		vecodeRedline = (View) findViewById(R.id.et_reg_vecode_redline);
		phoneGrayline = (View) findViewById(R.id.et_reg_phone_grayline);
		vecodeGrayline = (View) findViewById(R.id.et_reg_vecode_grayline);
		vecodeButton = (Button) findViewById(R.id.btn_reg_vecode);
		serviceAgreementText = (TextView) findViewById(R.id.txt_service_agreement);

		// Registered before setupUi so the SDK callback is in place before the user can request a
		// code.
		registerSmsCallback();

		setupUi();
	}

	/**
	 * Copies each SDK event into a Message for handler, so the flag updates and toasts run on
	 * handler's thread rather than the callback's.
	 */
	public void registerSmsCallback() {
		SMSSDK.registerEventHandler(new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
	}

	public void setupUi() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("绑定手机号");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// 服务协议点击事件
		serviceAgreementText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent serviceAgreementIntent = new Intent();
				serviceAgreementIntent.setClass(BindPhoneActivity.this,
						ServiceAgreementActivity.class);
				startActivity(serviceAgreementIntent);
			}
		});

		// 获取验证码按钮点击事件
		vecodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先验证手机号
				phone = phoneEdit.getText().toString().trim();
				// Both checks return before any UI change, so a rejected number leaves the button
				// usable.
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG)
							.show();
					return;
				} else if (!StringUtils.isPhoneNumber(phone)) {
					Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Blocked before the timer and SDK call so repeated taps cannot send again during
				// the countdown; onFinish restores it.
				vecodeButton.setClickable(false);
				setVerifyButtonEnabled(false);
				countDownTimer.start();
				SMSSDK.getVerificationCode("86", phoneEdit.getText().toString());// 发送短信验证
			}
		});

		// 手机号输入变化时判断手机号是否注册
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke clears phoneVerified, so a code verified for an earlier number
				// cannot be used for a new one. Each well-formed value starts its own check
				// thread.
				phone = phoneEdit.getText().toString();
				phoneVerified = false;
				if (phone.length() > 0 && StringUtils.isPhoneNumber(phone)) {
					checkPhoneRegistered(phone);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 手机号输入框状态变化
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Red underline while focused, gray otherwise; the code field below follows
					// the same rule.
					phoneRedline.setVisibility(View.VISIBLE);
					phoneGrayline.setVisibility(View.GONE);
				} else {
					phoneRedline.setVisibility(View.GONE);
					phoneGrayline.setVisibility(View.VISIBLE);
				}
			}
		});
		// 验证码输入监听器
		vecodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Submits only after the SDK confirmed sending and when the field holds exactly
				// four characters. Typing "1234" submits, a fifth character does not, and deleting
				// back to four characters submits again.
				if (codeSent) {
					if (vecodeEdit.getText().toString().length() == 4) {
						SMSSDK.submitVerificationCode("86", phone, vecodeEdit
								.getText().toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 验证码状态变化
		vecodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vecodeRedline.setVisibility(View.VISIBLE);
					vecodeGrayline.setVisibility(View.GONE);
				} else {
					vecodeRedline.setVisibility(View.GONE);
					vecodeGrayline.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.common_detail, menu);
		// Reuses a shared menu and renames its single item to "完成".
		MenuItem menuItem = menu.findItem(R.id.txt_common);
		menuItem.setTitle("完成");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		// Returns false after handling either item itself.
		if (id == R.id.txt_common) {
			submitBinding();
			return false;
		} else if (id == android.R.id.home) {
			finish();
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	// 提交绑定手机号
	private void submitBinding() {
		// With no uid there is no account to bind, so nothing is shown or sent.
		if (this.uid == 0) {
			// 没有用户ID时不提交
			return;
		}
		phone = phoneEdit.getText().toString().trim();

		// Checked before the verification flag, so an empty code field always gets this toast
		// first.
		if (TextUtils.isEmpty(vecodeEdit.getText().toString())) {
			Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		if (!phoneVerified) {
			Toast.makeText(context, "手机号未被验证", Toast.LENGTH_LONG).show();
			return;
		}

		// Shown before the thread starts; both MSG_SUCCESS and MSG_FAILURE dismiss it.
		progressDialog.show();
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在登录");

		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCenterService userCenterService = new UserCenterService(
						context);
				// Runs on the worker thread. Null or "-1" counts as failure and any other string
				// as success, and the outcome goes to messageHandler so the UI is updated on its
				// thread.
				String uphone = userCenterService.bindPhone(phone, uid);
				if (uphone != null && !uphone.equals("-1")) {
					// 绑定手机号成功
					messageHandler.sendEmptyMessage(MSG_SUCCESS);
				} else {
					// 绑定手机号失败
					messageHandler.sendEmptyMessage(MSG_FAILURE);
				}
			}
		}).start();

	}

	/**
	 * what codes posted by the worker threads and handled by messageHandler.
	 */
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 2;
	private static final int MSG_PHONE_REGISTERED = 3;
	private static final int MSG_PHONE_BOUND_QQ = 4;
	private static final int MSG_PHONE_BOUND_WEIBO = 5;
	private static final int MSG_ENABLE_BUTTON = 6;

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS: {
				progressDialog.dismiss();
				// 绑定手机号绑定成功
				SharedPreferences loginInfo = context.getSharedPreferences(
						String.valueOf(uid), MODE_PRIVATE);
				// The preferences file is named after the uid, e.g. uid 42 gives file "42" with
				// key "uphone". commit writes before the activity finishes.
				SharedPreferences.Editor editor = loginInfo.edit();
				// 手机号入缓存
				editor.putString("uphone", phone);
				editor.commit();
				// 回传phone到个人中心
				Intent intent = new Intent();
				// The caller reads the bound number from the "phone" extra.
				intent.putExtra("phone", phone);
				setResult(Activity.RESULT_OK, intent);

				finish();
			}
				break;
			case MSG_FAILURE: {
				progressDialog.dismiss();
				Toast.makeText(context, "绑定手机失败", Toast.LENGTH_LONG).show();

			}
				break;
			case MSG_PHONE_REGISTERED: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A taken number blocks the verify button; only MSG_ENABLE_BUTTON or the timer's
				// onFinish makes it clickable again. Its colours are left unchanged.
				vecodeButton.setClickable(false);
				Toast.makeText(context, "手机号已被注册，请直接登录", Toast.LENGTH_LONG)
						.show();
			}
				break;
			case MSG_PHONE_BOUND_QQ: {
				vecodeButton.setClickable(false);
				Toast.makeText(context, "手机号已被绑定至QQ账号", Toast.LENGTH_LONG)
						.show();
			}
				break;
			case MSG_PHONE_BOUND_WEIBO: {
				vecodeButton.setClickable(false);
				Toast.makeText(context, "手机号已被绑定至新浪微博账号",
						Toast.LENGTH_LONG).show();
			}
				break;
			case MSG_ENABLE_BUTTON: {
				vecodeButton.setClickable(true);
			}
				break;
			default:
				break;
			}
		}
	};

	// 验证手机号是否已经被注册
	private void checkPhoneRegistered(final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCenterService userCenterService = new UserCenterService(
						context);
				try {
					// "4", "3" and "2" map to the three taken-number messages and "1" re-enables
					// the button. "0", null or any other reply posts nothing, and exceptions are
					// only printed.
					String isBound = userCenterService
							.isPhoneBoundForRegister(phone);
					if (isBound != null && !isBound.equals("0")) {
						if (isBound.equals("4")) {
							messageHandler.sendEmptyMessage(MSG_PHONE_BOUND_WEIBO);
						} else if (isBound.equals("3")) {
							messageHandler.sendEmptyMessage(MSG_PHONE_BOUND_QQ);
						} else if (isBound.equals("2")) {
							messageHandler.sendEmptyMessage(MSG_PHONE_REGISTERED);
						} else if (isBound.equals("1")) {
							messageHandler.sendEmptyMessage(MSG_ENABLE_BUTTON);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Changes only text colour and background; clickability is set separately by each caller.
	 */
	void setVerifyButtonEnabled(boolean isEnable) {
		if (isEnable) {
			vecodeButton.setTextColor(context.getResources().getColor(
					R.color.main_red));
			vecodeButton
					.setBackgroundResource(R.drawable.register_vertifi_code_bg);
		} else {
			vecodeButton
					.setTextColor(context.getResources().getColor(R.color.gray));
			vecodeButton
					.setBackgroundResource(R.drawable.register_vertifi_code_bg_gray);
		}
	}
}
