/*
 * Confirms a finished bid by sending the given name-value pairs by GET to an HTTPS endpoint, and
 * parses the reply with UpdateParser.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.UpdateParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class ConfirmOrderProcess extends DataProcess {
	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	
	private static final String url = "https://api.example:8443/yangche3/service/customer/private/V152/bid_finished_user.do";
	private static final HttpRequestType type = HttpRequestType.GET;
	
	public ConfirmOrderProcess(Activity activity,List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, nameValuePairs);
			
			// The root key bid_finished_user_113_response must match the reply exactly, or
			// UpdateParser's getJSONObject throws and no Result is set.
			parser = new UpdateParser("bid_finished_user_113_response");
		}

	}

}
