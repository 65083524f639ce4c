/*
 * A serializable holder for one day's free times, so a list of them can travel in an Intent or
 * Bundle. timeList stays null until it is set.
 */
package com.renvevio.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of a tutor's free time: date "yyyy-MM-dd", day "M月d日" (the tab title) and the
 * "HH:mm" start times of that day.
 */
public class DateItem implements Serializable {
	private String date;
	private String day;
	private ArrayList<String> timeList;

	public DateItem() {
		super();
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public ArrayList<String> getTimeList() {
		return timeList;
	}

	public void setTimeList(ArrayList<String> timeList) {
		this.timeList = timeList;
	}
}
