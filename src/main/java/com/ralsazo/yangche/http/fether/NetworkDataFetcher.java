/*
 * Implements FetchBehavior by running a GET or POST through HttpUtils in an AsyncTask. The
 * response body goes to a CompleteCallback with code 1 when it is non-empty and 0 otherwise. One
 * progress view is shared by every instance through a static weak reference. It is shown before
 * the request and hidden after the callback returns, but only if setProgressBar was called
 * beforehand and the view has not been collected.
 */
package com.ralsazo.yangche.http.fether;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.fether.CompleteCallback;
import com.ralsazo.dataprocess.fether.FetchBehavior;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetworkDataFetcher implements FetchBehavior {

    // network
    private String url;
    /**
     * Any value other than GET or POST skips the request and reports an empty result with code 0.
     */
    private HttpRequestType typeOfHttp;
    private List<NameValuePair> nameValuePairs;
    /**
     * Static, so the most recent setProgressBar call applies to every fetcher, and the weak
     * reference lets a view from a closed screen be collected.
     */
    private static WeakReference<View> progressbarRef;
    // context
    private Context context;

    /**
     * Written on the background thread and returned from doInBackground. It starts empty, so a
     * request that never assigns it yields code 0.
     */
    private String result = "";

    private static String TAG = "NetworkDataFetcher";

    public NetworkDataFetcher(Context context, String url,
                              HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs) {
        this.context = context;
        this.url = url;
        this.typeOfHttp = typeOfHttp;
        this.nameValuePairs= nameValuePairs;
    }

    @Override
    public void dataFetchedComplete(final CompleteCallback callback) {
        try {
            new AsyncTask<Void, Void, String>() {


                @Override
                protected void onPreExecute() {
                    View progressbar = progressbarRef != null ? progressbarRef.get() : null;
                    if (progressbar != null) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... params) {
                    LogUtils.i(TAG, "" + String.valueOf(typeOfHttp));
                    try {
                        if (typeOfHttp == HttpRequestType.GET) {
                            result = HttpUtils.getFromWebByHttpClient(
                                    context, url, nameValuePairs);
                        } else if (typeOfHttp == HttpRequestType.POST) {
                            result = HttpUtils.PostFromWebByHttpClient(context, url,
                                    nameValuePairs);
                        }
                        // The half-second pause runs only when the request did not throw, and it
                        // delays the callback even when the response arrives quickly.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After an exception, whatever result held is returned; on a fresh fetcher
                        // that is empty, which becomes code 0.
                        return result;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    // 结果码: 0 失败, 1 成功
                    if (result == null || "".equals(result)) {
                        if (callback != null) {
                            callback.onResult(result, 0);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(result, 1);
                        }
                    }
                    View progressbar = progressbarRef != null ? progressbarRef.get() : null;
                    if (progressbar != null) {
                        // INVISIBLE hides the view but keeps its layout space, unlike GONE.
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                    super.onPostExecute(result);
                }

            }.execute();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public static void setProgressBar(View bar) {
        // Passing null clears the shared reference, so later fetches from any instance show no
        // progress view.
        progressbarRef = bar != null ? new WeakReference<View>(bar) : null;
    }
}
