/*
 * Reports the user's current task situation: the task, bid, mechanic and p_id involved, and a
 * result code saying whether a task is running, waiting or awaiting confirmation. It also holds
 * the task status, the call time and the next allowed call time. The fields only carry values, and
 * nothing here checks that result and status agree.
 */
package com.ralsazo.yangche.http.model;

public class UserStatus {

	private int task_id;
	private int bid_id;
	/**
	 * result and status are separate codes: result says what the user's situation is, and status
	 * is the task's own state. If never set, both read 0, which means no task for result and
	 * reserved for status.
	 */
	private int result;//0-没任务，1-有进行中任务，2-有任务等待中，3－有需要用户确认的任务（备注:处于此任务状态时，表示机械师已完成此任务，但还未经过用户确认）
	private int mc_id;
	private int p_id;
	private int status;//任务状态：0是预约状态，1是完成状态，2是失败状态，3是进行状态，4是取消状态
	private String callTime;
	/**
	 * processing_size is an int even though it answers a yes or no question, and nothing here
	 * limits it to 0 or 1.
	 */
	private int processing_size;//是否有进行中任务
	private String ftime;//下次可呼叫时间
	/**
	 * focuse is a String here, so test it against "1" with equals. OrderDetailInfo keeps the same
	 * flag as an int.
	 */
	private String focuse;//1 关注 0 未关注

	public int getTask_id() {
		return task_id;
	}
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}
	public int getBid_id() {
		return bid_id;
	}
	public void setBid_id(int bid_id) {
		this.bid_id = bid_id;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getMc_id() {
		return mc_id;
	}
	public void setMc_id(int mc_id) {
		this.mc_id = mc_id;
	}
	public int getP_id() {
		return p_id;
	}
	public void setP_id(int p_id) {
		this.p_id = p_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCallTime() {
		return callTime;
	}
	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}
	public int getProcessing_size() {
		return processing_size;
	}
	public void setProcessing_size(int processing_size) {
		this.processing_size = processing_size;
	}
	
	public void setFtime(String ftime) {
		this.ftime = ftime;
	}
	public void setFocuse(String focuse) {
		this.focuse = focuse;
	}
	public String getFtime() {
		return ftime;
	}
	public String getFocuse() {
		return focuse;
	}
	@Override
	public String toString() {
		// Output stops at processing_size, so ftime and focuse never appear in it.
		return "UserStatus [task_id=" + task_id + ", bid_id=" + bid_id
				+ ", result=" + result  + ", mc_id=" + mc_id
				+ ", p_id=" + p_id + ", status=" + status + ", callTime="
				+ callTime + ", processing_size=" + processing_size + "]";
	}

}
