/*
 * Turns timestamps into short display strings relative to the device's current time. dateTimeParse
 * reads a text date and passes its milliseconds to formateTimeString. That method picks a pattern
 * by year and day of year, then swaps same-day and previous-day times for relative labels.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.text.TextUtils;
import android.text.format.Time;

import com.ralsazo.dataprocess.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
	private  static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");;
	
	
	
	public static String dateTimeParse(String strDateTime) {
		String strReturn = null;

		if (TextUtils.isEmpty(strDateTime))
			strReturn = "";
		else {
			try {
				Date date = dateformat.parse(strDateTime);
				long millis = date.getTime();

				strReturn = formateTimeString(millis);

			} catch (ParseException e) {
				LogUtils.i("SimpleDateFormat", strDateTime);
				e.printStackTrace();
			}

		}

		// Empty for null or empty input, and null when the text does not match the yyyy-MM-dd
		// HH:mm:ss pattern.
		return strReturn;
	}
	
	
	
	public static String formateTimeString(long when) {
		// Zero is treated as now, so it always gets the just-now label.
		if (when == 0) {
			when = System.currentTimeMillis();
		}

		Time then = new Time();
		then.set(when);

		Time now = new Time();
		now.setToNow();

		String formatStr;

		// 判断年份
		if (then.year != now.year) {
			formatStr = "yyyy/MM/dd HH:mm:ss";
		} else // 判断天数
		if (then.yearDay != now.yearDay && now.yearDay - then.yearDay != 1) {
			formatStr = "MM/dd HH:mm:ss";
		} else {
			formatStr = "HH:mm:ss";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		String temp = sdf.format(when);

		if (then.year == now.year && then.yearDay == now.yearDay) {
			// Minutes between the two clock times on the same day. For example, 14:05 against
			// 13:50 gives 5+60-50=15, shown as 15 with the minutes-ago suffix, while a future time
			// gives zero or less and the just-now label.
			int minuteGap = now.minute + (now.hour - then.hour) * 60 - then.minute;

			if (minuteGap <= 0) {
				temp = "刚刚";
			} else if (minuteGap <= 30) {
				temp = minuteGap + "分钟前";
			} else if (minuteGap <= 60) {
				temp = "半个小时前";
			} else if (minuteGap <= 120) {
				temp = "一个小时前";
			} else if (minuteGap <= 180) {
				temp = "两个小时前";
			} else {
				temp = "今天" + temp;
			}
		} else if (then.year == now.year && now.yearDay - then.yearDay == 1) {
			temp = "昨天" + temp;
		}

		return temp;
	}

}
