/*
 * Recovers from failed Volley requests. When the server answers 401, it refreshes the token and
 * then resends the original request, choosing the sender from a byte code. Either outcome of the
 * resend is passed to the caller's callback. Any other error is reported straight back as a
 * failure.
 */
package com.ralsazo.process;

import android.content.Context;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.callback.IRefleshToken;
import com.ralsazo.callback.IVolleyErro;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyUtils;

import org.json.JSONObject;

public class VolleyError implements IVolleyErro {
    Context context;
    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    static  VolleyError iVolleyError;

    private VolleyError(Context context){
        this.context = context;
    }

    /**
     * The class-level lock ensures that two threads making the first call concurrently still
     * create only one instance. Only the context from that first call is stored, and later context
     * arguments are ignored.
     */
    public static VolleyError getInstance(Context context){
        synchronized (VolleyError.class){
            if (iVolleyError == null){
                iVolleyError = new VolleyError(context);
            }
            return iVolleyError;
        }
    }

    /**
     * The request byte and the url, params and callback must describe the original call, because
     * they are reused as-is for the retry after a token refresh.
     */
    @Override
    public void onErrorResponse(final Context context, final byte request, com.android.volley.VolleyError error, final String url, final RequestParams params, final ICallBack iCallBack) {
        // 401: token expired, refresh it and retry the request
        if (null != error.networkResponse && 401 == error.networkResponse.statusCode) {
            // The refresh gets its own callback. The JSON it returns on success is not read here;
            // success alone triggers the resend.
            IRefleshToken refleshToken = new RefleshTokenImp();
            refleshToken.refleshToken(context, new ICallBack() {
                @Override
                public void onSuccess(JSONObject obj) {
                    // The original request is resent only once the refresh has succeeded, so the
                    // new token can be in place before the retry goes out.
                    onFleshTokenSuccess(context, iCallBack, request, url, params);
                }

                @Override
                public void onFailure() {
                    // If the refresh fails, the original request is reported as failed, and no
                    // retry is made.
                    iCallBack.onFailure();
                }
            });
        } else {
            // This covers errors with no network response, such as a failure before any status
            // arrives, and every status other than 401. None of these is retried.
            iCallBack.onFailure();
        }
    }

    /**
     * 刷新Token成功后，处理功能
     *
     * @param context
     * @param iCallBack
     * @param request
     * @param url
     * @param params
     */
    private void onFleshTokenSuccess(Context context, final ICallBack iCallBack, final byte request, final String url, final RequestParams params) {
        // Both helpers are built, but each case uses only one of them. Codes 0 to 5 go through
        // HttpVolleyUtils and codes 10 to 13 through HttpVolleyChebyUtils. For example, request 3
        // resends through httpVolleyUtils.sendPostSSLRequest. A code such as 6 or 20 matches no
        // case, so nothing is sent and iCallBack is never called.
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        switch (request){
            case 0:
                // Code 0 resends as a plain GET. Each case's wrapper passes the success JSON and
                // the failure straight through to the caller's iCallBack unchanged.
                httpVolleyUtils.sendGETRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            case 1:
                // Code 1 resends as a plain POST through the same helper.
                httpVolleyUtils.sendPostRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            case 2:
                // Codes 2 and 3 are the SSL GET and POST variants of codes 0 and 1.
                httpVolleyUtils.sendGetSSLRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            case 3:
                httpVolleyUtils.sendPostSSLRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            case 4:
                // Codes 4 and 5 use the forum SSL GET and POST senders of HttpVolleyUtils.
                httpVolleyUtils.sendForumGetSSLRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            case 5:
                httpVolleyUtils.sendForumPostSSLRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            //车宝+
            case 10:
                // Codes 10 and 11 mirror codes 0 and 1 but go through HttpVolleyChebyUtils.
                httpVolleyChebyUtils.sendGETRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            case 11:
                httpVolleyChebyUtils.sendPostRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            case 12:
                // Codes 12 and 13 use the mall SSL GET and POST senders of HttpVolleyChebyUtils.
                httpVolleyChebyUtils.sendMallGetSSLRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
            case 13:
                httpVolleyChebyUtils.sendMallPostSSLRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        iCallBack.onSuccess(obj);
                    }
                    @Override
                    public void onFailure() {
                        iCallBack.onFailure();
                    }
                });
                break;
        }
    }
}
