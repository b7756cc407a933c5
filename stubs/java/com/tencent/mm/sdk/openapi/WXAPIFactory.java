// A stand-in for the WeChat SDK: WeChat is not installed here, so sendReq delivers nothing and
// answers false. A test may call setWXAppInstalled(true); sendReq then answers true and keeps the
// request (lastReq), still delivering nothing. WeChat's answers reach the app's entry activities as
// an Intent, which handleIntent reads: extras "_wxapi_command_type" (1 sign-in, 2 share, 5 pay),
// "_wxapi_baseresp_errcode", "_wxapi_baseresp_errstr", "_wxapi_baseresp_transaction",
// "_wxapi_baseresp_openId" and, for sign-in, "_wxapi_sendauth_resp_token" (the code).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static boolean installed;
	private static BaseReq lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return installed;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return installed;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (installed) {
					lastReq = req;
				}
				return installed;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null) {
					return false;
				}
				int type = intent.getIntExtra("_wxapi_command_type", 0);
				BaseResp resp;
				if (type == ConstantsAPI.COMMAND_SENDAUTH) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
					resp = auth;
				} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
					resp = new SendMessageToWX.Resp();
				} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
					resp = new PayResp();
				} else {
					return false;
				}
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
				resp.openId = intent.getStringExtra("_wxapi_baseresp_openId");
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** For tests: whether WeChat counts as installed (false by default). */
	public static void setWXAppInstalled(boolean isInstalled) {
		installed = isInstalled;
		lastReq = null;
	}

	/** For tests: the last request sendReq took while WeChat counted as installed. */
	public static BaseReq lastReq() {
		return lastReq;
	}
}
