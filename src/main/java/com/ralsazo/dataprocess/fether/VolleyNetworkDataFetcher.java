/*
 * Base for Volley fetchers. The constructor stores the URL, maps the request type to a Volley
 * method and lets subclasses extend the parameter list through getParams. dataFetchedComplete then
 * turns those parameters into a query string for GET or a body map for POST, asks the subclass for
 * the concrete request through getCustomRequest and queues it with RequestManager. Token helpers
 * read and write the access and refresh tokens in the default SharedPreferences, and subclasses
 * use them to sign and refresh requests. The default error listener reports FAIL_CODE with a
 * JSONObject on each path.
 */
package com.ralsazo.dataprocess.fether;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.TokenResult;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.dataprocess.volley.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用Volley网络数据获取方式
 * 不带oauth校验
 */
public abstract class VolleyNetworkDataFetcher implements FetchBehavior {
    private final static String TAG = "VolleyNetworkDataFetcher";
    /**
     * Becomes the full GET URL once dataFetchedComplete runs, while originUrl keeps the bare URL
     * for logging and for subclass retries.
     */
    private String url;
    protected String originUrl;
    protected int method;
    private Context context;
    protected List<NameValuePair> nameValuePairs;

    public VolleyNetworkDataFetcher(Context context, String url, HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs) {
        this.context = context;
        this.url = url;
        originUrl = url;
        // Any type other than GET, null included, is sent as POST.
        method = (typeOfHttp == HttpRequestType.GET) ? Request.Method.GET : Request.Method.POST;
        // A null list stays null and skips the hook. getParams runs here, before any subclass
        // constructor body, so an override must rely on its arguments rather than on subclass
        // fields.
        this.nameValuePairs = (nameValuePairs == null ? null : (getParams(context, nameValuePairs)));
    }

    /**
     * Default hook adds nothing.
     */
    protected List<NameValuePair> getParams(Context activity, List<NameValuePair> nameValuePairs) {
        return nameValuePairs;
    }

    @Override
    public void dataFetchedComplete(final CompleteCallback callback) {
        LogUtils.i(TAG, method == Request.Method.GET ? "GET" : "POST");
        if (method == Request.Method.GET) {
            // Appends to the url field itself, e.g. pairs page=1 and size=20 turn url into
            // url?page=1&size=20.
            url = nameValuePairs == null ? url : url + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8");
        }
        Map<String, String> params = new HashMap<String, String>();
        // POST values go into the map, where a repeated name keeps its last value; GET sends an
        // empty map.
        if (method == Request.Method.POST && nameValuePairs != null) {
            for (int i = 0; i < nameValuePairs.size(); i++) {
                params.put(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
            }
            Log.i("params", params.keySet().toString());
        }

        // Logs originUrl, so the query string added above does not appear in this log.
        LogUtils.i("url", originUrl);
        Request customJsonObjectRequest = getCustomRequest(callback, method, url, params);
        RequestManager.addRequest(customJsonObjectRequest, context);
    }

    /**
     * Subclasses build the request and attach their listeners; the URL already holds the GET
     * query, and params is empty unless the method is POST.
     */
    public abstract Request getCustomRequest(CompleteCallback callback, int method, String url, Map<String, String> params);

    protected List<NameValuePair> getOriginParams() {
        // BasicNameValuePair equality compares both name and value, so only an access_token pair
        // whose value matches the currently stored token is removed.
        nameValuePairs.remove(new BasicNameValuePair("access_token", getAccessToken(context).getAccess_token()));
        System.out.println("method2:" + method + " url2 " + originUrl + " nameValuePairs:" + nameValuePairs.toString());
        return nameValuePairs;
    }

    /**
     * The status-code switch has no effect on the result. The callback always gets FAIL_CODE with
     * a non-null JSONObject: empty when there is no HTTP response or the body is not JSON,
     * otherwise the parsed error body.
     */
    protected Response.ErrorListener errorListener(final CompleteCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    ToastUtil.showShort(context,"连接异常");
                } else if (error.networkResponse == null) {
                    ToastUtil.showShort(context,"网络异常");
                } else {
                    String statusText = new String(error.networkResponse.data);// Volley的NetworkResponse没有statusText, 用响应内容
                    int errCode = error.networkResponse.statusCode;
                    Log.i("errorListener", "" + errCode);
                    switch (errCode) {
                        case 200:
                            break;
                        case 503:
                            break;
                        default:
                    }
                }
                if (error.networkResponse == null) {
                    callback.onResult(new JSONObject(), FAIL_CODE);
                    return;
                }
                String result = new String(error.networkResponse.data);
                try {
                    JSONObject object = new JSONObject(result);
                    callback.onResult(object, FAIL_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(new JSONObject(), FAIL_CODE);
                }
            }
        };
    }

    /**
     * Missing keys come back as null, so a user who never logged in gets a TokenResult with four
     * null fields.
     */
    protected TokenResult getAccessToken(Context activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String access_token = preferences.getString("access_token", null);
        String refresh_token = preferences.getString("refresh_token", null);
        String error = preferences.getString("error", null);
        String error_description = preferences.getString("error_description", null);
        return new TokenResult(access_token, refresh_token, error, error_description);
    }

    /**
     * Writes the same four keys that getAccessToken reads, committing after each put.
     */
    protected void setToken(TokenResult tokenResult) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("access_token", tokenResult.getAccess_token()).commit();
        editor.putString("refresh_token", tokenResult.getRefresh_token()).commit();
        editor.putString("error", tokenResult.getError()).commit();
        editor.putString("error_description", tokenResult.getError_description()).commit();
    }
}
