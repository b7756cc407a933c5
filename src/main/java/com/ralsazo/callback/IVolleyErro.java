/*
 * Hook for Volley request errors. It receives the request method byte, URL, parameters and the
 * original callback so the request can be retried or reported.
 */
package com.ralsazo.callback;

import android.content.Context;

import com.ralsazo.process.RequestParams;

/**
 * 网络请求出错时的处理
 */
public interface IVolleyErro {
    void onErrorResponse(Context context, byte request, com.android.volley.VolleyError error, String url, RequestParams params, ICallBack iCallBack);
}
