/*
 * Lazily created, synchronized singleton that owns one AppLock; the lock is created with the
 * manager and never replaced, so getCurrentAppLock returns the same instance each time.
 */
package com.ralsazo.yangche.ui.view.lock;

/**
 * 应用锁管理: 保存当前应用锁的密码
 */
public class AppLockManager {

	private static AppLockManager instance;

	private AppLock currentAppLock = new AppLock();

	public static synchronized AppLockManager getInstance() {
		if (instance == null) {
			instance = new AppLockManager();
		}
		return instance;
	}

	public AppLock getCurrentAppLock() {
		return currentAppLock;
	}

	/**
	 * 应用锁: 密码为null时不加锁
	 */
	public static class AppLock {
		private String password;

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
