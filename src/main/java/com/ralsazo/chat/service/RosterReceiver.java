/*
 * On an ACTION_ROSTER broadcast carrying Roster=true, asks XmppUtils to recount new friend
 * requests and report the result through the friend-count callback.
 */
package com.ralsazo.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsazo.chat.callback.ICallBackFriendCount;
import com.ralsazo.chat.utils.Chat_LogUtils;
import com.ralsazo.chat.utils.XmppUtils;

public class RosterReceiver extends BroadcastReceiver {

    private String TAG = "RosterReceiver";

    private ICallBackFriendCount friendCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction().equals(ChatService.ACTION_ROSTER)) {
                // Defaults to false, so a roster broadcast without the extra is ignored.
                boolean getRoster = intent.getBooleanExtra("Roster", false);
                if (getRoster) {
                    Chat_LogUtils.i(TAG, "getNewFrendsCount");
                    // Fetched on every broadcast and passed on as is, null included; any exception
                    // from the recount is swallowed by the catch.
                    friendCount = XmppUtils.getICallBackFriendCount();
                    XmppUtils.getNewFrendsCount(context, friendCount);
                }
            }
        } catch (Exception e) {

        }
    }
}
