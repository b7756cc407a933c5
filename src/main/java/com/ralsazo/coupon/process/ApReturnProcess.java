/*
 * Builds the fetcher and parser for one GET request that the DataProcess base then uses. The
 * constructor keeps the caller's Activity and request parameters. createFetcherAndParser pairs a
 * JsonObjectVolleyNetworkDataFetcher aimed at a fixed URL with an ApReturnParser that reads the
 * JSON reply.
 */
package com.ralsazo.coupon.process;

import android.app.Activity;

import com.ralsazo.coupon.parser.ApReturnParser;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;

/** 阳光积分兑换优惠券
 * @ClassName: ApReturnProcess 
 */
public class ApReturnProcess extends DataProcess {

	private static final String url = "http://api.coupon-service.example:8080/yangche3/jiFenController/getConsumeJiFen.do";
	private static final HttpRequestType type = HttpRequestType.GET;
	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	
	public ApReturnProcess(Activity ac, List<NameValuePair> mNameValuePairs){
		
		this.activity = ac;
		this.nameValuePairs = mNameValuePairs;
		
	}
	
	@Override
	public void createFetcherAndParser() {
		
		// fetcher and parser are assigned only when the network check on the stored Activity
		// passes; otherwise this call sets neither.
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,
					url, type, nameValuePairs);
			
			parser = new ApReturnParser();
		}
		
	}

	

	
	
}
