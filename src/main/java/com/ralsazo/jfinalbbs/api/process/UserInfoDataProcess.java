/*
 * Fetches a user's profile by POST to the user endpoint. The constructor turns the token and user
 * id into form fields, adding each only when it is non-empty. createFetcherAndParser pairs a
 * Volley JSON fetcher for those fields with UserInfoParse, assigning both only when
 * isNetworkAvailable returns true.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.jfinalbbs.api.parse.UserInfoParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*** 
 * 用户信息的数据请求
 */
public class UserInfoDataProcess extends DataProcess{
	
	private static final String url = "http://forum.example/api/user"; // 用户信息接口地址
	private static final HttpRequestType type = HttpRequestType.POST;
	private String token;   // 登录凭据
	private String id;      // 用户标识
	private Activity activity;
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
	
	/**
	 * @param activity
	 * @param token: 用户登录凭据  
	 * @param id：用户标识
	 */
	public UserInfoDataProcess(Activity activity,String token,String id) {
		super();
		this.activity = activity;
		this.token = token;
		this.id = id;
		addNameValuePair();
	}

	private void addNameValuePair() {
		// Null or empty values are left out rather than sent blank: with no token and id "7" the
		// body holds only id=7, and with both empty the list stays empty.
		if(!TextUtils.isEmpty(token)){
			nameValuePairs.add(new BasicNameValuePair("token", token));
		}
		if(!TextUtils.isEmpty(id)){
			nameValuePairs.add(new BasicNameValuePair("id", id));
		}
	}
	
	/**构建请求Fetcher和Parser对象*/
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,nameValuePairs);
			parser = new UserInfoParse();
		}
	}

}
