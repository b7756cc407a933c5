/*
 * Forwards each ACTION_CONNECT broadcast to the connection callback held by XmppUtils, along with
 * the current connection state.
 */
package com.ralsazo.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsazo.chat.callback.ICallBackConnect;
import com.ralsazo.chat.utils.XmppUtils;

public class ConnReceiver extends BroadcastReceiver {

    private String TAG = "ConnReceiver";

    /**
     * Fetched from XmppUtils on first use and reused afterwards; if that returns null the call
     * throws, the catch hides it, and the field stays null so the next broadcast fetches it again.
     */
    private ICallBackConnect iCallBackConnect;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction().equals(ChatService.ACTION_CONNECT)) {

                if(iCallBackConnect == null){
                    iCallBackConnect = XmppUtils.getiCallBackConnect();
                    iCallBackConnect.connect(XmppUtils.isConnected());
                }else{
                    iCallBackConnect.connect(XmppUtils.isConnected());
                }

            }
        } catch (Exception e) {
        }
    }
}
