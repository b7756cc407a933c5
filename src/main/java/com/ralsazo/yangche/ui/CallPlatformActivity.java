/*
 * Shows a waiting screen after the user calls the platform, and polls the server for the user's
 * status until a reply ends the wait. A java.util.Timer runs isDistribution one second after
 * onCreate and then every ten seconds. Each reply copies the status and the bid, task and p ids
 * into the application object, and the status decides whether to close the screen, change the
 * message or keep waiting. The cancel text sends the user id and the stored p id and closes the
 * screen when the result is 1. stopTimer runs on the closing statuses and in onDestroy, and the
 * back key is swallowed.
 */
package com.ralsazo.yangche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.model.UserStatus;
import com.ralsazo.yangche.http.process.CanclePlatformProcess;
import com.ralsazo.yangche.http.process.GetUserStatusDataProcess;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/** 
*
* 呼叫平台等待页面
* 
*/
public class CallPlatformActivity extends BaseActivity {
	private TextView tv_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_platform);
		tv_content = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isNetworkConnected(activity)){
					showDialog("取消呼叫...");
					// nameValuePairs is an inherited list that the polling request also uses, so
					// it is cleared before each request. The p_id sent here is the value the
					// polling replies keep updating.
					nameValuePairs.clear();
					nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
					nameValuePairs.add(new BasicNameValuePair("p_id", AppAplication.getInstance().getPId()));
					DataProcess process = new CanclePlatformProcess(activity,
							nameValuePairs);
					try {
						process.processDataWithHandler(new DataProcessHandler() {
							public void process(Object response, int errorCode) {
								dialog.dismiss();
								Result resultResponse = (Result) response;
								if (errorCode == 200 && resultResponse != null && resultResponse.getResult() == 1) {
									ToastUtil.showShort(activity, "取消成功");
									finish();
								}else{
									ToastUtil.showShort(activity, "取消失败");
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		startTimer();
	}
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	public void startTimer() {
		if (!isNetworkConnected(CallPlatformActivity.this)) {
			ToastUtil.showShort(CallPlatformActivity.this, R.string.networkError);
			return;
		}
		// The timer and task are created only when absent. stopTimer nulls both, so a later start
		// builds fresh ones.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				public void run() {
					isDistribution();
				}
			};
		}
		if (mTimer != null && mTimerTask != null) {
			// The first poll runs after 1 000 ms and then every 10 000 ms, so the server is asked
			// about six times a minute until a closing status arrives.
			mTimer.schedule(mTimerTask, 1000, 10 * 1000);
		}
	}
	private void isDistribution() {
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		GetUserStatusDataProcess dataProcess = new GetUserStatusDataProcess(
				activity, nameValuePairs);
		try {
			dataProcess.processDataWithHandler(new DataProcessHandler() {

				public void process(Object response, int errorCode) {
					LogUtils.i("呼叫平台之后轮询用户的状态",String.valueOf(response));
					if (errorCode == 200&&response!=null) {
						UserStatus userStatus=(UserStatus)response;
						int result=userStatus.getResult();
						int status = userStatus.getStatus();
						if(!TextUtils.isEmpty(result+""))
						{
							// The ids are stored before the switch, so a cancel tap uses the p id
							// from the most recent reply.
							AppAplication.getInstance().setUserStatus(status);
							AppAplication.getInstance().setBidId(userStatus.getBid_id()+"");
							AppAplication.getInstance().setTaskId(userStatus.getTask_id()+"");
							AppAplication.getInstance().setPId(userStatus.getP_id()+"");
			    			
							// Statuses 0 and 3 stop polling and close the screen, 5 leaves polling
							// running, 6 changes the waiting text, and any other value is ignored
							// until the next poll.
							switch (status) {
							case 0:// 无技工抢单自动取消呼叫平台
								LogUtils.i("无技工抢单自动取消呼叫平台", "无技工抢单自动取消呼叫平台");
								stopTimer();
								finish();
								break;
							case 3:// 状态为进行中订单
								ToastUtil.showShort(activity, "状态为进行中订单");
								stopTimer();
								finish();
								break;
							case 5:// 已经呼叫平台
								LogUtils.i("已经呼叫平台", "已经呼叫平台");
								break;
							case 6:
								tv_content.setText("平台正为你分配技工，请稍候...");
								break;
							default:
								
							}
			    		}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stopTimer() {
		LogUtils.i(TAG, "stopTimer");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the user can leave only by a successful
			// cancel or when a closing status arrives.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			AppAplication.getInstance().setOrderStatus("1");
	    	Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		stopTimer();
		}
		
	};
}
