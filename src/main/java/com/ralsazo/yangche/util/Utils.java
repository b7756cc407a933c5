/*
 * Static helpers for input validation, SHA-1 hex hashing, network-state checks, distance text and
 * clearing stored preferences. They share no state. Each validator returns false for null or empty
 * input before running its precompiled pattern.
 */
package com.ralsazo.yangche.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 养车工具类
 */
public class Utils {

	// 手机号: 1开头的11位数字
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	// 密码: 6-16位字母或数字
	private static final Pattern PASSWORD = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
	// 车牌号: 省份简称 + 字母 + 5位字母或数字(新能源6位)
	private static final Pattern CAR_LICENSE = Pattern.compile(
			"^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * SHA1加密，返回40位小写十六进制字符串
	 */
	public static String SHA1(String decript) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(decript.getBytes("UTF-8"));
			StringBuilder hexString = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xFF maps negative bytes to 0-255; byte 0x0A gives "a", so a 0 is
				// prepended to keep two digits per byte.
				String shaHex = Integer.toHexString(b & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 验证手机号
	 */
	public static boolean isPhone(String phone) {
		return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
	}

	/**
	 * 验证密码格式
	 */
	public static boolean checkpassword(String password) {
		return !TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches();
	}

	/**
	 * 验证车牌号
	 */
	public static boolean isCarLicense(String license) {
		// Upper-cased before matching, so lowercase plate letters still pass.
		return !TextUtils.isEmpty(license) && CAR_LICENSE.matcher(license.toUpperCase()).matches();
	}

	/**
	 * 验证邮箱
	 */
	public static boolean checkEmail(String email) {
		return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
	}

	/**
	 * 判断网络是否可用(有连接上的网络)
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo networkInfo : info) {
					// A connected network of any type counts.
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断当前网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				// isAvailable reports whether a connection is possible, not whether one exists, so
				// this can differ from isNetworkAvailable.
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 两点间距离: 不足1公里以米显示
	 */
	public static String calculateLineDistance(LatLng start, LatLng end) {
		float meters = AMapUtils.calculateLineDistance(start, end);
		if (meters < 1000) {
			// Truncated, not rounded: 999.9 m shows as 999 m.
			return (int) meters + "米";
		}
		// One decimal place: 2340 m gives 2.3 km.
		return new DecimalFormat("0.0").format(meters / 1000) + "公里";
	}

	/**
	 * 清除本地保存的用户数据
	 */
	public static void clearXml(Context context) {
		// Removes every key in the default preferences file; commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}
}
