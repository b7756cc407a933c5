/*
 * Builds a progress dialog that the back key can't dismiss, with a fixed message; showing and
 * closing it is left to the caller.
 */
package com.ralsazo.yangche.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	/**
	 * 创建进度对话框(未显示)
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("正在获取数据...");
		return dialog;
	}
}
