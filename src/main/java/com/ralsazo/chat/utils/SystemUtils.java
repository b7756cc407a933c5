/*
 * Reports whether any network is connected, and hides the soft keyboard by delegating to
 * KeyBoardUtils.
 */
package com.ralsazo.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsazo.jfinalbbs.demo.util.KeyBoardUtils;

/**
 * 网络判断与软键盘隐藏
 */
public class SystemUtils {

	/**
	 * 任一网络处于已连接状态即为可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns false when the service or its network list is missing. Otherwise it scans every
		// network and returns true at the first one in the CONNECTED state.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void hideInput(Activity activity) {
		KeyBoardUtils.closeKeybord(activity);
	}
}
