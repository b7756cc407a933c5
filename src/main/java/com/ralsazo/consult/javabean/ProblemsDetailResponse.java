/*
 * A question detail holder set only by the constructor, with no accessors. answer_number and
 * solved are strings, while id and classification_id are ints.
 */
package com.ralsazo.consult.javabean;

/**
 * 问题详情（旧解析器使用）
 */
public class ProblemsDetailResponse {
	int id;
	int classification_id;
	String text;
	String time;
	UserInfo user;
	String answer_number;
	String solved;

	public ProblemsDetailResponse(int id, int classification_id, String text, String time, UserInfo user, String answer_number, String solved) {
		this.id = id;
		this.classification_id = classification_id;
		this.text = text;
		this.time = time;
		this.user = user;
		this.answer_number = answer_number;
		this.solved = solved;
	}
}
