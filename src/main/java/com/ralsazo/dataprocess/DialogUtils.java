/*
 * Shows an alert with the given title and message and a single confirm button whose null listener
 * just dismisses the dialog.
 */
package com.ralsazo.dataprocess;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 对话框
 */
public class DialogUtils {

	/** 错误提示, 一个"确定"按钮 */
	public static void ErrorRemindDialogShow(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
