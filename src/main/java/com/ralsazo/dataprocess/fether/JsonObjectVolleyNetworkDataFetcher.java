/*
 * Volley fetcher that parses the response as a JSON object; its parameter and error handling are
 * inherited from OAuthUDIDNetworkDataFetcher1.
 */
package com.ralsazo.dataprocess.fether;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 网络数据处理类，返回值为Json对象
 */
public class JsonObjectVolleyNetworkDataFetcher extends OAuthUDIDNetworkDataFetcher1 {
	
	public JsonObjectVolleyNetworkDataFetcher(Context activity, String url, HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs) {
		super(activity, url, typeOfHttp, nameValuePairs);
	}
	
	/**
	 * Convenience constructor that defaults the HTTP method to GET.
	 */
	public JsonObjectVolleyNetworkDataFetcher(Context activity, String url, List<NameValuePair> nameValuePairs) {
		super(activity, url, HttpRequestType.GET, nameValuePairs);
	}
	
	/**
	 * Builds the Volley request for the given method, URL and POST parameters; on success the
	 * parsed object goes to the callback with SUCCESS_CODE, and errors go to errorListener, whose
	 * handling comes from the superclass.
	 */
	@Override
	public Request getCustomRequest(final CompleteCallback callback, int method, String url, Map<String, String> params) {
		CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest
											  (method, url, 
											  new Response.Listener<JSONObject>() {

															@Override
															public void onResponse(JSONObject response) {
																Log.i("result", response.toString());
																callback.onResult(response, SUCCESS_CODE);
															}
											  }, 
											  errorListener(callback), 
											  params);
		return jsonRequest;
	}
}
