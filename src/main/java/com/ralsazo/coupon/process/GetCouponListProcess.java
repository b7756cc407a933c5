/*
 * Supplies the DataProcess base with a GET fetcher and a matching parser. The stored Activity and
 * name-value pairs feed a JsonObjectVolleyNetworkDataFetcher pointed at a fixed URL. A
 * GetCouponListParser is created to decode the JSON object that comes back.
 */
package com.ralsazo.coupon.process;

import android.app.Activity;

import com.ralsazo.coupon.parser.GetCouponListParser;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;

/** 获取优惠券列表
 * @ClassName: GetCouponListProcess 
 */
public class GetCouponListProcess extends DataProcess {

	private static final String url = "http://api.coupon-service.example:8080/yangche3/youHuiQuanController/getYouhuiquanTypeList_new.do";
	private static final HttpRequestType type = HttpRequestType.GET;
	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	
	/**
	 * The constructor only stores its two arguments; no request is built until
	 * createFetcherAndParser runs.
	 */
	public GetCouponListProcess(Activity ac, List<NameValuePair> mNameValuePairs){
		
		this.activity = ac;
		this.nameValuePairs = mNameValuePairs;
		
	}
	
	@Override
	public void createFetcherAndParser() {
		
		// When no network is available, neither fetcher nor parser is assigned by this method.
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,
					url, type, nameValuePairs);
			
			parser = new GetCouponListParser();
		}
		
	}

}
