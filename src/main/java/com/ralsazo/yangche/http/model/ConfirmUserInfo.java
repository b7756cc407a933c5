/*
 * Immutable result of a user-verification request: an int status, a description and a return
 * message, all set by the constructor and read through getters.
 */
package com.ralsazo.yangche.http.model;

/**
 * 验证用户信息返回结果
 */
public class ConfirmUserInfo {
	private String description;
	private int result;
	private String return_msg;

	public ConfirmUserInfo(String description, int result, String return_msg) {
		this.description = description;
		this.result = result;
		this.return_msg = return_msg;
	}

	public String getDescription() {
		return description;
	}

	public int getResult() {
		return result;
	}

	public String getReturn_msg() {
		return return_msg;
	}
}
