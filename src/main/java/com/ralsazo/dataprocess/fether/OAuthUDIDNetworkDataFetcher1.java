/*
 * Extends the Volley fetcher so each request carries the device udid and, when one is stored, the
 * saved access token. It also recovers from expired-token answers by logging in again. The error
 * listener sends 400 and 401 responses into refreshToken, which calls the login endpoint with the
 * stored phone number and password. On success, setToken saves the new tokens, and
 * executeLogicRequest swaps the access_token pair in the inherited nameValuePairs and resends the
 * request to originUrl with the inherited method. Each failure along that chain reports FAIL_CODE
 * to the same callback.
 */
package com.ralsazo.dataprocess.fether;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsazo.dataprocess.AndroidUtils;
import com.ralsazo.dataprocess.SharedPreUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.TokenResult;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.dataprocess.volley.RequestManager;

import java.util.ArrayList;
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
 * 请求带udid和access_token, token失效时重新登录后再次请求
 */
public abstract class OAuthUDIDNetworkDataFetcher1 extends VolleyNetworkDataFetcher {
    /**
     * Kept here because the parent's context field is private; used for toasts, for reading the
     * stored credentials and for queuing the re-login and retry requests.
     */
    private Context context;
    private Intent intent = new Intent("com.ralsazo.yangche.ACTION_ALLOPATRY");

    /**
     * The parent constructor runs first and already calls the getParams override below, so udid
     * and token are added before this.context is assigned.
     */
    public OAuthUDIDNetworkDataFetcher1(Context context, String url, HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs) {
        super(context, url, typeOfHttp, nameValuePairs);
        this.context = context;
    }

    /**
     * Shorthand that always uses GET.
     */
    public OAuthUDIDNetworkDataFetcher1(Context context, String url, List<NameValuePair> nameValuePairs) {
        super(context, url, HttpRequestType.GET, nameValuePairs);
        this.context = context;
    }

    /**
     * Called from the parent constructor only for a non-null list, and it appends to that same
     * list. udid is always added, but access_token only when the stored token is non-empty, so a
     * user with no saved token sends just the udid.
     */
    @Override
    protected List<NameValuePair> getParams(Context activity, List<NameValuePair> nameValuePairs) {
        nameValuePairs.add(new BasicNameValuePair("udid", AndroidUtils.getUdid(activity)));
        if (!TextUtils.isEmpty(getAccessToken(activity).getAccess_token())) {
            nameValuePairs.add(new BasicNameValuePair("access_token", getAccessToken(activity).getAccess_token()));
        }
        return nameValuePairs;
    }

    /**
     * Unlike the parent listener, this one hands null rather than the response body to the
     * callback, and treats 400 and 401 as an expired token.
     */
    @Override
    protected Response.ErrorListener errorListener(final CompleteCallback callback) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A non-null message is checked first, so such an error is reported as a
                // connection failure even if a status code exists.
                if (error.getMessage() != null) {
                    Toast.makeText(context, "连接异常", Toast.LENGTH_SHORT).show();
                    callback.onResult(null, FAIL_CODE);
                } else if (error.networkResponse == null) {
                    Log.i("出现的问题", "" + error.networkResponse);
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    callback.onResult(null, FAIL_CODE);
                } else {
                    String statusText = new String(error.networkResponse.data);// Volley的NetworkResponse没有statusText, 用响应内容
                    int errCode = error.networkResponse.statusCode;
                    Log.i("出现异常的描述:", statusText + " 错误码：" + errCode);
                    // For 400 and 401 the callback gets its result later, from the re-login and
                    // retry chain, not here. OTHER_LOGIN_CODE is passed through unchanged so the
                    // caller can react to it.
                    switch (errCode) {
                        case 400:
                            refreshToken(callback);
                            break;
                        case 401:
                            refreshToken(callback);
                            break;
                        case OTHER_LOGIN_CODE:
                            callback.onResult(null, OTHER_LOGIN_CODE);
                            break;
                        default:
                            callback.onResult(null, FAIL_CODE);
                            ToastUtil.showShort(context,"服务器异常，请稍后再试");
                            break;
                    }
                }
            }
        };
        return listener;
    }

    /**
     * 刷新token，重新登录
     */
    private void refreshToken(final CompleteCallback callback) {
        // Re-login is a GET. The stored credentials and the udid are URL-encoded into the query,
        // e.g. userName=u and password=p q become ?userName=u&password=p+q&udid=...
        String url = "https://api.example:8443/yangche3/user/V152/user_login_new.do";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userName", SharedPreUtils.getPhoneNumber(context)));
        params.add(new BasicNameValuePair("password", SharedPreUtils.getPassword(context)));
        params.add(new BasicNameValuePair("udid", AndroidUtils.getUdid(context)));
        url += "?" + URLEncodedUtils.format(params, "UTF-8");
        try {
            CustomJsonObjectRequest getTokenRequest = new CustomJsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        Log.i("getToken", "重新获取token成功");
                        // The tokens live in the nested response object; without it the retry
                        // cannot go ahead, so the callback gets FAIL_CODE.
                        JSONObject responseResult = response.optJSONObject("response");
                        if (responseResult == null) {
                            callback.onResult(null, FAIL_CODE);
                            return;
                        }
                        // opt returns null for a missing key, so a missing token is saved as null.
                        String access_token = (String) responseResult.opt("access_token");
                        String refresh_token = (String) responseResult.opt("refresh_token");
                        TokenResult tokenResult = new TokenResult(access_token, refresh_token, "", "");
                        // Saved before the retry, so fetchers built later read the new token in
                        // getParams.
                        setToken(tokenResult);//保存刷新的token
                        executeLogicRequest(callback, tokenResult);
                    } else {
                        Log.i("getToken", "失败");
                    }
                }
            }, getTokenError(callback), null);

            // Queued on the shared queue; the outcome arrives asynchronously through the listener
            // above or through getTokenError.
            RequestManager.addRequest(getTokenRequest, context);
        } catch (Exception e) {

        }
    }

    /**
     * Reports FAIL_CODE first, then reads the body only to tell the user the stored password was
     * rejected when the JSON error field is invalid_grant; a body that is not JSON is just logged.
     */
    private Response.ErrorListener getTokenError(final CompleteCallback callback) {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(null, FAIL_CODE);
                if (error.networkResponse == null) {
                    return;
                }
                Log.i("重新获取token失败，需要重新登录", new String(error.networkResponse.data).toString());
                String result = new String(error.networkResponse.data);
                try {
                    JSONObject object = new JSONObject(result);
                    String errorStr = (String) object.opt("error");
                    if (!TextUtils.isEmpty(errorStr) && errorStr.equals("invalid_grant")) {
                        Toast.makeText(context, "密码错误,请您重新登录", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 执行逻辑层请求
     */
    private void executeLogicRequest(final CompleteCallback callback, TokenResult tokenResult) {
        // Walks backwards so a removal does not shift indexes still to be visited. Every
        // access_token pair is dropped, so exactly one, holding the new token, remains afterwards.
        for (int i = nameValuePairs.size() - 1; i >= 0; i--) {
            if ("access_token".equals(nameValuePairs.get(i).getName())) {
                nameValuePairs.remove(i);
            }
        }
        nameValuePairs.add(new BasicNameValuePair("access_token", tokenResult.getAccess_token()));

        // For GET the query is appended to the originUrl field itself, so that field now holds the
        // full URL of the retry.
        if (method == Request.Method.GET) {
            originUrl = nameValuePairs == null ? originUrl : originUrl + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8");
        }
        Map<String, String> params = new HashMap<String, String>();
        // For POST the pairs go into the body map instead, and a repeated name keeps its last
        // value.
        if (method == Request.Method.POST && nameValuePairs != null) {
            for (int i = 0; i < nameValuePairs.size(); i++) {
                params.put(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
            }
            Log.i("params", params.keySet().toString());
        }
        // A successful retry is reported as SUCCESS_CODE. A failed retry goes to
        // againRequestError, which never refreshes again, so each 400 or 401 leads to at most one
        // re-login.
        CustomJsonObjectRequest againRequest = new CustomJsonObjectRequest(method, originUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("执行新的url返回的结果" + (response == null ? "null" : response.toString()));
                callback.onResult(response, SUCCESS_CODE);
            }
        }, againRequestError(callback), params);
        RequestManager.addRequest(againRequest, context);
    }

    /**
     * 刷新toke成功之后, 再次请求失败,
     */
    private Response.ErrorListener againRequestError(final CompleteCallback callback) {
        // Logs the body when there is one, then reports FAIL_CODE and shows a server-error toast.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    Log.i("刷新token成功之后, 再次请求失败", new String(error.networkResponse.data).toString());
                }
                callback.onResult(null, FAIL_CODE);
                Toast.makeText(context, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        };
    }
}
