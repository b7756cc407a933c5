package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import org.json.JSONException;

/*** 
 * 未读总数
 */
public class UnReadCountDataProcess extends DataProcess{
	
	private static final HttpRequestType type = HttpRequestType.GET;
	private String url = "http://forum.example/api/notification/countnotread"; // 接口地址
	private Activity activity;
	private String token;
	
	/**
	 * @param activity
	 * @param token: 用户登录凭据  
	 */
	public UnReadCountDataProcess(Activity activity,String token) {
		super();
		this.activity = activity;
		this.token = token;
		addUrl();
	}

	private void addUrl() {
		url = url+"?token=" + token;
	}
	
	/**构建请求Fetcher和Parser对象*/
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,null);

			parser = new JsonObjectParser(){
				@Override
				public void parserData() {
					if(getErrorCode()==200){
						try {
							int detail = this.getData().getInt("detail");
							super.setResult(detail);
						} catch (JSONException e) {
							LogUtils.i("UnReadCountDataProcess", "测试createFetcherAndParser异常", e);
						}
					}
				}
			};
		}
	}

}
