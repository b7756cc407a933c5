/*
 * Logs a message when the connection callback reports a lost connection (false); a restored
 * connection (true) produces no output.
 */
package com.ralsazo.chat.callback;

import android.content.Context;

import com.ralsazo.chat.utils.Chat_LogUtils;

public class ICallBackConnectImp implements ICallBackConnect {

	Context context;
	public ICallBackConnectImp(Context context) {
		this.context = context;
	}

	@Override
	public void connect(boolean state) {
		if(!state){
			//连接中断
			Chat_LogUtils.i("连接状态", "连接中断！");
		}
	}

}
