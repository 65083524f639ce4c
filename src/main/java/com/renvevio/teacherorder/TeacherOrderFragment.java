/*
 * Shows one day's booking form: the user picks a start time and a 30 or 60 minute duration, enters
 * a remark and a phone number or email, then submits. onCreate reads the arguments set by the
 * pager adapter and the logged-in id from the "UserInfo" preferences; onCreateView reuses one
 * cached view and calls initViews, which fills the labels, suggestion lists and spinners. The two
 * spinner listeners keep the credits and timeSlot fields current, and submitOrder validates the
 * form, stores the entered contacts, and then checks the credit balance and saves the booking on a
 * worker thread. The thread reports back through messageHandler, which closes the loading dialog,
 * shows the outcome and records an analytics event.
 */
package com.renvevio.teacherorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.DateItem;
import com.renvevio.model.MycenterNum;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.PointsReporter;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.LoadingDialog;
import com.renvevio.usercenter.UserCenterService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 每一天的预约时间及各项信息填写
 */
public class TeacherOrderFragment extends Fragment {

	/**
	 * Result codes posted by submitOrder's worker thread and handled in messageHandler.
	 */
	private static final int MSG_ORDER_SUCCESS = 1; // 预约成功
	private static final int MSG_ALREADY_BOOKED = 2; // 已约过
	private static final int MSG_CREDIT_SHORT = 3; // 积分不够
	private static final int MSG_NETWORK_ERROR = 4; // 网络缓慢
	private static final int MSG_SERVER_ERROR = 5; // 服务器出错

	private SharedPreferences userPrefs;

	/**
	 * Host activity captured in onCreate and used as the Context for preferences, adapters,
	 * toasts, dialogs and services.
	 */
	public Context activity;

	private View rootView;

	private int uid; // 当前登陆用户(访问者)的uid
	private int tid; // 当前被用户点击支持的老师(被访问者)的tid
	private int itemId; // 当前被用户点击支持的项目的id
	private String tname; // 当前被用户点击支持的老师的姓名
	private String type; // 当前被用户点击老师所在的项目名称
	private int price; // 每半小时需要的积分

	private Spinner startTimeSpinner;
	private Spinner durationSpinner;

	private TextView teacherNameView;
	private TextView themeView;
	private TextView timeView;
	private TextView priceView;
	private TextView amountView;
	private EditText remarkEdit;

	private AutoCompleteTextView phoneInput;
	private AutoCompleteTextView emailInput;
	private Button orderButton;

	private ArrayList<String> timeList;
	/**
	 * Logged-in id from the "UserInfo" preferences; it names the per-user preferences file holding
	 * saved contacts and is read apart from uid, which comes from the arguments.
	 */
	private int userId;
	private LoadingDialog progressDialog;
	/**
	 * Stays 0 until durationSpinner reports a selection; compared with the balance in submitOrder
	 * and mapped to a task in isBookable.
	 */
	private int credits; // 扣除的积分
	private int slotCount = 1; // 半小时的块数
	private int durationMinutes; // 时长（分钟）
	private String date; // 预约的日期
	private String day; // 显示用的日期
	/**
	 * Written by both spinner listeners, so it reflects whichever selection changed last, and is
	 * sent to the server as it stands.
	 */
	private String timeSlot; // 预约的时间段，起始时间-结束时间
	private DateItem dateItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once without a parent and reused when the pager recreates this
		// fragment's view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.teacher_order_fragment, null);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);

		// Runs on every onCreateView, so views are looked up and listeners attached again on each
		// pass.
		initViews();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must already hold the values from ViewPagerAdapter.getItem, including a
		// non-null DateItem, or these reads fail.
		activity = getActivity();
		userPrefs = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		userId = userPrefs.getInt("user_sp", 0);
		uid = getArguments().getInt("uid");
		tid = getArguments().getInt("tid");
		itemId = getArguments().getInt("itemid");
		tname = getArguments().getString("tname");
		type = getArguments().getString("type");
		price = getArguments().getInt("price");
		dateItem = (DateItem) getArguments().getSerializable("date");
		// These start times become the entries of the start-time spinner; day is used only for
		// display, date is sent with the booking.
		timeList = dateItem.getTimeList();
		day = dateItem.getDay();
		date = dateItem.getDate();
	}

	/** 初始化界面组件 */
	public void initViews() {
		startTimeSpinner = (Spinner) rootView.findViewById(R.id.spinner_teacher_starttime);
		durationSpinner = (Spinner) rootView.findViewById(R.id.spinner_teacher_order_time);

		teacherNameView = (TextView) rootView.findViewById(R.id.tv_teacher_name);
		themeView = (TextView) rootView.findViewById(R.id.tv_teacher_theme);
		timeView = (TextView) rootView.findViewById(R.id.tv_teacher_time);
		priceView = (TextView) rootView.findViewById(R.id.tv_teacher_price);
		amountView = (TextView) rootView.findViewById(R.id.txt_order_money);
		remarkEdit = (EditText) rootView.findViewById(R.id.et_teacher_remark);

		phoneInput = (AutoCompleteTextView) rootView.findViewById(R.id.et_order_phone);
		emailInput = (AutoCompleteTextView) rootView.findViewById(R.id.et_order_email);
		orderButton = (Button) rootView.findViewById(R.id.btn_teacher_order);

		teacherNameView.setText(tname);

		themeView.setText(type);

		// 初始化自动补全下拉框
		ArrayList<String> phoneSuggestionList = new ArrayList<String>();
		// Holds up to two earlier phone numbers from this user's preferences.
		loadPhoneSuggestions(phoneSuggestionList);
		ArrayAdapter<String> phoneSuggestionAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_dropdown_item_1line,
				phoneSuggestionList);
		phoneInput.setAdapter(phoneSuggestionAdapter);
		// Opens the suggestion list on every focus change, gained or lost, so saved values appear
		// without typing.
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				phoneInput.showDropDown();
			}
		});

		ArrayList<String> emailSuggestionList = new ArrayList<String>();
		loadEmailSuggestions(emailSuggestionList);
		ArrayAdapter<String> emailSuggestionAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_dropdown_item_1line,
				emailSuggestionList);
		emailInput.setAdapter(emailSuggestionAdapter);
		emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emailInput.showDropDown();
			}
		});

		// 下拉框选择需要的起始预约时间
		ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(activity,
				R.layout.spinner_checked, timeList);
		startTimeSpinner.setAdapter(timeAdapter);
		startTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the current duration index (0 or 1, giving 30 or 60 minutes); e.g. start
				// "09:00" with 60 minutes gives "09:00-" followed by the end time from
				// DateUtils.addMinutesToTime.
				durationMinutes = (durationSpinner.getSelectedItemPosition() + 1) * 30;
				String eTime = DateUtils.addMinutesToTime(startTimeSpinner
						.getSelectedItem().toString(), durationMinutes);
				timeSlot = startTimeSpinner.getSelectedItem().toString() + "-" + eTime;

				timeView.setText(day + "  " + timeSlot);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 下拉框选择需要的预约时长
		String[] durations = new String[] { "30分钟", "60分钟" };
		ArrayAdapter<String> durationAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_spinner_dropdown_item,
				durations);
		durationSpinner.setAdapter(durationAdapter);
		durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// price是每半小时的费用
				credits = (position + 1) * price;
				slotCount = position + 1;
				priceView.setText(credits + "积分");
				amountView.setText(credits + "积分");

				durationMinutes = (position + 1) * 30;
				String eTime = DateUtils.addMinutesToTime(startTimeSpinner
						.getSelectedItem().toString(), durationMinutes);
				timeSlot = startTimeSpinner.getSelectedItem().toString() + "-"
						+ eTime;

				timeView.setText(day + "  " + timeSlot);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 点击预定按钮提交预约
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});

	}

	/** 提交预约的信息至服务器 */
	private void submitOrder() {
		// Checks run in order and stop at the first failure: remark required, then at least one
		// contact, then contact format.
		if (StringUtils.isEmpty(remarkEdit.getText().toString())) {
			Toast.makeText(activity, "请填写备注", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(phoneInput.getText().toString())
				&& StringUtils.isEmpty(emailInput.getText().toString())) {
			Toast.makeText(activity, "手机或邮箱不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Passes if either value is well formed, so a bad phone number with a valid email is
		// accepted, and both fields are sent as entered.
		if (StringUtils.isPhoneNumber(phoneInput.getText().toString())==false
				&& StringUtils.isValidEmail(emailInput.getText().toString())==false) {
			Toast.makeText(activity, "手机号或邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}

		// 显示Loading框
		progressDialog = LoadingDialog.createDialog(activity);
		progressDialog.setMessage("正在预约");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		SharedPreferences sharedPreferences = null;
		// Saves the entered phone as tphone, and below the email as temail, in the per-user file
		// so the suggestion loaders offer them next time; skipped when userId is 0.
		if (!StringUtils.isEmpty(phoneInput.getText().toString()) && userId != 0) {
			sharedPreferences = activity.getSharedPreferences(String.valueOf(userId),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("tphone", phoneInput.getText().toString());
			editor.commit();
		}

		if (!StringUtils.isEmpty(emailInput.getText().toString())
				&& userId != 0) {
			sharedPreferences = activity.getSharedPreferences(String.valueOf(userId),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("temail", emailInput.getText().toString());
			editor.commit();
		}

		new Thread() {
			@Override
			public void run() {
				TutorService tutorService = new TutorService(activity);

				try {
					UserCenterService service = new UserCenterService(activity);

					// Balance is fetched for uid; when credits exceeds it, no booking request is
					// sent.
					MycenterNum num = service.getMyCenter(uid);

					if (num != null) {
						if (credits > num.getCreditsnum()) {
							messageHandler.sendEmptyMessage(MSG_CREDIT_SHORT);
						} else {
							String reString = tutorService.saveAppoint(Integer
									.toString(uid), Integer.toString(tid),
									Integer.toString(itemId), date, timeSlot,
									phoneInput.getText().toString(), emailInput
											.getText().toString(), remarkEdit
											.getText().toString());
							// Only the exact reply "1" counts as success; any other reply is shown
							// as already booked, and a null reply throws into the catch below.
							if (reString.equals("1")) {
								messageHandler.sendEmptyMessage(MSG_ORDER_SUCCESS);

							} else {
								messageHandler.sendEmptyMessage(MSG_ALREADY_BOOKED);
							}
						}
					} else {
						messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
					}

				} catch (Exception e) {
					// Any failure of either service call is reported as a network error.
					messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		}.start();
	}

	/** 载入手机号码的自动补全下拉框数据 */
	private void loadPhoneSuggestions(ArrayList<String> list) {
		// Adds the stored own number (uphone) first, then the last entered tphone if it is
		// non-empty and different; uid 0 leaves the list empty.
		int uid = userPrefs.getInt("user_sp", 0);
		if (uid != 0) {
			SharedPreferences usp = activity.getSharedPreferences(String.valueOf(uid),
					Context.MODE_PRIVATE);
			String uphone = usp.getString("uphone", "");
			if (!uphone.equals("")) {
				list.add(uphone);
			}

			String tphone = usp.getString("tphone", "");
			if (!tphone.equals("") && !tphone.equals(uphone)) {
				list.add(tphone);
			}
		}
	}

	/** 载入邮箱的自动补全下拉框数据 */
	private void loadEmailSuggestions(ArrayList<String> list) {
		// Same rule as the phone list: stored uemail first, then the last entered temail if
		// non-empty and different.
		int uid = userPrefs.getInt("user_sp", 0);
		if (uid != 0) {
			SharedPreferences usp = activity.getSharedPreferences(String.valueOf(uid),
					Context.MODE_PRIVATE);
			String uemail = usp.getString("uemail", "");
			if (!uemail.equals("")) {
				list.add(uemail);
			}

			String temail = usp.getString("temail", "");
			if (!temail.equals("") && !temail.equals(uemail)) {
				list.add(temail);
			}
		}
	}

	/**
	 * 按扣除的积分选择对应的积分任务编号，并查询该任务的状态
	 */
	private boolean isBookable() {
		// Maps the charged credits to a task id: 100 through 900 give 26 through 34, 1000 to 1200
		// keep 35, and anything else gives -1.
		int taskId = 35;

		switch (credits) {
		case 100:
			taskId = 26;
			break;

		case 200:
			taskId = 27;
			break;

		case 300:
			taskId = 28;
			break;

		case 400:
			taskId = 29;
			break;

		case 500:
			taskId = 30;
			break;

		case 600:
			taskId = 31;
			break;

		case 700:
			taskId = 32;
			break;

		case 800:
			taskId = 33;
			break;

		case 900:
			taskId = 34;
			break;

		case 1000:
		case 1100:
		case 1200:
			break;

		default:
			taskId = -1;
			break;
		}
		// Only a positive task id queries PointsReporter, returning true unless the reported
		// status is 5; e.g. 300 credits queries task 28, while 150 credits returns false without a
		// query.
		if (taskId > 0) {
			return new PointsReporter(activity, uid, taskId).getStatus() != 5;
		}
		return false;
	}

	/** 处理预约结果的Handler */
	private Handler messageHandler = new Handler() {
		// Runs on the main thread; progressDialog is non-null here because these messages come
		// only from the thread started in submitOrder.
		@Override
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
			case MSG_ORDER_SUCCESS:
				// Records the outcome before showing the result dialog; network and server errors
				// are not tracked.
				trackOrderEvent("order_teacher", "yes");
				progressDialog.dismiss();
				isBookable();
				OrderResultDialog dialog = new OrderResultDialog(activity, 1);
				dialog.show();
				break;

			case MSG_ALREADY_BOOKED:
				trackOrderEvent("order_teacher", "no_because_second");
				progressDialog.dismiss();
				Toast.makeText(activity, "你已经预约过了哦", Toast.LENGTH_SHORT)
						.show();
				break;

			case MSG_CREDIT_SHORT:
				trackOrderEvent("order_teacher", "no_because_credit");
				progressDialog.dismiss();
				Toast.makeText(activity, "积分不够哦", Toast.LENGTH_SHORT).show();
				break;

			case MSG_NETWORK_ERROR:
				progressDialog.dismiss();
				Toast.makeText(activity, "网速不给力", Toast.LENGTH_SHORT).show();
				break;

			case MSG_SERVER_ERROR:
				progressDialog.dismiss();
				Toast.makeText(activity, "服务器走神了", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	
	/**
	 * 预约结果埋点
	 * @param event_id 事件ID
	 * @param success_result 预约结果
	 */
	private void trackOrderEvent(String event_id, String success_result) {
		// Sends the logged-in id, teacher name, project name and outcome (e.g. "yes" or
		// "no_because_credit") as attributes of the given event.
		Map<String, String> orderValue = new HashMap<String, String>();

		orderValue.put("user_id", SharedPrefsManager.getUserId(activity)
				+ "");
		orderValue.put("teacher_name", tname);
		orderValue.put("project_name", type);
		orderValue.put("isSuccess", success_result);
		MobclickAgent.onEvent(activity, event_id, orderValue);
	}
}
