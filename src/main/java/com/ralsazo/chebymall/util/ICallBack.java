/*
 * Outcome callbacks for HttpVolleyChebyUtilsModify's GET: parsed JSON, empty response, or failure.
 */
package com.ralsazo.chebymall.util;

import org.json.JSONObject;

public interface ICallBack {
    public void onSuccess(JSONObject result);

    public void onRequest();

    public void onFailure();
}
