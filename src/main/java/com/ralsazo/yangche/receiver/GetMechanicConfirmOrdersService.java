/*
 * Polls for mechanic orders awaiting confirmation and broadcasts each successful result to this
 * package. While the service is started, a main-thread Handler runs a task 1 s after the start and
 * then again 10 s after each run finishes. Each run builds a GetMechanicConfirmOrdersProcess from
 * the user id, device id and access token and passes it a callback. On code 200, the callback puts
 * the returned list into a reused Intent as the "datas" extra and broadcasts it. onDestroy removes
 * the pending task.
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
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.MechanicConfirmOrders;
import com.ralsazo.yangche.http.process.GetMechanicConfirmOrdersProcess;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;

/**
 * 机师订单待确认轮询
 */
public class GetMechanicConfirmOrdersService extends Service {
    public static final String GET_MECHANIC_CONFIRM_ORDERS_ACTION = "com.fengangtech.communication.GetMechanicConfirmOrdersService";
    public static final String TAG="GetMechanicConfirmOrdersService";
    // 轮询在主线程的Handler上按时执行
    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private Runnable mTimerTask = null;
    private Context mContext;
	/**
	 * Reused for every broadcast, so each successful poll overwrites the previous "datas" extra.
	 */
	private Intent intent=new Intent(GET_MECHANIC_CONFIRM_ORDERS_ACTION);
    public static boolean isNeedPolling = false;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG, "启动服务了");
        return null;
    }

    /**
     * 开始轮询
     */
    private void startTimer() {
        // When offline at start, a toast is shown and no polling happens until another start
        // command.
        if (!Utils.isNetworkConnected(this)) {
            ToastUtil.showShort(this, R.string.networkError);
        } else {
            // Each start command cancels the old chain and begins a new one, so repeated starts
            // restart the 1 s delay instead of doubling the polling.
            if (mTimerTask != null) {
                mTimer.removeCallbacks(mTimerTask);
            }
            mTimerTask = new Runnable() {
                @Override
                public void run() {
                    // A fresh process is built on every run, with the credentials read again each
                    // time.
                    DataProcess dataProcess = new GetMechanicConfirmOrdersProcess(mContext, AppAplication.getInstance().getUserId_2(), AppAplication.getInstance().getUdid(), AppAplication.getInstance().getToken().getAccess_token());
                    try {
                        dataProcess.processDataWithHandler(new DataProcessHandler() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void process(Object data, int code) {
                                // Any code other than 200 sends no broadcast.
                                if (code == 200) {
                                    ArrayList<MechanicConfirmOrders> orderses = (ArrayList<MechanicConfirmOrders>) data;
                                    intent.putExtra("datas", orderses);
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }
                            }
                        });
					} catch (Exception e) {
						// The exception is only printed; the reschedule below comes after the try,
						// so polling continues.
						e.printStackTrace();
					}
                    // Scheduled at the end of the run, so the 10 s gap counts from when this run
                    // returns.
                    mTimer.postDelayed(this, 10000);
                }
            };

            // 1秒后启动,每10秒调用mTimerTask
            mTimer.postDelayed(mTimerTask, 1000);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        startTimer();
        LogUtils.i(TAG, "启动服务了");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "轮询已停止");
        // The null check makes onDestroy harmless when the timer never started, for example when
        // the device was offline.
        if (mTimerTask != null) {
            mTimer.removeCallbacks(mTimerTask);
            mTimerTask = null;
        }
        super.onDestroy();
    }
}
