/*
 * Sends the daily sign-in as a POST whose only form field is the token, then reduces the JSON
 * reply to a single result string. The constructor fills the parameter list, and
 * createFetcherAndParser builds the fetcher plus an inline parser. Unlike the other request
 * classes here, it builds them without checking isNetworkAvailable first.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*** 
 * 每日签到数据请求
 */
public class SignDailyDataProcess extends DataProcess{
	
	private static final String url = "http://forum.example/api/mission/daily"; // 每日签到接口地址
	private static final HttpRequestType type = HttpRequestType.POST;
	private Activity activity;
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
	private String token;
	
	/**
	 * @param activity
	 * @param token: 用户登录凭据   
	 */
	public SignDailyDataProcess(Activity activity,String token) {
		super();
		this.activity = activity;
		this.token = token;
		addNameValuePair();
	}
	
	

	private void addNameValuePair() {
		nameValuePairs.add(new BasicNameValuePair("token", token));
	}



	/**构建请求Fetcher和Parser对象*/
	@Override
	public void createFetcherAndParser() {
		fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,nameValuePairs);
		parser = new JsonObjectParser(){
			@Override
			public void parserData() {
				// Only an error code of 200 produces a result; for any other code this parser sets
				// none.
				if(getErrorCode()==200){
					try {
						String strReturn = this.getData().getString("description");
						if(strReturn.equals("success")){
							JSONObject jsonDetail = new JSONObject(this.getData().getString("detail"));
							// On success the result becomes e.g. "success;scroe:5;day:3", with
							// score and day read from the detail string re-parsed as JSON; any
							// other description is passed through unchanged.
							strReturn += ";scroe:"+jsonDetail.getInt("score")+";day:"+jsonDetail.getInt("day");
						}
						super.setResult(strReturn);
					} catch (JSONException e) {
						// A missing key or a malformed detail string is only logged, and no result
						// is set.
						LogUtils.i("createFetcherAndParser", "测试createFetcherAndParser异常", e);
					}
				}
			}
		};
	}

}
