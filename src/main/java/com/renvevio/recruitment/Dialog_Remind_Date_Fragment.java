/*
 * Framework DialogFragment with a DatePicker and confirm and cancel buttons. setupPicker reads the
 * "nowSelDate" and "nomalDate" arguments as yyyy-MM-dd. It opens the picker on the first, caps it
 * at the second and keeps calendar in step through the change listener. Confirm formats the date
 * back to yyyy-MM-dd, passes it to setBeginDate when the target is a Dialog_Remind_Fragment, then
 * dismisses; cancel only dismisses.
 */
package com.renvevio.recruitment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Dialog_Remind_Date_Fragment extends DialogFragment {
	public Context context;
	public SharedPreferences prefs;
	public SharedPreferences remindPrefs;
	/**
	 * Set only when the arguments contain "nowSelDate"; otherwise it stays null and the picker
	 * keeps its default date.
	 */
	String selectedDate;
	String maxDate;
	/**
	 * 自己的日历
	 */
	Calendar calendar;
	/**
	 * 日期控件
	 */
	DatePicker datePicker;
	/**
	 * “确定”按钮
	 */
	TextView setButton;
	TextView cancelButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.recruitment_remind_set_date, container);
		bindViews(view);
		setupPicker();
		return view;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
	}
	public void bindViews(View view){
		datePicker = (DatePicker) view.findViewById(R.id.remind_date_picker);
		setButton = (TextView) view.findViewById(R.id.remind_date_set);
		cancelButton=(TextView)view.findViewById(R.id.remind_date_cancle);
	}
	
	/**
	 * 设置日期选择的选项，并初始化“确定”按钮
	 */
	@SuppressWarnings("deprecation")
	void setupPicker() {
		
		//前面传递的已经设置好的时间
		if(this.getArguments().containsKey("nowSelDate")){
			selectedDate = this.getArguments().getString("nowSelDate");
			maxDate=this.getArguments().getString("nomalDate");
		}
		if (selectedDate != null) {
			calendar = parseDate(selectedDate);
			// 根据已经选择的日期，初始化日历控件
			if (calendar != null){
				if(maxDate!=null&&!maxDate.equals("")){
					// "nomalDate" must also be in yyyy-MM-dd form here, because parseDate returns
					// null for any other text.
					datePicker.setMaxDate(parseDate(maxDate).getTimeInMillis());
				}
				datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
								// The picker's month is zero-based like Calendar's, so it is
								// passed straight through; the third month arrives as 2.
								calendar.set(year, month, dayOfMonth);
							}
						});
			}
		}

		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//回调父Fragment的方法设置时间
				Fragment contextFragment = getTargetFragment();
				if(contextFragment instanceof Dialog_Remind_Fragment){
					((Dialog_Remind_Fragment)contextFragment).setBeginDate(formatSelectedDate());
				}
				
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	@SuppressLint("SimpleDateFormat")
	public static Calendar parseDate(String date) {
		Calendar calendar = null;
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over; text that does
		// not match the pattern throws, is caught, and gives null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (d == null) {
			return null;
		}
		calendar = Calendar.getInstance();
		calendar.setTime(d);
		return calendar;
	}
	
	/**
	 * 日历格式处理
	 */
	@SuppressLint("SimpleDateFormat")
	public String formatSelectedDate() {
		String date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Without a parsed calendar, a fresh Calendar set to the picker's year, month and day is
		// used; its time of day is ignored because only the date is formatted.
		Calendar shown = calendar;
		if (shown == null) {
			shown = Calendar.getInstance();
			shown.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		}
		date = sdf.format(shown.getTime());
		return date;
	}
}
