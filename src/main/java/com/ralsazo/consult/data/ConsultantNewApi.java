/*
 * Holds server endpoint URLs as constants, each built by string concatenation when the class
 * loads. All endpoints except JU_BAO extend PRE_URL, while JU_BAO is built from PRE with its own
 * path. The question-list fragments post to QUESTION_LIST with classification_id, count,
 * current_page and sort_type.
 */
package com.ralsazo.consult.data;

public class ConsultantNewApi {
	/**
	 * Scheme, host and port shared by every URL below, so changing this moves all endpoints at
	 * once.
	 */
	private static final String PRE = "http://api.carconsult.example:8080";
	/**
	 * Service path prefix appended to PRE and shared by every endpoint except JU_BAO.
	 */
	private static final String PRE_URL = PRE +"/yangche3/service/customer/private";
    /*
            What want I can help
    */
    //获取问题分类 获取问题列表
    public static final String QUESTION_INDEX = PRE_URL+"/question/question_index";
    /**
     * QUESTION_LIST and QUESTION_DETAIL sit directly under PRE_URL, while QUESTION_INDEX adds a
     * /question segment.
     */
    public static final String QUESTION_LIST = PRE_URL+"/question_list.do";
    public static final String QUESTION_DETAIL = PRE_URL+"/question_detail.do";

    //查找问题
    public static final String SEARCH_UNSOLVED_QUESTION = PRE_URL+"/question/search_unsolved_question.do";

    //获取未解决问题分类 获取未解决问题列表
    public static final String UNSOLVED_QUESTION_INDEX = PRE_URL+"/question/unsolved_question_index";
    public static final String UNSOLVED_QUESTION_LIST = PRE_URL+"/question/unsolved_question_list.do";

    //提出问题
    public static final String CONSULT_QUESTION = PRE_URL+"/consult_question.do";


    //删除问题
    public static final String DELETE_QUESTION = PRE_URL+"/delete_question.do";

    //删除回答
    public static final String DELETE_ANSWER = PRE_URL+"/delete_answer.do";

    //专家信息
    public static final String MC_INFO_DETAIL = PRE_URL+"/get_mech_info";

    //提出的问题列表
    public static final String USER_ASK_QUESTION_LIST = PRE_URL+"/user_ask_question_list";

    //回答的问题列表
    public static final String USER_ANSWER_QUESTION_LIST = PRE_URL+"/user_answer_question_list";


    /*
            What want I can answer
     */

    //回答列表
    public static final String ANSWER_LIST = PRE_URL+"/answer_list";
    //搜索不同专家的回答情况
    public static final String SEARCH_ANSWER = PRE_URL+"/search_answer";
    //回答问题
    public static final String ANSWER_QUESTION = PRE_URL+"/answer_question";
    //赞
    public static final String SUPPORT_ANSWER = PRE_URL+"/support_answer";
    //采纳
    public static final String ADOPT_ANSWER = PRE_URL+"/adopt_answer";


    /*
            User Center
     */
    //获取用户信息
    public static final String USER_INFO_DETAIL = PRE_URL+"/user_info_detail";
    //获取我的信息
    public static final String My_USER_INFO_DETAIL = PRE_URL+"/my_info_detail";
    //电话咨询
    public static final String PHONE_CONSULT = PRE_URL+"/phone_consult.do";
    //举报
    public static final String JU_BAO = PRE+"/yangche3/private/insertUserReport.do";




    /**
     * Two int codes, 100 and 101, kept alongside the URLs; neither is part of any URL.
     */
    public static final int CONSULTANT_PROBLEMS_LIST = 100;

    public static final int CONSULTANT_PROBLEMS_LIST_UNRESOLVED = 101;





}
