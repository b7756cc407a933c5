/*
 * Sends a GET with caller-supplied parameters to a fixed endpoint and parses the reply with
 * GetMechanicsDetailParser. That parser also receives the activity and the "get_bid_info_response"
 * name. Here the endpoint and method are written inline rather than kept in constants.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.GetMechanicsDetailParser;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取汽修工详情的process
 *
 */
public class GetMechanicsDetailProcess extends DataProcess{

	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	
	public GetMechanicsDetailProcess(Activity activity,List<NameValuePair> nameValuePairs){
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}
	@Override
	public void createFetcherAndParser() {
		// With no network, the method leaves fetcher and parser unassigned instead of building
		// them.
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,"http://api.server.example:8080/yangche3/service/customer/get_bid_info.do",HttpRequestType.GET,nameValuePairs);
			parser = new GetMechanicsDetailParser(activity,"get_bid_info_response");
		}
	}

}
