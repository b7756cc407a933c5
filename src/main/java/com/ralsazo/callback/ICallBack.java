/*
 * Callback for network requests: it receives the parsed JSON object on success and no data on
 * failure.
 */
package com.ralsazo.callback;

import org.json.JSONObject;

/**
 * 网络请求回调(主线程)
 */
public interface ICallBack {
    void onSuccess(JSONObject obj);

    void onFailure();
}
