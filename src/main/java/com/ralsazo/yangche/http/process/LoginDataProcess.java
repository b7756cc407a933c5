/*
 * Sends a login request through a UDID-aware fetcher to a URL the caller chooses, and parses the
 * reply with LoginParser built with the "response" name.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.UDIDJsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.yangche.http.parser.LoginParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class LoginDataProcess extends DataProcess{
	
	private String url = "";
	private Activity activity;
	
	private List<NameValuePair> nameValuePairs;
	
	/**
	 * The arguments come in the order activity, parameter list, url. ConfirmUserInfoDataProcess
	 * instead takes url second.
	 */
	public LoginDataProcess(Activity activity,List<NameValuePair> nameValuePairs,String url){
		this.url = url;
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new UDIDJsonObjectVolleyNetworkDataFetcher(activity, url, nameValuePairs);
			parser = new LoginParser("response");
		}
	}
	
}
