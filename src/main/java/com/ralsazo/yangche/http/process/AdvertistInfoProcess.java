/*
 * Fetches advertisement entries with a GET that has no parameters. An inline JsonObjectParser
 * turns them into a list of AdvertisInfo, each holding a description and a picture URL.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.model.AdvertisInfo;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertistInfoProcess extends DataProcess{

	private Activity activity;
	private HttpRequestType type = HttpRequestType.GET;
	private final static String url = "http://api.example:8080/knowledgeoauth2/advertist/getadvertistinfo.do?app_flag=0";

	public AdvertistInfoProcess(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void createFetcherAndParser() {
		// Uses Utils.isNetworkAvailable rather than the inherited check, and assigns nothing when
		// it reports no network.
		if (Utils.isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, null);
			
			parser = new JsonObjectParser() {
					
				@Override
				public void parserData() {
					if (getErrorCode() == 200) {
						List<AdvertisInfo> infos = new ArrayList<AdvertisInfo>();
						// The array is read as text and parsed again. A missing key gives the
						// empty string, whose parse throws, so the result is an empty list.
						String array = getData().optString("getadvertistinfo_response");
						try {
							JSONArray jsonArray = new JSONArray(array);
							for (int i = 0; i < jsonArray.length(); i++) {
								AdvertisInfo info = new AdvertisInfo();
								info.setDescription(jsonArray.getJSONObject(i).optString("desciption"));
								info.setPicUrl(jsonArray.getJSONObject(i).optString("picUrl"));
								infos.add(info);
							}
							super.setResult(infos);
						} catch (JSONException e) {
							super.setResult(infos);
						}
					}
					
				}
			};
		}
		
	}

}
