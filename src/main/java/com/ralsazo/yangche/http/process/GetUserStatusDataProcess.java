/*
 * Requests customer status through a UDID-aware fetcher using caller-supplied parameters, and
 * parses the reply with StatusParser under the "cust_status_response" name. This fetcher
 * constructor takes no HTTP method argument.
 */
package com.ralsazo.yangche.http.process;

import android.content.Context;

import com.ralsazo.dataprocess.fether.UDIDJsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.StatusParser;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取用户状态的process
 *
 */
public class GetUserStatusDataProcess extends DataProcess{

	private static final String url = "http://api.server.example:8080/yangche3/service/customer/private/cust_status_121.do";
	private static final HttpRequestType type = HttpRequestType.GET;
	/**
	 * Despite the field's name, any Context is accepted, so this request can be driven from
	 * outside an Activity.
	 */
	private Context activity;
	private List<NameValuePair> nameValuePairs; 
	
	
	public GetUserStatusDataProcess(Context activity,List<NameValuePair> nameValuePairs){
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}
	
	@Override
	public void createFetcherAndParser() {
		// The network check receives the same Context that is later handed to the fetcher.
		if(isNetworkAvailable(activity)){
			fetcher = new UDIDJsonObjectVolleyNetworkDataFetcher(activity,url,nameValuePairs);
			parser = new StatusParser("cust_status_response");
		}
	}

}
