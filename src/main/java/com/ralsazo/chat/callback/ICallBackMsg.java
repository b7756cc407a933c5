package com.ralsazo.chat.callback;

public interface ICallBackMsg {
	
	/**
	 * 未读消息个数
	 * @param count
	 */
	public void msgCount(int count);
}
