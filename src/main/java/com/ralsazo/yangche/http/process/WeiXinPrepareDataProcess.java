/*
 * Asks the server for WeChat prepay data. When the network check passes, a JSON Volley fetcher for
 * the fixed tencent_prepay_113 endpoint, built with the caller's name-value pairs, is paired with
 * a WeiXinParser.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.yangche.http.parser.WeiXinParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class WeiXinPrepareDataProcess extends DataProcess {
	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	private static final String url = "http://api.carservice.example:8080/yangche3/service/customer/private/tencent_prepay_113.do";

	public WeiXinPrepareDataProcess(Activity activity,
			List<NameValuePair> nameValuePairs) {
		super();
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		// With no network, this method assigns neither fetcher nor parser.
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url,
					nameValuePairs);
			parser = new WeiXinParser();
		}

	}

}
