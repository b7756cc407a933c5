/*
 * Sends car-care, chat and forum requests through VolleySender, adding the device udid and, when
 * one is saved, the access token after the caller's parameters. Each of the six methods passes its
 * own request code so that VolleyError can tell the failed call apart. The SSL variants name a
 * pair of certificate stores in res/raw: one pair for the main service and one for the forum. Each
 * pair is served by its own cached TLS queue.
 */
package com.ralsazo.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.AndroidUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.yangche.AppAplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 养车、聊天、论坛的网络请求, 参数后加上 udid 和 access_token.
 * 出错时的请求码(VolleyError): 0 GET, 1 POST, 2 GetSSL, 3 PostSSL, 4 ForumGetSSL, 5 ForumPostSSL
 */
public class HttpVolleyUtils {

    public void sendGETRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        // Codes 0 to 5 here and 10 to 13 in HttpVolleyChebyUtils all reach the same VolleyError
        // handler, which receives this byte along with the url and params.
        VolleySender.send(context, (byte) 0, Request.Method.GET, url, params, getTokenParams(context), null, null, iCallBack);
    }

    public void sendPostRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        VolleySender.send(context, (byte) 1, Request.Method.POST, url, params, getTokenParams(context), null, null, iCallBack);
    }

    public void sendGetSSLRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        // tclient149 and kclient149 are the same store pair that HttpUtils.open uses, so the
        // synchronous path and the Volley path present the same client certificate.
        VolleySender.send(context, (byte) 2, Request.Method.GET, url, params, getTokenParams(context), "tclient149", "kclient149", iCallBack);
    }

    public void sendPostSSLRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        VolleySender.send(context, (byte) 3, Request.Method.POST, url, params, getTokenParams(context), "tclient149", "kclient149", iCallBack);
    }

    public void sendForumGetSSLRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        VolleySender.send(context, (byte) 4, Request.Method.GET, url, params, getTokenParams(context), "tclient_bbsprod", "kclient_bbsprod", iCallBack);
    }

    public void sendForumPostSSLRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        VolleySender.send(context, (byte) 5, Request.Method.POST, url, params, getTokenParams(context), "tclient_bbsprod", "kclient_bbsprod", iCallBack);
    }

    /** udid, 以及保存了的 access_token */
    private List<NameValuePair> getTokenParams(Context context) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The udid is sent even when logged out. An empty token is skipped, so the server gets no
        // access_token parameter rather than a blank one.
        list.add(new BasicNameValuePair("udid", AndroidUtils.getUdid(context)));
        String accessToken = AppAplication.getInstance().getToken().getAccess_token();
        if (!TextUtils.isEmpty(accessToken)) {
            list.add(new BasicNameValuePair("access_token", accessToken));
        }
        return list;
    }
}
