/*
 * Runs an Android service that polls a server for the current call's bid status and turns each
 * reply into notifications, shared application state and a broadcast. onStartCommand starts a
 * repeating task on a main-thread Handler. Each tick sends task_id and user_id through a
 * DataProcess, whose GetBidsParser writes the size, bid_id, status and rescueType fields. The
 * handler callback then reads those fields and branches on status and on whether the app is in the
 * foreground. Statuses -1, 3, -5 and -2 end polling through stopTimer, while notifiedSize and
 * lastRescueType carry over between polls so that repeated bid notifications are suppressed.
 */
package com.ralsazo.yangche.receiver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.NewCallServiceActivity;
import com.ralsazo.yangche.util.NotificaUtils;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单状态轮询服务
 */
public class OrderStatusListenerService extends Service {
	public final static String TAG = "OrderStatusListenerService";
	// 判断是否需要启动轮询
	public static boolean isNeedPolling = false;
	// 轮询在主线程的Handler上按时执行
	private final Handler mTimer = new Handler(Looper.getMainLooper());
	private Runnable mTimerTask = null;
	private int size;
	private int status;
	private int bid_id;
	private Context mContext;
	/**
	 * One Intent is reused for every poll, so its size, status and bid_id extras are overwritten
	 * before each broadcast.
	 */
	private Intent intent = new Intent(ORDER_STATUS_ACTION);
	public final static String ORDER_STATUS_ACTION = "com.example.communication.RECEIVER";
	/**
	 * Holds the bid count already announced for the rescue type in lastRescueType, so a
	 * notification fires only when the count grows.
	 */
	private int notifiedSize;
	private String lastRescueType = "";
	private String rescueType;

	// 开启轮询
	public void startTimer() {
		LogUtils.i(TAG, "调用startTimer()");
		// Without a network nothing is scheduled, so polling begins only on a later start command.
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.showShort(this, R.string.networkError);
			return;
		}
		// Remove the previous task before replacing it, so repeated onStartCommand calls leave one
		// poller, not several: first poll after 3 s, then one every 6 s.
		if (mTimerTask != null) {
			mTimer.removeCallbacks(mTimerTask);
		}
		mTimerTask = new Runnable() {
			@Override
			public void run() {
				isAvailableMerchanics();
				// The task reposts itself after every poll whatever the result, so the loop runs
				// until stopTimer removes the callback.
				mTimer.postDelayed(this, 6 * 1000);
			}
		};
		mTimer.postDelayed(mTimerTask, 3 * 1000);
	}

	// 轮询
	private int isAvailableMerchanics() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.clear();
		// Both ids come from the application singleton, so the service always polls whichever task
		// is current there.
		params.add(new BasicNameValuePair("task_id", AppAplication
				.getInstance().getTaskId()));
		params.add(new BasicNameValuePair("user_id", AppAplication
				.getInstance().getUserId_2()));
		DataProcess timerProcess = new DataProcess() {
			@Override
			public void createFetcherAndParser() {
				// 判断网络是否连接
				if (Utils.isNetworkAvailable(mContext)) {
					fetcher = new JsonObjectVolleyNetworkDataFetcher(mContext,
							"http://service.example:8080/yangche3/service/customer/private/get_bids_status_new.do",
							params);
					parser = new GetBidsParser();
				}
			}
		};

		try {
			timerProcess.processDataWithHandler(new DataProcessHandler() {
				@Override
				public void process(Object data, int type) {
					// The data value is the status the parser passed to setResult, which it does
					// only when the reply's result is 1; size and bid_id are read from the fields
					// the parser wrote. Example: status 1 with bid_id_list [17, 23] gives size 2
					// and bid_id 17.
					int status = (Integer) data;
					intent.putExtra("size", size);
					intent.putExtra("status", status);
					intent.putExtra("bid_id", bid_id);
					// The first bid id is stored on every handled reply, whatever the status.
					AppAplication.getInstance().setBidId(bid_id + "");
					boolean appForeground = AppManager.getAppManager()
							.isAppOnForeground(OrderStatusListenerService.this);
					if (appForeground) {
						LogUtils.i(TAG, "app在前台运行");
						// getRunningTasks(1) returns at most the top task, and the class name of
						// its top activity is used, or an empty string if there is none.
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
						String className = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();// 完整类名
						// A changed rescue type means a new call, so counting of announced bids
						// restarts from zero.
						if (!lastRescueType.equals(rescueType)) {// 重置notifiedSize
							notifiedSize = 0;
							lastRescueType = rescueType;
						}
						// While NewCallServiceActivity is on top, no notification is shown and
						// polling is not stopped; only the broadcast below is sent.
						if (!className.contains("NewCallServiceActivity")) {
							LogUtils.i(TAG, "不是地图界面");
							if (status == 1) {
								// Notify only when the bid count has grown since the last
								// notification; notifiedSize then records the count already announced.
								if (notifiedSize < size) {// 有未查看的校时抢单信息
									LogUtils.i(TAG, "有技工抢单,请查看");
									NotificaUtils
											.notifyMsgForOrderStatusListener(
													OrderStatusListenerService.this,
													"有技工抢单,请进入呼叫界面查看",
													"通知",
													NewCallServiceActivity.class,
													rescueType);
									notifiedSize = size;
									lastRescueType = rescueType;
								}
							} else if (status == -1) {// 用户取消了订单
								AppAplication.getInstance().setNowRescueType(
										rescueType);
								AppAplication.getInstance().setBidId(bid_id + "");
								AppAplication.getInstance().setOrderStatus(
										status + "");
								stopTimer();
								LogUtils.i(TAG, "用户取消了订单,停止轮询");
							} else if (status == 3) {// 技工完成了服务
								NotificaUtils
										.notifyMsgForOrderStatusListener(
												OrderStatusListenerService.this,
												"请进入订单界面确认", "技工已申请任务完成",
												NewCallServiceActivity.class,
												rescueType);
								stopTimer();
								LogUtils.i(TAG, "技工完成了订单,停止轮询");
							} else if (status == -5) {// 技工没有在规定时间内选择提供服务
								NotificaUtils
										.notifyMsgForOrderStatusListener(
												OrderStatusListenerService.this,
												"技工没有在规定的时间内选择提供服务",
												"本次呼叫服务结束",
												NewCallServiceActivity.class,
												rescueType);
								AppAplication.getInstance().setNowRescueType(
										rescueType);
								AppAplication.getInstance().setOrderStatus(
										status + "");
								stopTimer();
							} else if (status == -2) {// 技工取消了订单
								NotificaUtils
										.notifyMsgForOrderStatusListener(
												OrderStatusListenerService.this,
												"技工取消了订单", "请查看详细信息",
												NewCallServiceActivity.class,
												rescueType);
								AppAplication.getInstance().setNowRescueType(
										rescueType);
								AppAplication.getInstance().setBidId(bid_id + "");
								AppAplication.getInstance().setOrderStatus(
										status + "");
								stopTimer();
								LogUtils.i(TAG, "技工取消了订单,停止轮询");
							}

						}
					} else {// 应用在后台
						LogUtils.i(TAG, "app在后台运行");
						if (!lastRescueType.equals(rescueType)) {// 重置notifiedSize
							notifiedSize = 0;
							lastRescueType = rescueType;
						}
						if (status == 1) {
							if (notifiedSize < size) {
								LogUtils.i(TAG, "有技工抢单,请查看");
								NotificaUtils.notifyMsgForOrderStatusListener(
										OrderStatusListenerService.this,
										"有技工抢单,请进入呼叫界面查看", "通知",
										NewCallServiceActivity.class,
										rescueType);
								notifiedSize = size;
							}
						} else if (status == -1) {// 用户取消了订单
							AppAplication.getInstance().setNowRescueType(
									rescueType);
							AppAplication.getInstance().setBidId(bid_id + "");
							AppAplication.getInstance().setOrderStatus(
									status + "");
							stopTimer();
							LogUtils.i(TAG, "用户取消了订单,停止轮询");
						} else if (status == 3) {// 技工完成了服务
							NotificaUtils.notifyMsgForOrderStatusListener(
									OrderStatusListenerService.this,
									"请进入订单界面确认", "技工已申请任务完成",
									NewCallServiceActivity.class, rescueType);
							stopTimer();
							LogUtils.i(TAG, "技工完成了订单,停止轮询");
						} else if (status == -5) {// 技工没有在规定时间内选择提供服务
							NotificaUtils.notifyMsgForOrderStatusListener(
									OrderStatusListenerService.this,
									"技工没有在规定的时间内选择提供服务", "本次呼叫服务结束",
									NewCallServiceActivity.class, rescueType);
							AppAplication.getInstance().setNowRescueType(
									rescueType);
							AppAplication.getInstance().setOrderStatus(
									status + "");
							stopTimer();
						} else if (status == -2) {// 技工取消了订单
							NotificaUtils.notifyMsgForOrderStatusListener(
									OrderStatusListenerService.this, "技工取消了订单",
									"请查看详细信息", NewCallServiceActivity.class,
									rescueType);
							AppAplication.getInstance().setNowRescueType(
									rescueType);
							AppAplication.getInstance().setBidId(bid_id + "");
							AppAplication.getInstance().setOrderStatus(
									status + "");
							stopTimer();
							LogUtils.i(TAG, "技工取消了订单,停止轮询");
						}
					}
					// The broadcast goes out for every handled reply, including those that just
					// stopped polling, so receivers see the final status.
					sendBroadcast(intent);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Callers always get 0 whatever happened.
		return 0;
	}

	// 暂停轮询
	public void stopTimer() {
		LogUtils.i(TAG, "轮询已停止");
		if (mTimerTask != null) {
			mTimer.removeCallbacks(mTimerTask);
			mTimerTask = null;
		}
		// The flag is written even when no task was pending, so onDestroy also records that
		// polling has ended.
		SpUtils.put(this, "is_polling", false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept for the anonymous DataProcess, which builds its fetcher with this context.
		mContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startTimer();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service runs only through start commands.
		return null;
	}

	@Override
	public void onDestroy() {
		// Removes any queued poll so the Handler does not run it after the service is gone.
		stopTimer();
	}

	/**
	 * 解析获取所有抢单id的接口返回的数据
	 */
	class GetBidsParser extends JsonObjectParser {
		@Override
		public void parserData() {
			// Replies are read from the get_bids_status_new_response object, and the bid list is
			// taken from inside it.
			JSONObject getBidsObject = getData().optJSONObject(
					"get_bids_status_new_response");
			// 所有bidid
			JSONArray bidsJsonArray = getBidsObject.optJSONArray("bid_id_list");
			// When the list is empty, size becomes 0 but bid_id keeps its value from an earlier
			// reply.
			if (bidsJsonArray != null && bidsJsonArray.length() > 0) {
				size = bidsJsonArray.length();
				bid_id = (Integer) bidsJsonArray.opt(0);
			} else {
				size = 0;
			}
			int res = getBidsObject.optInt("result");
			status = getBidsObject.optInt("status");
			rescueType = getBidsObject.optString("rescueType");
			LogUtils.i(TAG, "status=" + status + ";bid_id=" + bid_id
					+ ";rescueType=" + rescueType);
			// When result is not 1, the status and rescueType fields still change, but setResult
			// is not called.
			if (res == 1)
				setResult(status);
		}
	}

}
