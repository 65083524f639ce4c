/*
 * Registers a new account by phone: the user requests an SMS code, the code is checked as soon as
 * four digits are typed, and the 完成 menu item then registers and logs in on a worker thread. SMS
 * SDK results are forwarded through smsHandler, which sets phoneVerified and codeSent; worker
 * threads report through messageHandler, so views change only on the main thread. Registration
 * goes ahead only after the code has been accepted, and only for the number the code was sent to,
 * which is kept in phone. On success the user info is saved the way LoginActivity saves it, a chat
 * account named by the uid is created, and the profile settings screen opens.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.easemob.chat.EMChatManager;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Userinfo;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.PointsReporter;
import com.renvevio.tools.StringUtils;

/**
 * 用户中心-手机号注册：短信验证手机号后注册并登录，登录状态与LoginActivity保存的相同
 */
public class RegisterActivity extends Activity {

	/**
	 * Message.what values for messageHandler only; smsHandler reads arg1 and arg2 instead.
	 */
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 2;
	private static final int MSG_PHONE_REGISTERED = 3;
	private static final int MSG_ENABLE_BUTTON = 6;

	private Context context;
	ProgressDialog progressDialog;

	private EditText phoneEdit, vecodeEdit, passwordEdit, nameEdit;
	private Button vecodeButton;
	private TextView serviceAgreementText;

	/**
	 * The number the last code was requested for; submitRegister compares the current field with
	 * it, so editing the phone after verification blocks registration.
	 */
	private String phone;
	private int userId;
	// 是否通过手机号验证
	private boolean phoneVerified = false;
	// 是否发送了短信
	private boolean codeSent = false;

	/**
	 * The event arrives in arg1 and the result in arg2, as the callback in onCreate packs them.
	 * Only result -1 takes the success branch; any other result, for either event, shows the same
	 * error toast and leaves both flags unchanged.
	 */
	Handler smsHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg2 == -1) {
				if (msg.arg1 == 3) {// 提交验证码成功
					phoneVerified = true;
				} else if (msg.arg1 == 2) {// 获取验证码成功
					codeSent = true;
					Toast.makeText(context, "验证码已经发送", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "验证码错误或未打开网络", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Locks the code button for 60 s and updates it once a second; integer division gives whole
	 * seconds, e.g. 59999 ms left shows "59s后重新获取".
	 */
	CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			vecodeButton.setText(millisUntilFinished / 1000 + "s后重新获取");
		}

		@Override
		public void onFinish() {
			// Unlocks the button that was made unclickable when the code was requested.
			vecodeButton.setText("重新获取");
			vecodeButton.setClickable(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		setContentView(R.layout.login_register);
		progressDialog = new ProgressDialog(context);

		phoneEdit = (EditText) findViewById(R.id.et_reg_phone);
		vecodeEdit = (EditText) findViewById(R.id.et_reg_vecode);
		passwordEdit = (EditText) findViewById(R.id.et_reg_password);
		nameEdit = (EditText) findViewById(R.id.et_reg_name);
		vecodeButton = (Button) findViewById(R.id.btn_reg_vecode);
		serviceAgreementText = (TextView) findViewById(R.id.txt_service_agreement);

		// afterEvent only copies event, result and data into a Message; smsHandler then acts on it
		// on the main thread, where that Handler was created.
		SMSSDK.registerEventHandler(new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsHandler.sendMessage(msg);
			}
		});
		// setupUi attaches listeners to the views found above, so it must run after them.
		setupUi();
	}

	public void setupUi() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("注册");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		serviceAgreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ServiceAgreementActivity.class));
			}
		});

		vecodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before validation, so vecodeEdit later submits the code for this number
				// even if the field is edited afterwards.
				phone = phoneEdit.getText().toString().trim();
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
					return;
				} else if (!StringUtils.isPhoneNumber(phone)) {
					Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_LONG).show();
					return;
				}
				// Locked before the request so repeated taps cannot request several codes; the
				// timer unlocks it after 60 s.
				vecodeButton.setClickable(false);
				countDownTimer.start();
				// The country code is fixed at "86"; the result comes back later through
				// smsHandler, which sets codeSent.
				SMSSDK.getVerificationCode("86", phone);// 发送短信验证
			}
		});

		// 手机号输入变化时判断手机号是否注册
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every edit; each edit that leaves a valid number starts its own check
				// thread, and an invalid number starts none, so the button keeps its last state.
				String number = phoneEdit.getText().toString();
				if (StringUtils.isPhoneNumber(number)) {
					checkPhoneRegistered(number);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 输入4位验证码后提交验证
		vecodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// codeSent stops a code typed before any was sent from being submitted; every edit
				// that leaves exactly four characters submits again, e.g. deleting and retyping
				// the last digit submits twice.
				if (codeSent && vecodeEdit.getText().toString().length() == 4) {
					SMSSDK.submitVerificationCode("86", phone, vecodeEdit.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_detail, menu);
		menu.findItem(R.id.txt_common).setTitle("完成");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.txt_common) {
			submitRegister();
			return false;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	private void submitRegister() {
		// Trimmed like phone in the code button's listener, so surrounding spaces do not break the
		// match below.
		final String number = phoneEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		final String name = nameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(vecodeEdit.getText().toString())) {
			Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		// Both conditions are needed: phoneVerified alone would let a different number register
		// after another one passed verification.
		if (!phoneVerified || !number.equals(phone)) {
			Toast.makeText(context, "手机号未被验证", Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtils.isEmpty(password) || StringUtils.isEmpty(name)) {
			Toast.makeText(context, "密码和昵称不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		// All input checks run first on the main thread; only valid input shows the dialog and
		// starts the network thread.
		progressDialog.show();
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在注册");
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCenterService service = new UserCenterService(context);
				try {
					String result = service.register(number, password, name);
					Userinfo userInfo = null;
					// null, "-1" or an empty result count as failure and skip login, so userInfo
					// stays null and the next check sends MSG_FAILURE.
					if (result != null && !result.equals("-1") && !result.equals("")) {
						userInfo = service.login(number, password);
					}
					// A registration counts only if the following login yields a nonzero uid; a
					// null user, a null uid and 0 all report failure.
					if (userInfo == null || userInfo.getUid() == null || userInfo.getUid() == 0) {
						messageHandler.sendEmptyMessage(MSG_FAILURE);
					} else {
						LoginActivity.saveUserInfo(context, userInfo);
						// Set before MSG_SUCCESS is sent, because the success branch reads userId
						// to name the chat account and to report points.
						userId = userInfo.getUid();
						messageHandler.sendEmptyMessage(MSG_SUCCESS);
					}
				} catch (InterruptedException e) {
					messageHandler.sendEmptyMessage(MSG_FAILURE);
				}
			}
		}).start();
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				progressDialog.dismiss();
				createChatAccount(String.valueOf(userId));
				new PointsReporter(context, userId, 9);// 完成注册任务
				Toast.makeText(context, "注册成功", Toast.LENGTH_LONG).show();
				// 新用户还没有学校、专业、职位和邮箱，与LoginActivity相同，打开填写个人信息页
				startActivity(new Intent(context, LikeSettingsActivity.class));
				// Tells a caller that started this screen for a result that registration
				// succeeded, before the screen closes.
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			case MSG_FAILURE:
				progressDialog.dismiss();
				Toast.makeText(context, "注册失败，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			case MSG_PHONE_REGISTERED:
				// A taken number locks the code button; a later check that returns "1" unlocks it
				// again.
				vecodeButton.setClickable(false);
				Toast.makeText(context, "手机号已被注册，请直接登录", Toast.LENGTH_LONG).show();
				break;
			case MSG_ENABLE_BUTTON:
				vecodeButton.setClickable(true);
				break;
			}
		}
	};

	// 验证手机号是否已经被注册或绑定
	private void checkPhoneRegistered(final String number) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lookup runs off the main thread; "1" unlocks the code button, "2" to "4"
				// lock it with a notice, and any other answer, null included, changes nothing.
				String state = new UserCenterService(context).isPhoneBoundForRegister(number);
				if ("1".equals(state)) {
					messageHandler.sendEmptyMessage(MSG_ENABLE_BUTTON);
				} else if ("2".equals(state) || "3".equals(state) || "4".equals(state)) {
					messageHandler.sendEmptyMessage(MSG_PHONE_REGISTERED);
				}
			}
		}).start();
	}

	/**
	 * 为新用户在聊天服务器上建账号，账号为用户ID，密码与LoginActivity.loginEaseMob所用相同
	 */
	public static void createChatAccount(final String username) {
		// Runs on its own thread so the UI does not wait for the chat server; nothing is reported
		// back to the caller.
		new Thread() {
			@Override
			public void run() {
				EMChatManager.getInstance().createAccountOnServer(username, "CHAT_PASSWORD_PLACEHOLDER");
			}
		}.start();
	}
}
