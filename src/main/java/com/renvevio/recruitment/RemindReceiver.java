/*
 * Receives two kinds of broadcast. On boot it reads recent reminders from InterviewStore and sets
 * an alarm for each that opens AlarmActivity at the reminder's chosen date and time. On the
 * "SETCLOCK" action it loads today's reminder for the "rid" extra, copies its fields into this
 * receiver and starts AlarmActivity for that id. showNotification and cancelNotification rely on
 * the context and fields that onReceive sets.
 */
package com.renvevio.recruitment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RcruitmentRemind;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RemindReceiver extends BroadcastReceiver {
	Context context;
	private int rid = 0;
	private int count = 0;
	String companyName="题库";
	String school;
	String location;
	String date;
	String time;
	String logoUrl;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// An empty default lets the equals checks below run without a null action.
		String action = "";
		if (intent.getAction() != null) {
			action = intent.getAction();
		}

		if (action.equals("android.intent.action.BOOT_COMPLETED")) {

			// 获得提醒列表
			List<RcruitmentRemind> rList = InterviewStore
					.listRecentRemind(this.context);

			// 为所有已存在的提醒设置闹钟
			if (rList != null && rList.size() > 0) {
				// Each reminder gets its own alarm, since the PendingIntent request code is its
				// rid.
				for (int i = 0; i < rList.size(); i++) {
					scheduleAlarm(rList.get(i));

				}
			}

		}

		else if (action.equals("SETCLOCK")) {
			// A missing extra gives 0, which is passed on to the store lookup.
			rid = intent.getIntExtra("rid", 0);

			RcruitmentRemind remind = InterviewStore.getTodayRemind(context,
					rid);
			// With no reminder for that id today, nothing is shown and the fields keep their
			// earlier values.
			if (remind != null) {
				companyName=remind.getCoName();
				school = remind.getSchool();
				location = remind.getLocation();
				date = remind.getDate();
				time = remind.getTime();
				logoUrl=remind.getClogo();

				Intent ridintent = new Intent();
				ridintent.setClass(context, AlarmActivity.class);
				// The receiver's context is not an activity, so the new-task flag is needed to
				// start one from here.
				ridintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ridintent.putExtra("rid", rid);
				context.startActivity(ridintent);
			}
		}
	}

	private void showNotification() {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.app_icon144x144);
		builder.setWhen(System.currentTimeMillis());
		builder.setTicker("应聘宝");

		Intent intent = new Intent(context, ReDetailsActivity.class);
		intent.putExtra("rid", rid);
		intent.putExtra("name", companyName);
		intent.putExtra("school", school);
		intent.putExtra("location", location);
		intent.putExtra("date", date);
		intent.putExtra("time", time);
		intent.putExtra("logourl", logoUrl);
		// Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and
		// replaces its extras, so the latest reminder's data wins.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentText(companyName);
		builder.setContentTitle("宣讲会要开始啦");
		builder.setContentIntent(pendingIntent);
		builder.build();

		notification = builder.getNotification();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Using rid as the notification id gives each reminder its own notification; a second one
		// for the same rid replaces the first.
		notificationManager.notify(rid, notification);
		
	}

	@SuppressLint("SimpleDateFormat")
	private void scheduleAlarm(RcruitmentRemind reminder) {
		// 到点时启动AlarmActivity
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent listIntent = new Intent(context, AlarmActivity.class);
		listIntent.putExtra("rid", reminder.getRid());
		// Because the request code is the rid, scheduling the same reminder again updates its one
		// alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				reminder.getRid(), listIntent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// 设置为东八区
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Date and time are joined with a space and must match yyyy-MM-dd HH:mm; if parsing fails
		// the trace is printed and no alarm is set.
		String datetime = reminder.getUserdate() + " "
				+ reminder.getUsertime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date alarm_time = null;
		try {
			alarm_time = format.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (alarm_time != null) {
			calendar.setTime(alarm_time);
			// RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device when it
			// fires.
			alarmManager
					.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							pendingIntent);
		}

	}

	private void cancelNotification() {
		NotificationManager barnotic = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);// 取消通知栏显示
		// Only the notification with id 0 is cleared; showNotification posts under the reminder's
		// id.
		barnotic.cancel(0);
	}

}
