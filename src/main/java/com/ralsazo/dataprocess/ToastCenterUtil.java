/*
 * Shows toasts in the middle of the screen. The success, warning and error variants differ only in
 * short or long duration. All of them go through show, so every kind looks the same.
 */
package com.ralsazo.dataprocess;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 屏幕中间的Toast: 成功/警告/错误
 */
public class ToastCenterUtil {

	public static void sucessShowShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void sucessShowLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void warningShowShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void warningShowLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void errorShowShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void errorShowLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	private static void show(Context context, CharSequence message, int duration) {
		Toast toast = Toast.makeText(context, message, duration);
		// Gravity.CENTER with zero x and y offsets moves the toast from its default bottom
		// position to the screen centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
