/*
 * Hashes the string's UTF-8 bytes with SHA-1 and returns 40 lowercase hex characters. Any
 * exception, including a null input, returns an empty string.
 */
package com.ralsazo.chat.utils;

import java.security.MessageDigest;

/**
 * SHA-1 摘要（小写十六进制），手机号以此形式上传匹配
 */
public class SHAUtils {

	public static String encrypt(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, which prints as ff.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
