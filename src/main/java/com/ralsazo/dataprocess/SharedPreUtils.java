/*
 * Reads the saved login phone number and password from the default SharedPreferences, returning an
 * empty string when a key was never written.
 */
package com.ralsazo.dataprocess;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 保存的登录手机号和密码(SHA1), 重新登录时使用
 */
public class SharedPreUtils {

	public static String getPhoneNumber(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("phone_num", "");
	}

	public static String getPassword(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
	}
}
