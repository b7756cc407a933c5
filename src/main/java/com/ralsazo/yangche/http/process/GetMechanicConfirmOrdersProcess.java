/*
 * POSTs the user_id, udid and access_token values over HTTPS to a fixed orders endpoint and parses
 * the reply with GetMechanicConfirmOrdersParse. The constructor turns its three strings into the
 * parameter list at once. The list is therefore complete before createFetcherAndParser hands it to
 * the fetcher.
 */
package com.ralsazo.yangche.http.process;

import android.content.Context;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.parser.GetMechanicConfirmOrdersParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMechanicConfirmOrdersProcess extends DataProcess{

	private String url = "https://api.server.example:8443/yangche3/custorder/get_mechanic_confirm_orders.do";
	
	private static final HttpRequestType type = HttpRequestType.POST;
	/**
	 * Initialized at its declaration so the list already exists when the constructor calls
	 * addNameValuePair. It has package access rather than being private.
	 */
	List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
	private Context context;
	
	private String user_id;
	private String udid;
	private String access_token;
	
	public GetMechanicConfirmOrdersProcess(Context context,String user_id,String udid,String access_token){
		this.context = context;
		this.user_id = user_id;
		this.udid = udid;
		this.access_token = access_token;
		
		// Must stay after the three assignments above because addNameValuePair reads those fields.
		// Called any earlier, it would add three pairs with null values.
		addNameValuePair();
	}

	/**
	 * Adds exactly three pairs, in the order user_id, udid, access_token. Calling it again would
	 * append duplicates.
	 */
	private void addNameValuePair() {
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		nameValuePairs.add(new BasicNameValuePair("udid", udid));
		nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
	}
	
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(context)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(context,url,type,nameValuePairs);
			parser = new GetMechanicConfirmOrdersParse();
		}
		
	}
	
}
