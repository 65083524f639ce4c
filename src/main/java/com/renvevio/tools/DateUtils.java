/*
 * Static helpers that turn date strings of the form yyyy-MM-dd or yyyy-MM-dd HH:mm:ss into labels,
 * comparisons and second counts, taking "now" from the device clock in the default time zone.
 * Input strings go through SimpleDateFormat parsing, Calendar arithmetic or a plain split and
 * parseInt, and come back as Chinese text such as weekdays, month-day labels and elapsed or
 * remaining time. getTimeAgo and getTimeRemaining both rely on toEpochSeconds to turn their input
 * into seconds. The formatter fields are the only state kept between calls; the other methods
 * build their formatters on each call.
 */
package com.renvevio.tools;

import android.annotation.SuppressLint;

import com.renvevio.model.DateItem;
import com.renvevio.model.Tutorsfreetime;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * Formatters kept across calls; of the methods here, only the getNow ones use them.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFmtMonthDayFormat = new SimpleDateFormat("MM月dd日");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat secNowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat underscoreTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

	/**
	 * 根据-分割的年、月、日, 返回星期几（自动处理闰年）
	 * 
	 * @param input
	 * @return
	 */
	public static String getWeekday(String input) {
		final String[] inputs = input.split("-");
		int year = 0, month = 0, day = 0;
		String repValue = "";
		DecimalFormat df = new DecimalFormat("0");
		String today = "";
		String tomorrow = "";
		// A string with fewer than three dash-separated parts, or with a non-numeric part, throws
		// here and yields an empty string.
		try {
			year = Integer.parseInt(inputs[0]);
			month = Integer.parseInt(inputs[1]);
			day = Integer.parseInt(inputs[2]);
		} catch (Exception e) {
			return "";
		}
		try {
			Calendar c = Calendar.getInstance();
			today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			c.add(Calendar.DATE, 1);
			tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		} catch (Exception e) {
		}
		// Today and tomorrow are matched as exact zero-padded yyyy-MM-dd strings, so an unpadded
		// input such as 2016-3-1 skips these labels and gets a weekday.
		if (today.equals(input)) {
			return "今天";
		}
		if (tomorrow.equals(input)) {
			return "明天";
		}
		boolean leap = year % 400 == 0 | (year % 4 == 0 & year % 100 != 0);
		// k counts years since 1980, and (k + 3) / 4 counts the leap years from 1980 up to the
		// year before. Each year moves the weekday by one day and each leap year by one more, so s
		// starts as the total shift of January 1.
		int k = year - 1980, a = 1;
		int s = k + ((k + 3) / 4);

		// Adds the lengths of the months before the given month, using 29 for February in a leap
		// year.
		for (int i = 1; i <= month - 1; i++) {
			switch (i) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				s += 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				s += 30;
				break;
			case 2:
				if (leap) {
					s += 29;
				} else {
					s += 28;
				}
				break;
			}
		}
		// The added a (1) makes 0 mean Sunday. For year 1980, month 1, day 1, s is 0 and (0 + 1 +
		// 1) % 7 = 2, giving 星期二. For year 2016, month 3, day 1, s = 36 + 9 + 31 + 29 = 105 and
		// (105 + 1 + 1) % 7 = 2 again.
		s = ((s + day) + a) % 7;

		switch (s) {
		case 0:
			repValue = "星期日";
			break;
		case 1:
			repValue = "星期一";
			break;
		case 2:
			repValue = "星期二";
			break;
		case 3:
			repValue = "星期三";
			break;
		case 4:
			repValue = "星期四";
			break;
		case 5:
			repValue = "星期五";
			break;
		case 6:
			repValue = "星期六";
			break;
		default:
			repValue = null;
			break;
		}
		return repValue;
	}

	public static String getNowDateTime() {
		return dateTimeFormat.format(new Date());
	}

	public static String toChineseMonthDay(String date) {
		String[] idate = date.split("-");
		DecimalFormat df = new DecimalFormat("0");
		try {
			// parseInt drops leading zeros, so parts "03" and "07" give 3月7日; fewer than three
			// parts or a non-digit part gives "".
			int month = Integer.parseInt(idate[1]);
			int day = Integer.parseInt(idate[2]);
			return (month + "月" + day + "日");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNowDate() {
		return dateFormat.format(new Date());
	}

	/**
	 * format like yyyy-mm-dd hh:mm:ss
	 * 
	 * @return
	 */
	public static String getNowDateTimeSeconds() {
		return secNowFormat.format(new Date());

	}

	public static String getNowUnderscoreTime() {
		return underscoreTimeFormat.format(new Date());
	}

	public static String getYesterdayDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		return format.format(c.getTime());
	}

	/**
	 * Returns true if the date the given number of days after today is later
	 * than endDate.<br>
	 * if endDate is the same day or later, return false<br>
	 * wrong form return false<br>
	 * 
	 * @param endDate
	 * @param days
	 * @return
	 */
	public static boolean isAfterDaysFromToday(String endDate, int days) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Formatting today plus days and parsing it back drops the time of day, so both sides
		// compare as midnight of their calendar day. With days 3 and endDate two days ahead the
		// result is true; with endDate three days ahead it is false.
		final String someday = format.format(c.getTime());
		try {
			Date selectDate = format.parse(someday);
			Date endD = format.parse(endDate);
			if (selectDate.getTime() > endD.getTime()) {
				return true;
			} else if (selectDate.getTime() <= endD.getTime()) {
				return false;
			}
		} catch (ParseException e) {
			// An unparsable endDate is logged and gives false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * after today,<br>
	 * 
	 * @param days
	 * @return
	 */
	public static String getDateAfterDays(int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// days may be negative for past dates; 0 gives today.
		c.add(Calendar.DATE, days);
		return format.format(c.getTime());
	}

	public static String getTimeAgo(String time) {
		// An unparsable time makes toEpochSeconds return null, and Long.parseLong then throws
		// NumberFormatException.
		String date = DateUtils.toEpochSeconds(time);// 秒级别
		StringBuffer tempStr = new StringBuffer();
		long inputTimeMillisecond = Long.parseLong(date) * 1000;
		long currentTimeMillisecond = System.currentTimeMillis();

		long duration_millisecond = currentTimeMillisecond - inputTimeMillisecond;
		// Seconds come from long division and so are rounded down. Minutes, hours and days divide
		// by a float and round up, so any part of a unit counts as a whole one.
		long duration_seconds_ceil = (long) Math.ceil(duration_millisecond / 1000);
		long duration_minutes_ceil = (long) Math.ceil(duration_millisecond / 60 / 1000f);
		long duration_hours_ceil = (long) Math.ceil(duration_millisecond / 60 / 60 / 1000f);
		long duration_days_ceil = (long) Math.ceil(duration_millisecond / 24 / 60 / 60 / 1000f);

		// The largest unit whose rounded-up count exceeds 1 is used. 90 minutes gives hours 2 and
		// "2小时前", and 30 seconds gives "30秒前". Exactly 60 minutes gives hours 1 and minutes 60,
		// shown as "1小时前".
		if (duration_days_ceil - 1 > 0) {
			tempStr.append(duration_days_ceil + "天");
		} else if (duration_hours_ceil - 1 > 0) {
			// Rounding up gives 24 for anything just over 23 hours, and that is shown as one day.
			if (duration_hours_ceil >= 24) {
				tempStr.append("1天");
			} else {
				tempStr.append(duration_hours_ceil + "小时");
			}
		} else if (duration_minutes_ceil - 1 > 0) {
			if (duration_minutes_ceil == 60) {
				tempStr.append("1小时");
			} else {
				tempStr.append(duration_minutes_ceil + "分钟");
			}

		} else if (duration_seconds_ceil - 1 > 0) {
			if (duration_seconds_ceil == 60) {
				tempStr.append("1分钟");
			} else {
				tempStr.append(duration_seconds_ceil + "秒");
			}
		} else {
			tempStr.append("刚刚");
		}
		// Only "刚刚" is returned without the trailing 前.
		if (!tempStr.toString().equals("刚刚")) {
			tempStr.append("前");
		}
		return tempStr.toString();
	}

	public static String getTimeRemaining(String sessionTime) {
		String date = DateUtils.toEpochSeconds(sessionTime);
		StringBuffer tempStr = new StringBuffer();
		long inputTimeMillisecond = Long.parseLong(date) * 1000;
		long currentTimeMillisecond = System.currentTimeMillis();

		long duration_millisecond = -currentTimeMillisecond + inputTimeMillisecond;
		// A time that is now or already past returns the literal "error" instead of a duration.
		if (duration_millisecond <= 0) {
			return "error";
		}
		long duration_seconds_ceil = (long) Math.ceil(duration_millisecond / 1000);
		long duration_minutes_ceil = (long) Math.ceil(duration_millisecond / 60 / 1000f);
		long duration_hours_ceil = (long) Math.ceil(duration_millisecond / 60 / 60 / 1000f);
		long duration_days_ceil = (long) Math.ceil(duration_millisecond / 24 / 60 / 60 / 1000f);
		// Keeps day at least 0 below.
		if (duration_days_ceil <= 0) {
			duration_days_ceil = 1;
		}

		// Each unit subtracts what the larger units already cover. For 95410 seconds left, days
		// ceil 2 gives day 1 and hours ceil 27 gives hour 27 - 24 - 1 = 2. Minutes ceil 1591 gives
		// minute 1591 - 1560 - 1 = 30, so the result is "1天2小时30分钟". A zero part is left out, not
		// shown as 0.
		long day = duration_days_ceil - 1;
		if (day > 0) {
			tempStr.append(day + "天");
		}
		long hour = duration_hours_ceil - 24 * day - 1;// > 0 for hour

		if (hour > 0) {
			tempStr.append(hour + "小时");
		}

		long minute = duration_minutes_ceil - 60 * (duration_hours_ceil - 1) - 1;// > 0 for minute

		if (minute > 0) {
			tempStr.append(minute + "分钟");
		}

		// With under a minute left, minutes ceil is 1, hour and minute are both 0, and only 不足1分钟
		// is returned.
		if (duration_minutes_ceil - 1 == 0) {
			tempStr.append("不足1分钟");
		}

		return tempStr.toString();
	}

	/** yyyy-mm-dd hh:mi:ss 或yyyy-mm-dd 门槛10位 */
	public static String toEpochSeconds(String orign) {
		SimpleDateFormat dateFmtThis0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dateFmtThis1 = new SimpleDateFormat("yyyy-MM-dd");
		String epochSeconds = null;
		Date date = null;
		try {
			// A string longer than 10 characters is read with its time part. One of 10 or fewer
			// characters is read as a date at local midnight.
			if (orign.length() > 10) {
				date = dateFmtThis0.parse(orign);
			} else {
				date = dateFmtThis1.parse(orign);
			}
			// Taking the first 10 digits of the millisecond value equals dividing by 1000 only
			// while that value has 13 digits.
			epochSeconds = String.valueOf(date.getTime()).substring(0, 10);
		} catch (ParseException e) {
			// Unparsable input is logged and null is returned.
			e.printStackTrace();
		}
		return epochSeconds;
	}

	/** yyyy-mm-dd hh:mi:ss */
	public static String formatTimestamp(Long l) {
		SimpleDateFormat dateFmtThis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String repDateStr = "";
		try {
			// l is in epoch milliseconds. A null l throws on unboxing inside the try and yields
			// "".
			Timestamp dateTime = new Timestamp(l);
			repDateStr = dateFmtThis.format(dateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return repDateStr;
	}

	/** yyyy-mm-dd hh:mi */
	public static String formatDateMinute(String dateStr) {
		SimpleDateFormat dateFmtThis = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String repDateStr = null;
		try {
			// Parsing with the minute pattern stops after the minutes and ignores what follows, so
			// a value with seconds comes back without them. A date with no time fails to parse and
			// gives null.
			repDateStr = dateFmtThis.format(dateFmtThis.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return repDateStr;
	}

	/***
	 * 获取分钟和秒
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence formatSeconds(int value) {
		if (value < 60) {
			return value + "秒";
		}
		// 125 gives 2分钟5秒, and 60 gives 1分钟0秒.
		return value / 60 + "分钟" + value % 60 + "秒";
	}

	/***
	 * 获取分钟和小时数
	 * 
	 * @param value
	 * @return
	 */
	public static String formatDuration(int value) {
		// Leftover seconds are dropped: 3725 gives 1小时2分钟, and 59 gives 0分钟.
		int hour = value / 3600;
		int minute = (value % 3600) / 60;

		if (hour == 0) {
			return minute + "分钟";
		}

		return hour + "小时" + minute + "分钟";
	}

	/***
	 * 招生季 format 2015-01-01 to 15年春招
	 * 
	 * @param src
	 * @return
	 */
	public static String getRecruitSeason(String src) {
		String[] idate = src.split("-");
		DecimalFormat df = new DecimalFormat("0");
		try {
			String yearText = idate[0];
			// Only the last two digits of the year are kept, and parseInt drops a leading zero, so
			// year 2009 with month 9 gives 9年秋招. Months 7 to 12 map to 秋招 and the rest to 春招. A
			// year shorter than four characters gives "".
			int year = Integer.parseInt(yearText.substring(2, 4));
			int month = Integer.parseInt(idate[1]);
			if (month > 6) {
				return year + "年秋招";
			} else {
				return year + "年春招";
			}

		} catch (Exception e) {
			return "";
		}
	}

	/***
	 * params 源数据（date-time） return 汇总过后的分组数据
	 * 
	 * @param datetmArr
	 * @return
	 */
	public static ArrayList<DateItem> groupFreeTimeByDate(List<Tutorsfreetime> datetmArr) {
		// An empty list gives null, not an empty list.
		if (datetmArr.size() == 0) {
			return null;
		}
		DateItem dtitem = new DateItem();
		SimpleDateFormat dateFmt0 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFmt1 = new SimpleDateFormat("HH:mm");
		ArrayList<DateItem> repViewArr = new ArrayList<DateItem>();
		ArrayList<String> localTimeArr = new ArrayList<String>();
		Date lastDate = null;
		// Items are merged only when adjacent ones share a calendar day, so the input must be
		// ordered by date to get one group per day.
		for (int i = 0; i < datetmArr.size(); i++) {
			try {
				Date startDate = dateFmt0.parse(datetmArr.get(i).getDate());
				Calendar today = Calendar.getInstance();
				today.setTime(startDate);
				// Each date string must hold HH:mm at positions 11 to 15. A string shorter than 16
				// characters throws StringIndexOutOfBoundsException, which the ParseException
				// catch does not handle.
				String time = datetmArr.get(i).getDate().substring(11, 16);
				// Parsing with the date-only pattern gives midnight, so two times on the same day
				// compare equal in milliseconds.
				if (lastDate != null && lastDate.getTime() == startDate.getTime()) {
					localTimeArr.add(time);
				} else {
					// The pending group is stored only once it has a day label, so the first item
					// simply starts a group.
					if (dtitem.getDay() != null) {// 如果前一个item有数据,加入集合,
						dtitem.setTimeList(localTimeArr);
						repViewArr.add(dtitem);
						dtitem = new DateItem();
					}
					dtitem.setDate(dateFmt0.format(startDate));
					// Calendar.MONTH is zero-based, hence the + 1 for the label.
					dtitem.setDay(today.get(Calendar.MONTH) + 1 + "月" + today.get(Calendar.DAY_OF_MONTH) + "日");
					localTimeArr = new ArrayList<String>();
					localTimeArr.add(time);
				}
				lastDate = startDate;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The loop never stores the last group, so it is added here.
		dtitem.setTimeList(localTimeArr);
		repViewArr.add(dtitem);
		System.out.println("" + repViewArr.size());

		return repViewArr;
	}

	/***
	 * " HH:mm "
	 * 
	 * @param startTime
	 * @param num
	 * @return
	 */
	public static String addMinutesToTime(String startTime, int num) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		try {
			// The time is parsed on the epoch day and shifted, and only HH:mm is formatted, so the
			// result wraps past midnight: 23:50 plus 20 gives 00:10. On a parse failure the
			// calendar still holds the current time, which is returned as HH:mm.
			Date date = sdf.parse(startTime);
			calendar.setTime(date);
			calendar.add(Calendar.MINUTE, num);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(calendar.getTime());
	}

	/**
	 * 第二参数在后
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isDateAfter(String date1, String date2) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		Date begin;
		try {
			begin = dfs.parse(date1.toString());
			Date end = dfs.parse(date2.toString());
			// True only when date2 is a strictly later day; equal days or an unparsable string
			// give false.
			if (end.after(begin)) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Now as Unix time in seconds. */
	public static long getCurrentTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * A time stored from getCurrentTimestamp back as its seconds value, in decimal.
	 */
	public static String decodeTime(String storedTime) {
		// Whitespace is trimmed and leading zeros are dropped, so " 0042 " gives "42". Non-numeric
		// text throws NumberFormatException.
		return String.valueOf(Long.parseLong(storedTime.trim()));
	}
}
