// A stand-in for the Weibo SDK's Utility: a fresh id for a shared object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

	private Utility() {
	}

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
