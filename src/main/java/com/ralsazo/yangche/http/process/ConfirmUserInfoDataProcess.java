/*
 * Builds the network fetcher and JSON parser for a request whose endpoint and parameters both come
 * from the caller. It pairs a UDID-aware fetcher with ConfirmUserInfoParser.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.UDIDJsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.yangche.http.parser.ConfirmUserInfoParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class ConfirmUserInfoDataProcess extends DataProcess{

	private String url = "";
	private Activity activity;
	
	private List<NameValuePair> nameValuePairs;
	
	
	/**
	 * The URL and the parameter list are stored as given and are read only when
	 * createFetcherAndParser runs. Changes the caller makes to the list before that call are what
	 * the fetcher receives.
	 */
	public ConfirmUserInfoDataProcess(Activity activity,String url,List<NameValuePair> nameValuePairs){
		this.activity = activity;
		this.url = url;
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new UDIDJsonObjectVolleyNetworkDataFetcher(activity,url,nameValuePairs);
			parser = new ConfirmUserInfoParser();
		}
		
	}
}
