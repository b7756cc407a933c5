/*
 * Broadcast receiver that, on every broadcast it receives, creates a WeChat API instance without
 * an app ID and then registers the app with WeChat under the literal ID passed to registerApp.
 */
package com.ralsazo.chebymall.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");
    }
}
