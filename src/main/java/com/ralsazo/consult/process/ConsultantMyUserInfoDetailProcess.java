/*
 * Loads user or consultant profile details with a GET request. Unlike its sibling classes, the URL
 * is chosen in the constructor, which may also append a user_id to the caller's parameter list.
 * createFetcherAndParser then builds a Volley JSON-object fetcher for that URL and a
 * ConsultantUserInfoDetailObjectParser.
 */
package com.ralsazo.consult.process;

import android.app.Activity;

import com.ralsazo.consult.parse.ConsultantUserInfoDetailObjectParser;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 *         获取用户或顾问信息处理类
 */
public class ConsultantMyUserInfoDetailProcess extends DataProcess {
	/**
	 * This is an instance field set only in the constructor; when myInfoOrNot is not 0 it keeps
	 * Java's default null.
	 */
	private String url;
	// 请求方法
	private static final HttpRequestType type = HttpRequestType.GET;
	// 请求参数
	private List<NameValuePair> nameValuePairs;
	// 所属Activity
	private Activity activity;

	// 构造函数
	public ConsultantMyUserInfoDetailProcess(Activity activity,
			List<NameValuePair> nameValuePairs,int myInfoOrNot,int id) {
		this.activity = activity;
		
		// Only the value 0 selects the my_info_detail endpoint and adds the id parameter; any
		// other value leaves both the URL and the list unchanged.
		if(myInfoOrNot == 0){
			url = "http://api.example:8080/yangche3/service/customer/private/my_info_detail";
			// The caller's list is modified in place and must accept add; for example, id 42
			// appends user_id=42.
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + id));
		}
		
		// The list is stored after the append, so the added pair goes out with the request.
		this.nameValuePairs = nameValuePairs;
	}

	/**
	 * 至行子类函数，创建获取数据构造器和数据解析器
	 */
	@Override
	public void createFetcherAndParser() {

		// Fetcher and parser are built only when the Activity has a network connection.
		if (this.isNetworkAvailable(this.activity)) {

			this.fetcher = new JsonObjectVolleyNetworkDataFetcher(
					ConsultantMyUserInfoDetailProcess.this.activity, url, type,
					nameValuePairs);
			this.parser = new ConsultantUserInfoDetailObjectParser();
		}
	}
}
