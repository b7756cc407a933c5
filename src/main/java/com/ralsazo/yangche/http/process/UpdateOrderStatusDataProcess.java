/*
 * Reports an order payment back to the server. When the network check passes, a GET JSON Volley
 * fetcher for the fixed pay_back endpoint is paired with an UpdateParser keyed on
 * pay_back_response. The caller's name-value pairs are handed to the fetcher as the request
 * parameters.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.UpdateParser;
import com.ralsazo.yangche.util.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

public class UpdateOrderStatusDataProcess extends DataProcess{
	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	private static final String url="http://api.carservice.example:8080/yangche3/service/customer/private/pay_back.do";
	private static final HttpRequestType type=HttpRequestType.GET;

	public UpdateOrderStatusDataProcess(Activity activity,List<NameValuePair> nameValuePairs) {
		super();
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		// The check goes through Utils.isNetworkAvailable instead of the inherited
		// isNetworkAvailable. With no network, fetcher and parser stay unassigned by this call.
		if(Utils.isNetworkAvailable(activity)){
		    fetcher=new JsonObjectVolleyNetworkDataFetcher(activity,url,type,nameValuePairs);
		    parser=new UpdateParser("pay_back_response");
	    }
	}

}
