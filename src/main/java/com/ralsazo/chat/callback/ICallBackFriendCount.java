package com.ralsazo.chat.callback;

public interface ICallBackFriendCount {
	
	/**
	 * 新的好友请求
	 * @param count
	 */
	public void newFriendCount(int count);
}
