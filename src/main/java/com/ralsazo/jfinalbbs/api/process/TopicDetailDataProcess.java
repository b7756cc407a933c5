/*
 * Requests one topic's detail by GET. The constructor builds the query from the topic id and, when
 * one is given, the user id. createFetcherAndParser pairs a Volley JSON fetcher with
 * TopicDetailParse, assigning both only when isNetworkAvailable returns true.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.jfinalbbs.api.parse.TopicDetailParse;

/*** 
 * 主题内容详情的数据请求
 */
public class TopicDetailDataProcess extends DataProcess{
	
	private static final HttpRequestType type = HttpRequestType.GET;
	private String url = "http://forum.example/api/topic"; // 主题详情接口地址
	private String topicId; // 主题贴ID标识
	private Activity activity;
	private String userId; // 用户id

	/**
	 * 构造函数
	 */
	public TopicDetailDataProcess(Activity activity,String topicId,String userId) {
		super();
		this.activity = activity;
		this.topicId = topicId;
		this.userId = userId;
		addUrl();
	}

	// 拼装url
	private void addUrl() {
		url = url + "?tid=" + topicId;
		// The id parameter is optional: a null or empty userId gives just ?tid=<topicId>,
		// otherwise ?tid=<topicId>&id=<userId>.
		if (!TextUtils.isEmpty(userId)) {
			url = url + "&id=" + userId;
		}
	}
	
	/**构建请求Fetcher和Parser对象*/
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,null);
			parser = new TopicDetailParse();
		}
	}

}
