package com.ralsazo.chat.callback;

public interface ICallBackConnect {
	/**
	 * 连接状态发生改变
	 * @param state
	 */
	public void connect(boolean state);
}
