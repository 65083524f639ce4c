/*
 * Helpers for the interview screens: a time formatter and a one-entry metadata map that is built
 * anew on each call.
 */
package com.renvevio.interview.customclass;

import com.renvevio.tools.DateUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 面试录制与回放用到的小工具
 */
public class InterviewUtils {

	/**
	 * 毫秒转为 "mm:ss"，如 65000 为 "01:05"
	 */
	public static String formatTime(long ms) {
		// Minutes are not wrapped at an hour: 3725000 ms gives 3725 s, which prints as "62:05".
		long seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 录像的元数据："creation_time" 为当前时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static Map<String, String> getCreationTimeMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("creation_time", DateUtils.getNowDateTime());
		return map;
	}
}
