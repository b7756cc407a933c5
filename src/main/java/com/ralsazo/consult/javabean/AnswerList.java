/*
 * Groups one question with its adopted answer and the list of all its answers, filled through the
 * constructor or the setters.
 */
package com.ralsazo.consult.javabean;

import java.util.List;

/**
 * 回答列表,每个对象包含一个问题、采纳的回答和所有回答
 * 
 * */
public class AnswerList {
	AnswerListQuestion question;
	AnswerListAdoptedOrAnswer adopt_answer;
	List<AnswerListAdoptedOrAnswer> answer;

	public AnswerList(AnswerListQuestion question,
			AnswerListAdoptedOrAnswer adopt_answer,
			List<AnswerListAdoptedOrAnswer> answer) {
		super();
		this.question = question;
		this.adopt_answer = adopt_answer;
		this.answer = answer;
	}

	/**
	 * Delegates to Object.equals, so two instances with equal contents still compare unequal;
	 * hashCode is left at its Object default, which matches this.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	public AnswerListQuestion getQuestion() {
		return question;
	}

	public void setQuestion(AnswerListQuestion question) {
		this.question = question;
	}

	public AnswerListAdoptedOrAnswer getAdopt_answer() {
		return adopt_answer;
	}

	public void setAdopt_answer(AnswerListAdoptedOrAnswer adopt_answer) {
		this.adopt_answer = adopt_answer;
	}

	public List<AnswerListAdoptedOrAnswer> getAnswer() {
		return answer;
	}

	public void setAnswer(List<AnswerListAdoptedOrAnswer> answer) {
		this.answer = answer;
	}

	@Override
	public String toString() {
		return "AnswerList [question=" + question + ", adopt_answer="
				+ adopt_answer + ", answer=" + answer + "]";
	}

}
