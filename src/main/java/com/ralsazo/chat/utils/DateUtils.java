/*
 * Formats dates and turns "yyyy-MM-dd HH:mm:ss" strings into short labels for chat times.
 * diffTime(time) labels a timestamp relative to the current clock. diffTime(lastTime, formeTime)
 * decides whether a message needs its own label compared with the one before it, and returns ""
 * when it does not. Both pull the year, "MM-dd" and "HH:mm" out of the string by splitting,
 * compare days with Calendar.DAY_OF_YEAR, and return "" when any parse or split fails.
 */
package com.ralsazo.chat.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * One static SimpleDateFormat is shared by format and both diffTime methods, for formatting
	 * and for parsing.
	 */
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 时间格式化（yyyy-MM-dd HH:mm:ss），date为空时使用当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String format(Date date) {
		// A null date falls back to the current time.
		return sdf.format(date != null ? date : new Date());
	}

	
	
	/**
	 * 相差时间判断
	 */
	public static String diffTime(String lastTime, String formeTime) {
		String result = "";
		try {
			// The index-based splits expect the exact "yyyy-MM-dd HH:mm:ss" layout; anything else
			// throws and is caught, giving "".
			String year1TimeString = lastTime.split("-")[0];// 年份
			String year2TimeString = formeTime.split("-")[0];// 年份
			String dateTimeString = lastTime.split(" ")[0];// 日期
			dateTimeString = dateTimeString.split("-")[1] + "-"
					+ dateTimeString.split("-")[2];// 日期
			String timeString = lastTime.split(" ")[1];// 时间
			timeString = timeString.split(":")[0] + ":" + timeString.split(":")[1];
			result = timeString;
			// With an empty formeTime the result stays the bare "HH:mm" of lastTime.
			if (!TextUtils.isEmpty(formeTime)) {
				if (!year1TimeString.equals(year2TimeString)) { // 不同年份
					result = diffTime(lastTime);
				} else {
					Calendar cal = Calendar.getInstance();
					cal.setTime(sdf.parse(lastTime));
					int day_1 = cal.get(Calendar.DAY_OF_YEAR);
					cal.setTime(sdf.parse(formeTime));
					int day_2 = cal.get(Calendar.DAY_OF_YEAR);

					if (day_1 == day_2) {
						Date d1 = sdf.parse(lastTime);
						Date d2 = sdf.parse(formeTime);
						// Whole minutes come from integer division, so a gap of 5 min 59 s divides
						// to 5 and still gets "", which means no separate label.
						if ((d1.getTime()-d2.getTime())/(1000 * 60) <= 5) {
							result = "";
						}else {
							result = diffTime(lastTime);
						}
					} else {
						result = diffTime(lastTime);
					}
				}
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	
	/**
	 * 相差时间判断
	 */
	public static String diffTime(String time) {
		String result = "";
		try {
			String date1 = format(new Date());
			String yearTimeString1 = date1.split("-")[0];// 年份
			String yearTimeString2 = time.split("-")[0];// 年份
			String dateTimeString = time.split(" ")[0];// 日期
			dateTimeString = dateTimeString.split("-")[1] + "-" + dateTimeString.split("-")[2];// 日期
			String timeString = time.split(" ")[1];// 时间
			timeString = timeString.split(":")[0] + ":" + timeString.split(":")[1];
			result = timeString;
			if (!yearTimeString1.equals(yearTimeString2)) { // 不同年份
				// A different year gives only the date part, "yyyy-MM-dd".
				result = time.split(" ")[0];
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(sdf.parse(date1));
				int day_1 = cal.get(Calendar.DAY_OF_YEAR);
				cal.setTime(sdf.parse(time));
				int day_2 = cal.get(Calendar.DAY_OF_YEAR);

				// Day-of-year difference between now and time. 2 gives 前天 plus HH:mm and 1 gives
				// 昨天 plus HH:mm. 0 gives 刚刚 under five minutes, otherwise plain HH:mm. Negative (a
				// later day) gives "", and 3 or more gives "MM-dd HH:mm".
				int d_value = day_1 - day_2;
				if (d_value <= 2) {
					if (d_value == 2) {
						result = "前天" + " " + timeString;
					} else if (d_value == 1) {
						result = "昨天" + " " + timeString;
					} else if (d_value == 0) {
						Date d1 = sdf.parse(date1);
						Date d2 = sdf.parse(time);
						// Unlike the two-argument version this uses a strict "< 5", so exactly
						// five whole minutes shows HH:mm instead of 刚刚.
						if ((d1.getTime()-d2.getTime())/(1000 * 60) < 5) {
							result = "刚刚";
						}
					}else {
						result = "";
					}
				} else {
					result = dateTimeString+" "+timeString;
				}
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	
}
