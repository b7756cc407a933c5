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

	private String url = "http://api.server.example:8080/yangche3/custorder/get_mechanic_confirm_orders.do";
	
	private static final HttpRequestType type = HttpRequestType.POST;
	List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
	private Context activity;
	
	private String user_id;
	private String udid;
	private String access_token;
	
	public GetMechanicConfirmOrdersProcess(Context activity,String user_id,String udid,String access_token){
		this.activity = activity;
		this.user_id = user_id;
		this.udid = udid;
		this.access_token = access_token;
		
		addNameValuePair();
	}

	private void addNameValuePair() {
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		nameValuePairs.add(new BasicNameValuePair("udid", udid));
		nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
	}
	
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,nameValuePairs);
			parser = new GetMechanicConfirmOrdersParse();
		}
		
	}
	
}
