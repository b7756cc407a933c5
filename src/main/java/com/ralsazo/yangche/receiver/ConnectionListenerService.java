/*
 * Polls the server for the signed-in user's session status while the service is started. A
 * main-thread Handler first fires after 10 s; each tick reschedules itself for 6 s later and then
 * starts a new thread for the HTTP request. When the response body is exactly "701", the reply is
 * handled back on the main thread, which sends ACTION_ALLOPATRY to this package and stops the
 * timer. A null mTimerTask means polling is off, and both the timer and the reply handler check
 * it.
 */
package com.ralsazo.yangche.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.HttpUtils;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 监听用户状态（异地登录）的服务
 */
public class ConnectionListenerService extends Service {
    private static final String TAG = "ConnectionListenerService";
    public static final String ACTION_ALLOPATRY = "com.ralsazo.yangche.ACTION_ALLOPATRY";
    private Context mContext;
    // 定时器在主线程的Handler上按时执行, 请求在子线程
    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private Runnable mTimerTask = null;
    /**
     * One Intent is reused for every broadcast; the reply handler recreates it if it is ever null.
     */
    private Intent intent = new Intent(ACTION_ALLOPATRY);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "监听用户状态的服务已启动...");
        // Set before the timer starts, so every request sees a non-null context.
        mContext = this;
        startTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "监听用户状态的服务已停止...");
        stopTimer();
    }

    /**
     * 启动异地登录定时器
     */
    public void startTimer() {
        // When offline, only a toast is shown and nothing is scheduled; polling begins only on a
        // later start command.
        if (!Utils.isNetworkConnected(this)) {
            ToastUtil.showShort(this, R.string.networkError);
        } else {
            // This guard stops repeated start commands from launching a second callback chain.
            if (mTimerTask == null) {
                mTimerTask = new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "正在监听用户状态...");
                        // Rescheduling before the request keeps a steady 6 s cadence whatever the
                        // request takes, so slow requests can overlap on separate threads.
                        mTimer.postDelayed(this, 6000);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getUserStatus();
                            }
                        }).start();
                    }
                };
                // Ticks land at 10 s, 16 s, 22 s and so on after start.
                mTimer.postDelayed(mTimerTask, 10000); // 10秒后启动,每6秒（6000毫秒）调用mTimerTask
            }
        }
    }

    /**
     * 获取用户状态
     */
    private void getUserStatus() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Credentials are read from the application singleton on every poll, so a changed token is
        // picked up on the next request.
        nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
        nameValuePairs.add(new BasicNameValuePair("udid", AppAplication.getInstance().getUdid()));
        nameValuePairs.add(new BasicNameValuePair("access_token", AppAplication.getInstance().getToken().getAccess_token()));
        String result = null;
        try {
            result = HttpUtils.getFromWebByHttpClient(mContext,
                    "http://service.example:8080/yangche3/service/customer/private/cust_status_121.do",
                    nameValuePairs);
            // Any other result, including null, leaves polling running.
            if ("701".equals(result)) {
                // Posting to the main thread keeps reads and writes of mTimerTask on the same
                // thread as the timer.
                mTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the timer has already stopped, for example after an earlier "701"
                        // reply or onDestroy, a late reply does nothing, so at most one broadcast
                        // is sent per polling run.
                        if (mTimerTask == null) {
                            return;
                        }
                        LogUtils.i(TAG, "用户账号异地登录");
                        if (intent == null) {
                            intent = new Intent(ACTION_ALLOPATRY);
                        }
                        // Restricting the broadcast to this package keeps it from being delivered
                        // to other apps.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        stopTimer();
                    }
                });
            }
        } catch (Exception e) {
            // Failed requests are only printed, and the next tick retries.
            e.printStackTrace();
        }
    }

    /**
     * 终止定时器
     */
    public void stopTimer() {
        LogUtils.i(TAG, "停止监听用户状态的...");
        if (mTimerTask != null) {
            // Only pending posts are removed; a request thread already running still finishes, and
            // its reply is then dropped by the null check.
            mTimer.removeCallbacks(mTimerTask);
            mTimerTask = null;
        }
    }
}
