/*
 * Requests a platform call with the caller's name-value pairs and parses the reply with a
 * CallPlatformParser.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.UDIDJsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.yangche.http.parser.CallPlatformParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class CallPlatformProcess extends DataProcess {
	private Activity activity;
	private List<NameValuePair> nameValuePairs;

	public CallPlatformProcess(Activity activity,List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
		
	}


	@Override
	public void createFetcherAndParser() {
		if (isNetworkAvailable(activity)) {
			// Unlike its sibling processes, this one uses UDIDJsonObjectVolleyNetworkDataFetcher
			// and passes no request type. It is created only when the network check passes.
			fetcher = new UDIDJsonObjectVolleyNetworkDataFetcher(activity, "http://api.example:8080/yangche3/service/customer/private/call_plat_form.do",nameValuePairs);
			
			parser = new CallPlatformParser();
		}
		
	}

}
