/*
 * Lets the user choose a reminder date and time for one recruitment entry, then schedules or
 * cancels a system alarm and stores or deletes the saved reminder. onCreateView reads the entry
 * from the arguments, then bindViews and setupViews show the original time and fill in a default
 * reminder time. The date and time rows open child dialogs that have this fragment as their
 * target, so they can write back through setBeginDate and setBeginTime. The set and remove buttons
 * call updateAlarm and then tell the host activity through RemindCallback, which the host must
 * implement or attaching fails.
 */
package com.renvevio.recruitment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RcruitmentRemind;
import com.renvevio.tools.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Dialog_Remind_Fragment extends DialogFragment {

    public SharedPreferences sharedPrefs;
    public SharedPreferences appPrefs;
    public Context context;

    TextView originalDateView, selectedDateView, selectedTimeView;
    TextView removeButton, setButton, cancelButton;
    /**
     * date and time hold the event's own date and time, while beginDate and beginTime hold the
     * user's chosen reminder moment; remainingTime is filled only by updateAlarm(true).
     */
    String companyName = "题库", companyLogo, school, location, date, time, beginDate,
            beginTime, remainingTime;
    /**
     * Also used as the PendingIntent request code, so each recruitment gets its own alarm slot
     * that a later set replaces and a later cancel finds.
     */
    int recruitmentId = 0; //招聘信息的id
    /**
     * Tells whether a reminder already exists for this entry; it decides what the remove button
     * does and is not changed after onCreateView.
     */
    Boolean isRemind = false;

    //接口在哪一个activity中实现，就在该activity中传入做进一步处理
    private RemindCallback remindCallback;

    Dialog_Remind_Date_Fragment dateFragment;
    Dialog_Remind_Time_Fragment timeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is used for toasts, the alarm and storage, so these calls do not
        // depend on the dialog still being attached.
        context = getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.recruitment_remind_clock,
                container);
        //取出招聘信息
        beginDate = getArguments().getString("beginDate");
        beginTime = getArguments().getString("beginTime");
        recruitmentId = getArguments().getInt("rid");
        companyName = getArguments().getString("coName");
        school = getArguments().getString("school");
        location = getArguments().getString("location");
        date = getArguments().getString("_date");
        time = getArguments().getString("_time");
        companyLogo = getArguments().getString("clogo");
        isRemind = getArguments().getBoolean("isRemind");

        // bindViews must run first because setupViews writes to the views it finds.
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public void bindViews(View view) {
        originalDateView = (TextView) view
                .findViewById(R.id.origne_bigin_date);
        selectedDateView = (TextView) view.findViewById(R.id.now_selete_date);
        selectedTimeView = (TextView) view.findViewById(R.id.now_selete_time);
        removeButton = (TextView) view.findViewById(R.id.txtbtn_remove_remind);
        setButton = (TextView) view.findViewById(R.id.txtbtn_set_remind);
        cancelButton = (TextView) view.findViewById(R.id.txtbtn_cancle_remind);
    }

    void setupViews() {
        //取出date中的week
        String weekDay = DateUtils.getWeekday(this.date);
        // The original event is shown as the date with its weekday appended, then a space and the
        // time.
        String originalDateText = date + weekDay + " " + time;
        originalDateView.setText(originalDateText);//原时间显示

        // 根据传递过来的数据设置初始化控件值
        if (beginDate != null && !beginDate.equals(""))
            setBeginDate(beginDate);
        else
            setBeginDate(date);

        // If no reminder time came in, the default is one hour before the event: "14:30" becomes
        // "13:30"; if time cannot be parsed as HH:mm, beginTime becomes "" and the row shows
        // blank.
        if (beginTime != null && !beginTime.equals("")) {

        } else
            beginTime = addHoursToTime(time, -1);
        setBeginTime(beginTime);

        // Both branches enable the button, but without an existing reminder it is relabelled so
        // that it only closes the dialog.
        if (isRemind) {
            removeButton.setEnabled(true);
            removeButton.setTextColor(Color.BLACK);
        } else {
            removeButton.setEnabled(true);
            removeButton.setText("取消");
            removeButton.setTextColor(Color.BLACK);
        }

        removeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //如果是已经设置了消息，则移除
                if (isRemind) {
                    // Cancels the alarm and deletes the stored reminder before telling the host;
                    // the dialog is not dismissed on this path.
                    updateAlarm(false);
                    remindCallback.onRemindChanged(false);
                } else {
                    dismiss();
                }
            }
        });

        setButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // updateAlarm(true) must run first because it sets remainingTime; "error" means
                // the chosen moment has passed, and in that case nothing was saved or scheduled.
                updateAlarm(true);
                if (remainingTime.equals("error"))
                    Toast.makeText(context, "您设置的时间已过期", Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(context, "距提醒还有" + remainingTime, Toast
                            .LENGTH_LONG).show();
                    remindCallback.onRemindChanged(true);
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        this.selectedDateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date picker receives the current reminder date and the event date, and has
                // this fragment as its target.
                dateFragment = new Dialog_Remind_Date_Fragment();
                //传值
                Bundle args = new Bundle();
                args.putString("nowSelDate", beginDate);
                args.putString("nomalDate", date);
                dateFragment.setArguments(args);
                dateFragment.setTargetFragment(Dialog_Remind_Fragment.this, 0);

                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dateFragment.show(transaction, "df");
            }
        });

        this.selectedTimeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The time picker starts from the current reminder time and, on confirm, calls
                // setBeginTime on this fragment.
                timeFragment = new Dialog_Remind_Time_Fragment();
                //传值
                Bundle args = new Bundle();
                args.putString("nowSelTime", beginTime);
                timeFragment.setArguments(args);
                timeFragment.setTargetFragment(Dialog_Remind_Fragment.this, 0);

                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                timeFragment.show(transaction, "df");
            }
        });
    }

    /**
     * Called at setup and by the date child dialog, so the field and its label always change
     * together.
     */
    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
        String weekDay = DateUtils.getWeekday(beginDate);
        this.selectedDateView.setText(beginDate + " " + weekDay);
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
        this.selectedTimeView.setText(beginTime);
    }

    @SuppressLint("SimpleDateFormat")
    public static String addHoursToTime(String time, int hoursToAdd) {
        String timeStr = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(timeStr);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date == null)
            return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hoursToAdd);
        return sdf.format(calendar.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    private void updateAlarm(boolean isOn) {
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.putExtra("rid", this.recruitmentId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                recruitmentId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (isOn) {
            String alarmTime = this.beginDate + " " + this.beginTime;
            // The reminder moment is "beginDate beginTime", with ":59" seconds appended before the
            // remaining time is computed.
            this.remainingTime = DateUtils.getTimeRemaining(alarmTime + ":59");
            if (this.remainingTime.equals("error"))
                return;
            //保存招聘信息
            RcruitmentRemind remind = new RcruitmentRemind();
            remind.setRid(this.recruitmentId);
            remind.setCoName(this.companyName);
            remind.setSchool(this.school);
            remind.setLocation(this.location);
            remind.setDate(this.date);
            remind.setTime(this.time);
            remind.setClogo(companyLogo);
            remind.setUserdate(this.beginDate);
            remind.setUsertime(this.beginTime);
            // Deleting before saving keeps at most one stored reminder per recruitment id.
            InterviewStore.deleteRemind(context, this.recruitmentId);  //防止存入两个
            InterviewStore.saveRemind(context, remind);

            Calendar calEndTime = Calendar.getInstance();
            calEndTime.setTimeInMillis(System.currentTimeMillis());
            calEndTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String timeStr = "yyyy-MM-dd HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(timeStr);
            Date date = null;
            try {
                // The alarm instant is parsed as "yyyy-MM-dd HH:mm" in the device's default zone;
                // setTime replaces whatever instant calEndTime held before.
                date = sdf.parse(alarmTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If the parse fails, the reminder has already been stored but no alarm is set.
            if (date != null) {
                calEndTime.setTime(date);
                // RTC_WAKEUP fires at that wall-clock time even when the device is asleep, and
                // opens AlarmActivity with the "rid" extra.
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        calEndTime.getTimeInMillis(), pendingIntent);
            }

        } else {
            alarmManager.cancel(pendingIntent);
            InterviewStore.deleteRemind(context, this.recruitmentId);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement RemindCallback; the button handlers call it without a
        // null check.
        if (activity instanceof RemindCallback) {
            remindCallback = (RemindCallback) activity;
        } else {
            throw new IllegalStateException("此fragmentDialog的回调接口未实现");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment keeps no reference to the activity after it is detached.
        remindCallback = null;
    }

    //招聘提醒状态变化的回调接口，便于在activity中实现
    public interface RemindCallback {
        /**
         * Receives true after a reminder is set successfully and false after one is removed.
         */
        void onRemindChanged(Boolean isRemind);
    }

}
