/*
 * A subclass of CustomJsonObjectRequest that only forwards its constructor arguments to the
 * parent; its listener receives a JSONObject, not an array.
 */
package com.ralsazo.chebymall.volley;

import com.android.volley.Response;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * 用户分享信息的请求，同 CustomJsonObjectRequest
 */
public class CustomOrderListJsonArrRequest extends CustomJsonObjectRequest {

    public CustomOrderListJsonArrRequest(int method, String url, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, listener, errorListener, params);
    }
}
