/*
 * Shows and edits the signed-in user's profile: name, gender, phone, email, work place, school,
 * major, grade and job. It keeps the profile in a per-user SharedPreferences file and sends it to
 * the server. On create it reads the user id from preferences and fetches the profile on a worker
 * thread. The result goes to messageHandler, which fills the views from the server record or, if
 * the fetch fails, from stored preferences. Text fields are edited in showEditDialog; list fields
 * open picker activities answered in onActivityResult. Each change is stored, pushed by
 * submitProfile and reflected by updateProgress, and back or up runs saveAndExit.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.Userinfo;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.PointsReporter;
import com.renvevio.tools.StringUtils;
import net.tsz.afinal.FinalBitmap;

public class MoreAccountSetActivity extends Activity {
	/**
	 * Message ids handled by messageHandler; worker threads and dialogs post these so the UI work
	 * runs on the main thread.
	 */
	private final static int MSG_REFRESH_INFO = 18;
	private final static int MSG_USER_LOADED = 19;
	private final static int MSG_USER_LOAD_FAILED = 20;
	private final static int MSG_FINISH_WITH_REWARD = 22;
	/**
	 * The edit ids 10 to 13 also travel through showEditDialog as msg.what, so they must stay
	 * above zero: showEditPrompt drops any message whose what is 0 or less, and cancel sends 0.
	 */
	private final static int MSG_EDIT_NAME = 10;
	private final static int MSG_EDIT_PHONE = 11;
	private final static int MSG_EDIT_EMAIL = 12;
	private final static int MSG_EDIT_GENDER = 13;
	private final static int MSG_RESERVED_14 = 14;
	private final static int MSG_RESERVED_15 = 15;
	private final static int MSG_SAVE_SUCCESS = 16;
	private final static int MSG_SAVE_FAILED = 17;
	private TextView nameText, genderText, phoneText, emailText,
			workPlaceText, schoolText, jobText, majorText, gradeText,
			percentText;
	private LinearLayout nameRow, genderRow, phoneRow, emailRow,
			workPlaceRow, schoolRow, jobRow, majorRow, gradeRow, percentRow;
	private ImageView headPicView, nameEditIcon, genderIcon, phoneEditIcon,
			emailEditIcon;
	public SharedPreferences accountPrefs, userPrefs;
	private ProgressBar progressBar;
	private String tag = MoreAccountSetActivity.class.getSimpleName();
	/**
	 * Becomes true only inside updateProgress, when every field counted there is filled and the
	 * bar reaches 100%; saveAndExit reads it to pick which toast to show.
	 */
	private boolean profileComplete = false;
	/**
	 * Cleared by showUserInfo when any field in the server record is empty; saveAndExit then
	 * reports points for a profile that was incomplete when the page opened.
	 */
	private boolean noMissingFields = true;
	private ActionBar actionBar = null;
	private boolean changed = false;

	/**
	 * The fields below mirror the current profile values; messageHandler, onActivityResult and the
	 * load methods write them, and submitProfile and saveToPrefs read them.
	 */
	String faceUrl = "";
	String logoRoot;
	String gender = "";
	String userName = "";
	String phone = "";
	String email = "";
	String workPlace = "";
	String school = "";
	String job = "";
	String major = "";
	String grade = "";
	/**
	 * Holds the text typed in the edit dialog until messageHandler reads it for the matching
	 * MSG_EDIT_* case.
	 */
	String pendingValue;
	int userId, rewardPoints;
	public Context context;
	public View contentView;
	private FinalBitmap bitmapLoader;
	private Userinfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before initViews, because findViewById needs the inflated
		// layout. initViews must come before setupPage, which attaches listeners to the rows it
		// found.
		AppContext.getInstance().registerActivity(this);
		context = this;
		setContentView(R.layout.more_setting_accountset);
		initViews();
		setupPage();
	}

	/**
	 * Looks up every view once and keeps it in a field; later methods assume these fields are
	 * non-null.
	 */
	private void initViews() {
		actionBar = getActionBar();
		progressBar = (ProgressBar) findViewById(R.id.info_bar);

		percentText = (TextView) findViewById(R.id.txt_info_percent);
		nameText = (TextView) findViewById(R.id.txt_name);
		genderText = (TextView) findViewById(R.id.txt_gender);
		phoneText = (TextView) findViewById(R.id.txt_phone);
		emailText = (TextView) findViewById(R.id.txt_email);
		workPlaceText = (TextView) findViewById(R.id.txt_workPlace);
		schoolText = (TextView) findViewById(R.id.txt_school);
		jobText = (TextView) findViewById(R.id.txt_job);
		majorText = (TextView) findViewById(R.id.txt_major);
		gradeText = (TextView) findViewById(R.id.txt_grade);

		nameRow = (LinearLayout) findViewById(R.id.ll_set_name);
		genderRow = (LinearLayout) findViewById(R.id.ll_set_gender);
		phoneRow = (LinearLayout) findViewById(R.id.ll_set_phone);
		emailRow = (LinearLayout) findViewById(R.id.ll_set_email);
		workPlaceRow = (LinearLayout) findViewById(R.id.ll_set_workPlace);
		schoolRow = (LinearLayout) findViewById(R.id.ll_set_school);
		jobRow = (LinearLayout) findViewById(R.id.ll_set_job);
		majorRow = (LinearLayout) findViewById(R.id.ll_set_major);
		gradeRow = (LinearLayout) findViewById(R.id.ll_set_grade);
		percentRow = (LinearLayout) findViewById(R.id.ll_percent);

		headPicView = (ImageView) findViewById(R.id.img_headPic);

		nameEditIcon = (ImageView) findViewById(R.id.img_modify_name);
		genderIcon = (ImageView) findViewById(R.id.img_gender);
		phoneEditIcon = (ImageView) findViewById(R.id.img_modify_phone);
		emailEditIcon = (ImageView) findViewById(R.id.img_modify_email);

	}

	/**
	 * Reads the logged-in user index from the shared "UserInfo" file; 0, the default when no index
	 * is stored, closes the page. Otherwise it opens the per-user file named by that index, starts
	 * loading the profile and wires each row to its editor.
	 */
	private void setupPage() {
		if (actionBar != null) {
			// The title reads "save profile and return"; the up arrow routes to saveAndExit
			// through onOptionsItemSelected.
			actionBar.setTitle("保存个人资料并返回");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		bitmapLoader = FinalBitmap.create(this);
		logoRoot = ConnectionUtils.getConfig(this).getProperty("severSimulateAuthorLogo");
		accountPrefs = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);

		int sp_user = accountPrefs.getInt("user_sp", 0);
		if (sp_user == 0) {
			finish();
		} else {
			// One listener instance is shared by the name and email rows; it picks the field from
			// the clicked view's id.
			EditFieldClickListener fieldClickListener = new EditFieldClickListener();
			userPrefs = getSharedPreferences(String.valueOf(sp_user),
					Context.MODE_PRIVATE);
			if (userPrefs != null) {
				userId = userPrefs.getInt("uid", 0);
				loadUserInfo(userId);
			}
			nameRow.setOnClickListener(fieldClickListener);
			genderRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showGenderDialog();
				}
			});
			emailRow.setOnClickListener(fieldClickListener);
			// Each picker row gets its own listener carrying a request code, and that same code
			// comes back in onActivityResult to decide which field the chosen value fills.
			schoolRow.setOnClickListener(new OptionPickerClickListener(
					req_chooseschool));
			majorRow.setOnClickListener(new OptionPickerClickListener(
					req_choosemajor));
			gradeRow.setOnClickListener(new OptionPickerClickListener(
					req_choosegrade));
			jobRow.setOnClickListener(new OptionPickerClickListener(
					req_choosejob));
			workPlaceRow.setOnClickListener(new OptionPickerClickListener(
					req_chooseCity));
		}
	}

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	final static int req_chooseschool = 0x01;
	final static int req_choosemajor = 0x02;
	final static int req_choosegrade = 0x03;
	final static int req_choosejob = 0x04;
	final static int req_chooseCity = 0x05;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Editor spEditor = userPrefs.edit();
			String choose = data.getStringExtra("choose");
			switch (requestCode) {
			case req_chooseschool:
				schoolText.setAlpha(1);
				school = choose;
				schoolText.setText(choose);
				spEditor.putString("uschool", choose);
				break;

			case req_choosemajor:
				majorText.setAlpha(1);
				major = choose;
				majorText.setText(choose);
				spEditor.putString("umajor", choose);
				break;

			case req_choosegrade:
				gradeText.setAlpha(1);
				grade = choose;
				gradeText.setText(choose);
				spEditor.putString("ugrade", choose);
				break;

			case req_choosejob:
				jobText.setAlpha(1);
				job = choose;
				jobText.setText(choose);
				spEditor.putString("ujob", choose);
				break;
			case req_chooseCity:
				workPlaceText.setAlpha(1);
				workPlace = choose;
				workPlaceText.setText(choose);
				spEditor.putString("uworkPlace", choose);
				break;
			}
			spEditor.commit();
			messageHandler.sendEmptyMessage(MSG_REFRESH_INFO);
		}
	};

	/**
	 * Opens the edit dialog with the field's current text prefilled; the dialog title is fixed to
	 * "提示". The local Handler overrides dispatchMessage, so it consumes the dialog's messages
	 * directly. It ignores cancel (what 0) and empty input, and otherwise stores the text in
	 * pendingValue and forwards the edit id to messageHandler.
	 */
	private void showEditPrompt(String title, int msg_id) {
		MoreAccountSetActivity
				.showEditDialog(MoreAccountSetActivity.this, "提示", title,
						msg_id, new Handler() {
							@Override
							public void dispatchMessage(Message msg) {
								if (msg.what > 0) {
									String msgText = (String) msg.obj;
									if (msgText != null && !msgText.equals("")) {
										pendingValue = msgText;
										messageHandler.sendEmptyMessage(msg.what);
									}
								}
							}
						});
	}

	/**
	 * Builds a custom dialog with one text box, and reports back through parentHandler instead of
	 * a return value. Confirm sends msgType with the typed text; cancel sends what 0 and no text.
	 * Both dismiss the dialog.
	 */
	public static void showEditDialog(Context context, String title,
			String displayMsg, final int msgType, final Handler parentHandler) {
		final Dialog dialog = new Dialog(context, R.style.Dialog_loading);

		dialog.setCancelable(true);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.more_dialog_edit, null);
		Button confirmButton = (Button) contentView
				.findViewById(R.id.setting_account_bind_confirm);
		Button cancelButton = (Button) contentView
				.findViewById(R.id.setting_account_bind_cancel);
		TextView titleText = (TextView) contentView
				.findViewById(R.id.global_dialog_title);
		View line_hori_center = (View) contentView
				.findViewById(R.id.line_hori_center);
		line_hori_center.setVisibility(View.GONE);
		final EditText editText = (EditText) contentView
				.findViewById(R.id.setting_account_bind_text);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		Resources res = context.getResources();
		// Converts 288 dp to pixels for the dialog width; for example density 2.0 gives 576 px.
		int width = (int) (res.getDisplayMetrics().density * 288);
		params.width = width;
		window.setAttributes(params);
		dialog.addContentView(contentView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		titleText.setText(title);
		editText.setText(displayMsg);
		// Every field edited here, name and phone included, uses the email-address keyboard
		// variation.
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editText.setFocusable(true);
		editText.requestFocus();
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentHandler != null) {
					Message msg = parentHandler.obtainMessage();
					msg.what = msgType;
					msg.obj = editText.getText().toString();
					parentHandler.sendMessage(msg);
				}
				dialog.dismiss();
			}
		});

		cancelButton.setVisibility(View.VISIBLE);
		line_hori_center.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentHandler != null) {
					Message msg = parentHandler.obtainMessage();
					msg.what = 0;
					parentHandler.sendMessage(msg);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			saveAndExit();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		saveAndExit();
	}

	/**
	 * saveToPrefs stores all fields synchronously, and submitProfile starts a background upload.
	 * finish() then runs without waiting for that upload. When the bar reached 100% and the server
	 * record was missing a field on load, PointsReporter is created with 10, and status 5 shows a
	 * server-error toast.
	 */
	void saveAndExit() {
		saveToPrefs();
		submitProfile();
		if (!profileComplete) {
			Toast.makeText(context, "完善全部资料 将获得一定积分哦 ", Toast.LENGTH_LONG)
					.show();
		} else {
			if (!noMissingFields) {
				PointsReporter reporter = new PointsReporter(context, userId,
						10);
				int status = reporter.getStatus();
				if (status == 5) {
					Toast.makeText(context, "服务器走神了", Toast.LENGTH_LONG).show();
				}
			}
		}
		finish();
	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread even when worker threads post to it. Every message, load
	 * results included, sets changed.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Editor spEditor = userPrefs.edit();
			changed = true;
			switch (msg.what) {
			// Each edit case follows the same order: clean the text, update the view and field,
			// stage the preference, start submitProfile, commit, and recompute the bar.
			// submitProfile reads the fields when its thread runs, so the field must be updated
			// before the call.
			case MSG_EDIT_NAME:
				String newName = StringUtils.clean(pendingValue);
				nameText.setText(newName);
				userName = newName;
				spEditor.putString("uname", newName);
				submitProfile();
				spEditor.commit();
				updateProgress();
				break;
			case MSG_EDIT_PHONE:
				String newPhone = StringUtils.clean(pendingValue);
				phone = newPhone;
				phoneText.setText(newPhone);
				phoneEditIcon.setVisibility(View.GONE);
				spEditor.putString("uphone", newPhone);
				submitProfile();
				spEditor.commit();
				updateProgress();
				break;
			case MSG_EDIT_EMAIL:
				String newEmail = StringUtils.clean(pendingValue);
				// An email that fails StringUtils.isValidEmail only shows a toast; the field, view
				// and preferences keep their old value.
				if (!StringUtils.isValidEmail(newEmail)) {
					Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_SHORT)
							.show();
				} else {
					email = newEmail;
					emailEditIcon.setVisibility(View.GONE);
					emailText.setText(newEmail);
					spEditor.putString("uemail", newEmail);
					submitProfile();
					spEditor.commit();
					updateProgress();
				}
				break;
			// gender has already been set by the gender dialog before this message arrives. If the
			// avatar is the default "def_product.png" image, it is swapped to the default matching
			// the new gender, and that avatar URL is stored with the gender.
			case MSG_EDIT_GENDER:
				if (faceUrl.equals(logoRoot + "def_product.png")) {
					if (gender.equals("男")) {
						faceUrl = logoRoot + "def_product.png";
						headPicView.setImageResource(R.drawable.product);
					} else if (gender.equals("女")) {
						faceUrl = logoRoot + "def_test.png";
						headPicView.setImageResource(R.drawable.test);
					}
				}

				genderIcon.setVisibility(View.GONE);
				genderText.setText(gender);
				spEditor.putString("ugender", gender);
				spEditor.putString("uface", faceUrl);
				submitProfile();
				spEditor.commit();
				updateProgress();
				break;
			// Save results from submitProfile need no UI work here.
			case MSG_SAVE_SUCCESS:
				break;
			case MSG_SAVE_FAILED:
				break;
			case MSG_REFRESH_INFO:
				submitProfile();
				spEditor.commit();
				updateProgress();
				break;
			case MSG_USER_LOADED:
				showUserInfo();
				break;
			case MSG_USER_LOAD_FAILED:
				restoreFromPrefs();
				break;
			// Shows the reward toast with rewardPoints and closes the page.
			case MSG_FINISH_WITH_REWARD:
				Toast.makeText(context, "完善资料  积分 +" + rewardPoints,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	};

	/**
	 * 计算进度条长度
	 */
	private void updateProgress() {
		int value = 8;
		if (userName != null && !userName.equals("")) {
			value++;
		}
		if (gender == null || gender.equals("")) {
			value--;
		}
		if (phone == null || phone.equals("")) {
			value--;
		}
		if (email == null || email.equals("")) {
			value--;
		}
		if (school == null || school.equals("")) {
			value--;
		}
		if (major == null || major.equals("")) {
			value--;
		}
		if (grade == null || grade.equals("")) {
			value--;
		}
		if (job == null || job.equals("")) {
			value--;
		}
		if (workPlace == null || workPlace.equals("")) {
			value--;
		}
		// Reached only when the name and all eight other fields are empty, since 8 - 8 = 0; the
		// percent row is then hidden.
		if (value == 0) {
			Toast.makeText(context, "完善个人资料，积分+50", Toast.LENGTH_SHORT).show();
			percentRow.setVisibility(View.GONE);
		} else {
			percentRow.setVisibility(View.VISIBLE);
			int total = 10;
			int progress = value + 1;
			String percentString = "";
		if (progress < total) {
			percentString = progress * 10 + "%";
			percentText.setText(percentString);
		} else {
			percentText.setText("100%");
			profileComplete = true;
		}

			progressBar.setProgress(progress);
		}
	}


	/**
	 * Preselects "女" (index 1) when that is the current gender and "男" (index 0) otherwise, so an
	 * empty gender shows male selected. Picking either option sets the gender field before
	 * MSG_EDIT_GENDER is posted, because the handler reads that field.
	 */
	private void showGenderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		final String[] items = { "男", "女" };
		if (gender.equals("女")) {
			builder.setSingleChoiceItems(items, 1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								gender = "男";
							} else {
								gender = "女";
							}
							dialog.dismiss();
							messageHandler.sendEmptyMessage(MSG_EDIT_GENDER);
						}
					});
		} else {
			builder.setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								gender = "男";
							} else {
								gender = "女";
							}
							dialog.dismiss();
							messageHandler.sendEmptyMessage(MSG_EDIT_GENDER);
						}
					});
		}

		builder.show();
	}

	/**
	 * Fetches the profile off the main thread and keeps it in the userInfo field. Only a message
	 * id goes back, so showUserInfo reads the record from that field on the UI thread.
	 */
	private void loadUserInfo(final int userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCenterService userCenterService = new UserCenterService(
						context);
				userInfo = userCenterService.getUserinfo(userId);
				if (userInfo != null) {
					messageHandler.sendEmptyMessage(MSG_USER_LOADED);
				} else {
					messageHandler.sendEmptyMessage(MSG_USER_LOAD_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Copies the server record into the fields and views. Each non-empty value is shown, and its
	 * edit icon is hidden or its text set to full opacity. Each empty value clears
	 * noMissingFields.
	 */
	private void showUserInfo() {
		if (userInfo != null) {
			userName = userInfo.getUname();
			if (userName != null && !userName.equals("")) {
				nameText.setVisibility(View.VISIBLE);
				nameText.setText(userName);
				nameEditIcon.setVisibility(View.GONE);
			} else {
				noMissingFields = false;
			}
			// The server gender code 1 maps to "女" and any other value to "男", so gender is never
			// empty after this line.
			if(userInfo.getUgender() == 1){
				gender = "女";
			}else{
				gender = "男";
			}

			if (gender != null && !gender.equals("")) {
				genderText.setVisibility(View.VISIBLE);
				genderText.setText(gender);
				genderIcon.setVisibility(View.GONE);
			} else {
				noMissingFields = false;
			}

			// A server avatar equal to the default "def_product.png" URL, or an empty one, is
			// replaced by the bundled default for the gender. Any other URL is loaded through
			// FinalBitmap.
			faceUrl = userInfo.getUfaceImg();
			if (faceUrl != null && !faceUrl.equals("")) {
				if(faceUrl.equals(logoRoot + "def_product.png")){
					if (gender.equals("男")) {
						faceUrl = logoRoot + "def_product.png";
						headPicView.setImageResource(R.drawable.product);
					} else if (gender.equals("女")) {
						faceUrl = logoRoot + "def_test.png";
						headPicView.setImageResource(R.drawable.test);
					}
				} else{
					bitmapLoader.display(headPicView, faceUrl);
				}
			} else {
				//默认头像
				if (gender.equals("男")) {
					faceUrl = logoRoot + "def_product.png";
					headPicView.setImageResource(R.drawable.product);
				} else if (gender.equals("女")) {
					faceUrl = logoRoot + "def_test.png";
					headPicView.setImageResource(R.drawable.test);
				}
			}

			phone = userInfo.getUphone();
			if (phone != null && !phone.equals("")) {
				phoneText.setVisibility(View.VISIBLE);
				phoneText.setText(phone);
				phoneEditIcon.setVisibility(View.GONE);
			} else {
				noMissingFields = false;
			}

			email = userInfo.getUemail();
			if (email != null && !email.equals("")) {
				emailText.setVisibility(View.VISIBLE);
				emailText.setText(email);
				emailEditIcon.setVisibility(View.GONE);
			} else {
				noMissingFields = false;
			}

			workPlace = userInfo.getUintentLocation();
			if (workPlace != null && !workPlace.equals("")) {
				workPlaceText.setVisibility(View.VISIBLE);
				workPlaceText.setText(workPlace);
				workPlaceText.setAlpha(1);
			} else {
				noMissingFields = false;
			}

			school = userInfo.getUschool();
			if (school != null && !school.equals("")) {
				schoolText.setVisibility(View.VISIBLE);
				schoolText.setText(school);
				schoolText.setAlpha(1);
			} else {
				noMissingFields = false;
			}

			major = userInfo.getUdiscipline();
			if (major != null && !major.equals("")) {
				majorText.setVisibility(View.VISIBLE);
				majorText.setText(major);
				majorText.setAlpha(1);
			} else {
				noMissingFields = false;
			}

			grade = userInfo.getUgrade();
			if (grade != null && !grade.equals("")) {
				gradeText.setVisibility(View.VISIBLE);
				gradeText.setText(grade);
				gradeText.setAlpha(1);
			} else {
				noMissingFields = false;
			}

			job = userInfo.getUintentJobType();
			if (job != null && !job.equals("")) {
				jobText.setVisibility(View.VISIBLE);
				jobText.setText(job);
				jobText.setAlpha(1);
			} else {
				noMissingFields = false;
			}

			updateProgress();
		}
	}

	/**
	 * Used when the server fetch fails. It rebuilds the fields from the keys that saveToPrefs and
	 * the edit cases write, with "" as the fallback for each. Unlike showUserInfo it leaves
	 * noMissingFields untouched and loads any stored avatar URL through FinalBitmap.
	 */
	private void restoreFromPrefs() {
		faceUrl = userPrefs.getString("uface", "");
		if (faceUrl != null && !faceUrl.equals("")) {
			bitmapLoader.display(headPicView, faceUrl);
		}

		userName = userPrefs.getString("uname", "");
		if (userName != null && !userName.equals("")) {
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(userName);
			nameEditIcon.setVisibility(View.GONE);
		}

		gender = userPrefs.getString("ugender", "");
		if (gender != null && !gender.equals("")) {
			genderText.setVisibility(View.VISIBLE);
			genderText.setText(gender);
			genderIcon.setVisibility(View.GONE);
		}

		phone = userPrefs.getString("uphone", "");
		if (phone != null && !phone.equals("")) {
			phoneText.setVisibility(View.VISIBLE);
			phoneText.setText(phone);
			phoneEditIcon.setVisibility(View.GONE);
		}

		email = userPrefs.getString("uemail", "");
		if (email != null && !email.equals("")) {
			emailText.setVisibility(View.VISIBLE);
			emailText.setText(email);
			emailEditIcon.setVisibility(View.GONE);
		}

		workPlace = userPrefs.getString("uworkPlace", "");
		if (workPlace != null && !workPlace.equals("")) {
			workPlaceText.setVisibility(View.VISIBLE);
			workPlaceText.setText(workPlace);
			workPlaceText.setAlpha(1);
		}

		school = userPrefs.getString("uschool", "");
		if (school != null && !school.equals("")) {
			schoolText.setVisibility(View.VISIBLE);
			schoolText.setText(school);
			schoolText.setAlpha(1);
		}

		major = userPrefs.getString("umajor", "");
		if (major != null && !major.equals("")) {
			majorText.setVisibility(View.VISIBLE);
			majorText.setText(major);
			majorText.setAlpha(1);
		}

		grade = userPrefs.getString("ugrade", "");
		if (grade != null && !grade.equals("")) {
			gradeText.setVisibility(View.VISIBLE);
			gradeText.setText(grade);
			gradeText.setAlpha(1);
		}

		job = userPrefs.getString("ujob", "");
		if (job != null && !job.equals("")) {
			jobText.setVisibility(View.VISIBLE);
			jobText.setText(job);
			jobText.setAlpha(1);
		}

		updateProgress();
	}

	/**
	 * Uploads every current field on a new thread, calling Looper.prepare first on that thread.
	 * Gender is sent as 1 for "女", 2 for "男" and 0 otherwise. A reply of "1" posts
	 * MSG_SAVE_SUCCESS, and a reply of null or "0" posts MSG_SAVE_FAILED; any other reply posts
	 * nothing.
	 */
	private void submitProfile() {
		Thread submitThread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// Starts as "0", so an InterruptedException from the service call still ends in
				// MSG_SAVE_FAILED.
				String responseMessage = "0";
				com.renvevio.more.UserCenterService accountService = new com.renvevio.more.UserCenterService(
						context);
				try {
					int genderInt = 0;
					if(gender.equals("女") ){
						genderInt = 1;
					}else if(gender.equals("男") ){
						genderInt = 2;
					}

					responseMessage = accountService.updateUserInfoDetail(
							userId, faceUrl, userName, genderInt, phone,
							email, school, major, grade, job, workPlace);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (responseMessage == null) {
					MoreAccountSetActivity.this.messageHandler
							.sendEmptyMessage(MSG_SAVE_FAILED);
				} else if (responseMessage.equals("1")) {
					MoreAccountSetActivity.this.messageHandler
							.sendEmptyMessage(MSG_SAVE_SUCCESS);
				} else if (responseMessage.equals("0")) {
					MoreAccountSetActivity.this.messageHandler
							.sendEmptyMessage(MSG_SAVE_FAILED);
				}
			}
		};
		submitThread.start();
	}

	/**
	 * Writes all ten profile values in one commit under the keys that restoreFromPrefs reads. It
	 * is skipped when no per-user file was opened.
	 */
	private void saveToPrefs() {
		if (userPrefs != null) {
			Editor spEditor = userPrefs.edit();
			spEditor.putString("uname", userName);
			spEditor.putString("uface", faceUrl);
			spEditor.putString("ugender", gender);
			spEditor.putString("uphone", phone);
			spEditor.putString("uemail", email);
			spEditor.putString("uworkPlace", workPlace);
			spEditor.putString("uschool", school);
			spEditor.putString("ujob", job);
			spEditor.putString("umajor", major);
			spEditor.putString("ugrade", grade);
			spEditor.commit();
		}
	}

	/**
	 * Chooses the field by the clicked row's id and opens the edit prompt prefilled with that
	 * row's current text; ids it does not know are ignored.
	 */
	private class EditFieldClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String current = "";
			int id = v.getId();
			switch (id) {
			case R.id.ll_set_name:
				current = nameText.getText().toString();
				if (current != null) {
					showEditPrompt(current, MSG_EDIT_NAME);
				}
				break;
			case R.id.ll_set_phone:
				current = phoneText.getText().toString();
				if (current != null) {
					showEditPrompt(current, MSG_EDIT_PHONE);
				}
				break;
			case R.id.ll_set_email:
				current = emailText.getText().toString();
				if (current != null) {
					showEditPrompt(current, MSG_EDIT_EMAIL);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Remembers one request code per row and opens the matching picker activity with
	 * startActivityForResult under that code.
	 */
	private class OptionPickerClickListener implements OnClickListener {
		private int optionType;

		OptionPickerClickListener(int type) {
			optionType = type;
		}

		@Override
		public void onClick(View v) {
			switch (optionType) {
			case req_chooseschool:
				Intent schoolPickerIntent = new Intent(context,
						ChooseSchoolActivity.class);
				startActivityForResult(schoolPickerIntent, req_chooseschool);
				break;
			case req_choosemajor:
				Intent majorPickerIntent = new Intent(context,
						ChooseMajorActivity.class);
				startActivityForResult(majorPickerIntent, req_choosemajor);
				break;
			case req_choosegrade:
				Intent gradePickerIntent = new Intent(context,
						ChooseGradeActivity.class);
				startActivityForResult(gradePickerIntent, req_choosegrade);
				break;
			case req_choosejob:
				Intent jobPickerIntent = new Intent(context,
						ChoosePositionActivity.class);
				startActivityForResult(jobPickerIntent, req_choosejob);
				break;
			case req_chooseCity:
				Intent workPlacePickerIntent = new Intent(context,
						ChooseCityActivity.class);
				startActivityForResult(workPlacePickerIntent, req_chooseCity);
				break;
			default:
				break;
			}
		}
	}
}
