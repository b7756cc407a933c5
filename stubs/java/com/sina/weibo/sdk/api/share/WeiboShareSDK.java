// A stand-in for the Weibo SDK: Weibo is not installed here, so sendRequest delivers nothing and
// answers false. A test may call setWeiboAppInstalled(true); sendRequest then answers true and keeps
// the request (lastRequest), still delivering nothing. Weibo's answer reaches the sharing activity
// as an Intent, which handleWeiboResponse reads: extras "_weibo_resp_errcode" (0 ok, 1 cancelled,
// 2 failed) and "_weibo_resp_errstr".
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	private static boolean installed;
	private static SendMultiMessageToWeiboRequest lastRequest;

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return installed;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return installed;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				if (installed) {
					lastRequest = request;
				}
				return installed;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
				resp.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				handler.onResponse(resp);
				return true;
			}
		};
	}

	/** For tests: whether Weibo counts as installed (false by default). */
	public static void setWeiboAppInstalled(boolean isInstalled) {
		installed = isInstalled;
		lastRequest = null;
	}

	/** For tests: the last request sendRequest took while Weibo counted as installed. */
	public static SendMultiMessageToWeiboRequest lastRequest() {
		return lastRequest;
	}
}
