/*
 * Gives static access to the signed-in user's email, nickname, third-party openid and phone number
 * by reading them from the application singleton at call time.
 */
package com.ralsazo.dataprocess;

import android.content.Context;

import com.ralsazo.yangche.AppAplication;

/**
 * 当前用户的资料(AppAplication里保存的)
 */
public class GetUserUtil {

	public static String getUserEmail(Context context) {
		return AppAplication.getInstance().getEmail();
	}

	public static String getUserNickname(Context context) {
		return AppAplication.getInstance().getUserName();
	}

	/** QQ登录的openid */
	public static String getUserQQopenid(Context context) {
		// Reads the single third-party openid held by the application object, the same value that
		// getUserWXopenid returns.
		return AppAplication.getInstance().getThirdOpenid();
	}

	/** 微信登录的openid */
	public static String getUserWXopenid(Context context) {
		return AppAplication.getInstance().getThirdOpenid();
	}

	public static String getUserPhone(Context context) {
		return AppAplication.getInstance().getUserPhoneNum();
	}
}
