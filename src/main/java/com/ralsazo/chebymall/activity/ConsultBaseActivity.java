/*
 * Adds finishAll to the consult BaseActivity. Only pages that registered a receiver for the
 * finishAll action close along with this one.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;

import com.ralsazo.consult.activity.BaseActivity;

/**
 * 商城中咨询页面的基类
 */
public class ConsultBaseActivity extends BaseActivity {

	/**
	 * 关闭咨询的所有页面（接收"finishAll"广播的页面）和本页
	 */
	public void finishAll() {
		sendBroadcast(new Intent("finishAll"));
		finish();
	}
}
