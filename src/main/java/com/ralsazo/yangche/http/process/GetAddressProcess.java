/*
 * Sets up a GET to a fixed address-list endpoint, sends the caller's parameters through a
 * JSON-object fetcher and hands the reply to GetAddressParser. The endpoint and HTTP method are
 * shared constants, so only the parameter list differs between instances.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.GetAddressParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetAddressProcess extends DataProcess{
	
	private static final String url = "http://api.server.example:8080/yangchemechoauth2/prov_city_area/address_list.do";
	private static final HttpRequestType type = HttpRequestType.GET;
	private Activity activity;
	private List<NameValuePair> nameValuePairs; 
	
	public GetAddressProcess(Activity activity,List<NameValuePair> nameValuePairs){
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}
	@Override
	public void createFetcherAndParser() {
		// When the network check fails, neither fetcher nor parser is assigned here, and both
		// fields keep whatever they held before.
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,nameValuePairs);
			parser = new GetAddressParser();
		}
		
	}

}
