/*
 * Collects a user's school, major, intended position and email, and uploads them with the rest of
 * the profile. Values are shown first from a SharedPreferences file for the current user, then
 * overwritten by a profile fetched on a background thread. School and major come back from chooser
 * activities through onActivityResult. Position and email come from an edit dialog whose text is
 * stored in pendingValue and then re-sent to the main handler. The Done button checks the fields,
 * writes them to prefs and uploads on a worker thread; the handler then shows the result and
 * closes the screen on success.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.Userinfo;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.StringUtils;

/**
 * 
 * 校招，填写个人信息
 * */
public class LikeSettingsActivity extends Activity {
	private Context context;
	private TextView schoolView;
	private TextView subjectView;
	private TextView positionView;
	private TextView salaryView;
	private TextView doneView;
	private TextView cancelView;
	private LinearLayout schoolLayout;
	private LinearLayout subjectLayout;
	private LinearLayout positionLayout;
	private LinearLayout salaryLayout;
	private LinearLayout emailLayout;
	private TextView emailView;
	private ImageView emailEditIcon;
	private ImageView positionEditIcon;
	/**
	 * Codes for the main handler. 12 and 13 are also passed to the edit dialog as its message
	 * code, so a confirmed entry can be forwarded unchanged; the dialog uses 0 for cancel.
	 */
	private static final int MSG_SETTING_SUCCESS = 1;
	private static final int MSG_SETTING_FAILED = 2;
	private static final int MSG_USER_LOADED = 3;
	private static final int MSG_NONE = 4;
	private static final int MSG_EDIT_EMAIL = 12;
	private static final int MSG_EDIT_POSITION = 13;
	SharedPreferences prefs;
	int userId;
	/**
	 * Written by the loader thread and read on the main thread in refreshFromUserInfo only after
	 * MSG_USER_LOADED has been delivered.
	 */
	Userinfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		userId = SharedPrefsManager.getUserId(context);
		// The prefs file is named by the decimal user id, so user 42 reads the file "42". It must
		// be opened before initViews, which reads from it.
		prefs = getSharedPreferences(String.valueOf(userId), Activity.MODE_PRIVATE);
		setContentView(R.layout.mycenter_fill_other_infor);
		// 初始化actionbar
		setupActionBar(R.layout.mycenter_set_like_actionbar);
		// Must come after setContentView because it looks up views; it also starts the server
		// fetch.
		initViews();
	}
	
	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the main thread, so
	 * worker threads post here to touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETTING_SUCCESS:
				// 提交成功！
				Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
				// Besides the cancel button, this is the only way this screen closes itself,
				// because onKeyDown swallows the back key.
				finish();
				break;
			case MSG_SETTING_FAILED:
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_USER_LOADED:
				refreshFromUserInfo();
				break;
			case MSG_NONE:
				break;
			case MSG_EDIT_EMAIL:
				// pendingValue was set by openEditDialog's handler just before this code arrived.
				// An invalid address keeps the old text.
				String editEmail = StringUtils.clean(pendingValue);
				if (StringUtils.isValidEmail(editEmail)) {
					emailEditIcon.setVisibility(View.GONE);
					// 设置邮箱
					emailView.setText(editEmail);
					emailView.setAlpha(1);
				} else {
					Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_EDIT_POSITION:
				String editPosition = StringUtils.clean(pendingValue);
				// Text that is empty after cleaning is rejected and the row keeps its previous
				// value.
				if (StringUtils.isEmpty(editPosition)) {
					Toast.makeText(context, "职位信息为空", Toast.LENGTH_SHORT).show();
				} else {
					positionEditIcon.setVisibility(View.GONE);
					// 设置职位
					positionView.setText(editPosition);
					positionView.setAlpha(1);
				}
				break;
			}
		}
	};

	// 初始化标题栏
	public void setupActionBar(int layout) {
		ActionBar actionBar = getActionBar();
		// With no action bar, doneView and cancelView stay null and no Done or Cancel listener is
		// attached.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(layout, null);
			actionBar.setCustomView(v, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT));

			doneView = (TextView) v.findViewById(R.id.tv_done);
			doneView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fields are checked there, not here.
					saveProfile();
				}
			});
			cancelView = (TextView) v.findViewById(R.id.tv_infocancel);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	public void initViews() {
		schoolLayout = (LinearLayout) findViewById(R.id.ll_choose_school);
		schoolView = (TextView) findViewById(R.id.tv_school);
		// Request code 1 matches case 1 in onActivityResult.
		schoolLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择学校
				Intent intent = new Intent(context, ChooseSchoolActivity.class);
				// 将选择结果返回
				startActivityForResult(intent, 1);
			}
		});
		subjectLayout = (LinearLayout) findViewById(R.id.ll_choose_subject);
		subjectView = (TextView) findViewById(R.id.tv_subject);

		subjectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChooseMajorActivity.class);
				// Request code 2 matches case 2 in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});

		positionLayout = (LinearLayout) findViewById(R.id.ll_choose_position);
		positionView = (TextView) findViewById(R.id.tv_position);
		positionEditIcon = (ImageView) findViewById(R.id.img_modify_position);
		positionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's current text, even a placeholder, prefills the dialog.
				String editText = positionView.getText().toString();
				if (editText != null) {
					openEditDialog(editText, MSG_EDIT_POSITION);
				}

			}
		});
		salaryLayout = (LinearLayout) findViewById(R.id.ll_choose_salary);
		// The salary row is hidden and its click does nothing.
		salaryLayout.setVisibility(View.GONE);
		salaryView = (TextView) findViewById(R.id.tv_salary);
		salaryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// 设置邮箱
		emailLayout = (LinearLayout) findViewById(R.id.ll_set_email);
		emailEditIcon = (ImageView) findViewById(R.id.img_modify_email);
		emailView = (TextView) findViewById(R.id.txt_email);
		emailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editText = emailView.getText().toString();
				if (editText != null) {
					openEditDialog(editText, MSG_EDIT_EMAIL);
				}
			}
		});

		// Keys match those saveProfile writes. The empty default leaves the layout's placeholder
		// in place.
		String school = prefs.getString("uschool", "");
		String major = prefs.getString("umajor", "");
		String job = prefs.getString("ujob", "");
		String email = prefs.getString("uemail", "");

		// Setting alpha to 1 marks a row as holding a real value.
		if (email != null && !email.equals("")) {
			emailView.setVisibility(View.VISIBLE);
			emailView.setText(email);
			emailView.setAlpha((float) 1);
			emailEditIcon.setVisibility(View.GONE);
		}

		if (school != null && !school.equals("")) {
			schoolView.setText(school);
			schoolView.setAlpha((float) 1);
		}
		if (major != null && !major.equals("")) {
			subjectView.setText(major);
			subjectView.setAlpha((float) 1);
		}
		if (job != null && !job.equals("")) {
			positionView.setText(job);
			positionView.setAlpha((float) 1);
		}

		// Server values arrive later and replace these. A row whose server field is empty keeps
		// the cached value.
		loadUserInfo(userId);
	}
	
	private void refreshFromUserInfo() {
		String school = userInfo.getUschool();
		// The server's discipline fills the subject row, and intent job type fills the position
		// row.
		String major = userInfo.getUdiscipline();
		String job = userInfo.getUintentJobType();
		if (school != null && !school.equals("")) {
			schoolView.setText(school);
			schoolView.setAlpha((float) 1);
		}
		if (major != null && !major.equals("")) {
			subjectView.setText(major);
			subjectView.setAlpha((float) 1);
		}
		if (job != null && !job.equals("")) {
			positionView.setText(job);
			positionView.setAlpha((float) 1);
		}

		String email = userInfo.getUemail();
		if (email != null && !email.equals("")) {
			emailView.setVisibility(View.VISIBLE);
			emailView.setText(email);
			emailEditIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call starts a new thread. A null result posts MSG_NONE, which changes nothing.
	 */
	private void loadUserInfo(final int userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This uses the usercenter package's service; saving uses the one in
				// com.renvevio.more.
				UserCenterService service = new UserCenterService(context);
				userInfo = service.getUserinfo(userId);
				if (userInfo != null) {
					handler.sendEmptyMessage(MSG_USER_LOADED);
				} else {
					handler.sendEmptyMessage(MSG_NONE);
				}
			}
		}).start();
	}

	// 等待选择后的回传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves the row as it was. The picked name comes in the "choose"
		// extra.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("choose");
			switch (requestCode) {
			case 1:
				schoolView.setAlpha((float) 1);
				schoolView.setText(name);
				break;
			case 2:
				subjectView.setAlpha((float) 1);
				subjectView.setText(name);
				break;
			case 3:
				positionView.setAlpha((float) 1);
				positionView.setText(name);
				break;
			case 4:
				salaryView.setAlpha((float) 1);
				salaryView.setText(name);
				break;
			}
		}
	}

	public void saveProfile() {
		// "请选择" is the placeholder, and a row still showing it counts as unfilled. Position and
		// email must also be non-empty. For example, a chosen school with the major still "请选择"
		// shows the toast and saves nothing.
		if (!schoolView.getText().toString().equals("请选择")
				&& !subjectView.getText().toString().equals("请选择")
				&& !positionView.getText().toString().equals("请选择")
				&& !positionView.getText().toString().equals("")
				&& !emailView.getText().toString().equals("")) {

			// 其他信息用已经保存的
			final String uface = prefs.getString("uface", "");
			final String uname = prefs.getString("uname", "");
			final String gender = prefs.getString("ugender", "");
			final String uphone = prefs.getString("uphone", "");
			final String uworkPlace = prefs.getString("uworkPlace", "");

			// 学校信息
			String uschool = schoolView.getText().toString();
			// Local prefs are updated before the upload, so they keep the new values even if the
			// server call fails.
			prefs.edit().putString("uschool", uschool).commit();
			// 专业
			String umajor = subjectView.getText().toString();
			prefs.edit().putString("umajor", umajor).commit();
			// 毕业年份
			String ugrade = prefs.getString("ugrade", "");
			// 意向职位
			String ujob = positionView.getText().toString();
			prefs.edit().putString("ujob", ujob).commit();
			// 邮箱
			String uemail = emailView.getText().toString();
			prefs.edit().putString("uemail", uemail).commit();

			new Thread() {
				@Override
				public void run() {
					// Gives this worker thread a Looper, which code that needs one (such as
					// creating a Handler) requires; loop() is never called.
					Looper.prepare();
					com.renvevio.more.UserCenterService editService = new com.renvevio.more.UserCenterService(
							context);
					String resp;
					try {
						// "女" maps to 1 and "男" maps to 2; any other value, including empty, maps
						// to 0.
						int genderNum = 0;
						if (gender.equals("女")) {
							genderNum = 1;
						} else if (gender.equals("男")) {
							genderNum = 2;
						}
						resp = editService.updateUserInfoDetail(userId, uface,
								uname, genderNum, uphone, uemail, uschool, 
								umajor,ugrade, ujob, uworkPlace);
					} catch (InterruptedException e) {
						// An interruption is treated the same as a "0" reply.
						resp = "0";
						e.printStackTrace();
					}
					// A reply of null or "0" shows the failure toast. A reply of "1" shows success
					// and finishes the activity.
					if (resp == null || resp.equals("0")) {
						handler.sendEmptyMessage(MSG_SETTING_FAILED);
					} else if (resp.equals("1")) {
						handler.sendEmptyMessage(MSG_SETTING_SUCCESS);
					}
				}
			}.start();
		} else {
			Toast.makeText(context, "童鞋，信息不完整，offer会迷路的~",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so only Cancel or a successful save leaves this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Passes confirmed dialog text from openEditDialog's handler to the main handler. It holds
	 * only the latest entry.
	 */
	String pendingValue;
	private void openEditDialog(String text, int msgWhat) {
		showEditDialog(this, "提示",
				text, msgWhat, new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						// Code 0 means cancel and is dropped. A positive code is MSG_EDIT_EMAIL or
						// MSG_EDIT_POSITION and is forwarded, but empty input is ignored.
						if (msg.what > 0) {
							String result = (String) msg.obj;
							if (result == null || result.equals("")) {
								return;
							}
							pendingValue = result;
							handler.sendEmptyMessage(msg.what);
						}
					};
				});
	}
	
	/**
	 * 编辑邮箱、职位时显示的弹出框
	 * */
	static public void showEditDialog(final Context context, String title,
			String content, final int what, final Handler handler) {
		final Dialog dialog = new Dialog(context, R.style.Dialog_loading); // 创建一个Dialog对象
		// Back closes the dialog without sending any message.
		dialog.setCancelable(true); // 设置按返回键时dialog消失
		// 设置dialog的布局样式
		View view = LayoutInflater.from(context).inflate(
				R.layout.more_dialog_edit, null);
		final Button dialogConfirm = (Button) view
				.findViewById(R.id.setting_account_bind_confirm);
		final Button dialogCancel = (Button) view
				.findViewById(R.id.setting_account_bind_cancel);
		final TextView dialogTitle = (TextView) view
				.findViewById(R.id.global_dialog_title);
		final View lineView = view.findViewById(R.id.line_hori_center);
		lineView.setVisibility(View.GONE);
		final EditText dialogValue = (EditText) view
				.findViewById(R.id.setting_account_bind_text);
		// 设置dialog的宽度
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		float density = context.getResources().getDisplayMetrics().density;
		// A width of 288 dp is converted to pixels: at density 2.0 this gives 576 px.
		float scale = 288;
		lp.width = (int) (scale * density);
		dialogWindow.setAttributes(lp);
		dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		dialogTitle.setText(title);
		dialogValue.setText(content);
		// The email input type is used for the position dialog as well.
		dialogValue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		dialogValue.setFocusable(true);
		dialogValue.requestFocus();
		dialogConfirm.setVisibility(View.VISIBLE);
		dialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					// Confirm sends the caller's code with the typed text as obj.
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = dialogValue.getText().toString();
					handler.sendMessage(msg);
				}
				dialog.dismiss(); // 调用dismiss()方法，关闭dialog
			}
		});
		dialogCancel.setVisibility(View.VISIBLE);
		lineView.setVisibility(View.VISIBLE);
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					Message msgCancel = handler.obtainMessage();
					// Cancel sends code 0 with no text.
					msgCancel.what = 0;
					handler.sendMessage(msgCancel);
				}
				dialog.dismiss(); // 调用dismiss()方法，关闭dialog
			}
		});
		dialog.show();
	}
}
