/*
 * Computes an MD5 digest of a byte buffer and returns it as 32 lowercase hex characters, or null
 * on any exception.
 */
package com.ralsazo.yangche.wxapi;

import java.security.MessageDigest;

/**
 * MD5摘要(微信支付签名)
 */
public class MD5Util {

	/**
	 * 返回32位小写十六进制的MD5摘要；失败返回null
	 */
	public static String getMessageDigest(byte[] buffer) {
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// Masking after the shift drops sign-extension bits: byte 0xA5 yields 'a' then
				// '5'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
