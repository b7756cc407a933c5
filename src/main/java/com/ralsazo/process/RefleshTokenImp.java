/*
 * Logs in again with the phone number and password saved in SharedPreUtils and the device udid,
 * sent as query parameters of a GET request queued through RequestManager. If the reply's
 * "response" object holds a non-empty access_token, a new TokenInfo is stored in AppAplication and
 * the whole reply goes to the callback's onSuccess. A missing object, an empty token and a Volley
 * error all end in onFailure.
 */
package com.ralsazo.process;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.callback.IRefleshToken;
import com.ralsazo.dataprocess.AndroidUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SharedPreUtils;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.http.model.TokenInfo;

import org.json.JSONObject;

/**
 * 用保存的手机号和密码重新登录, 保存新的token
 */
public class RefleshTokenImp implements IRefleshToken {
    private static final String GET_TOKE = "https://api.example:8443/yangche3/user/V152/user_login_new.do";

    @Override
    public void refleshToken(Context context, final ICallBack iCallBack) {
        // Uri.Builder percent-encodes each value, so a password containing & or = reaches the
        // server as one parameter.
        String url = Uri.parse(GET_TOKE).buildUpon()
                .appendQueryParameter("userName", SharedPreUtils.getPhoneNumber(context))
                .appendQueryParameter("password", SharedPreUtils.getPassword(context))
                .appendQueryParameter("udid", AndroidUtils.getUdid(context))
                .toString();
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject responseResult = response.optJSONObject("response");
                // optString yields "" for an absent key, so a missing "response" object and a
                // missing token both take the same failure branch below.
                String access_token = responseResult == null ? "" : responseResult.optString("access_token");
                if ("".equals(access_token)) {
                    LogUtils.i("refleshToken", "重新获取token失败");
                    iCallBack.onFailure();
                    return;
                }
                LogUtils.i("refleshToken", "重新获取token成功");
                // Only the access and refresh tokens are kept. The error fields are saved as empty
                // strings, which overwrites any earlier error text in the preferences.
                AppAplication.getInstance().setToken(new TokenInfo(access_token, responseResult.optString("refresh_token"), "", ""));
                iCallBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                iCallBack.onFailure();
            }
        }, null);
        RequestManager.addRequest(request, context);
    }
}
