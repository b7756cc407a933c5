/*
 * Chooses a bid by sending the given name-value pairs with GET, and reads the reply under
 * choose_bid_response into a Result through UpdateParser.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.UpdateParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class ChooseMechanicDataProcess extends DataProcess {
	private Activity activity;
	private List<NameValuePair> nameValuePairs;

	public ChooseMechanicDataProcess(Activity activity,List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		// The endpoint is passed inline rather than held in a constant. Fetcher and parser are
		// created only when the network check passes.
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, "http://api.example:8080/yangche3/service/customer/private/choose_bid.do",
					HttpRequestType.GET, nameValuePairs);
			
			parser = new UpdateParser("choose_bid_response");
		}
	}

}
