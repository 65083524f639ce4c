/*
 * Shows a 24-hour time picker, preset from the "nowSelTime" argument in "HH:mm" form. The picker's
 * changes are mirrored into a Calendar. On confirm, the chosen time is formatted as "HH:mm" and
 * handed to the target Dialog_Remind_Fragment through setBeginTime before the dialog closes.
 * Cancel closes the dialog without changing anything.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.renvevio.lzzsapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Dialog_Remind_Time_Fragment extends DialogFragment {

    public SharedPreferences sharedPrefs;
    public SharedPreferences appPrefs;
    public Context context;

    String selectedTime;
    TimePicker timePicker;
    TextView confirmButton;
    TextView cancelButton;
    /**
     * Holds the selection while it is being edited; it stays null when no usable start time was
     * passed in, and getSelectedTime then reads the picker directly.
     */
    Calendar calendar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.recruitment_remind_set_time,
                container);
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
        timePicker = (TimePicker) view.findViewById(R.id.remind_time_picker);
        confirmButton = (TextView) view.findViewById(R.id.remind_date_set);
        cancelButton = (TextView) view.findViewById(R.id.remind_date_cancle);
    }

    void setupViews() {
        // getArguments() must not be null here, so the caller has to set arguments even when no
        // time is passed.
        if (getArguments().containsKey("nowSelTime")) {
            selectedTime = getArguments().getString("nowSelTime");
        }
        if (selectedTime != null) {
            calendar = parseTime(selectedTime);
            // The 24-hour mode, the preset and the change listener are applied only when the start
            // time parses.
            if (calendar != null) {
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

                timePicker
                        .setOnTimeChangedListener(new OnTimeChangedListener() {

                            @Override
                            public void onTimeChanged(TimePicker view,
                                                      int hourOfDay, int minute) {
                                // Keeps the calendar in step with the picker so that
                                // getSelectedTime formats the latest choice.
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                            }
                        });
            }
        }

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment targetFragment = getTargetFragment();
                // If the target is not a reminder dialog, the choice is dropped and the dialog
                // just closes.
                if (targetFragment instanceof Dialog_Remind_Fragment) {
                    Dialog_Remind_Fragment remindFragment = (Dialog_Remind_Fragment) targetFragment;
                    remindFragment.setBeginTime(getSelectedTime());
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @SuppressLint("SimpleDateFormat")
    public static Calendar parseTime(String timeStr) {
        String format = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @SuppressLint("SimpleDateFormat")
    public String getSelectedTime() {
        String format = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        if (calendar == null) {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            return sdf.format(picked.getTime());
        }
        return sdf.format(calendar.getTime());
    }

}
