/*
 * Tracks activities in one static stack shared by every caller, reached through a lazily created
 * singleton. Callers push activities with addActivity and later finish the newest one, all of one
 * class, or all of them; each removal also calls finish. It also reports whether this app's
 * process is in the foreground and whether notifications are enabled.
 */
package com.ralsazo.dataprocess;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {
	/**
	 * Static, so it outlives any single AppManager and keeps its activities referenced until they
	 * are removed.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束当前Activity(最后压入的) */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}

	/** 结束指定类名的Activity */
	public void finishActivity(Class<?> cls) {
		// Removing through the iterator lets the stack shrink while it is being walked; removing
		// through the stack inside this loop would throw ConcurrentModificationException.
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Exact class match, so instances of subclasses of cls are not finished.
			if (activity.getClass().equals(cls)) {
				it.remove();
				activity.finish();
			}
		}
	}

	/** 结束所有Activity */
	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}

	/** 栈中是否没有Activity */
	public boolean hasNoActivity() {
		return activityStack.isEmpty();
	}

	/** 应用是否在前台 */
	public boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which is treated as not in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named after the package counts, and only when its importance is
			// IMPORTANCE_FOREGROUND.
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** 通知是否打开 */
	public boolean isNotificationEnabled(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return nm.areNotificationsEnabled();
	}
}
