/*
 * Builds and queues the Volley string requests for HttpVolleyUtils and HttpVolleyChebyUtils. The
 * caller's parameters are merged with the token parameters and the url host may be remapped. The
 * merged list then goes into the query string for GET, or into a form-encoded body for POST.
 * Replies are re-decoded as UTF-8 and parsed to a JSONObject for onSuccess. Parse failures and
 * network errors both go to VolleyError with the unmapped url and the caller's params without the
 * token pairs. Requests without a trust store use RequestManager's queue, and the others use a
 * per-store TLS queue that is created once and cached.
 */
package com.ralsazo.request;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.globle.Constant;
import com.ralsazo.process.RequestParams;
import com.ralsazo.process.VolleyError;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * HttpVolleyUtils 与 HttpVolleyChebyUtils 共用的发送过程:
 * GET 参数拼在url后, POST 参数放在表单里; 参数之后加上令牌参数;
 * 响应按ISO-8859-1解码后转为UTF-8, 转成JSONObject交给onSuccess;
 * 出错交给 com.ralsazo.process.VolleyError (401刷新token后按请求码重发).
 */
public final class VolleySender {
    /** 加密通道证书的密码 */
    private static final String SSL_PWD = "YOUR_SSL_PASSWORD";
    /** 证书类型 */
    private static final String SSL_STORE_TYPE = "PKCS12";

    /** 每组证书一个请求队列: res/raw 里的 信任库名, 客户端证书名 */
    private static final Map<String, RequestQueue> sslQueues = new HashMap<String, RequestQueue>();

    private VolleySender() {
    }

    /**
     * params may be null, but tokenParams must not be, because ArrayList.addAll throws
     * NullPointerException on null. keyStore only matters when trustStore is non-null.
     */
    static void send(final Context context, final byte code, int method, final String url, final RequestParams params,
                     List<NameValuePair> tokenParams, String trustStore, String keyStore, final ICallBack iCallBack) {
        // Caller pairs come first and token pairs last. A name that appears twice is kept twice,
        // so both values are sent.
        final List<NameValuePair> all = new ArrayList<NameValuePair>();
        if (params != null && params.getParams() != null) {
            all.addAll(params.getParams());
        }
        all.addAll(tokenParams);

        // Only the outgoing url is remapped. The error path below still gets the url as it was
        // passed in.
        String requestUrl = mapHost(url);
        // Example: a url ending /p with pairs a=1 and b="x y" becomes /p?a=1&b=x%20y. Uri.Builder
        // appends to any query the url already has.
        if (method == Request.Method.GET) {
            Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
            for (NameValuePair np : all) {
                builder.appendQueryParameter(np.getName(), np.getValue());
            }
            requestUrl = builder.toString();
        }
        Log.i("url :", requestUrl);

        // Captured for getBody, which Volley calls on its own thread after send has returned.
        final boolean isPost = method == Request.Method.POST;
        StringRequest stringRequest = new StringRequest(method, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // 响应按ISO-8859-1解码，重新转为UTF-8
                            String newResponse = new String(response.getBytes("ISO-8859-1"), "utf-8");
                            Log.i("response", "返回值:" + newResponse);
                            // A body that is not a JSON object makes the constructor throw. The
                            // catch below also covers exceptions thrown inside onSuccess, and both
                            // are reported to VolleyError as a ParseError.
                            iCallBack.onSuccess(new JSONObject(newResponse));
                        } catch (Exception e) {
                            Log.i("response", "出现问题:" + e.getMessage());
                            // The url and params passed here are the caller's originals, not the
                            // expanded request url or the merged list with tokens.
                            VolleyError.getInstance(context).onErrorResponse(context, code, new ParseError(e), url, params, iCallBack);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        Log.e("volley", "" + error.getMessage(), error);
                        // String concatenation turns a null error message into the text "null"
                        // before logging.
                        VolleyError.getInstance(context).onErrorResponse(context, code, error, url, params, iCallBack);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // For GET the pairs are already in the url, so no body is sent.
                if (!isPost) {
                    return null;
                }
                // 表单参数按添加顺序编码(同名参数都保留)
                StringBuilder body = new StringBuilder();
                try {
                    // Building the body by hand, instead of returning a Map from getParams, keeps
                    // both order and repeated names. Example: pairs a=1, a=2 and c="x y" give
                    // a=1&a=2&c=x+y.
                    for (NameValuePair np : all) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(np.getName(), getParamsEncoding()));
                        body.append('=');
                        // A null value is sent as an empty value (name=) rather than as the text
                        // null.
                        body.append(URLEncoder.encode(np.getValue() == null ? "" : np.getValue(), getParamsEncoding()));
                    }
                    return body.toString().getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException e) {
                    // Wrapped unchecked because getBody can only declare AuthFailureError.
                    throw new RuntimeException(e);
                }
            }
        };
        // 加入超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A null trustStore sends the request on RequestManager's shared queue. Otherwise it joins
        // the TLS queue for that store pair.
        if (trustStore == null) {
            RequestManager.addRequest(stringRequest, null);
        } else {
            getSSLQueue(context, trustStore, keyStore).add(stringRequest);
        }
    }

    /** The setting app.hostmap ("from=to,...") points a host the code names, e.g. a fixed address, elsewhere. */
    static String mapHost(String url) {
        // The property is read on every call, so a change takes effect on the next request. Only
        // the first matching pair is applied, and entries without exactly one = are skipped.
        // Example: with app.hostmap set to h1=h2:81, a url containing //h1/x becomes //h2:81/x. An
        // unset property splits into one empty entry with no =, so the url comes back unchanged.
        for (String pair : System.getProperty("app.hostmap", "").split(",")) {
            String[] ft = pair.split("=");
            if (ft.length == 2 && url.contains("//" + ft[0])) {
                return url.replace("//" + ft[0], "//" + ft[1]);
            }
        }
        return url;
    }

    /**
     * 加密通道的请求队列: 信任 res/raw 里的证书库, 并出示客户端证书
     */
    private static synchronized RequestQueue getSSLQueue(Context context, String trustStore, String keyStore) {
        // Queues are keyed by trustStore alone, so the first key store seen with a given trust
        // store fixes that queue's socket factory. The method is synchronized so that two threads
        // cannot each build a queue for the same store.
        RequestQueue queue = sslQueues.get(trustStore);
        if (queue == null) {
            // The cached queue holds the application context, so an activity passed in is not kept
            // alive by the map.
            Context app = context.getApplicationContext();
            // HurlStack gets a null UrlRewriter, and it applies the socket factory only to https
            // connections.
            queue = Volley.newRequestQueue(app, new HurlStack(null, getSSLSocketFactory(app, trustStore, keyStore)));
            sslQueues.put(trustStore, queue);
        }
        return queue;
    }

    /**
     * Public so HttpUtils can reuse the same certificate setup. A store with no raw resource
     * leaves its side null, and SSLContext.init then uses the platform default for that side. Any
     * load or init failure is logged and yields null.
     */
    public static SSLSocketFactory getSSLSocketFactory(Context context, String trustStore, String keyStore) {
        try {
            TrustManager[] trustManagers = null;
            KeyStore trust = loadStore(context, trustStore);
            if (trust != null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                trustManagers = tmf.getTrustManagers();
            }
            KeyManager[] keyManagers = null;
            KeyStore key = loadStore(context, keyStore);
            if (key != null) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The same password unlocks both the key store and the private keys inside it.
                kmf.init(key, SSL_PWD.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom makes SSLContext use its default random source.
            sslContext.init(keyManagers, trustManagers, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            Log.e("ssl", "证书加载失败", e);
            return null;
        }
    }

    /** 按名字读取 res/raw 里的证书库, 没有时返回null */
    private static KeyStore loadStore(Context context, String name) throws Exception {
        // getIdentifier returns 0 when no raw resource has that name, which loadStore reports as
        // null rather than as an error.
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) {
            return null;
        }
        InputStream in = context.getResources().openRawResource(id);
        try {
            KeyStore store = KeyStore.getInstance(SSL_STORE_TYPE);
            store.load(in, SSL_PWD.toCharArray());
            return store;
        } finally {
            // Closed in finally, so the stream is released even when load throws on a wrong
            // password or format.
            in.close();
        }
    }
}
