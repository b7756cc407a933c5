/*
 * Thin wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message is logged as the text "null".
 */
package com.ralsazo.dataprocess;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
