/*
 * Distinct int codes; the question-list fragments pass WENTILIEBIAO as the detail_classify extra
 * when opening a question's detail.
 */
package com.ralsazo.consult.data;

public class ConsultantData {

	public static final int WoYaoHuiDa_PROBLEMS_LIST = 1;

	public static final int WoYaoHuiDa_PROBLEMS_CLASSIFICATION = 2;

	public static final int WENTILIEBIAO = 3;

	public static final int HERCONSULTANT = 4;

	public static final int MYCONSULTANT = 5;

	public static final int SEARCHANSWER = 6;

	public static final int SEARCHPROBLEMS = 7;

}
