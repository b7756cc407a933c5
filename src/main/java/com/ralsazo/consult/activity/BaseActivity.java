/*
 * A FragmentActivity base that adds one helper, isNetworkAvailable, which delegates to SystemUtils
 * with the given context.
 */
package com.ralsazo.consult.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.ralsazo.chat.utils.SystemUtils;

/**
 * 咨询页面的基类
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {
		return SystemUtils.isNetworkAvailable(context);
	}
}
