package com.ralsazo.chat.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 聊天页面栈
 */
public class ActivityUtils {
	private static ActivityUtils activityUtils;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityUtils getActivityUtils() {
		if (activityUtils == null) {
			activityUtils = new ActivityUtils();
		}
		return activityUtils;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 栈顶（最后加入）的页面 */
	public Activity currentActivity() {
		return activityStack.lastElement();
	}
}
