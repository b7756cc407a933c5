/*
 * Writes and reads values in the default SharedPreferences, choosing the typed put or get from the
 * runtime class of the value or default. A value is read back correctly only if get is given a
 * default of the same type that put stored.
 */
package com.ralsazo.dataprocess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的存取(String, Boolean, Integer, Float, Long; 其他类型按toString()存)
 */
public class SpUtils {

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type, including null, is stored as String.valueOf text, so null is saved
			// as the string "null".
			editor.putString(key, String.valueOf(object));
		}
		// commit writes synchronously before returning, so a get right after put sees the new
		// value.
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The default's type, not the stored value's, picks the getter; asking with an Integer
		// default for a key stored as a String throws ClassCastException.
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null or non-primitive default falls back to getString, keeping null as the default
		// instead of turning it into text.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}
}
