/*
 * POSTs caller-supplied parameters over HTTPS to a fixed endpoint and hands the reply to
 * OrderDetailParser along with the activity and the "get_cust_bid_info_response" name. Nothing is
 * built until createFetcherAndParser runs, and then only if the network check passes.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.OrderDetailParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetOrderDetailDataProcess extends DataProcess{

	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	
	public GetOrderDetailDataProcess(Activity activity,List<NameValuePair> nameValuePairs){
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,"https://api.server.example:8443/yangche3/service/customer/private/get_cust_bid_info_new_121.do",HttpRequestType.POST,nameValuePairs);
			parser = new OrderDetailParser(activity,"get_cust_bid_info_response");
		}
		
	} 
	
	
}
