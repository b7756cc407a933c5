/*
 * A plain Activity base with one helper that reports network availability through SystemUtils.
 */
package com.ralsazo.coupon.activity;

import android.app.Activity;
import android.content.Context;

import com.ralsazo.chat.utils.SystemUtils;

/**
 * 优惠券页面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {
		return SystemUtils.isNetworkAvailable(context);
	}
}
