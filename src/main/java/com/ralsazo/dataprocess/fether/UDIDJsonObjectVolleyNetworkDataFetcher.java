/*
 * Concrete fetcher that wraps the parent's prepared method, URL and body map in a
 * CustomJsonObjectRequest. A parsed JSON reply reaches the callback with SUCCESS_CODE. Errors go
 * to the inherited errorListener, so 400 and 401 answers lead into the re-login and retry flow.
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

public class UDIDJsonObjectVolleyNetworkDataFetcher extends OAuthUDIDNetworkDataFetcher1 {

    public UDIDJsonObjectVolleyNetworkDataFetcher(Context context, String url, HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs) {
        super(context, url, typeOfHttp, nameValuePairs);
    }

    public UDIDJsonObjectVolleyNetworkDataFetcher(Context context, String url, List<NameValuePair> nameValuePairs) {
        super(context, url, HttpRequestType.GET, nameValuePairs);
    }

    /**
     * Called by dataFetchedComplete, which queues the returned request; for GET the URL already
     * carries the query string.
     */
    @Override
    public Request getCustomRequest(CompleteCallback callback, int method, String url, Map<String, String> params) {
        CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(method, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i("result", response.toString());
                callback.onResult(response, SUCCESS_CODE);
            }
        }, errorListener(callback), params);
        return customJsonObjectRequest;
    }

}
