// A stand-in for the QQ SDK's Tencent: QQ is not installed here, so login, shareToQQ and
// shareToQzone deliver nothing and the listener hears nothing. A test may call setNextResponse(x):
// the next of these calls then hands x to the listener's onComplete (and keeps its Bundle: lastParams).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	private static Object nextResponse;
	private static Bundle lastParams;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		return answer(null, listener) ? 0 : -1;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(params, listener);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private static boolean answer(Bundle params, IUiListener listener) {
		if (nextResponse == null) {
			return false;
		}
		Object response = nextResponse;
		nextResponse = null;
		lastParams = params;
		listener.onComplete(response);
		return true;
	}

	/** For tests: what the next login or share hands to onComplete. */
	public static void setNextResponse(Object response) {
		nextResponse = response;
		lastParams = null;
	}

	/** For tests: the Bundle of the last share that was answered. */
	public static Bundle lastParams() {
		return lastParams;
	}
}
