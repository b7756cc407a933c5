/*
 * Builds a GET request for the notification endpoint. The constructor stores the token, page and
 * page size and appends them to the URL as a query string. createFetcherAndParser then pairs a
 * Volley JSON fetcher for that URL with an OldMessagesAndNotificationsParse parser. It assigns
 * both only when isNetworkAvailable returns true.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.jfinalbbs.api.parse.OldMessagesAndNotificationsParse;

/*** 
 * 包括所有未读通知和已读的最近新消息
 */
public class OldMesAndNotifDataProcess extends DataProcess{
	
	private static final HttpRequestType type = HttpRequestType.GET;
	private String url = "http://forum.example/api/notification"; // 接口地址
	private Activity activity;
	private String token;
	private int p;
	private int size;
	
	/**
	 * @param activity
	 * @param token: 用户登录凭据
	 * @param p: 请求通知列表时的页数
	 * @param size: 请求通知列表时一页中所有的记录数
	 */
	public OldMesAndNotifDataProcess(Activity activity,String token,int p,int size) {
		super();
		this.activity = activity;
		this.token = token;
		this.p = p;
		this.size = size;
		addUrl();
	}

	private void addUrl() {
		// Example: token "abc", p=2 and size=20 give .../notification?token=abc&p=2&size=20; the
		// values are concatenated as they are.
		url = url+"?token=" + token+"&p=" + p + "&size=" + size;
	}
	
	/**构建请求Fetcher和Parser对象*/
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,null);
			parser = new OldMessagesAndNotificationsParse();
		}
	}

}
