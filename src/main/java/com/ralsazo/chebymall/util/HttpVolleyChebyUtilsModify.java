/*
 * Sends a GET request through Volley's shared queue and reports the outcome through ICallBack. The
 * URL is built from the base url, then the caller's parameters, then token parameters that
 * SharePreUtils fills in. The response text is re-decoded as UTF-8 and parsed as JSON. Then
 * exactly one of onSuccess, onRequest or onFailure is called, unless onSuccess itself throws.
 */
package com.ralsazo.chebymall.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.process.SharePreUtils;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpVolleyChebyUtilsModify extends HttpVolleyChebyUtils {
    public void sendGETRequest(final Context context, String url, RequestParams paramsTwo, final ICallBack icallBack) {
        Uri.Builder builder = Uri.parse(url).buildUpon();

        // paramsTwo and its list may each be null, in which case no caller parameters are added.
        if (paramsTwo != null) {
            List<NameValuePair> extraParams = paramsTwo.getParams();
            if (extraParams != null) {
                for (int i = 0; i < extraParams.size(); i++) {
                    NameValuePair np = extraParams.get(i);
                    builder.appendQueryParameter(np.getName(), np.getValue());
                }
            }
        }

        ArrayList tokenParams = new ArrayList<NameValuePair>();
        tokenParams.clear();
        // Token parameters are appended after the caller's, so a parameter name used by both
        // appears twice in the query string.
        SharePreUtils.getTokenParams(context, tokenParams);
        for (int i = 0; i < tokenParams.size(); i++) {
            NameValuePair np = (NameValuePair) tokenParams.get(i);
            builder.appendQueryParameter(np.getName(), np.getValue());
        }
        Log.i("url :", builder.toString());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            // 响应按ISO-8859-1解码，重新转为UTF-8
                            String newResponse = new String(response.toString().getBytes("ISO-8859-1"), "utf-8");
                            Log.i("response", "返回值:" + newResponse);
                            // An empty body calls onRequest instead of onFailure, letting the
                            // caller decide whether to send the request again.
                            if ("".equals(newResponse) || null == newResponse) {
                                Log.i("response", "返回值为空,重新进行网络请求");
                                icallBack.onRequest();
                            } else {
                                jsonObject = new JSONObject(newResponse);
                                icallBack.onSuccess(jsonObject);
                            }
                        } catch (Exception e) {
                            Log.i("response", "出现问题:JSONException: End of input at character 0");
                            e.printStackTrace();
                            // jsonObject is still null when decoding or parsing failed, so
                            // onFailure is called. If onSuccess itself throws, jsonObject is
                            // already set and no further callback is made.
                            if (jsonObject == null) {
                                icallBack.onFailure();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("volley", error.getMessage(), error);
                        icallBack.onFailure();
                    }
                }) {

            // A GET request carries no body, so these parameters are not used; all parameters
            // travel in the URL built above.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return null;
            }
        };
        // 加入超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addRequest(stringRequest, null);
    }
}
