/*
 * Declares two hooks for implementers: one fetches data, one sets up the view.
 */
package com.ralsazo.yangche.callback;

public interface Initialable {

	/**
	 * 获取数据
	 */
	void getData();

	/**
	 * 初始化界面
	 */
	void initView();

}
