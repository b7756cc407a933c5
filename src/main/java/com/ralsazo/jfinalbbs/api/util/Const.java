package com.ralsazo.jfinalbbs.api.util;

import com.ralsazo.jfinalbbs.api.entity.User;

/**
 * 论坛的全局数据：当前用户和论坛页取到的当前活动
 */
public class Const {
	/** 论坛登录用户，ModuleDataProcess 据此带上 uid */
	public static User user;
	/** 当前活动的主题，发帖到活动版块（id 为 1）时显示在标题上方 */
	public static String activityTheme;
	/** 当前活动的 id，博乐奖和按编号查询用 */
	public static String activityid;
	/** 进入论坛页时带来的参数 */
	public static String argu;
}
