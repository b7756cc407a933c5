/*
 * Sets up a GET request to the fixed question_list.do endpoint carrying the caller's parameters,
 * with QuestionListParse reading the JSON object it returns. Construction only stores the inputs;
 * the work happens in createFetcherAndParser.
 */
package com.ralsazo.consult.process;

import android.app.Activity;

import com.ralsazo.consult.parse.QuestionListParse;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 待回答问题列表
 *	首先判断是否网络状充允许操作
 *	假如网路允许，则创建数据拉取器和解析器
 */
@SuppressWarnings("all")
public class QuestionListProcess
	extends DataProcess {
	private static final String url = "http://api.carcare.example:8080/yangche3/service/customer/private/question_list.do";
	private static final HttpRequestType type = HttpRequestType.GET;
	private List<NameValuePair> nameValuePairs;
	private Activity activity;

	public QuestionListProcess(Activity activity, List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}

	/**
	 * Both fields are assigned together or not at all, so after a call with no network the pair
	 * still reflects any earlier state.
	 */
	@Override
	public void createFetcherAndParser() {
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, nameValuePairs);
			parser = new QuestionListParse();
		}
	}
}
