/*
 * Carries the outcome of a mechanic reservation: a result code, a description, the created task id
 * and the follow flag. All four are supplied through the only constructor and can be changed later
 * through setters.
 */
package com.ralsazo.yangche.http.model;

/**
 * 预约维修员返回属性
 * 
 * @ClassName ReserveMechanicResponse
 */
public class ReserveMechanicResponse {

	private String description;

	private int result;

	private int task_id;
	
	private int focuse;//机械师是否关注(0--未关注，1--已关注)

	/**
	 * No instance can exist without all four values. description is set through setDescription, so
	 * a subclass override of that method would run during construction, while the other three
	 * fields are assigned directly.
	 */
	public ReserveMechanicResponse(String description, int result, int task_id,
			int focuse) {
		super();
		setDescription(description);
		this.result = result;
		this.task_id = task_id;
		this.focuse = focuse;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public int getFocuse() {
		return focuse;
	}

	public void setFocuse(int focuse) {
		this.focuse = focuse;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
