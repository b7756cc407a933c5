/*
 * A subclass of CustomJsonObjectRequest that passes every argument straight to the parent
 * constructor and adds no behaviour of its own.
 */
package com.ralsazo.chebymall.volley;

import com.android.volley.Response;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * 订单操作（取消、确认收货、删除）的请求，同 CustomJsonObjectRequest
 */
public class CustomOrderDetailJsonObjectRequest extends CustomJsonObjectRequest {

    public CustomOrderDetailJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, listener, errorListener, params);
    }
}
