/*
 * Base for the forum screens: each subclass gets the Volley request queue set up in onCreate and a
 * network check that shows its own warning.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.volley.RequestManager;

/**
 * 论坛界面的基类
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化Volley请求队列
		RequestManager.init(this);
	}

	/**
	 * 判断网络连接，无网络时自己给出提示
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts the same as no network.
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		// Callers need only return on false; the warning toast has already been shown.
		ToastCenterUtil.warningShowShort(context, "无网络，请检查网络设置");
		return false;
	}
}
