/*
 * Volley fetcher that parses the response as a JSON array and passes the request parameters
 * through unchanged.
 */
package com.ralsazo.dataprocess.fether;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralsazo.dataprocess.reques.CustomJsonArrayRequest;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * 网络数据处理类，返回值为Json数组
 */
public class JsonArrayVolleyNetworkDataFetcher extends VolleyNetworkDataFetcher {
	public JsonArrayVolleyNetworkDataFetcher(Context activity, String url, HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs) {
		super(activity, url, typeOfHttp, nameValuePairs);
	}

	/**
	 * Builds the Volley request; on success the parsed array goes to the callback with
	 * SUCCESS_CODE, and failures go to the inherited errorListener.
	 */
	@Override
	public Request getCustomRequest(final CompleteCallback callback, int method,String url, Map<String, String> params) {
		CustomJsonArrayRequest jsonRequest = new CustomJsonArrayRequest
				(method,
						url, 
						new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.i("result", response.toString());
						callback.onResult(response, SUCCESS_CODE);

					}
				}, 
				errorListener(callback), 
				params);  
		return jsonRequest;
	}

	/**
	 * Returns the caller's list as is, so no udid or access_token is added, unlike
	 * OAuthUDIDNetworkDataFetcher.
	 */
	@Override
	protected List<NameValuePair> getParams(Context activity,
			List<NameValuePair> nameValuePairs) {
		return nameValuePairs;
	}
}
