/*
 * Thin subclass of the platform TimePickerDialog that passes every argument straight to the
 * superclass constructor and adds no behavior.
 */
package com.ralsazo.yangche.ui.view;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 选择预约时间的对话框
 */
public class CustomTimePickerDialog extends TimePickerDialog {

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
