/*
 * Parses a question-detail response into one AnswerList and stores it with setResult, only when
 * getErrorCode returns 200. The AnswerList holds the question, the adopted answer if there is one,
 * and the other answers. The question and its user come from response.question. The adopted answer
 * comes from response.adopt_answer, and the answers come from response.answer in array order. The
 * question's user carries phone_number with 0 as the fourth UserInfo argument, while every answer
 * user gets null and -1 there.
 */
package com.ralsazo.consult.parse;

import com.ralsazo.consult.javabean.AnswerList;
import com.ralsazo.consult.javabean.AnswerListAdoptedOrAnswer;
import com.ralsazo.consult.javabean.AnswerListQuestion;
import com.ralsazo.consult.javabean.UserInfo;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemsDetailListObjectParser extends JsonObjectParser {

	@Override
	public void parserData() {
		int errcode = this.getErrorCode();
		if (errcode == 200) {
			JSONObject jObject = getData().optJSONObject("response");
			JSONObject question = jObject.optJSONObject("question");
			int question_id = question.optInt("id");
			int question_classification_id = question.optInt("classification_id");
			String question_text = question.optString("text");
			String question_time = question.optString("time");
			JSONObject question_user = question.optJSONObject("user");
			int question_solved = question.optInt("solved");
			int question_answer_id = question.optInt("answer_id");
			// solved and answer_id are read with optInt, so a question without them gets 0 for
			// each.
			AnswerListQuestion listQuestion = new AnswerListQuestion(question_id,
					question_classification_id, question_text, question_time,
					new UserInfo(question_user.optInt("id"),
									question_user.optString("nick_name"),
									question_user.optString("phone_number"),
									0,
									question_user.optString("pic_url")),
					question_solved,
					question_answer_id);

			// listAdopt stays null when no adopted answer exists, and AnswerList receives that
			// null. answer is reused as the holder for each loop pass.
			AnswerListAdoptedOrAnswer listAdopt = null,answer;
			JSONObject adopt_answer = jObject.optJSONObject("adopt_answer");
			// adopt_answer is expected as an object even when nothing is adopted, and only an id
			// key marks an adopted answer. For example, {} leaves listAdopt null, while
			// {"id":5,...} builds it.
			if (adopt_answer.has("id")) {
				int adopt_id = adopt_answer.optInt("id");
				int adopt_favor_number = adopt_answer.optInt("favor_number");
				JSONObject adopt_user = adopt_answer.optJSONObject("user");
				String adopt_time = adopt_answer.optString("time");
				String adopt_text = adopt_answer.optString("text");
				int adopt_is_support = adopt_answer.optInt("is_support");
				listAdopt = new AnswerListAdoptedOrAnswer(adopt_id,
						adopt_favor_number, new UserInfo(adopt_user
								.optInt("id"), adopt_user
								.optString("nick_name"), null, -1,
								adopt_user.optString("pic_url")), adopt_time,
						adopt_text, adopt_is_support);
			}
			
			
			List<AnswerListAdoptedOrAnswer> listAnswer = new ArrayList<AnswerListAdoptedOrAnswer>();
			JSONArray answers = jObject.optJSONArray("answer");
			// Each answer element is expected to contain a user object. An empty answer array
			// gives an empty listAnswer, which is still passed to AnswerList.
			for (int i = 0; i < answers.length(); i++) {
				JSONObject answerObject = answers.optJSONObject(i);
				int answer_id = answerObject.optInt("id");
				int answer_favor_number = answerObject.optInt("favor_number");
				JSONObject answer_user = answerObject.optJSONObject("user");
				String answer_time = answerObject.optString("time");
				String answer_text = answerObject.optString("text");
				int answer_is_support = answerObject.optInt("is_support");
				// A new object is built on each pass, so reusing the answer variable does not make
				// list entries share one instance.
				answer = new AnswerListAdoptedOrAnswer(answer_id,
						answer_favor_number, new UserInfo(
								answer_user.optInt("id"),
								answer_user.optString("nick_name"),
								null,
								-1,
								answer_user.optString("pic_url")),
						answer_time, answer_text, answer_is_support);
				listAnswer.add(answer);
			}
			AnswerList problems = new AnswerList(listQuestion, listAdopt, listAnswer);
			super.setResult(problems);
		}

	}

}
