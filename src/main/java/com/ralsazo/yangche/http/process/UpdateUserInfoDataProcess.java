/*
 * POSTs caller-supplied parameters to a fixed customer-info update endpoint and parses the reply
 * with UpdateParser under the "update_cust_info_response" name. As in the other classes of this
 * package, the fetcher and parser are built only when the network check passes and are otherwise
 * left unassigned.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.UpdateParser;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 修改用户信息的process
 *
 */
public class UpdateUserInfoDataProcess extends DataProcess{

	private static final String url = "http://api.server.example:8080/yangche3/service/customer/private/V152/update_cust_info.do";
	private static final HttpRequestType type = HttpRequestType.POST;
	private Activity activity;
	private List<NameValuePair> nameValuePairs; 
	
	/**
	 * Stores the activity and list only. No request is prepared until createFetcherAndParser is
	 * called.
	 */
	public UpdateUserInfoDataProcess(Activity activity,List<NameValuePair> nameValuePairs){
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,nameValuePairs);
			parser = new UpdateParser("update_cust_info_response");
		}
	}

}
