package com.ralsazo.chat.utils;

/**
 * Callback through which a task's new state reaches the list showing it.
 */
public interface UpdateCallbackUtils {
	/**
	 * 更新列表中状态回调
	 * @param id 任务id
	 * @param state 任务状态
	 */
	public void updateRelationShip(int id,int state);
}
