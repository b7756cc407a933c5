/*
 * Base activity for the app's screens. In onCreate it initializes the Volley RequestManager, fills
 * activity, context and tag, registers a NetReceiver for NET_CHANGE_ACTION, and sets itself as the
 * static NetReceiver handler. onResume claims the handler again and adds swipe-to-finish to
 * whichever swipe layout the screen contains. onDestroy unregisters the receiver and clears the
 * handler only if it still points here. finish and back presses add a slide-out animation for
 * every screen except MainActivity.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.NetReceiver;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.SildingFinishLinearLayout;
import com.ralsazo.chebymall.view.SildingFinishRelativeLayout;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.dataprocess.LogUtils;

public class BaseActivity extends FragmentActivity implements NetReceiver.netEventHandler {
    /**
     * lastIndexOf("/") returns -1 when the local class name has no slash, so substring(0) keeps
     * the whole name, for example "activity.BaseActivity".
     */
    protected String tag;
    protected Activity activity;
    protected Context context;
    protected NetReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化Volley请求队列
        RequestManager.init(this);

        activity = this;
        context = this;
        tag = getLocalClassName().substring(getLocalClassName().lastIndexOf("/") + 1);

        receiver = new NetReceiver();
        IntentFilter filter = new IntentFilter(NetReceiver.NET_CHANGE_ACTION);
        // Each instance registers its own receiver; onDestroy unregisters it.
        registerReceiver(receiver, filter);
        // The static handler is replaced on each create and resume, so net changes go to the most
        // recently resumed activity.
        NetReceiver.handler = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetReceiver.handler = this;
        // Runs in onResume, after subclasses have called setContentView in onCreate, so the view
        // lookups can succeed; a screen may have neither, one or both of these layouts.
        SildingFinishRelativeLayout sildingFinishRelativeLayout =(SildingFinishRelativeLayout) findViewById(R.id.sildingFinishRelativeLayout);
        if (sildingFinishRelativeLayout!=null) {
            sildingFinishRelativeLayout.setBackgroundResource(R.color.bg_color);
            sildingFinishRelativeLayout.setOnSildingFinishListener(new SildingFinishRelativeLayout.OnSildingFinishListener() {
                @Override
                public void onSildingFinish() {
                    finish();
                }
            });
        }

        SildingFinishLinearLayout sildingFinishLinearLayout = (SildingFinishLinearLayout) findViewById(R.id.sildingFinishLinearLayout);
        if (sildingFinishLinearLayout != null) {
            sildingFinishLinearLayout.setBackgroundResource(R.color.bg_color);
            sildingFinishLinearLayout.setOnSildingFinishListener(new SildingFinishLinearLayout.OnSildingFinishListener() {
                @Override
                public void onSildingFinish() {
                    finish();
                }
            });
        }
    }

    protected void executeRequest(Request<?> request) {
        // This activity is passed along with the request to RequestManager.
        RequestManager.addRequest(request, this);
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a timeout or an HTTP 500 reply shows a toast; every other Volley error is
                // silent.
                if (volleyError instanceof TimeoutError) {
                    StringUtil.showToast(activity, "网络请求超时");
                } else if (volleyError.networkResponse != null && 500 == volleyError.networkResponse.statusCode) {
                    StringUtil.showToast(activity, "服务器出现异常");
                }
            }
        };
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after super.finish; any class whose local name contains
        // "MainActivity" keeps the default transition.
        if (!getLocalClassName().contains("MainActivity")) {
            overridePendingTransition(0, R.anim.base_slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back presses get the same slide-out rule as finish.
        if (!getLocalClassName().contains("MainActivity")) {
            overridePendingTransition(0, R.anim.base_slide_right_out);
        }
    }

    @Override
    public void onNetChange() {
        LogUtils.i(tag, "onNetChange");
        // Only loss of connectivity produces a message; regaining it is just logged.
        if (!SystemUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Cleared only while it still points here, so a newer activity that has since claimed the
        // handler keeps receiving network changes.
        if (NetReceiver.handler == this) {
            NetReceiver.handler = null;
        }
    }
}
