/*
 * Sets up a GET request step for the DataProcess base. It stores the Activity and parameters
 * passed in. When createFetcherAndParser runs, it builds a JsonObjectVolleyNetworkDataFetcher for
 * a fixed URL and a SignInParser for the JSON answer.
 */
package com.ralsazo.coupon.process;

import android.app.Activity;

import com.ralsazo.coupon.parser.SignInParser;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;

/** 签到
 * @ClassName: SignInProcess 
 */
public class SignInProcess extends DataProcess {

	private static final String url = "http://api.coupon-service.example:8080/yangche3/qianDaoController/userQianDao.do";
	private static final HttpRequestType type = HttpRequestType.GET;
	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	
	public SignInProcess(Activity ac, List<NameValuePair> mNameValuePairs){
		
		this.activity = ac;
		this.nameValuePairs = mNameValuePairs;
		
	}
	
	@Override
	public void createFetcherAndParser() {
		
		// fetcher and parser are created together, and only if the network check passes; otherwise
		// neither field is set here.
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,
					url, type, nameValuePairs);
			
			parser = new SignInParser();
		}
		
	}
	
}
