/*
 * Sets up a GET that sends the given name-value pairs to the car insertion endpoint, and reads its
 * reply with an UpdateParser rooted at insert_new_car_response.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.UpdateParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class AddCarDataProcess extends DataProcess{
	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	
	private static final String url = "https://api.example:8443/yangche3/service/customer/private/insertNewCar.do";
	
	private static final HttpRequestType type = HttpRequestType.GET;
	
	public AddCarDataProcess(Activity activity,List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		// When isNetworkAvailable reports no connection, neither fetcher nor parser is assigned
		// here.
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url,
					type, nameValuePairs);
			
			parser = new UpdateParser("insert_new_car_response");
		}
	}

}
