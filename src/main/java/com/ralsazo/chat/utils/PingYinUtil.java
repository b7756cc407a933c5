/*
 * Converts Han characters to pinyin with an ICU transliterator built on first use. synchronized
 * guards both creation and use of that shared instance, and spaces are removed from the output.
 */
package com.ralsazo.chat.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（无声调、无空格），非汉字原样保留，如 "张三a" -> "zhangsana"
 */
public class PingYinUtil {
	private static Transliterator transliterator;

	public static synchronized String getPingYin(String str) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(str).replace(" ", "");
	}
}
