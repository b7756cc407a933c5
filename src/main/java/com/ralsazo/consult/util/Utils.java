/*
 * Static holders for the consult module. The user id is read and written through
 * SharedPreferences. The chosen category, brand and series and the adopt flag are process-wide
 * static fields that live only in memory and reset when the process restarts.
 */
package com.ralsazo.consult.util;

import android.content.Context;

/**
 * 咨询模块共享状态：本人用户id（存于SharedPreferences）、提问时所选分类和车型、问题是否已有最佳答案
 */
public class Utils {
	private static int classification_id;
	private static int brand_id;
	private static int series;
	private static boolean adopt;

	/**
	 * @param file SharedPreferences文件名
	 * @param key 键
	 * @return 保存的用户id，未保存时为""
	 */
	public static String getUserId(Context context, String file, String key) {
		// storeUserId writes to the file "user_id" under the key "user_id", so pass those names to
		// read that value back.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void storeUserId(Context context, String user_id) {
		// commit writes synchronously and blocks until the preference is saved.
		context.getSharedPreferences("user_id", Context.MODE_PRIVATE).edit().putString("user_id", user_id).commit();
	}

	public static void setAdopt(boolean isAdopt) {
		adopt = isAdopt;
	}

	public static void setClassification_id(int id) {
		classification_id = id;
	}

	public static int getClassification_id() {
		return classification_id;
	}

	public static void setBrand_id(int id) {
		brand_id = id;
	}

	public static void setSeries(int id) {
		series = id;
	}
}
