/*
 * Marks an answer as adopted through adopt_answer, sent as a GET request. The constructor records
 * the Activity and the parameters. createFetcherAndParser builds a Volley JSON-object fetcher for
 * the fixed URL with those parameters and pairs it with a ConsultantProblemsAdoptedObjectParser in
 * the inherited fields.
 */
package com.ralsazo.consult.process;

import android.app.Activity;

import com.ralsazo.consult.parse.ConsultantProblemsAdoptedObjectParser;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 
 *         采纳问题数据处理类
 */
public class ConsultantProblemsAdoptedProcess extends DataProcess {

	// 路径
	private static final String url = "http://api.example:8080/yangche3/service/customer/private/adopt_answer";
	// 请求方法
	private static final HttpRequestType type = HttpRequestType.GET;
	// 请求参数
	private List<NameValuePair> nameValuePairs;
	// 所属Activity
	private Activity activity;

	// 构造函数
	public ConsultantProblemsAdoptedProcess(Activity activity,
			List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		// The caller keeps sharing this list, so any parameters it adds before
		// createFetcherAndParser runs are sent too.
		this.nameValuePairs = nameValuePairs;
	}

	/**
	 * 至行子类函数，创建获取数据构造器和数据解析器
	 */
	@Override
	public void createFetcherAndParser() {

		// With no network available, both fields stay as they were before this call.
		if (this.isNetworkAvailable(this.activity)) {

			this.fetcher = new JsonObjectVolleyNetworkDataFetcher(
					ConsultantProblemsAdoptedProcess.this.activity, url, type,
					nameValuePairs);
			this.parser = new ConsultantProblemsAdoptedObjectParser();
		}
	}

}
