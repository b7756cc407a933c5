/*
 * Returns a per-install id. It is read from the default SharedPreferences under "udid", or on the
 * first call generated as a random UUID and stored there.
 */
package com.ralsazo.dataprocess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * 设备标识
 */
public class AndroidUtils {

	/**
	 * 本机的udid: 第一次使用时生成, 保存在默认SharedPreferences的"udid"
	 */
	public static String getUdid(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String udid = sp.getString("udid", "");
		if ("".equals(udid)) {
			udid = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is saved before it is returned.
			sp.edit().putString("udid", udid).commit();
		}
		return udid;
	}
}
