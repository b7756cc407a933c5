/*
 * Sends mall requests through VolleySender, each with a fresh list holding the oauthId and
 * oauth_token parameters. The four send methods differ only in the request code, the HTTP method
 * and whether certificate store names are passed. With store names the request goes to a cached
 * TLS queue for that store pair instead of RequestManager's shared queue. displayImage loads a
 * bitmap through RequestManager directly.
 */
package com.ralsazo.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.process.SharePreUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 车宝+(商城)的网络请求, 参数后加上 oauthId 和 oauth_token (SharePreUtils.getTokenParams).
 * 出错时的请求码(VolleyError): 10 GET, 11 POST, 12 MallGetSSL, 13 MallPostSSL
 */
public class HttpVolleyChebyUtils {

    public void sendGETRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        // VolleyError receives code 10 together with the url and params, and uses it to tell which
        // kind of request failed.
        VolleySender.send(context, (byte) 10, Request.Method.GET, url, params, getTokenParams(context), null, null, iCallBack);
    }

    public void sendPostRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        VolleySender.send(context, (byte) 11, Request.Method.POST, url, params, getTokenParams(context), null, null, iCallBack);
    }

    public void sendMallGetSSLRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        // The mall certificate pair in res/raw gets its own queue in VolleySender, separate from
        // the pairs used by HttpVolleyUtils.
        VolleySender.send(context, (byte) 12, Request.Method.GET, url, params, getTokenParams(context), "tclientprod", "kclientprod", iCallBack);
    }

    public void sendMallPostSSLRequest(Context context, String url, RequestParams params, ICallBack iCallBack) {
        VolleySender.send(context, (byte) 13, Request.Method.POST, url, params, getTokenParams(context), "tclientprod", "kclientprod", iCallBack);
    }

    /**
     * 把url的图片(如验证码)显示到imageView
     */
    public void displayImage(Context context, String url, RequestParams params, final ImageView imageView) {
        // Width and height of 0 keep the full decoded size, and RGB_565 uses two bytes per pixel.
        // With no error listener, a failed load leaves the view's current image in place.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, Bitmap.Config.RGB_565, null);
        RequestManager.addRequest(imageRequest, context);
    }

    private List<NameValuePair> getTokenParams(Context context) {
        // A new list is built on each call because VolleySender adds it to its own merged list and
        // the saved token can change between requests.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        SharePreUtils.getTokenParams(context, list);
        return list;
    }
}
