/*
 * Chains a platform date dialog into a time dialog and passes the chosen moment, formatted with
 * FORMAT_STR, to the ResultHandler. The constructor parses the allowed bounds. The date dialog
 * opens on the earliest date and is limited to the range. The time dialog opens at the earliest
 * time's hour and minute.
 */
package com.ralsazo.yangche.ui.view.pickview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择器: 先选日期，再选时间，结果为 yyyy-MM-dd HH:mm
 */
public class TimeSelector {

	public interface ResultHandler {
		void handle(String time);
	}

	private static final String FORMAT_STR = "yyyy-MM-dd HH:mm";

	private Context context;
	private ResultHandler handler;
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();

	/**
	 * @param startDate 最早时间(yyyy-MM-dd HH:mm...)
	 * @param endDate   最晚时间(yyyy-MM-dd HH:mm)
	 */
	public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.context = context;
		this.handler = resultHandler;
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_STR, Locale.CHINA);
		// A bound that fails to parse leaves its calendar at the current time, so the range
		// quietly falls back to now.
		try {
			startCalendar.setTime(sdf.parse(startDate));
			endCalendar.setTime(sdf.parse(endDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						Calendar selected = Calendar.getInstance();
						// month is the picker's zero-based month, which Calendar.set expects;
						// seconds keep the current clock value, but the format drops them.
						selected.set(year, month, dayOfMonth, hourOfDay, minute);
						handler.handle(new SimpleDateFormat(FORMAT_STR, Locale.CHINA).format(selected.getTime()));
					}
				}, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true).show();
			}
		}, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
		// 日期只选到天: 最早日期取最早时间当天的零点
		datePickerDialog.getDatePicker().setMinDate(startCalendar.getTimeInMillis() - (startCalendar.get(Calendar.HOUR_OF_DAY) * 60 + startCalendar.get(Calendar.MINUTE)) * 60 * 1000L);
		// Paired with the minimum above: a start at 14:30 subtracts (14*60+30)*60*1000 =
		// 52,200,000 ms to reach that day's midnight, while the maximum keeps the latest moment
		// unchanged.
		datePickerDialog.getDatePicker().setMaxDate(endCalendar.getTimeInMillis());
		datePickerDialog.show();
	}
}
