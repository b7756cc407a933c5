/*
 * Implements the unread-message callback by writing the reported count to the log and doing
 * nothing else with it.
 */
package com.ralsazo.chat.callback;

import android.content.Context;

import com.ralsazo.chat.utils.Chat_LogUtils;

public class ICallBackMsgImp implements ICallBackMsg {
	
	Context context;
	public ICallBackMsgImp(Context context) {
		this.context = context;
	}

	@Override
	public void msgCount(int count) {
		Chat_LogUtils.i("获取未读消息个数", ""+count);
	}

}
