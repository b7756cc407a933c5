/*
 * Shows one short toast at a time: the previous toast, if any, is cancelled before the new one
 * appears, and the newest stays in the public field.
 */
package com.ralsazo.chat.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示；保留最后一个Toast，页面暂停时由BaseActivity取消
 */
public class ToastUtils {
	public static Toast toast;

	public static void showShort(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
