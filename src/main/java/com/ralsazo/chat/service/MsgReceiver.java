/*
 * On each ACTION_MESSAGE broadcast, reads the unread-message count from storage and hands it to up
 * to two callbacks registered in XmppUtils.
 */
package com.ralsazo.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsazo.chat.callback.ICallBackMsg;
import com.ralsazo.chat.utils.XmppUtils;

public class MsgReceiver extends BroadcastReceiver {

    private String TAG = "MsgReceiver";

    private ICallBackMsg iCallBackMsg;
    private ICallBackMsg iCallBackMsg_callback;


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction().equals(ChatService.ACTION_MESSAGE)) {
                // Queried fresh instead of read from the intent's count extra, which the sender
                // leaves out when the count is zero.
                int count = XmppUtils.utils.getNotReadMsgCount();

                // Both callbacks are re-read on every broadcast, so changes made in XmppUtils take
                // effect at once; a null callback is skipped.
                iCallBackMsg_callback = XmppUtils.getICallBackMsg_Callback();
                iCallBackMsg = XmppUtils.getICallBackMsg();

                if (iCallBackMsg != null) {
                    iCallBackMsg.msgCount(count);
                }

                if (iCallBackMsg_callback != null) {
                    iCallBackMsg_callback.msgCount(count);
                }


            }
        } catch (Exception e) {
        }
    }


}
