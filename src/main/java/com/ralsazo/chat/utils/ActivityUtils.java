/*
 * Keeps a process-wide stack of chat activities in a lazily created single instance. Every add or
 * lookup first drops activities that are finishing, so currentActivity returns the most recently
 * added live one, or null when none remain.
 */
package com.ralsazo.chat.utils;

import android.app.Activity;

import java.util.Iterator;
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
		removeFinished();
		activityStack.add(activity);
	}

	/** 栈顶（最后加入且未结束）的页面 */
	public Activity currentActivity() {
		removeFinished();
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * Uses the iterator's own remove, so entries can be dropped during the walk without a
	 * ConcurrentModificationException.
	 */
	private void removeFinished() {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
	}
}
