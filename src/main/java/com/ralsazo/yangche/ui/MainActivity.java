/*
 * Drives the home map screen: it shows the user's position and nearby mechanics as markers, and
 * tracks a pending service call with a per-second elapsed counter and an offer count. Each
 * successful location fix updates geoLat/geoLng, recenters the camera and requests the mechanic
 * list, whose entries become markers that carry their Mechanic object for the info window. On each
 * resume the user's status is fetched, and its status code decides whether to start polling, stop
 * it, start the order-status service or open the platform screen. Broadcast receivers then push
 * order status, offer counts and confirmed orders into the views, and stopTimer tears the counter
 * and service down. Receiver registration is paired per lifecycle stage: one receiver in
 * onCreate/onDestroy, the other in onResume/onPause.
 */
package com.ralsazo.yangche.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.AdvertisInfo;
import com.ralsazo.yangche.http.model.Mechanic;
import com.ralsazo.yangche.http.model.UserStatus;
import com.ralsazo.yangche.http.parser.CallPlatformParser;
import com.ralsazo.yangche.http.parser.RefitAndRescueMechanicListParser;
import com.ralsazo.yangche.http.process.AdvertistInfoProcess;
import com.ralsazo.yangche.http.process.CallPlatformProcess;
import com.ralsazo.yangche.http.process.CancleTaskProcess;
import com.ralsazo.yangche.http.process.GetUserStatusDataProcess;
import com.ralsazo.yangche.location.LocationTask;
import com.ralsazo.yangche.location.OnLocationGetListener;
import com.ralsazo.yangche.location.PositionEntity;
import com.ralsazo.yangche.receiver.ConnectionListenerService;
import com.ralsazo.yangche.receiver.GetMechanicConfirmOrdersService;
import com.ralsazo.yangche.receiver.OrderStatusListenerService;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.dataprocess.Constant;
import com.ralsazo.yangche.util.DateUtils;
import com.ralsazo.yangche.util.NotificaUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.yangche.util.StartUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves as the map's location source and as its marker-click, camera, info-window and
 * info-window-click listener, so all map callbacks land on this instance; onClick dispatches
 * button clicks by view id.
 */
public class MainActivity extends BaseActivity implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnCameraChangeListener, OnLocationGetListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {

	/**
	 * Intent extra key; onNewIntent finishes this activity when a delivered intent carries it set
	 * to true.
	 */
	public static final String EXIST = "exist";

	private MapView mapView;
	private AMap aMap;

	private TextView tv_cancelCall;
	private TextView tv_title;

	private OnLocationChangedListener mListener;

	/**
	 * Current coordinates: they start from the saved position or a fixed default, are overwritten
	 * by each successful fix, and are what the locate button and the platform call use.
	 */
	private double geoLng; // 经纬
	private double geoLat;

	/**
	 * Seconds per minute; it splits the elapsed counter into minutes and seconds and, times 1000,
	 * gives the 60000 ms location update interval.
	 */
	private static final int MINUTE = 60;

	private ImageView zoom_in;
	private ImageView zoom_out;

	/**
	 * Created lazily in activate and destroyed and nulled in deactivate, so each restart of
	 * location updates builds a new one.
	 */
	private LocationManagerProxy mAMapLocationManager;

	private CheckBox ckb_traffic;

	private TextView tv_costTime;
	private LinearLayout ll_polling;
	private TextView tv_polling;

	private TextView tv_remind_status;// 任务通知
	/**
	 * Last status received by PollingReveiver, 0 until the first broadcast; the cancel-call button
	 * only acts when it is 0, 1 or 10.
	 */
	private int orderStatus;

	private NetworkImageView avatar;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so status broadcasts are handled even
	 * while the screen is paused.
	 */
	private PollingReveiver pollingReveiver;
	private IntentFilter intentFilter;
	/**
	 * Set when polling creates a new timer so stopTimer can stop the same order-status service;
	 * stays null if polling never started.
	 */
	private Intent orderStatusIntent;

	private TextView tv_orders;

	private BadgeView badge;

	/**
	 * Registered in onResume and unregistered in onPause; the two calls must stay paired because
	 * unregistering a receiver that is not registered throws.
	 */
	private PollingMechanicConfirmOrdersReceiver mechanicConfirmReceiver;
	private IntentFilter mechanicConfirmFilter;
	/**
	 * Bid ids of mechanic-confirmed orders, rebuilt from scratch on every confirm broadcast and
	 * read by the reminder click handler.
	 */
	private ArrayList<String> list_mechanic_confirm_orders = new ArrayList<String>();

	private LocationTask mLocationTask;
	/**
	 * Set when a marker is tapped so a tap on the bare map can hide that marker's info window.
	 */
	private Marker mMarker; // 有数据的maker

	/**
	 * Shows the offer counter and cancel button and switches the title to the waiting text while a
	 * call is pending.
	 */
	private void viewAbleCalllayout() {
		ll_polling.setVisibility(View.VISIBLE);
		tv_cancelCall.setVisibility(View.VISIBLE);
		tv_title.setText("等待应答");
	}

	/**
	 * Reverses viewAbleCalllayout; the cancel button becomes INVISIBLE rather than GONE, so it
	 * keeps its space in the layout.
	 */
	private void inViewAbleCalllayout() {
		ll_polling.setVisibility(View.GONE);
		tv_cancelCall.setVisibility(View.INVISIBLE);
		tv_title.setText("车必应");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.yangche_home).setVisibility(View.VISIBLE);

		setTitle(this, "车必应");

		pollingReveiver = new PollingReveiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// This receiver lives for the whole activity and is unregistered only in onDestroy.
		registerReceiver(pollingReveiver, intentFilter);

		mechanicConfirmReceiver = new PollingMechanicConfirmOrdersReceiver();
		mechanicConfirmFilter = new IntentFilter();
		mechanicConfirmFilter
				.addAction("com.fengangtech.communication.GetMechanicConfirmOrdersService");

		tv_title = (TextView) findViewById(R.id.tv_title);

		// Alpha 220 of 255 makes the bottom bar background slightly translucent over the map.
		findViewById(R.id.linear_bottom).getBackground().setAlpha(220);

		tv_cancelCall = (TextView) findViewById(R.id.tv_cancelCall);

		tv_polling = (TextView) findViewById(R.id.tv_polling);

		ll_polling = (LinearLayout) findViewById(R.id.ll_polling);

		tv_costTime = (TextView) findViewById(R.id.tv_costTime);

		mapView = (MapView) findViewById(R.id.map);
		// The map view must get onCreate before init, because init calls getMap and moves the
		// camera.
		mapView.onCreate(savedInstanceState);

		avatar = (CircleImageView) findViewById(R.id.menu_icn_head);
		avatar.setDefaultImageResId(R.drawable.avatar);
		avatar.setErrorImageResId(R.drawable.avatar);

		tv_remind_status = (TextView) findViewById(R.id.tv_remind_status);
		// Hidden until a confirmed-orders broadcast brings at least one bid id.
		tv_remind_status.setVisibility(View.INVISIBLE);

		init();

		// The location helper is a shared instance; its single-locate results arrive in
		// onLocationGet.
		mLocationTask = LocationTask.getInstance(getApplicationContext());
		mLocationTask.setOnLocationGetListener(this);

		userLoginChat();

		startService(new Intent(activity, ConnectionListenerService.class));

		AppManager.getAppManager().addActivity(activity);

		getAdvertinfo();

	}

	public void userLoginChat() {
	}

	private void init() {
		// 初始化地图控制器对象
		if (aMap == null) {
			// aMap stays set once obtained, so setUpMap registers the map listeners only once per
			// activity.
			aMap = mapView.getMap();
			setUpMap();
		}
		initWidgets();
		setListener();

		// 初始化地图默认位置
		if (!TextUtils.isEmpty(last_know_lat)) {
			// When the saved latitude is non-empty, both saved strings must parse as doubles,
			// otherwise parseDouble throws NumberFormatException.
			geoLat = Double.parseDouble(last_know_lat);
			geoLng = Double.parseDouble(last_know_lng);
		} else {
			// Fallback used when nothing is saved yet; these values stay in geoLat/geoLng until
			// the first fix.
			geoLat = 39.908722;
			geoLng = 116.397496;
		}

		// A saved latitude of "0.0" counts as no saved value for the camera, so the view then
		// opens on Constant.TIANANMEN at zoom 15 instead.
		if (!"".equals(last_know_lat) && !"0.0".equals(last_know_lat)) {
			changeCamera(
					CameraUpdateFactory
							.newCameraPosition(new CameraPosition(new LatLng(
									Double.parseDouble(last_know_lat),
									Double.parseDouble(last_know_lng)), 15, 0,
									0)), null);
		} else {
			changeCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition(
							Constant.TIANANMEN, 15, 0, 0)), null);

		}

	}

	/**
	 * 设置高德地图事件监听
	 */
	private void setUpMap() {
		// 监听可见区域地图变化，放大缩小
		aMap.setOnCameraChangeListener(this);
		// 地图定位事件监听
		aMap.setLocationSource(this);// 设置定位监听
		// With this activity set as location source, enabling my-location lets the map call
		// activate, which starts periodic updates.
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		// 显示指南针
		aMap.getUiSettings().setCompassEnabled(true);
		// 隐藏地图的缩放按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);

		aMap.setOnMarkerClickListener(MainActivity.this);// 添加点击marker监听事件
		aMap.setOnInfoWindowClickListener(this); // 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		// Tapping anywhere off a marker closes the info window of the last tapped marker.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				LogUtils.i("setOnMapClickListener", latLng.toString());
				if (mMarker != null) {
					mMarker.hideInfoWindow();
				}

			}
		});
	}

	private void initWidgets() {
		zoom_in = (ImageView) findViewById(R.id.zoom_in);
		zoom_out = (ImageView) findViewById(R.id.zoom_out);
		tv_orders = (TextView) findViewById(R.id.tv_orders);
		ckb_traffic = (CheckBox) findViewById(R.id.ckb_traffic);
		// The traffic layer follows the checkbox state, with a toast for each change.
		ckb_traffic
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ToastUtil.showShort(activity, "开启实时路况");
						} else {
							ToastUtil.showShort(activity, "关闭实时路况");
						}
						aMap.setTrafficEnabled(isChecked);
					}
				});

		// The badge attaches to tv_orders, so it is built only after that view has been found.
		initBadgeView();
	}

	private void setListener() {
		// Both zoom buttons go through this activity's onClick, whose first check sends a
		// logged-out user to login.
		zoom_in.setOnClickListener(this);
		zoom_out.setOnClickListener(this);
		findViewById(R.id.menu_icn_head).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(MyInfoActivity.class);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

		// Clears the app notification whenever the screen comes back to the foreground.
		NotificaUtils.cancelNotification(activity);

		LogUtils.i("注册广播接收器", "注册广播接收器");
		// Registered on every resume; the confirm-orders service is started right after and both
		// are undone in reverse order in onPause.
		registerReceiver(mechanicConfirmReceiver, mechanicConfirmFilter);
		Intent getMechanicConfirmOrdersIntent = new Intent(this,
				GetMechanicConfirmOrdersService.class);
		startService(getMechanicConfirmOrdersIntent);

		// 加载头像
		String photo = AppAplication.getInstance().getPhoto();
		// A server photo URL wins over the local avatar file; trim() needs getPhoto and getAvatar
		// to return non-null strings, and with neither set the default image stays.
		if (!TextUtils.isEmpty(photo.trim())) {
			LogUtils.i("获取服务器的头像", photo);
			avatar.setImageUrl(photo, RequestManager.getImageLoader());
		} else {
			String localAvatarPath = AppAplication.getInstance().getAvatar();
			if (!TextUtils.isEmpty(localAvatarPath.trim())) {
				LogUtils.i("获取本地的头像", localAvatarPath);
				// decodeFile returns null for a path it cannot decode, which leaves the image view
				// without a bitmap.
				Bitmap bitmap = BitmapFactory.decodeFile(localAvatarPath);
				avatar.setImageBitmap(bitmap);
			}

		}

		// Status is fetched again on every resume, so the call layout and counter follow the
		// server after returning from other screens.
		getUserStatus();

	}

	// 查询是否存在呼救的任务
	private void getUserStatus() {
		// Without a user id no request is sent and the screen keeps its current state.
		if (TextUtils.isEmpty(user_id)) {
			LogUtils.i("getUserStatus", "还没有user_id");
		} else {
			// nameValuePairs is shared by the requests on this screen, so it is cleared first to
			// avoid resending an earlier request's parameters.
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
			DataProcess dataProcess = new GetUserStatusDataProcess(activity,
					nameValuePairs);
			try {
				dataProcess.processDataWithHandler(new DataProcessHandler() {

					@Override
					public void process(Object datas, int errorCode) {
						// Non-200 or empty replies are ignored, leaving badge, counter and stored
						// ids unchanged.
						if (errorCode == 200 && datas != null) {
							UserStatus userStatus = (UserStatus) datas;

							int result = userStatus.getResult();
							int status = userStatus.getStatus();
							int bid_id = userStatus.getBid_id();
							int task_id = userStatus.getTask_id();
							int processing_size = userStatus
									.getProcessing_size();
							LogUtils.i("processing_size", processing_size + "");
							// Any positive count of orders in progress shows on the orders badge;
							// zero or below hides it.
							if (processing_size > 0) {

								showBadge(processing_size + "");

							} else {
								hideBadge();
							}

							String callTime = userStatus.getCallTime();

							// The stored call time is what polling reads to resume the elapsed
							// counter.
							AppAplication.getInstance().setCallTime(callTime);

							if (!TextUtils.isEmpty(result + "")) {
								AppAplication.getInstance().setUserStatus(
										status);

								LogUtils.i("getUserStatus", userStatus
										.toString());
								// 1和2的时候进行轮询，0停止轮询
								switch (status) {

								case 0:
									stopTimer();
									break;
								case 1:
								case 2:
									sendPolling(status);
									// The is_polling flag records that a call is pending; a
									// successful cancelTask sets it back to false.
									SpUtils.put(activity, "is_polling", true);
									break;
								case 3:
									inViewAbleCalllayout();
									startService(new Intent(MainActivity.this,
											OrderStatusListenerService.class));
									break;

								// Status 5 or 6 opens the platform call screen; status values not
								// listed in this switch change no view.
								case 5:
								case 6:
									startActivity(CallPlatformActivity.class);
									break;
								}

								// Bid and task ids are stored whatever the status; cancelTask
								// later sends this task id.
								AppAplication.getInstance().setBidId(
										bid_id + "");
								AppAplication.getInstance().setTaskId(
										task_id + "");

							}

						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Status 1 or 2 shows the waiting layout, 3 hides it and 0 leaves the views alone; in every
	 * case polling() then starts or keeps the counter.
	 */
	private void sendPolling(int status) {
		switch (status) {

		case 0:

			break;

		case 1:// 等待应答
		case 2:// 处理中

			LogUtils.i("sendPolling", "需要轮询");
			viewAbleCalllayout();

			break;
		case 3:
			inViewAbleCalllayout();
			break;

		}
		polling();
	}

	private void polling() {
		// With no stored call time the counter starts at 1, and a getTimeInterval result of 0 also
		// becomes 1; otherwise it resumes from the interval, which the handler shows as seconds,
		// so 75 displays 01:15.
		String callTime = AppAplication.getInstance().getCallTime();
		int timeInterval = 1;
		if (!TextUtils.isEmpty(callTime)) {
			timeInterval = DateUtils.getTimeInterval(callTime);
		}

		if (timeInterval == 0) {
			timeInterval = 1;
		}
		second = timeInterval;

		// Task and timer are built only when absent; stopTimer nulls both, so the next polling
		// after a stop builds fresh ones, since a cancelled Timer or TimerTask cannot be scheduled
		// again.
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Posts the current count to the handler, then increments it, so the first
					// tick displays the starting value.
					mHandler.sendEmptyMessage(second++);
				}
			};
		}

		if (mTimer == null) {
			// The order-status service starts together with each new timer, and orderStatusIntent
			// keeps it for stopTimer.
			orderStatusIntent = new Intent(MainActivity.this,
					OrderStatusListenerService.class);
			startService(orderStatusIntent);
			mTimer = new Timer();
		}

		if (mTimerTask != null) {
			// A task that was never scheduled reports 0 here, while a running one reports a real
			// timestamp, so repeat calls skip the schedule that would otherwise throw
			// IllegalStateException; the task then fires at once and every 1000 ms.
			long scheduledExecutionTime = mTimerTask.scheduledExecutionTime();
			LogUtils.i("scheduledExecutionTime", scheduledExecutionTime + "");
			if (scheduledExecutionTime <= 1) {
				mTimer.schedule(mTimerTask, 0, 1 * 1000);
			}
		}
	}

	private void stopTimer() {
		// The texts and layout are reset first, so the views clear even when no timer exists.
		tv_polling.setText("0");
		tv_costTime.setText("00:00");
		inViewAbleCalllayout();
		// 如果定时任务存在,则停止定时任务
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// The service is stopped only if polling started it at least once.
		if (orderStatusIntent != null) {
			stopService(orderStatusIntent);
		}
		LogUtils.i(TAG, "结束轮询");

	}


	public static final int REQUEST_CODE_START_ALREADYOFFERPRICEACTIVITY = 250;



	private Timer mTimer;
	private TimerTask mTimerTask = null;
	/**
	 * Elapsed seconds shown in tv_costTime, set by each polling call and advanced by the timer
	 * task.
	 */
	private int second = 0;

	// 将已用的秒数显示为 分:秒
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Created on the UI thread, so the timer thread's messages update the views here; msg.what
		// carries the elapsed seconds.
		@Override
		public void handleMessage(Message msg) {
			// Below 10 seconds the zero is padded by hand, so 7 shows 00:07 and 42 shows 00:42.
			if (msg.what < 10) {
				tv_costTime.setText(String.format("00:0%d", msg.what));
			} else if (msg.what < MINUTE) {
				tv_costTime.setText(String.format("00:%d", msg.what));
			} else {
				// From one minute up the value is split, e.g. 65 gives minute 1 and seconds 5,
				// shown as 01:05, 605 shows 10:05 and 725 shows 12:05.
				int minute = msg.what / MINUTE;
				int seconds = msg.what % MINUTE;
				if (seconds < 10) {
					if (minute < 10) {
						tv_costTime.setText(String.format("0%d:0%d", minute,
								seconds));
					} else {
						tv_costTime.setText(String.format("%d:0%d", minute,
								seconds));
					}
				} else if (minute < 10) {
					tv_costTime.setText(String.format("0%d:%d", minute,
							seconds));
				} else {
					tv_costTime.setText(String.format("%d:%d", minute,
							seconds));
				}
			}
		}
	};

	// 取消任务
	private void cancelTask() {
		// Asks for confirmation; only the positive button sends the cancel request, the negative
		// one just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("是否取消呼叫服务");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog("取消呼叫...");
				nameValuePairs.clear();
				nameValuePairs.add(new BasicNameValuePair("task_id",
						AppAplication.getInstance().getTaskId()));

				DataProcess dataProcess = new CancleTaskProcess(activity,
						nameValuePairs);

				try {
					dataProcess.processDataWithHandler(new DataProcessHandler() {

						@Override
						public void process(Object datas, int errorCode) {
							// The progress dialog is dismissed for any outcome before the result
							// is checked.
							MainActivity.this.dialog.dismiss();
							if (errorCode == 200) {
								ToastUtil.showShort(activity, "取消呼叫成功");
								// On success the locally stored status and pending flag are
								// cleared along with the counter; on failure everything stays as
								// it was.
								AppAplication.getInstance().setUserStatus(0);
								SpUtils.put(activity, "is_polling", false);
								stopTimer();
							} else {
								ToastUtil.showShort(activity, "取消呼叫失败");
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused and drops the map's callback.
		deactivate();
		Intent getMechanicConfirmOrdersIntent = new Intent(this,
				GetMechanicConfirmOrdersService.class);
		// Confirm-orders service and receiver are undone in the reverse order of onResume.
		stopService(getMechanicConfirmOrdersIntent);
		unregisterReceiver(mechanicConfirmReceiver);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		LogUtils.i(TAG, "onDestory");
		super.onDestroy();
		LogUtils.i("取消广播接收器", "取消广播接收器");
		// Pairs with the registration in onCreate.
		unregisterReceiver(pollingReveiver);

		mapView.onDestroy();

		mLocationTask.onDestroy();

		// Stopping the counter here keeps its timer thread and the order-status service from
		// outliving the activity.
		stopTimer();
		stopService(new Intent(activity, ConnectionListenerService.class));
	}

	@Override
	public void onClick(View v) {
		// Without a login every click opens the login screen and closes this one, whichever view
		// was tapped.
		if (!AppAplication.getInstance().isLogin()) {
			startActivity(LoginActivity.class);
			finish();
		} else {
			int i = v.getId();
			if (i == R.id.ll_polling) {
				// tv_polling holds the offer count as text set by stopTimer and PollingReveiver;
				// parseInt throws if it is not a number.
				int pollingCount = Integer.parseInt(tv_polling.getText()
						.toString());
				if (pollingCount == 0) {
					// 当进来后里面没数据的时候提示
					ToastUtil.showShort(activity, "还没有技工抢单请耐心等待");
				} else if (pollingCount > 0) {
					Intent intentToListView = new Intent();
					intentToListView.setClass(activity,
							AlreadyOfferPriceActivity.class);
					startActivity(intentToListView);
				}

			} else if (i == R.id.tv_cancelCall) {
				// 取消任务

				if (orderStatus == 0 || orderStatus == 1 || orderStatus == 10) {
					// 如果是0、1或10的时候可以进行取消任务
					cancelTask();
				}

			} else if (i == R.id.tv_orders) {
				Intent intent = new Intent(activity, FinishedOrdersActivity.class);

				intent.putExtra("item", 2);
				startActivity(intent);

			} else if (i == R.id.rl_consult) {
				StartUtils.startConsult(activity);
			} else if (i == R.id.rl_service) {
				Intent intent = new Intent(activity, CallMechanicActivity.class);
				startActivity(intent);
			} else if (i == R.id.rl_forum) {
				StartUtils.startForum(activity);

			} else if (i == R.id.rl_platform) {
				call_platform();

			} else if (i == R.id.iv_loction) {
				LogUtils.i("定位到用户中心", (geoLng + "--" + geoLat));

				// Recenters on the current coordinates at zoom 15, asks for a single fresh fix
				// that arrives in onLocationGet, and reloads nearby mechanics for the coordinates
				// held now.
				changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(
						geoLat, geoLng), 15, 0, 0)), null);
				mLocationTask.startSingleLocate();

				getMechanicList(geoLat,geoLng);
			} else if (i == R.id.zoom_in) {
				changeCamera(CameraUpdateFactory.zoomIn(), null);
			} else if (i == R.id.zoom_out) {
				changeCamera(CameraUpdateFactory.zoomOut(), null);
			} else if (i == R.id.tv_remind_status) {
				// With no confirmed ids the reminder just hides itself; one id opens that order's
				// detail with the bid id as a string, and several open the orders list.
				if (list_mechanic_confirm_orders == null
						|| list_mechanic_confirm_orders.size() == 0) {
					tv_remind_status.setVisibility(View.INVISIBLE);
				} else if (list_mechanic_confirm_orders.size() == 1) {
					Intent intent_skip_order = new Intent(activity,
							OrderDetailActivity.class);
					intent_skip_order.putExtra("bid_id", ""					
							+list_mechanic_confirm_orders.get(0));
					startActivity(intent_skip_order);
				} else {
					Intent intent = new Intent(activity,
							FinishedOrdersActivity.class);
					intent.putExtra("item", 2);
					startActivity(intent);
				}
			}
		}
	}

	private void call_platform() {
		nameValuePairs.clear();
		// Sends the user id with the current coordinates as text.
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		// 用户的经纬度
		nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(geoLat)));
		nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(geoLng)));

		DataProcess dataProcess = new CallPlatformProcess(activity,
				nameValuePairs);

		try {
			dataProcess.processDataWithHandler(new DataProcessHandler() {

				@Override
				public void process(Object datas, int errorCode) {

					// Dismisses the shared progress dialog on any reply; non-200 or empty replies
					// show nothing more.
					dialog.dismiss();
					LogUtils.i("errorCode", errorCode + "");
					if (errorCode == 200 && datas != null) {

						int result = ((CallPlatformParser.CallPlatFormResponse) datas).result;

						int p_id = ((CallPlatformParser.CallPlatFormResponse) datas).p_id;
						// Result 1 stores p_id for the platform screen and opens it; any other
						// result shows the server's description text.
						if (result == 1) { // 调用平台服务成功
							AppAplication.getInstance().setPId(p_id + "");
							nameValuePairs.clear();
							startActivity(CallPlatformActivity.class);
						} else { // 调用平台服务失败

							ToastUtil.showShort(activity,
									((CallPlatformParser.CallPlatFormResponse) datas).describetion);
						}

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}




	/**
	 * Handles confirmed-order broadcasts while the screen is resumed, turning the "datas" list
	 * into bid ids and the reminder view.
	 */
	class PollingMechanicConfirmOrdersReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cleared before reading so the list holds only the latest broadcast; a missing or
			// empty "datas" extra hides the reminder.
			list_mechanic_confirm_orders.clear();
			ArrayList<com.ralsazo.yangche.http.model.MechanicConfirmOrders> listTemp = (ArrayList<com.ralsazo.yangche.http.model.MechanicConfirmOrders>) intent
					.getSerializableExtra("datas");
			if (null != listTemp && listTemp.size() != 0) {
				for (com.ralsazo.yangche.http.model.MechanicConfirmOrders orders : listTemp) list_mechanic_confirm_orders.add(orders.getBidId());
				// Automatic navigation happens only while the reminder is hidden, so repeated
				// broadcasts while it is visible do not reopen screens; hiding it again on an
				// empty broadcast re-arms this.
				if (list_mechanic_confirm_orders.size() == 1) {
					// 只有一条的情况下直接跳转
					if (tv_remind_status.getVisibility() != View.VISIBLE) {
						Intent intent_skip_order = new Intent(activity,
								OrderDetailActivity.class);
						intent_skip_order.putExtra("bid_id", ""					
								+list_mechanic_confirm_orders.get(0));
						startActivity(intent_skip_order);
					}

				} else {
					// 有好多条的情况下,跳转到完成订单
					if (tv_remind_status.getVisibility() != View.VISIBLE) {
						Intent intent_skip_order = new Intent(activity,
								FinishedOrdersActivity.class);
						intent_skip_order.putExtra("item", 8);
						startActivity(intent_skip_order);
					}
				}

				// Shown after navigating; it stays tappable so onClick can navigate again.
				tv_remind_status.setVisibility(View.VISIBLE);
			} else {
				tv_remind_status.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * Receives status broadcasts for the pending call; absent extras default to 0, so a bare
	 * broadcast acts as status 0 and sets the count to 0.
	 */
	class PollingReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stored before the switch so the cancel button sees the newest status.
			orderStatus = intent.getIntExtra("status", 0);

			int size = intent.getIntExtra("size", 0);

			final int bid_id = intent.getIntExtra("bid_id", 0);

			LogUtils.i("MainActivityBid", bid_id + "");

			switch (orderStatus) {
			// Status -5, 3 and -1 each stop the counter; only -5 also shows a toast.
			case -5:
				ToastUtil.showShort(activity, "技工没有在规定的时间内选择提供服务");
				stopTimer();
				break;
			case 3:
				LogUtils.i(TAG, "技工已申请任务完成,请确认!");
				stopTimer();
				break;

			// When the mechanic cancels, badge and counter are cleared and a two-button dialog
			// appears; confirm does nothing further, the other button opens the appeal screen with
			// this bid id.
			case -4:
			case -2:// 技工取消了服务

				LogUtils.i(TAG, "技工取消了服务");
				hideBadge();
				stopTimer();
				AppDialog.alert(activity, new AppDialogWrap("服务状态",
						"[车必应]技师取消了您的实时订单,取消的订单可在\"我的订单\"中查看详情.如有异议,可点击\"不同意去申诉\"进行反馈!","同意取消","不同意去申诉") {
					
					@Override
					public void confirm() {
			
					}
					@Override
					public void cancel() {
						Intent intentAppeal = new Intent();
						intentAppeal.setClass(activity,
								AppealActivity.class);// 申诉界面
						intentAppeal.putExtra("bid_id", bid_id + "");
						startActivity(intentAppeal);
					}
				});

				break;

			// 0 and 1 only refresh the offer count; statuses not listed are ignored.
			case 0:
			case 1:
				tv_polling.setText(size + "");
				break;
			case -1:
				stopTimer();
				break;

			}
		}
	}

	/**
	 * The plain platform location callbacks do nothing; fixes are handled in the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// Fixes are ignored after deactivate, when mListener is null, and when the fix reports a
		// non-zero error code.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				// Clearing first removes all markers, so each fix replaces the previous mechanic
				// markers instead of stacking them.
				aMap.clear();
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// 获取经纬度
				geoLng = amapLocation.getLongitude();
				geoLat = amapLocation.getLatitude();
				LogUtils.i("定位成功:", "geoLng:" + geoLng + " geoLat:" + geoLat);

				// Saved under last_know_lat and last_know_lng as the last known position.
				SpUtils.put(activity, "last_know_lat", geoLat);
				SpUtils.put(activity, "last_know_lng", geoLng);

				changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(
						geoLat, geoLng), 15, 0, 0)), null);

				getMechanicList(geoLat, geoLng);
			}
		}

	}

	/**
	 * Does nothing without a network connection; the coordinates go out as decimal text,
	 * URL-encoded as UTF-8 in the query string.
	 */
	private void getMechanicList(Double geoLat, Double geoLng) {
		if (isNetworkConnected(activity)) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("longitude", geoLng.toString()));
			params.add(new BasicNameValuePair("latitude", geoLat.toString()));
			String url = "http://api.server.example:8080/yangche3/service/customer/get_mechanics.do?"
					+ URLEncodedUtils.format(params, "UTF-8");
			LogUtils.i("根据经纬度获取周围技工", url);
			CustomJsonObjectRequest mechanicListRequest = new CustomJsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// The parser returns a map; a null list under mechanicRescueListResult adds no
					// markers and leaves the map unchanged.
					List<Mechanic> mechanicList = (List<Mechanic>) RefitAndRescueMechanicListParser
							.parserDatas(response).get("mechanicRescueListResult");

					if (mechanicList != null) {
						addMarkersToMap(mechanicList);
					}
					LogUtils.i("自定义请求", response.toString());
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.showShort(activity, "服务器出现问题，请稍后再试");
				}
			}, null);

			// The request is queued with this activity as its tag.
			RequestManager.addRequest(mechanicListRequest, activity);

			
		}

	}

	private void addMarkersToMap(List<Mechanic> mechanicList) {

		if (mechanicList != null) {
			// Each mechanic's latitude and longitude strings must parse as doubles, or parseDouble
			// throws and no markers are added for the remaining mechanics.
			for (int i = 0; i < mechanicList.size(); i++) {
				Mechanic m = mechanicList.get(i);
				Marker marker = aMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(Double.parseDouble(m.getLatitude()),
										Double.parseDouble(m.getLongitude())))
						.title(m.getMc_name())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.rescue_marker))
						.perspective(true));

				// The attached Mechanic is read back by render and onInfoWindowClick, which cast
				// getObject to Mechanic.
				marker.setObject(m);

			}
		}

	}

	// 地图请求定位时开始定位
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Keeps the map's callback so fixes can draw the location dot; the manager is created only
		// if deactivate has released the previous one.
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Requests network-based fixes at least 60000 ms and 10 m apart, delivered to
			// onLocationChanged(AMapLocation).
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 每隔固定时间发起一次定位请求
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, MINUTE * 1000, 10,
					this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			// After removing updates the manager is destroyed and dropped, so the next activate
			// must build a new one.
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		boolean animated = true;
		if (animated) {
			// Animates over 200 ms; every caller on this screen passes a null callback.
			aMap.animateCamera(update, 200, callback);
		} else {
			aMap.moveCamera(update);
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		mMarker = marker;
		marker.showInfoWindow();
		// Returning true consumes the tap, so the info window is shown here and the marker is
		// remembered for closing it later.
		return true;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		float zoom = cameraPosition.zoom;// 值越大放大越多
		// Zoom in is disabled from level 20 up, and zoom out at level 3 and below.
		if (zoom < 20f) {
			zoom_in.setEnabled(true);
		} else {
			zoom_in.setEnabled(false);
		}

		if (zoom > 3f) {
			zoom_out.setEnabled(true);
		} else {
			zoom_out.setEnabled(false);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

	}

	/**
	 * Static helper that opens this screen from another activity.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		activity.startActivity(intent.setClass(activity, MainActivity.class));

	}

	@Override
	public void onLocationGet(PositionEntity entity) {
		// Single-locate results only move the camera; they do not change geoLat/geoLng or reload
		// mechanics.
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(
				entity.latitue, entity.longitude), 15, 0, 0)), null);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow supplies the whole window view, so no separate contents view is needed.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);

		render(marker, infoWindow);

		return infoWindow;
	}

	public void render(Marker marker, View view) {

		// The marker must carry a Mechanic; the order count gets a unit suffix and is drawn red at
		// text size 15, like the title below.
		Mechanic mechanic = (Mechanic) marker.getObject();

		TextView tv_numbers = ((TextView) view.findViewById(R.id.tv_numbers));
		String numbersStr = mechanic.getNumbers()+" 单";
		if (!TextUtils.isEmpty(numbersStr)) {
			SpannableString numberText = new SpannableString(numbersStr);
			numberText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					numberText.length(), 0);
			tv_numbers.setTextSize(15);
			tv_numbers.setText(numberText);
		} else {
			tv_numbers.setText("");
		}

		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		String title = marker.getTitle();
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}

		// The star value is converted to float and the bar disabled, so it only displays the
		// rating.
		final RatingBar star = (RatingBar) view.findViewById(R.id.star);
		star.setRating((float) (mechanic.getStar()/1.0));
		star.setEnabled(false);
	}

	/**
	 * 下载技工图片
	 */
	public void getImage(final ImageView imageView, String url) {
		// Width and height 0 ask Volley for no downscaling, the bitmap is decoded as RGB_565, and
		// a failed load falls back to the default avatar; the url doubles as the request tag.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						imageView.setImageBitmap(response);
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						imageView.setImageResource(R.drawable.avatar);
					}
				});
		RequestManager.addRequest(imageRequest, url);

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Opens the mechanic detail screen with the marker's picture URL, id and name, flagged as
		// coming from this screen.
		Mechanic m = (Mechanic) marker.getObject();
		Intent intent = new Intent(activity, MechanicDetailActivity.class);
		intent.putExtra("pic_url", m.getPic_url());
		intent.putExtra("mc_id", m.getMc_id());
		intent.putExtra("mc_name", m.getMc_name());
		intent.putExtra("fromMainActivity", true);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and replaced by a confirm dialog; only confirming finishes the
		// activity, and other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppDialog.alert(activity, new AppDialogWrap("您确定要退出吗?") {

				@Override
				public void confirm() {
					finish();

				}

			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.i("onNewIntent", "onNewIntent");
		if (intent != null) {
			// An absent extra reads as false, so an intent without it keeps the screen open.
			boolean isExist = intent.getBooleanExtra(EXIST, false);
			LogUtils.i("onNewIntent", isExist + "");
			if (isExist) {
				finish();
			}
		}

	}

	private void initBadgeView() {
		// The badge sits at the top right of the orders text view; showBadge and hideBadge only
		// change its text and visibility.
		badge = new BadgeView(activity, tv_orders);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setTextSize(12.0f);
		badge.setBadgeMargin(0, 0);
	}

	private void showBadge(String count) {
		tv_orders.setVisibility(View.VISIBLE);
		badge.setText(count);
		badge.show();
	}

	private void hideBadge() {
		badge.setText("");
		badge.hide();
	}
	
	
	/**
	 * Latest advertisement list from the server; only its first entry is used.
	 */
	ArrayList<AdvertisInfo> infos;

	private void getAdvertinfo() {
		// The same fixed path is the download target in downloadAdvertise; the "advertisement"
		// preference holds the URL of the image saved there.
		final File saveFile = new File("/storage/emulated/0/ralsazo/guanggao/advertise.png");

		 DataProcess getAvertinfoProcess = new  AdvertistInfoProcess(this);
			try {
				getAvertinfoProcess.processDataWithHandler(new DataProcessHandler() {
					
					@Override
					public void process(Object data, int errorCode) {
						if(errorCode==200){
							infos = (ArrayList<AdvertisInfo>) data;
							if(infos!=null&&infos.size()>0){
								AdvertisInfo info= infos.get(0);
								// If the file exists and the stored URL equals the first entry's
								// picture URL, nothing is downloaded; a different URL clears the
								// preference and deletes the old file before downloading again.
								if(saveFile.exists()){
									String imgUrl = (String) SpUtils.get(MainActivity.this, "advertisement", "");
									if(imgUrl.equals(info.getPicUrl())){
										return;
									}else{
										SpUtils.put(MainActivity.this, "advertisement", "");
										saveFile.delete();
										downloadAdvertise(info);
									}
								}else{
									downloadAdvertise(info);
								}
							}else{
								// An empty or missing list clears the stored URL but leaves any
								// existing file in place.
								SpUtils.put(MainActivity.this, "advertisement", "");
							}
						}
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	private void downloadAdvertise(final AdvertisInfo info) {
		HttpUtils httpUtils =new HttpUtils();
		String target = "/storage/emulated/0/ralsazo/guanggao/advertise.png";
		httpUtils.download(info.getPicUrl(), target, new RequestCallBack<File>() {
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
					// The URL is recorded only after a successful download, so a non-empty
					// preference means the file matches that URL; a failed download leaves it
					// empty.
					SpUtils.put(MainActivity.this, "advertisement", info.getPicUrl());
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				SpUtils.put(MainActivity.this, "advertisement", "");
				
			}
		});
		
	}

}
