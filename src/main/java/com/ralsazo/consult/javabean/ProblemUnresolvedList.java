/*
 * A single unanswered question with its id, text, time and answer count, all set by the
 * constructor and read through getters; the count is a string.
 */
package com.ralsazo.consult.javabean;

/**
 * 未解决（待回答）问题
 */
public class ProblemUnresolvedList {
	int id;
	String text;
	String time;
	String answer_number;

	public ProblemUnresolvedList(int id, String text, String time, String answer_number) {
		this.id = id;
		this.text = text;
		this.time = time;
		this.answer_number = answer_number;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public String getAnswer_number() {
		return answer_number;
	}
}
