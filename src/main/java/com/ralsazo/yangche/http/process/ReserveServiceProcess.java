/*
 * Sends a service reservation to a URL chosen by the caller. Once the network check passes, a JSON
 * Volley fetcher for that URL is paired with a ReserveMechanicParser.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.yangche.http.parser.ReserveMechanicParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class ReserveServiceProcess extends DataProcess{
	private Activity activity;
	private List<NameValuePair> nameValuePairs;
	/**
	 * The endpoint comes from the constructor, not a constant, so this class can call any URL
	 * whose response ReserveMechanicParser reads.
	 */
	private String url;
	
	
	public ReserveServiceProcess(Activity activity,List<NameValuePair> nameValuePairs,String url) {
		super();
		this.activity=activity;
		this.nameValuePairs=nameValuePairs;
		this.url=url;
	}

	@Override
	public void createFetcherAndParser() {
		// With no network, fetcher and parser are left unassigned by this method.
		if(isNetworkAvailable(activity)){
		    fetcher=new JsonObjectVolleyNetworkDataFetcher(activity,url,nameValuePairs);
		    parser=new ReserveMechanicParser();
	    }
	}

}
