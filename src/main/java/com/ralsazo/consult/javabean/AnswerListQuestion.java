/*
 * A question holder filled by a single constructor call; its fields are package-private and have
 * no getters or setters, so only code in the same package reads them.
 */
package com.ralsazo.consult.javabean;

/**
 * 回答列表中的问题（旧解析器使用）
 */
public class AnswerListQuestion {
	int id;
	int classification_id;
	String text;
	String time;
	UserInfo user;
	int solved;
	int answer_id;

	public AnswerListQuestion(int id, int classification_id, String text, String time, UserInfo user, int solved, int answer_id) {
		this.id = id;
		this.classification_id = classification_id;
		this.text = text;
		this.time = time;
		this.user = user;
		this.solved = solved;
		this.answer_id = answer_id;
	}
}
