/*
 * Runs the callback once on the main thread after delay milliseconds; each execute call posts one
 * more run, and nothing cancels a run already posted.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务：execute 之后等待给定的毫秒数，再在主线程调用 ICallBack.deal()
 */
public class DelayTask {
	private int delay;
	private ICallBack callBack;

	public DelayTask(int delay, ICallBack callBack) {
		this.delay = delay;
		this.callBack = callBack;
	}

	public void execute() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				callBack.deal();
			}
		}, delay);
	}

	public interface ICallBack {
		void deal();
	}
}
