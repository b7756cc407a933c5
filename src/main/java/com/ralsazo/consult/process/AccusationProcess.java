/*
 * Submits a user report to the insertUserReport endpoint as a GET request. The constructor keeps
 * the caller's Activity and parameter list. createFetcherAndParser then uses them to build a
 * Volley JSON-object fetcher and pairs it with an AccusationParse in the fields inherited from
 * DataProcess.
 */
package com.ralsazo.consult.process;

import android.app.Activity;
import android.util.Log;

import com.ralsazo.consult.parse.AccusationParse;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 
 * 举报数据处理类
 */
public class AccusationProcess extends DataProcess {
	// 路径
	private static final String url = "http://api.example:8080/yangche3/private/insertUserReport.do";
	// 请求方法
	private static final HttpRequestType type = HttpRequestType.GET;
	// 请求参数
	private List<NameValuePair> nameValuePairs;
	// 所属Activity
	private Activity activity;

	// 构造函数
	public AccusationProcess(Activity activity, List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		// The list reference is stored, not copied, so entries the caller adds before
		// createFetcherAndParser runs still go into the request.
		this.nameValuePairs = nameValuePairs;
	}

	/**
	 * 至行子类函数，创建获取数据构造器和数据解析器
	 */
	@Override
	public void createFetcherAndParser() {

		// Fetcher and parser are assigned only when the network check on this Activity passes;
		// otherwise both keep their earlier values.
		if (this.isNetworkAvailable(this.activity)) {
			// The tags fetcher, parser and over are logged in order, so a log that stops early
			// shows which construction step was reached.
			Log.i("fetcher", "fetcher");
			this.fetcher = new JsonObjectVolleyNetworkDataFetcher(
					AccusationProcess.this.activity, url, type,
					nameValuePairs);
			Log.i("parser", "parser");
			this.parser = new AccusationParse();
			Log.i("over", "over");
		}
	}

}
