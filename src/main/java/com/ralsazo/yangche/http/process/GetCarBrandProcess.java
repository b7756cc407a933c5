/*
 * Issues a GET with no parameters to a fixed car-brand endpoint and pairs a JSON-object fetcher
 * with CarsBrandParser once the network check passes.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.CarsBrandParser;

public class GetCarBrandProcess extends DataProcess{
	private static final HttpRequestType type = HttpRequestType.GET;
	/**
	 * Unlike the method constant, the URL is an instance field, though nothing in this class
	 * reassigns it.
	 */
	private String url = "http://api.server.example:8080/yangche3/service/customer/get_car_brand.do";	
	private Activity activity;
	
	public GetCarBrandProcess(Activity activity){
		this.activity = activity;
	}

	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			// Null is passed as the parameter list because this request carries no parameters.
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,null);
			parser = new CarsBrandParser();
		}
	}
	
}
