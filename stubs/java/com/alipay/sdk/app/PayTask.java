// A stand-in for the Alipay SDK's PayTask: nothing is paid here, so pay answers "cancelled"
// (resultStatus={6001}). Only a test may set another answer for the next pay, with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	static final String CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";

	private static String nextResult;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : CANCELLED;
			nextResult = null;
			return result;
		}
	}

	/** For tests: the answer of the next pay, e.g. "resultStatus={9000};memo={};result={...}". */
	public static void setNextResult(String result) {
		synchronized (PayTask.class) {
			nextResult = result;
		}
	}
}
