/*
 * Shows the alarm for one stored recruitment-talk reminder. onCreate reads the "rid" extra and
 * loads today's reminder for that id. If one is found, it copies the reminder's fields into the
 * instance fields, vibrates for 500 ms and opens a dialog. The dialog's details, acknowledge and
 * later controls each dismiss the dialog, delete the stored reminder and finish the activity. The
 * details and later paths also pass the same fields on as extras to ReDetailsActivity, the later
 * path through a notification. The instance fields are shared state for the listeners and
 * showNotification, so they must be filled before showAlarmDialog runs.
 */
package com.renvevio.recruitment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RcruitmentRemind;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;

/***
 * 定时提醒Activity,闹钟响后的一些操作
 * 
 *
 */
public class AlarmActivity extends Activity {
	public Context appContext;
	String school;
	String location;
	String date;
	String time;
	String logo;
	private int recruitId = 0;
	String companyName="题库";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.alarmclock_dialog_back);
		appContext=getApplicationContext();
		Intent intent = getIntent();
		// A missing "rid" extra yields 0, and that 0 is passed on to the store lookup unchanged.
		recruitId = intent.getIntExtra("rid", 0);
		//根据recruitId从数据库中读取提醒信息，再显示
		RcruitmentRemind remind=InterviewStore.getTodayRemind(appContext, recruitId);
		// With no matching reminder there is no vibration and no dialog, and the activity is not
		// finished, so only the background layout stays on screen.
		if(remind!=null){
			companyName = remind.getCoName();
			school=remind.getSchool();
			location=remind.getLocation();
			date=remind.getDate();
			time=remind.getTime();
			logo=remind.getClogo();
			// 提醒震动
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);

			showAlarmDialog();	
		}
		
	}

	// 添加提醒对话框
	private void showAlarmDialog() {
		// 创建自定义布局alarmclock_dialog.xml
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout dialogLayout = (RelativeLayout) inflater.inflate(
				R.layout.alarmclock_dialog, null);
		// setCancelable(false) on a Dialog also ignores the Back key, so only the buttons below
		// can close it.
		final Dialog alarmClock = new Dialog(this);// 创建提示窗口
		alarmClock.setCancelable(false);// 设置点击窗口外边无效
		alarmClock.show();
		// The content view is set through the dialog's window after show(), replacing whatever the
		// dialog showed by default.
		alarmClock.getWindow().setContentView(dialogLayout);
		TextView recompany_alarmclock = (TextView) dialogLayout
				.findViewById(R.id.tx_recompany_alarmclock);
		TextView retime_alarmclock = (TextView) dialogLayout
				.findViewById(R.id.tx_retime_alarmclock);
		TextView redetail_alarmclock = (TextView) dialogLayout
				.findViewById(R.id.tx_redetail_alarmclock);
		Button reknown_alarmclock = (Button) dialogLayout
				.findViewById(R.id.btn_reknown_alarmclock);
		Button relater_alarmclock = (Button) dialogLayout
				.findViewById(R.id.btn_relater_alarmclock);

		// The title is the company name followed by the fixed suffix, and the second line is date
		// and time joined by one space.
		recompany_alarmclock.setText(companyName + "宣讲会");
		retime_alarmclock.setText(date + " " + time);
		redetail_alarmclock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "查看详情",
						Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(appContext,ReDetailsActivity.class);
				intent.putExtra("rid", recruitId);
				intent.putExtra("name", companyName);
				intent.putExtra("school", school);
				intent.putExtra("location", location);
				intent.putExtra("date", date);
				intent.putExtra("time", time);
				intent.putExtra("logourl", logo);
				// The dialog is dismissed before finish() so its window does not outlive the
				// activity; the stored reminder for recruitId is deleted on this path as on the
				// other two.
				alarmClock.dismiss();
				InterviewStore.deleteRemind(appContext, recruitId);
				startActivity(intent);
				finish();
			}
		});

		// 点击“我知道了”，关闭提醒
		reknown_alarmclock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "我知道了",
						Toast.LENGTH_SHORT).show();
				alarmClock.dismiss();
				InterviewStore.deleteRemind(appContext, recruitId);
				finish();
			}
		});

		// 稍后，在通知栏提醒
		relater_alarmclock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "将在通知栏提醒您",
						Toast.LENGTH_SHORT).show();
				// The notification is built before finish() and before the reminder is deleted,
				// while the fields copied in onCreate are still available to it.
				showNotification();
				alarmClock.dismiss();
				InterviewStore.deleteRemind(appContext, recruitId);
				finish();


    }
});
		
}
	private void showNotification() {
		NotificationManager nm = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
        Notification.Builder builder = new Notification.Builder(this) ; 
		builder.setSmallIcon(R.drawable.app_icon144x144) ; 
		builder.setWhen(System.currentTimeMillis())  ; 
		builder.setTicker("应聘宝"); 
        // The weekday text is derived from the stored date string and placed between date and time
        // in the notification body.
        String weekday = DateUtils.getWeekday(date);
         
		String message = companyName+" "+date+" "+weekday+" "+time;
		Intent intent=new Intent(appContext,ReDetailsActivity.class);
		intent.putExtra("rid", recruitId);
		intent.putExtra("name", companyName);
		intent.putExtra("school", school);
		intent.putExtra("location", location);
		intent.putExtra("date", date);
		intent.putExtra("time", time);
		intent.putExtra("logourl", logo);
		// Request code recruitId with FLAG_UPDATE_CURRENT gives each recruitId its own
		// PendingIntent. A newer call replaces the extras only for the same recruitId.
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, recruitId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentText(message); 
		builder.setContentTitle("宣讲会要开始啦"); 
		builder.setContentIntent(contentIntent) ; 
		builder.build();
		
		// 如果使用者点击通知后，在通知栏清除此信息
		notification=builder.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Ongoing and no-clear keep the entry from being swiped away or removed by clear-all, so a
		// tap, which auto-cancel handles, is the user's way to dismiss it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
		// Using recruitId as the notification id means a second post for the same reminder
		// replaces the first, while different reminders stack.
		nm.notify(recruitId, notification);
	}
}
