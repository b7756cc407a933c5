/*
 * Runs a map screen for calling a mechanic for one rescue type. It shows the user's position and
 * nearby mechanics as markers, and lets a logged-in user pick a car, an optional reservation time
 * and a description before posting a call to the server. After a successful call, a one-second
 * Timer drives mHandler's elapsed-time labels and OrderStatusListenerService is started;
 * PollingReveiver then handles status broadcasts by switching panels, showing bids or stopping the
 * timer. getUserStatus re-reads the server state on resume and after several replies, so
 * isCalling, status_bid and the visible panels are rebuilt from the server's status. A second
 * receiver, registered only between onResume and onPause, collects orders waiting for the user's
 * confirmation; while that list is non-empty, the call button and the form controls ignore taps.
 */
package com.ralsazo.yangche.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.activity.ContactActivity;
import com.ralsazo.chat.callback.ICallBackMsg;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.dataprocess.Constant;
import com.ralsazo.dataprocess.DialogUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.AlreadyOfferPriceMech;
import com.ralsazo.yangche.http.model.CarInfo;
import com.ralsazo.yangche.http.model.Mechanic;
import com.ralsazo.yangche.http.model.MechanicConfirmOrders;
import com.ralsazo.yangche.http.model.OrderDetailInfo;
import com.ralsazo.yangche.http.model.UserStatus;
import com.ralsazo.yangche.receiver.GetMechanicConfirmOrdersService;
import com.ralsazo.yangche.receiver.OrderStatusListenerService;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.ui.view.pickview.TimeSelector;
import com.ralsazo.yangche.util.DateUtils;
import com.ralsazo.yangche.util.NotificaUtils;
import com.ralsazo.yangche.util.Utils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own marker-click listener, info-window-click listener and info-window adapter for
 * aMap. initMap registers this instance for all three, and every marker carries its Mechanic as
 * the marker object so these callbacks can read it back.
 */
@SuppressLint("HandlerLeak")
public class NewCallServiceActivity extends BaseActivity implements AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {
	private MapView mapView;
	private AMap aMap;
	/**
	 * Set by the map's LocationSource in activate and cleared in deactivate. The location listener
	 * forwards fixes only while this is non-null, so no position reaches the map before the source
	 * is active or after it is deactivated.
	 */
	LocationSource.OnLocationChangedListener mListener;
	AMapLocationClient mlocationClient;
	AMapLocationClientOption mLocationOption;
	/**
	 * Last known position. initMap seeds it from last_know_lat/last_know_lng or from fixed
	 * fallback coordinates, and each successful fix overwrites it. The re-center button and
	 * getMechanicList both read it.
	 */
	private double geoLng;
	private double geoLat;
	/**
	 * True until the first successful fix. Only that fix moves the camera, so the later fixes that
	 * arrive every five seconds do not keep pulling the map back while the user pans.
	 */
	private boolean isFirstLocate = true;
	private Marker mMarker;
	/**
	 * Static list exposed through getMechanics. getMechanicList clears and refills it on each
	 * reply and addMarkersToMap draws from it, so it holds the mechanics of the latest response
	 * and outlives any single activity instance.
	 */
	private static ArrayList<Mechanic> mechanics = new ArrayList<Mechanic>();
	private ImageView iv_sousuo;
	private TextView tvOrders;
	private BadgeView badge;

	private String type;
	private ImageView iv_xinxi;
	private TextView tv_xiaoxi_count;
	private RadioButton rb_putong;
	private RadioButton rb_yuyue;
	private String reserve_time;
	private TextView tv_yuyueshijian;
	private TextView tv_miaoshu;
	private RelativeLayout rl_yuyueshijian;
	private TimeSelector timeSelector;
	private List<CarInfo> cars;
	private TextView tv_costTime;
	private TextView tv_polling;
	private LinearLayout ll_polling;
	private LinearLayout ll_polling_teding;
	private TextView tv_zhengzaihujiao_teding;
	private TextView tv_jigongname_teding;
	private TextView tv_jiedan_teding;
	private TextView tv_costTime_teding;
	private TextView bt_hujiaofuwu;
	private AlertDialog.Builder dilogBuilder;
	private AlertDialog alertDialog;
	private ListAdapter alertAdapter;
	ListView listView;
	/**
	 * Car id sent with a call. It is set from the chosen or default car in getUserCars, in the car
	 * dialog and in inViewAbleCalllayout, and stays 0 until one of those runs.
	 */
	private int car_id;
	private View layout_2;
	/**
	 * True while a call is active: viewAbleCalllayout sets it, and inViewAbleCalllayout and
	 * several receiver cases clear it. It switches the main button between calling and cancelling,
	 * and locks the car, mode, time and description controls.
	 */
	private boolean isCalling;
	private TextView tv_title;
	private TextView tv_carinfo;
	/**
	 * Mechanic id taken from the launching intent, 0 when the extra is absent. A non-zero value
	 * sends a plain call to create_new_task instead of call_mech; reservations always send it.
	 */
	private int mc_id;
	private Activity activity;
	private PollingReveiver pollingReveiver;
	private IntentFilter intentFilter;
	private String serverTimeNow;
	/**
	 * Chooses which waiting panel is shown. With 2, the ll_polling_teding panel is used and
	 * PollingReveiver fetches bids; any other value uses ll_polling with its count of bidding
	 * mechanics. postToServer sets it per call path, and getUserStatus copies it from the server
	 * status.
	 */
	private int status_bid;
	/**
	 * Limits PollingReveiver's status-2 handling to a single getUserStatus call. onResume re-arms
	 * it each time a logged-in user returns to the screen.
	 */
	private boolean isNeedRemind = true;
	private int orderStatus;
	private TextView tv_remind_status;
	private IntentFilter mechanicConfirmFilter;
	private PollingMechanicConfirmOrdersReceiver mechanicConfirmReceiver;
	private AlreadyOfferPriceMech alreadyOfferPriceTedingMech;
	AlertDialog showTedingDialog;
	private ProgressDialog tedingMechanicProgressDialog;
	/**
	 * Orders of this rescue type that wait for the user's confirmation, filled by
	 * PollingMechanicConfirmOrdersReceiver. While the list is non-empty, the call button, car
	 * picker, mode buttons, time picker and description ignore taps.
	 */
	private ArrayList<MechanicConfirmOrders> list_mechanic_confirm_orders = new ArrayList<MechanicConfirmOrders>();
	protected int year;

	/**
	 * Turns the elapsed seconds passed in msg.what into an mm:ss string on both timer labels. It
	 * is created on the main thread during construction, which lets the TimerTask post here
	 * instead of touching views from the timer thread. For 75 the minute is 1 and the second 15,
	 * giving "01:15"; 605 gives "10:05". Minutes are not capped, so 3725 shows "62:05".
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Below ten seconds the value is padded by hand, so 7 becomes "00:07".
			if (msg.what < 10) {
				tv_costTime.setText(String.format("00:0%d", msg.what));
				tv_costTime_teding.setText(String.format("00:0%d", msg.what));
			} else if (msg.what >= 10 && msg.what < 60) {
				tv_costTime.setText(String.format("00:%d", msg.what));
				tv_costTime_teding.setText(String.format("00:%d", msg.what));
			} else if (msg.what >= 60) {
				// From one minute up, the value is split into minutes and seconds, and each part
				// below ten gets its own leading zero.
				int minute = msg.what / 60;
				int second = msg.what % 60;
				if (second < 10) {
					if (minute < 10) {
						tv_costTime.setText(String.format("0%d:0%d", minute, second));
						tv_costTime_teding.setText(String.format("0%d:0%d", minute, second));
					} else {
						tv_costTime.setText(String.format("%d:0%d", minute, second));
						tv_costTime_teding.setText(String.format("%d:0%d", minute, second));
					}
				} else {
					if (minute < 10) {
						tv_costTime.setText(String.format("0%d:%d", minute, second));
						tv_costTime_teding.setText(String.format("0%d:%d", minute, second));
					} else {
						tv_costTime.setText(String.format("%d:%d", minute, second));
						tv_costTime_teding.setText(String.format("%d:%d", minute, second));
					}
				}
			}
		};
	};
	private ProgressDialog userStatusProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The rescue type is resolved first because intViews uses it for the title and every
		// request sends it. The map view must receive onCreate before initMap asks it for its map.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_call_service);
		activity = this;
		// Tries the "rescueType" extra, then "type", then falls back to "1", so type is never
		// empty afterwards. The same string picks the title and filters confirm-order broadcasts.
		type = getIntent().getExtras().getString("rescueType");
		if (TextUtils.isEmpty(type)) {
			type = getIntent().getStringExtra("type");
		}
		if (TextUtils.isEmpty(type)) {
			type = "1";
		}
		mc_id = getIntent().getIntExtra("mc_id", 0);
		// Both progress dialogs are created once and reused, so show and dismiss calls from
		// repeated requests act on the same instances.
		tedingMechanicProgressDialog = new ProgressDialog(activity);
		userStatusProgressDialog = new ProgressDialog(activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initMap();
		intViews();
		// 注册广播接收器
		pollingReveiver = new PollingReveiver();
		// Registered here and unregistered in onDestroy, so order-status broadcasts keep arriving
		// while the activity is paused in the background.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		LogUtils.i("注册广播接收器", "注册广播接收器");
		registerReceiver(pollingReveiver, intentFilter);
		// 待技师确认信息
		mechanicConfirmReceiver = new PollingMechanicConfirmOrdersReceiver();
		// The filter is only built here. Registration happens in onResume and removal in onPause,
		// and the two calls must stay paired, because unregistering a receiver that is not
		// registered throws.
		mechanicConfirmFilter = new IntentFilter();
		mechanicConfirmFilter.addAction("com.fengangtech.communication.GetMechanicConfirmOrdersService");
		// When the app-wide current rescue type matches this screen and the stored order status is
		// "-2", the type marker is cleared before the notice is shown, so the notice does not come
		// back on the next launch.
		if (AppAplication.getInstance().getNowRescueType().equals(type)) {
			if (AppAplication.getInstance().getOrderStatus().equals("-2")) {
				AppAplication.getInstance().setNowRescueType("");
				DialogUtils.ErrorRemindDialogShow(activity, "提示", "技师取消了您的实时订单,如有异议可进入我的订单去申诉");
			}
		}
		if (AppAplication.getInstance().getNowRescueType().equals(type)) {
			// Same check for status "-5". This branch also clears the stored order status.
			if (AppAplication.getInstance().getOrderStatus().equals("-5")) {
				AppAplication.getInstance().setNowRescueType("");
				AppAplication.getInstance().setOrderStatus("");
				DialogUtils.ErrorRemindDialogShow(activity, "提示", "本次呼叫服务结束，技工没有在规定的时间内选择提供服务");
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// The map view needs every lifecycle call forwarded. Pending notifications are cleared
		// once the user sees this screen.
		mapView.onResume();
		NotificaUtils.cancelNotification(this);
		// Each return to the screen resets the mode to a plain call. For an active reservation,
		// getOrderDetail later switches back to reservation mode from the server's data.
		rb_putong.setChecked(true);
		rb_yuyue.setChecked(false);
		// 注册待技师确认订单的广播接收器
		registerReceiver(mechanicConfirmReceiver, mechanicConfirmFilter);
		// A logged-in user gets a fresh status, the confirm-order service and a re-armed one-shot
		// reminder; cars are fetched only while none are cached. A logged-out user gets the idle
		// layout.
		if (AppAplication.getInstance().isLogin() && !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
			getUserStatus();// 获取用户轮询状态
			startService(new Intent(this, GetMechanicConfirmOrdersService.class));
			isNeedRemind = true;
			if (cars == null || cars.size() == 0) {
				getUserCars();
			}
		} else {
			inViewAbleCalllayout();
		}
		// The unread chat count is read from XmppUtils now and then kept current through a
		// callback registered on every resume. Without XmppUtils the badge is hidden.
		if (XmppUtils.utils != null) {
			int count = XmppUtils.utils.getNotReadMsgCount();
			if (count > 0) {
				tv_xiaoxi_count.setText("" + count);
				tv_xiaoxi_count.setVisibility(View.VISIBLE);
			} else {
				tv_xiaoxi_count.setText("");
				tv_xiaoxi_count.setVisibility(View.GONE);
			}
			XmppUtils.registerMsgCount(new ICallBackMsg() {

				@Override
				public void msgCount(int count) {
					if (count > 0) {
						tv_xiaoxi_count.setText("" + count);
						tv_xiaoxi_count.setVisibility(View.VISIBLE);
					} else {
						tv_xiaoxi_count.setText("");
						tv_xiaoxi_count.setVisibility(View.GONE);
					}
				}
			});
		} else {
			tv_xiaoxi_count.setText("");
			tv_xiaoxi_count.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping the confirm-order service here and restarting it in onResume ties its polling
		// to the visible screen, matching the receiver registration.
		Intent getMechanicConfirmOrdersIntent = new Intent(this, GetMechanicConfirmOrdersService.class);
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
		super.onDestroy();
		mapView.onDestroy();
		// The timer is cancelled here too, since its task would otherwise keep posting to mHandler
		// after the views are gone.
		unregisterReceiver(pollingReveiver);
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Handles only fixes with error code 0 that arrive while the map's location source is
		// active. Each fix saves the position, clears every marker and reloads the mechanics, so
		// with the 5000 ms interval the nearby list refreshes about every five seconds.
		AMapLocationListener locationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				if (mListener != null && aMapLocation != null) {
					if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
						geoLng = aMapLocation.getLongitude();
						geoLat = aMapLocation.getLatitude();
						SpUtils.put(activity, "last_know_lat", geoLat);
						SpUtils.put(activity, "last_know_lng", geoLng);
						// clear() runs before getMechanicList so that markers do not pile up,
						// because addMarkersToMap only ever adds.
						aMap.clear();
						mListener.onLocationChanged(aMapLocation);
						if (isFirstLocate) {
							isFirstLocate = false;
							changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(geoLat, geoLng),
									15, 0, 0)), null);
						}
						getMechanicList(geoLat, geoLng);
					}
				}
			}
		};

		// The location client is created lazily on first activation and fully destroyed on
		// deactivation, so a later activate builds a new client.
		aMap.setLocationSource(new LocationSource() {
			@Override
			public void activate(OnLocationChangedListener onLocationChangedListener) {
				mListener = onLocationChangedListener;
				if (mlocationClient == null) {
					mlocationClient = new AMapLocationClient(NewCallServiceActivity.this);
					mLocationOption = new AMapLocationClientOption();
					mlocationClient.setLocationListener(locationListener);
					// 设置定位间隔,单位毫秒
					mLocationOption.setInterval(5000);
					mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
					mlocationClient.setLocationOption(mLocationOption);
					mlocationClient.startLocation();
				}

			}

			@Override
			public void deactivate() {
				mListener = null;
				if (mlocationClient != null) {
					mlocationClient.stopLocation();
					mlocationClient.onDestroy();
				}
				mlocationClient = null;
			}
		});
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		// A tap on empty map closes the info window of the marker last tapped, if any.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				if (mMarker != null) {
					mMarker.hideInfoWindow();
				}
			}
		});
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		// The start position comes from the saved last_know_lat/last_know_lng strings, which must
		// both be numeric when the latitude is non-empty.
		if (!TextUtils.isEmpty(last_know_lat)) {
			geoLat = Double.parseDouble(last_know_lat);
			geoLng = Double.parseDouble(last_know_lng);
		} else {
			geoLat = 39.908722;
			geoLng = 116.397496;
		}
		// An empty or "0.0" saved latitude means no usable fix yet, so the camera opens on
		// Constant.TIANANMEN; otherwise it opens on the saved position. Both use zoom 15.
		if ("".equals(last_know_lat) || ("0.0".equals(last_know_lat))) {
			changeCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition(Constant.TIANANMEN, 15, 0, 0)), null);
		} else {
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(geoLat, geoLng), 15, 0, 0)), null);
		}

	}

	private void intViews() {
		CheckBox checkbox = (CheckBox) findViewById(R.id.ckb_traffic);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					ToastUtil.showShort(activity, "开启实时路况");
				} else {
					ToastUtil.showShort(activity, "关闭实时路况");
				}
				aMap.setTrafficEnabled(isChecked);
			}
		});
		rb_putong = (RadioButton) findViewById(R.id.rb_putong);
		rb_yuyue = (RadioButton) findViewById(R.id.rb_yuyue);
		rl_yuyueshijian = (RelativeLayout) findViewById(R.id.rl_yuyueshijian);
		tv_yuyueshijian = (TextView) findViewById(R.id.tv_yuyueshijian);
		tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);
		tv_carinfo = (TextView) findViewById(R.id.tv_carinfo);
		tv_remind_status = (TextView) findViewById(R.id.tv_remind_status);
		tv_remind_status.setVisibility(View.INVISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Maps the rescue type codes "1" to "6" to titles; any other code keeps the layout's
		// title. inViewAbleCalllayout repeats the same mapping when it returns to idle.
		if (type.equals("1")) {
			tv_title.setText("安装轮毂");
		} else if (type.equals("2")) {
			tv_title.setText("协助维修");
		} else if (type.equals("3")) {
			tv_title.setText("道路救援");
		} else if (type.equals("4")) {
			tv_title.setText("保养维护");
		} else if (type.equals("5")) {
			tv_title.setText("代加油洗车");
		} else if (type.equals("6")) {
			tv_title.setText("协助事故处理");
		}
		tv_xiaoxi_count = (TextView) findViewById(R.id.tv_xiaoxi_count);
		bt_hujiaofuwu = (TextView) findViewById(R.id.bt_hujiaofuwu);
		tv_costTime = (TextView) findViewById(R.id.tv_costTime);
		tv_polling = (TextView) findViewById(R.id.tv_polling);
		ll_polling = (LinearLayout) findViewById(R.id.ll_polling);
		ll_polling_teding = (LinearLayout) findViewById(R.id.ll_polling_teding);
		tv_zhengzaihujiao_teding = (TextView) findViewById(R.id.tv_hujiaozhong_teding);
		tv_jigongname_teding = (TextView) findViewById(R.id.tv_jigong_name_teding);
		tv_jiedan_teding = (TextView) findViewById(R.id.tv_jigongjiedan_teding);
		tv_costTime_teding = (TextView) findViewById(R.id.tv_costTime_teding);
		// The car chooser dialog is built once around layout_2. alertCarsDialog only swaps the
		// list adapter and shows the dialog.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_2 = inflater.inflate(R.layout.myview, (ViewGroup) findViewById(R.id.layout_myview));
		listView = (ListView) layout_2.findViewById(R.id.mylistview);
		dilogBuilder = new AlertDialog.Builder(activity);
		dilogBuilder.setView(layout_2);
		alertDialog = dilogBuilder.create();
		iv_xinxi = (ImageView) findViewById(R.id.iv_xiaoxi);
		iv_sousuo = (ImageView) findViewById(R.id.iv_sousuo_jishi);
		tvOrders = (TextView) findViewById(R.id.tv_orders);
		// Badge on the orders tab, shown by getUserStatus with the count of orders in progress and
		// hidden when that count is zero.
		badge = new BadgeView(activity, tvOrders);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setTextSize(12);
		badge.setBadgeMargin(0, 0);
		setListeners();
	}

	private void setListeners() {
		// Main button. It requires login and does nothing while confirm orders are pending;
		// otherwise it cancels the active call or starts a new one.
		bt_hujiaofuwu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppAplication.getInstance().isLogin()
						&& !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
					if (list_mechanic_confirm_orders.size() <= 0) {
						if (isCalling) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
							builder.setMessage("是否取消呼叫服务");
							builder.setNegativeButton("取消", null);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog1, int which) {
									// After confirmation, cancel_task_user is posted with the
									// stored task id. When cancel_task_user_response is present,
									// the call time, user status, is_polling, isCalling, the
									// description and the timer are all reset locally.
									showDialog("取消呼叫...");
									RequestParams params = new RequestParams();
									params.addParameter("task_id", AppAplication.getInstance().getTaskId());
									params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
									HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
									httpVolleyUtils.sendPostRequest(
											activity,
											"http://api.carcall.example:8080/yangche3/service/customer/private/cancel_task_user.do",
											params, new ICallBack() {
												@Override
												public void onSuccess(JSONObject jsonObject) {
													JSONObject rootObject = null;
													try {
														rootObject = jsonObject
																.getJSONObject("cancel_task_user_response");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													if (rootObject == null) {
														dialog.dismiss();
														ToastUtil.showShort(activity, "服务器异常，请稍后重试");
														return;
													}
													int result = rootObject.optInt("result");
													dialog.dismiss();
													ToastUtil.showShort(activity, "取消呼叫成功");
													AppAplication.getInstance().setUserStatus(0);
													AppAplication.getInstance().setCallTime("");
													serverTimeNow = "";
													SpUtils.put(activity, "is_polling", false);
													isCalling = false;
													inViewAbleCalllayout();
													tv_miaoshu.setText("");
													stopTimer();
												}

												@Override
												public void onFailure() {
													dialog.dismiss();
													ToastUtil.showShort(activity, "服务器异常，请稍后重试");
												}
											});
								}
							});
							builder.create().show();
						} else {
							// A call needs a bound phone number. The binding screen is loaded by
							// class name through reflection, so a class that cannot be found ends
							// in a toast instead of a crash.
							if (TextUtils.isEmpty(AppAplication.getInstance().getUserPhoneNum())) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								builder.setTitle("提示");
								builder.setMessage("该功能需要绑定手机号，是否前去绑定？");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										@SuppressWarnings("rawtypes")
										Class bindPhoneActivity = null;
										try {
											bindPhoneActivity = Class
													.forName("com.ralsazo.chebymall.activity.BindPhoneActivity");
											startActivity(new Intent(NewCallServiceActivity.this, bindPhoneActivity));
										} catch (Exception e) {
											ToastUtil.showLong(activity, "打开绑定界面失败，请手动去绑定页面绑定");
										}
									}
								});
								builder.setNegativeButton("取消", null);
								builder.create().show();
							} else {
								callService("是否呼叫技师");
							}
						}
					}
				} else {
					startLoginActivity();
				}
			}
		});
		iv_xinxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppAplication.getInstance().isLogin()
						&& !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
					Intent intent = new Intent(activity, ContactActivity.class);
					startActivity(intent);
				} else {
					startLoginActivity();
				}
			}
		});
		// Search button: the same login and phone checks as the call button, then
		// SearchMechanicActivity opens with this rescue type.
		iv_sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppAplication.getInstance().isLogin()
						&& !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
					if (TextUtils.isEmpty(AppAplication.getInstance().getUserPhoneNum())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setTitle("提示");
						builder.setMessage("该功能需要绑定手机号，是否前去绑定？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								@SuppressWarnings("rawtypes")
								Class bindPhoneActivity = null;
								try {
									bindPhoneActivity = Class.forName("com.ralsazo.chebymall.activity.BindPhoneActivity");
									startActivity(new Intent(NewCallServiceActivity.this, bindPhoneActivity));
								} catch (Exception e) {
									ToastUtil.showLong(activity, "打开绑定界面失败，请手动去绑定页面绑定");
								}
							}
						});
						builder.setNegativeButton("取消", null);
						builder.create().show();
					} else {
						Intent intent = new Intent(activity, SearchMechanicActivity.class);
						intent.putExtra("rescueType", type);
						startActivity(intent);
					}
				} else {
					startLoginActivity();
				}
			}
		});
	}

	/**
	 * Dispatches clicks by view id. Zoom, re-center and the order links do not depend on call
	 * state. Car, mode, time and description edits are allowed only when no call is active and no
	 * confirm orders are waiting.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.tv_orders) {
			if (AppAplication.getInstance().isLogin() && !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
				Intent intent = new Intent(activity, NewOrdersActivity.class);
				intent.putExtra("item", 2);
				startActivity(intent);
			} else {
				startLoginActivity();
			}
		} else if (id == R.id.iv_add) {
			// 放大地图
			changeCamera(CameraUpdateFactory.zoomIn(), null);
		} else if (id == R.id.iv_minus) {
			// 缩小地图
			changeCamera(CameraUpdateFactory.zoomOut(), null);
		} else if (id == R.id.iv_position) {
			// 返回当前的位置
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(geoLat, geoLng), 15, 0, 0)),
					null);
			// Re-centering also clears the markers and reloads them around geoLat/geoLng.
			aMap.clear();
			getMechanicList(geoLat, geoLng);
		} else if (id == R.id.rl_carinfo) {
			if (AppAplication.getInstance().isLogin() && !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
				if (!isCalling && list_mechanic_confirm_orders.size() == 0) {
					alertCarsDialog();
				}
			} else {
				startLoginActivity();
			}
		} else if (id == R.id.rb_putong) {
			// 普通呼救
			if (!isCalling && list_mechanic_confirm_orders.size() == 0) {
				rb_yuyue.setChecked(false);
				rb_putong.setChecked(true);
				rl_yuyueshijian.setVisibility(View.GONE);
			} else {
				if (rb_yuyue.isChecked()) {
					rb_putong.setChecked(false);
				} else {
					rb_putong.setChecked(true);
				}
			}
		} else if (id == R.id.rb_yuyue) {
			if (!isCalling && list_mechanic_confirm_orders.size() == 0) {
				rb_yuyue.setChecked(true);
				rb_putong.setChecked(false);
				rl_yuyueshijian.setVisibility(View.VISIBLE);
			} else {
				if (rb_putong.isChecked()) {
					rb_yuyue.setChecked(false);
				} else {
					rb_yuyue.setChecked(true);
				}
			}
		} else if (id == R.id.rl_yuyueshijian) {
			if (!isCalling && list_mechanic_confirm_orders.size() == 0) {
				yuyueTime();
			}
		} else if (id == R.id.rl_miaoshu) {
			if (!isCalling && list_mechanic_confirm_orders.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle("描述");
				View view = View.inflate(this, R.layout.dialog_edittext_miaoshu, null);
				final EditText editText = (EditText) view.findViewById(R.id.et_dialog_edittext_miaoshu);
				editText.setText(tv_miaoshu.getText().toString());
				builder.setView(view);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String miaoshu = editText.getText().toString();
						tv_miaoshu.setText(miaoshu);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		} else if (id == R.id.ll_polling) {
			// The count label holds the bidder count set by PollingReveiver or "0" from stopTimer.
			// Zero gives a wait message; any larger value opens the bid list.
			int size = Integer.parseInt(tv_polling.getText().toString());
			if (size == 0) {
				ToastUtil.showShort(activity, "还没有技工抢单请耐心等待");
			} else if (size > 0) {
				Intent intentToListView = new Intent();
				intentToListView.setClass(activity, AlreadyOfferPriceActivity.class);
				startActivity(intentToListView);
			}
		} else if (id == R.id.ll_polling_teding) {
			// The teding panel opens the bid list only once tv_jiedan_teding is visible, which
			// isCallingTeding(false) arranges when bids arrive.
			if (tv_jiedan_teding.getVisibility() == View.VISIBLE) {
				Intent intentToListView = new Intent();
				intentToListView.setClass(activity, AlreadyOfferPriceActivity.class);
				startActivity(intentToListView);
			} else {
				ToastUtil.showShort(activity, "呼叫的技工还没接单请耐心等待");
			}
		} else if (id == R.id.tv_remind_status) {
			// With no pending confirm orders the reminder hides itself; with one it opens that
			// order's detail; with several it opens the orders list at item 2.
			if (list_mechanic_confirm_orders == null || list_mechanic_confirm_orders.size() == 0) {
				tv_remind_status.setVisibility(View.INVISIBLE);
			} else if (list_mechanic_confirm_orders.size() == 1) {// 一个单子时直接进入单子详情
				Intent intent_skip_order = new Intent(activity, NewOrderDetailActivity.class);
				intent_skip_order.putExtra("bid_id", "" + list_mechanic_confirm_orders.get(0).getBidId());
				startActivity(intent_skip_order);
			} else {// 多个单子进入单子列表
				Intent intent1 = new Intent(activity, NewOrdersActivity.class);
				intent1.putExtra("item", 2);
				startActivity(intent1);
			}
		}
	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// animated is fixed to true, so every camera change animates over 200 ms and the
		// moveCamera branch is not reached.
		boolean animated = true;
		if (animated) {
			aMap.animateCamera(update, 200, callback);
		} else {
			aMap.moveCamera(update);
		}
	}

	/**
	 * 获取技工列表
	 */
	private void getMechanicList(Double geoLat, Double geoLng) {
		// Skipped entirely without a network connection, in which case the markers stay as they
		// are.
		if (isNetworkConnected(activity)) {
			HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addParameter("longitude", geoLng.toString());
			requestParams.addParameter("latitude", geoLat.toString());
			requestParams.addParameter("rescueType", type);
			httpVolleyUtils.sendPostRequest(this,
					"http://api.carcall.example:8080/yangche3/service/customer/get_mechanics.do", requestParams,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							// Only a response holding get_merchanics_response with a rescueList
							// array replaces the static list; an empty array clears the list and
							// draws nothing. Without the response object, the server's
							// describetion or a generic message is toasted.
							if (jsonObject.optJSONObject("get_merchanics_response") != null) {
								JSONArray rescueList = jsonObject.optJSONObject("get_merchanics_response").optJSONArray(
										"rescueList");
								if (rescueList != null) {
									mechanics.clear();
									for (int i = 0; i < rescueList.length(); i++) {
										JSONObject object = rescueList.optJSONObject(i);
										Mechanic mechanic = new Mechanic();
										mechanic.setLatitude(object.optString("latitude"));
										mechanic.setLogin_status(object.optInt("login_status"));
										mechanic.setLongitude(object.optString("longitude"));
										mechanic.setMc_id(object.optInt("mc_id"));
										mechanic.setMc_name(object.optString("mc_name"));
										mechanic.setNumbers(object.optInt("numbers"));
										mechanic.setPic_url(object.optString("pic_url"));
										mechanic.setStar(object.optInt("star"));
										mechanics.add(mechanic);
									}
									addMarkersToMap();
								}
							} else {
								if (TextUtils.isEmpty(jsonObject.optString("describetion"))) {
									ToastUtil.showShort(activity, "服务器出现问题，请稍后再试");
								} else {
									ToastUtil.showShort(activity, jsonObject.optString("describetion"));
								}
							}
						}

						@Override
						public void onFailure() {
							ToastUtil.showShort(activity, "服务器出现问题，请稍后再试");
						}
					});
		}

	}

	/**
	 * 添加Marker到地图中
	 */
	private void addMarkersToMap() {
		// Coordinates arrive as strings and are parsed here. Each marker keeps its Mechanic, so
		// the info window and its click can read the name, picture, order count and stars.
		for (int i = 0; i < mechanics.size(); i++) {
			Mechanic m = mechanics.get(i);
			Marker marker = aMap.addMarker(new MarkerOptions().position(
					new LatLng(Double.parseDouble(m.getLatitude()), Double.parseDouble(m.getLongitude())))
					.title(m.getMc_name()).icon(BitmapDescriptorFactory.fromResource(R.drawable.rescue_marker))
					.perspective(true));
			marker.setObject(m);
		}
	}

	private void showBadge(String count) {
		badge.setText(count);
		badge.show();
	}

	private void hideBadge() {
		badge.setText("");
		badge.hide();
	}

	protected void alertCarsDialog() {
		// With cached cars, their nick names are listed in the shared dialog with single choice; a
		// tap stores that car's id and name and closes the dialog. Without cars, the user is
		// offered the add-car screen.
		List<Map<String, String>> carsMap = new ArrayList<Map<String, String>>();
		if (cars != null && cars.size() != 0) {
			for (int i = 0; i < cars.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("nick_name", cars.get(i).getNick_name());
				carsMap.add(map);
			}
			alertAdapter = new SimpleAdapter(activity, carsMap, R.layout.cars_list_cell,
					new String[] { "nick_name" }, new int[] { R.id.car_name });
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setAdapter(alertAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getCarId returns a string, which Integer.valueOf requires to be numeric.
					car_id = Integer.valueOf(cars.get(position).getCarId());
					String nick_name = cars.get(position).getNick_name();
					tv_carinfo.setText(nick_name);
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		} else {
			AppDialog.alert(activity, new AppDialogWrap("您还没有汽车，现在添加?") {
				@Override
				public void confirm() {
					Intent intent = new Intent();
					intent.setClass(NewCallServiceActivity.this, CarDetailActivity.class);
					intent.putExtra("isAddCar", true);
					// onActivityResult only passes the result to super, so a newly added car is
					// picked up when onResume finds the car list empty and calls getUserCars.
					startActivityForResult(intent, ADDCARRESULT);
				}

				@Override
				public void cancel() {
				}
			});
		}
	}

	/**
	 * Request code for the add-car screen. Its value only has to differ from this activity's other
	 * request codes.
	 */
	public static final int ADDCARRESULT = 8794;

	/**
	 * 预约服务
	 */
	private void yuyueTime() {
		// The picker is bounded by getStartTime and getEndTime. Its result gets ":00" appended and
		// is parsed with yyyy-MM-dd HH:mm:ss, then compared with a fresh start bound, where m is
		// how many minutes the choice lies before that bound. With a bound of 15:15 and a choice
		// of 15:00, m is 15, so the label is cleared and the user is asked to choose again. Parse
		// errors are ignored and leave the label as set.
		timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
			@Override
			public void handle(String time) {
				try {
					reserve_time = time + ":00";
					tv_yuyueshijian.setText(reserve_time);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = sdf.parse(reserve_time);
					Date start = sdf.parse(getStartTime());
					long m = (start.getTime() - date.getTime()) / (60 * 1000);
					LogUtils.i("time", "已选的时间：" + reserve_time + "现在的能选的时间：" + sdf.format(start) + "相差" + m + "分");
					if (m > 0) {
						Toast.makeText(getApplicationContext(), "请选择半小时后之7天之内时间!", Toast.LENGTH_LONG).show();
						tv_yuyueshijian.setText("");
					}
				} catch (Exception e) {

				}
			}
		}, getStartTime(), getEndTime());
		timeSelector.show();
	}

	/**
	 * 获取客户汽车信息
	 */
	private void getUserCars() {
		// GET through the SSL helper, with the user id in the query string. An empty car list
		// leads straight to the add-car prompt.
		String getCarsUrl = "https://secure.carcall.example:8443/yangche3/service/customer/private/getCustCarsInfo.do?user_id="
				+ AppAplication.getInstance().getUserId_2();
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		showDialog("正在获取数据...");
		httpVolleyUtils.sendGetSSLRequest(activity, getCarsUrl, null, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dialog.dismiss();
				if (jsonObject != null && jsonObject.optJSONObject("get_cust_cars_info_response") != null) {
					JSONArray carList = jsonObject.optJSONObject("get_cust_cars_info_response").optJSONArray("carList");
					if (carList == null || carList.length() == 0) {
						alertCarsDialog();
					} else {
						cars = JSON.parseArray(carList.toString(), CarInfo.class);
						// The label is filled only when it is empty, so a car the user already
						// chose is kept. The first car is used unless some car has isDefault "1";
						// with several defaults, the last one wins.
						if (TextUtils.isEmpty(tv_carinfo.getText().toString())) {
							for (int i = 0; i < cars.size(); i++) {
								if (i == 0) {
									car_id = Integer.valueOf(cars.get(i).getCarId());
									tv_carinfo.setText(cars.get(i).getNick_name());
								}
								if (cars.get(i).getIsDefault().equals("1")) {
									car_id = Integer.valueOf(cars.get(i).getCarId());
									tv_carinfo.setText(cars.get(i).getNick_name());
								}
							}
						}

					}
				} else {
					ToastUtil.showShort(activity, "服务器异常请稍候再试");
				}
			}

			@Override
			public void onFailure() {
				dialog.dismiss();
				ToastUtil.showShort(activity, "服务器异常请稍候再试");
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Calendar.set takes a zero-based month, the same form Calendar.get returns, so values read
	 * from a Calendar pass through unchanged. clear() zeroes the milliseconds, and the lenient
	 * Calendar rolls out-of-range fields into larger ones.
	 */
	private String formatDate(int year, int month, int day, int hourOfDay, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, hourOfDay, minute, second);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Same construction as formatDate, but returns epoch milliseconds instead of text.
	 */
	private long formatDateToLong(int year, int month, int day, int hourOfDay, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, hourOfDay, minute, second);
		long time = calendar.getTimeInMillis();
		return time;
	}

	/**
	 * Earliest reservation time: now plus 30 minutes, relying on lenient rollover. At 14:45:10 the
	 * minute becomes 75, giving 15:15:10 the same day; after 23:30 the result rolls into the next
	 * day.
	 */
	private String getStartTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
		int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE) + 30;
		int second = calendar.get(Calendar.SECOND);
		String nowTime = formatDate(year, month, day_of_month, hour_of_day, minute, second);
		LogUtils.i("最小时间", nowTime);
		return nowTime;
	}

	/**
	 * Latest reservation time: the date six days from now, with the time fixed at 23:59 and no
	 * seconds, so the window closes at the end of the sixth day after today.
	 */
	private String getEndTime() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date endDate = new Date(calendar.getTimeInMillis() + (long) 6 * 24 * 60 * 60 * 1000);
		LogUtils.i("最大时间", sdf.format(endDate));
		return sdf.format(endDate) + " 23:59";
	}

	/**
	 * 呼叫服务
	 * 
	 * @param describetion 确认弹框的提示内容
	 */
	private void callService(String describetion) {
		if (!isNetworkConnected(activity)) {
			ToastUtil.showShort(activity, R.string.networkError);
		} else {
			if (cars == null || cars.size() == 0) {
				ToastUtil.showShort(activity, "您还没有添加汽车，请先添加汽车");
			} else {
				AppDialog.alert(activity, new AppDialogWrap(describetion) {
					@Override
					public void confirm() {
						postToServer();
					}

					@Override
					public void cancel() {
					}
				});
			}
		}
	}

	/**
	 * 向服务器发送数据
	 */
	private void postToServer() {
		if (TextUtils.isEmpty("" + car_id)) {
			DialogUtils.ErrorRemindDialogShow(this, "错误", "车辆信息错误，请重新选择车辆");
		} else if (TextUtils.isEmpty(type)) {
			DialogUtils.ErrorRemindDialogShow(this, "错误", "服务类型错误，请返回重试");
		} else {
			// Reservations take their time from the label, which yuyueTime clears when the choice
			// is too early; an empty label stops the call here.
			if (rb_yuyue.isChecked()) {
				reserve_time = tv_yuyueshijian.getText().toString();
				if (TextUtils.isEmpty(reserve_time)) {
					DialogUtils.ErrorRemindDialogShow(this, "提示", "请选择预约时间");
					return;
				}
			}
			// The shared progress dialog shown here is dismissed in every callback below. The
			// position sent is the saved last_know_lat/last_know_lng pair.
			showDialog("正在呼叫...");
			RequestParams params = new RequestParams();
			params.addParameter("latitude", last_know_lat);
			params.addParameter("longitude", last_know_lng);
			params.addParameter("user_id", user_id);
			params.addParameter("car_id", "" + car_id);
			params.addParameter("comment", tv_miaoshu.getText().toString());
			params.addParameter("rescue_type", type);
			HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
			// The old call time and server time are cleared, so polling() starts its counter at
			// one second until getUserStatus supplies real values.
			AppAplication.getInstance().setCallTime("");
			serverTimeNow = "";
			// Three call paths: a reservation (reserve_mech, with mc_id and reserve_time), an
			// invitation of the mechanic passed in mc_id (create_new_task), or an open call
			// (call_mech). On result 1, each path stores the task id, sets is_polling, sets
			// status_bid and starts polling; any other result re-reads the state through
			// getUserStatus.
			if (rb_yuyue.isChecked()) {
				LogUtils.i(TAG, "预约呼叫");
				params.addParameter("mc_id", "" + mc_id);
				params.addParameter("reserve_time", reserve_time);
				httpVolleyUtils.sendPostRequest(activity,
						"https://api.carcall.example:8443/yangche3/service/customer/private/reserve_mech.do", params,
						new ICallBack() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								dialog.dismiss();
								String describetion = jsonObject.optString("describetion");
								int result = jsonObject.optInt("result");
								// The reservation reply carries its data under "response", unlike
								// the other two paths, which use named response objects.
								JSONObject object = jsonObject.optJSONObject("response");
								int task_id = object.optInt("task_id");
								int focuseId = object.optInt("focuse");
								if (result == 1) {// 成功
									// 开始轮询
									SpUtils.put(activity, "is_polling", true);
									AppAplication.getInstance().setUserStatus(2);
									AppAplication.getInstance().setTaskId("" + task_id);
									// The reservation path stores the server's focuse value, the
									// invitation path stores -1 and the open call -2.
									// acceptTedingMechPrice reads this value back when a bid is
									// accepted.
									AppAplication.getInstance().setFocuseId(focuseId);
									ToastUtil.showShort(activity, describetion);
									// Reservation and open calls use status_bid 1 and show the
									// bidder count; the invitation path uses 2 and shows the
									// teding panel.
									status_bid = 1;
									viewAbleCalllayout();
									sendPolling(2);
								} else if (result == 0 && task_id != 0) {// 已经呼叫过
									getUserStatus(); // 获取当前状态进行显示
									ToastUtil.showShort(activity, describetion);
								} else {
									getUserStatus();
									ToastUtil.showShort(activity, describetion);
								}
							}

							@Override
							public void onFailure() {
								dialog.dismiss();
								ToastUtil.showShort(activity, "服务器异常，请稍后重试");
							}
						});
			} else if (mc_id != 0) {
				LogUtils.i(TAG, "邀请技工");
				nameValuePairs.add(new BasicNameValuePair("mc_id", "" + mc_id));
				params.addParameter("mc_id", "" + mc_id);
				httpVolleyUtils.sendPostRequest(activity,
						"https://api.carcall.example:8443/yangche3/service/customer/private/create_new_task.do", params,
						new ICallBack() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								dialog.dismiss();
								String describetion = jsonObject.optString("describetion");
								JSONObject rootObject = jsonObject.optJSONObject("create_new_task_response");
								int result = rootObject.optInt("result");
								int task_id = rootObject.optInt("task_id");
								rootObject.optString("status");
								if (result == 1) {// 成功
									// 开始轮询
									SpUtils.put(activity, "is_polling", true);
									AppAplication.getInstance().setFocuseId(-1);
									AppAplication.getInstance().setUserStatus(2);
									AppAplication.getInstance().setTaskId("" + task_id);
									ToastUtil.showShort(activity, "邀请通知已发出，请耐心等待!");
									status_bid = 2;
									viewAbleCalllayout();
									sendPolling(2);
								} else if (result == 0 && task_id != 0) {
									ToastUtil.showShort(activity, describetion);
									getUserStatus();
								} else {
									ToastUtil.showShort(activity, describetion);
									getUserStatus();
								}
							}

							@Override
							public void onFailure() {
								dialog.dismiss();
								ToastUtil.showShort(activity, "服务器异常，请稍后再试");
							}
						});
			} else {
				LogUtils.i(TAG, "正常呼叫");
				httpVolleyUtils.sendPostRequest(activity,
						"https://api.carcall.example:8443/yangche3/service/customer/private/call_mech.do", params,
						new ICallBack() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								dialog.dismiss();
								String describetion = jsonObject.optString("describetion");
								JSONObject rootObject = jsonObject.optJSONObject("call_mech_response");
								int result = rootObject.optInt("result");
								int task_id = rootObject.optInt("task_id");
								rootObject.optString("status");
								if (result == 1) {// 成功
									AppAplication.getInstance().setFocuseId(-2);
									AppAplication.getInstance().setUserStatus(1);
									AppAplication.getInstance().setTaskId("" + task_id);
									ToastUtil.showShort(activity, "呼叫成功!");
									// 开始轮询
									SpUtils.put(activity, "is_polling", true);
									status_bid = 1;
									viewAbleCalllayout();
									sendPolling(2);
								} else if (result == 0 && task_id != 0) {
									ToastUtil.showShort(activity, describetion);
									getUserStatus();
								} else {
									ToastUtil.showShort(activity, describetion);
									getUserStatus();
								}
							}

							@Override
							public void onFailure() {
								dialog.dismiss();
								ToastUtil.showShort(activity, "服务器异常，请稍后再试");
							}
						});
			}
		}
	}

	/**
	 * 获取用户当前状态
	 */
	private void getUserStatus() {
		// Without user_id nothing is requested. The reply's cust_status_response is mapped to
		// UserStatus, whose status drives the screen: 0 stops the timer, 1 and 2 resume polling
		// and set is_polling, and 3 shows the idle layout and starts OrderStatusListenerService.
		if (TextUtils.isEmpty(user_id)) {
			LogUtils.i("getUserStatus", "还没有user_id");
		} else {
			userStatusProgressDialog.setMessage("获取数据...");
			userStatusProgressDialog.show();
			RequestParams params = new RequestParams();
			params.addParameter("user_id", user_id);
			params.addParameter("rescue_type", type);
			HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
			httpVolleyUtils.sendPostRequest(activity,
					"http://api.carcall.example:8080/yangche3/service/customer/private/cust_status_121.do", params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							userStatusProgressDialog.dismiss();
							UserStatus userStatus = null;
							if (jsonObject != null) {
								JSONObject jsonObject1 = jsonObject.optJSONObject("cust_status_response");
								userStatus = com.alibaba.fastjson.JSONObject.parseObject(jsonObject1.toString(),
										UserStatus.class);
							}
							if (userStatus != null) {
								int result = userStatus.getResult();
								int status = userStatus.getStatus();
								int bid_id = userStatus.getBid_id();
								// For an active bid in status 1 or 2, the order details refill the
								// title, car, mechanic name, mode and description.
								if (bid_id != 0 && (status == 1 || status == 2)) {
									getOrderDetail(bid_id);
								}
								int task_id = userStatus.getTask_id();
								// Bid and task ids are stored app-wide, where the cancel and
								// refuse requests read the task id back.
								AppAplication.getInstance().setBidId("" + bid_id);
								AppAplication.getInstance().setTaskId("" + task_id);
								int processing_size = userStatus.getProcessing_size();// 进行中订单总数
								LogUtils.i("进行中订单个数", "" + processing_size);
								if (processing_size > 0) {
									showBadge("" + processing_size);// 右上角订单数
								} else {
									hideBadge();
								}
								// The call time and the server's ftime are saved so polling() can
								// compute the elapsed time from the server's clock rather than the
								// device's.
								String callTime = userStatus.getCallTime();// 呼叫时间
								serverTimeNow = userStatus.getFtime();
								AppAplication.getInstance().setCallTime(callTime);
								if (!TextUtils.isEmpty("" + result)) {
									AppAplication.getInstance().setUserStatus(status);
									// status_bid takes the raw status, so resuming in status 2
									// shows the teding panel.
									status_bid = status;
									LogUtils.i("getUserStatus", "" + userStatus.toString());
									switch (status) {
									case 0: // 系统取消
										stopTimer();
										break;
									case 1: // 接受呼救 (这个状态需要轮询抢单)
										sendPolling(status);
										SpUtils.put(activity, "is_polling", true);
										break;
									case 2: // 技工确认后用户确认 （由用户去选择技工）
										sendPolling(status);
										SpUtils.put(activity, "is_polling", true);
										break;
									case 3:// 确定
										inViewAbleCalllayout();
										startService(new Intent(NewCallServiceActivity.this,
												OrderStatusListenerService.class));// 监听技工出发，等到达
										break;
									default:
										break;
									}
								}
							}
						}

						@Override
						public void onFailure() {
							userStatusProgressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * 获取订单详情
	 * 
	 * @param bidId 订单id
	 */
	private void getOrderDetail(int bidId) {
		// Fills the form from an existing order. A focuse of 3 or 4 switches to reservation mode
		// with the stored time. Failures and non-1 results leave the form unchanged.
		if (isNetworkConnected(activity)) {
			RequestParams params = new RequestParams();
			params.addParameter("bid_id", "" + bidId);
			params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
			HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
			httpVolleyUtils
					.sendPostRequest(
							activity,
							"https://api.carcall.example:8443/yangche3/service/customer/private/get_cust_bid_info_new_121.do",
							params, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									if (jsonObject != null) {
										JSONObject get_cust_finished_bid_info_response = jsonObject
												.optJSONObject("get_cust_bid_info_response");
										int result = get_cust_finished_bid_info_response.optInt("result");
										if (result == 1) {
											try {
												JSONObject userInfo = get_cust_finished_bid_info_response
														.optJSONObject("userInfo");
												OrderDetailInfo orderInfo = JSON.parseObject(userInfo.toString(),
														OrderDetailInfo.class);
												// The server's rescue type text replaces the local
												// title; inViewAbleCalllayout restores the local
												// title when the call ends.
												tv_title.setText(orderInfo.getRescue_type());
												tv_carinfo.setText(orderInfo.getCar_model());
												tv_jigongname_teding.setText(orderInfo.getMc_name());
												if (orderInfo.getFocuse() == 3 || orderInfo.getFocuse() == 4) {
													rb_yuyue.setChecked(true);
													rb_putong.setChecked(false);
													rl_yuyueshijian.setVisibility(View.VISIBLE);
													tv_yuyueshijian.setText(orderInfo.getReserveTime());
												}
												if (!TextUtils.isEmpty(orderInfo.getComment())) {
													tv_miaoshu.setText(orderInfo.getComment());
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}

								@Override
								public void onFailure() {
								}
							});
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Requires login. Opens MechanicDetailActivity for the marker's mechanic, flagged
		// fromMainActivity and carrying this rescue type.
		if (AppAplication.getInstance().isLogin() && !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
			Mechanic m = (Mechanic) marker.getObject();
			Intent intent = new Intent(activity, MechanicDetailActivity.class);
			intent.putExtra("pic_url", m.getPic_url());
			intent.putExtra("mc_id", m.getMc_id());
			intent.putExtra("mc_name", m.getMc_name());
			intent.putExtra("fromMainActivity", true);
			intent.putExtra("rescueType", type);
			startActivity(intent);
		} else {
			startLoginActivity();
		}
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		// Builds a fresh custom window from the marker's Mechanic each time one opens. Returning a
		// view here means getInfoContents is not used. The order count and name are drawn in red
		// at 15sp, and the integer star value feeds a disabled RatingBar.
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		Mechanic mechanic = (Mechanic) marker.getObject();
		TextView tv_numbers = ((TextView) infoWindow.findViewById(R.id.tv_numbers));
		String numbersStr = mechanic.getNumbers() + " 单";
		if (!TextUtils.isEmpty(numbersStr)) {
			SpannableString numberText = new SpannableString(numbersStr);
			numberText.setSpan(new ForegroundColorSpan(Color.RED), 0, numberText.length(), 0);
			tv_numbers.setTextSize(15);
			tv_numbers.setText(numberText);
		} else {
			tv_numbers.setText("");
		}
		TextView titleUi = ((TextView) infoWindow.findViewById(R.id.title));
		String title = marker.getTitle();
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		RatingBar star = (RatingBar) infoWindow.findViewById(R.id.star);
		star.setRating((float) (mechanic.getStar() / 1.0));
		star.setEnabled(false);
		return infoWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Keeps the tapped marker for the map-click handler, and returns true so the click is
		// treated as handled here.
		mMarker = marker;
		mMarker.showInfoWindow();
		return true;
	}

	private Intent orderStatusIntent;
	/**
	 * The task posts second to mHandler and then increments it every 1000 ms. stopTimer cancels
	 * and nulls both objects, because a cancelled Timer or TimerTask cannot be scheduled again, so
	 * polling() must build new ones.
	 */
	private TimerTask mTimerTask;
	private Timer mTimer;
	private int second = 0;
	private static final int MINUTE = 60;

	/**
	 * 发起轮询业务
	 */
	private void polling() {

		LogUtils.i("polling", "开始polling");
		String callTime = AppAplication.getInstance().getCallTime();
		// The counter starts at the positive value DateUtils.getTimeInterval gives for the stored
		// call time, measured against serverTimeNow when one is known. Without a call time, or for
		// a non-positive result, it starts at 1.
		int timeInterval = 1;
		if (!TextUtils.isEmpty(callTime)) {
			int getTime;
			if (TextUtils.isEmpty(serverTimeNow)) {
				getTime = DateUtils.getTimeInterval(callTime);
			} else {
				getTime = DateUtils.getTimeInterval(callTime, serverTimeNow);
			}
			if (getTime > 0) {
				timeInterval = getTime;
			}
		}
		LogUtils.i("timeInterval", "" + timeInterval);
		second = timeInterval <= 0 ? 1 : timeInterval;
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(second++);
				}
			};
		}
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// The order-status service is started on every polling() call and stopped again by
		// stopTimer.
		if (orderStatusIntent == null) {
			orderStatusIntent = new Intent(this, OrderStatusListenerService.class);
		}
		startService(orderStatusIntent);
		// Only a task that has not run yet is scheduled. polling() runs again from getUserStatus
		// and sendPolling, and scheduling the same TimerTask twice throws IllegalStateException,
		// so later calls only reset second.
		if (mTimerTask != null) {
			long scheduledExecutionTime = mTimerTask.scheduledExecutionTime();
			LogUtils.i("scheduledExecutionTime", "" + scheduledExecutionTime);
			if (scheduledExecutionTime <= 1) {
				mTimer.schedule(mTimerTask, 0, 1000);
			}
		}
	}

	private void stopTimer() {
		// Resets the count and both clocks, ends the timer and the order-status service, and
		// returns the layout to idle. Each step is guarded by a null check, so repeated calls only
		// reset the labels and layout again.
		tv_polling.setText("0");
		tv_costTime.setText("00:00");
		tv_costTime_teding.setText("00:00");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (orderStatusIntent != null) {
			stopService(orderStatusIntent);
		}
		inViewAbleCalllayout();
		LogUtils.i(TAG, "结束轮询");
	}

	/**
	 * 发送轮询信息
	 * 
	 * @param status 用户状态
	 */
	private void sendPolling(int status) {
		// Statuses 1 and 2 show the waiting layout and 3 the idle one; polling() runs for any
		// status.
		if (status == 1 || status == 2) {
			LogUtils.i("sendPolling", "需要轮询");
			viewAbleCalllayout();
		} else if (status == 3) {// 服务进行中
			inViewAbleCalllayout();
		}
		polling();
	}

	private void viewAbleCalllayout() {
		// status_bid 2 shows the teding panel in its calling state, hiding the accepted label; any
		// other value shows the count panel. Either way the button switches to cancel and
		// isCalling becomes true.
		if (status_bid == 2) {
			ll_polling.setVisibility(View.INVISIBLE);
			ll_polling_teding.setVisibility(View.VISIBLE);
			tv_zhengzaihujiao_teding.setVisibility(View.VISIBLE);
			tv_jiedan_teding.setVisibility(View.GONE);
			tv_costTime_teding.setVisibility(View.VISIBLE);
		} else {
			ll_polling.setVisibility(View.VISIBLE);
			ll_polling_teding.setVisibility(View.INVISIBLE);
		}
		bt_hujiaofuwu.setText("取消服务");
		isCalling = true;
	}

	private void inViewAbleCalllayout() {
		// Returns to idle: hides both panels, closes any bid dialog, restores the title, reselects
		// the first or default car by serial name, and switches back to plain mode.
		ll_polling.setVisibility(View.INVISIBLE);
		ll_polling_teding.setVisibility(View.INVISIBLE);
		bt_hujiaofuwu.setText("呼叫服务");
		isCalling = false;
		if (showTedingDialog != null && showTedingDialog.isShowing()) {
			showTedingDialog.dismiss();
		}
		if (type.equals("1")) {
			tv_title.setText("安装轮毂");
		} else if (type.equals("2")) {
			tv_title.setText("协助维修");
		} else if (type.equals("3")) {
			tv_title.setText("道路救援");
		} else if (type.equals("4")) {
			tv_title.setText("保养维护");
		} else if (type.equals("5")) {
			tv_title.setText("代加油洗车");
		} else if (type.equals("6")) {
			tv_title.setText("协助事故处理");
		}
		if (cars != null && cars.size() != 0) {
			for (int i = 0; i < cars.size(); i++) {
				if (i == 0) {
					car_id = Integer.valueOf(cars.get(i).getCarId());
					tv_carinfo.setText(cars.get(i).getSerialName());
				}
				if (cars.get(i).getIsDefault().equals("1")) {
					car_id = Integer.valueOf(cars.get(i).getCarId());
					tv_carinfo.setText(cars.get(i).getSerialName());
				}
			}
		}
		rb_putong.setChecked(true);
		rb_yuyue.setChecked(false);
		rl_yuyueshijian.setVisibility(View.GONE);
	}

	/**
	 * Handles "com.example.communication.RECEIVER" broadcasts that carry an order status, a bidder
	 * count and a bid id. Every negative status stops the timer, and some also reset the user
	 * status, is_polling and isCalling. Statuses 0 and 1 update the waiting panel, 2 triggers a
	 * one-time status refresh and 3 stops the timer.
	 */
	class PollingReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			orderStatus = intent.getIntExtra("status", 0);// 订单状态
			int size = intent.getIntExtra("size", 0); // 技工人数
			final int bid_id = intent.getIntExtra("bid_id", 0); // 订单id
			LogUtils.i("MainActivityBid", bid_id + "");
			switch (orderStatus) {
			case -6:
				hideBadge();
				stopTimer(); // 结束的时候结束轮询
				if (showTedingDialog != null) {
					showTedingDialog.dismiss();
				}
				ToastUtil.showLong(activity, "技工拒绝了您的请求");
				break;
			case -5:
				// 技师没有在规定的时间内选择提供服务
				DialogUtils.ErrorRemindDialogShow(activity, "提示", "技工没有在规定的时间内选择提供服务");
				stopTimer(); // 结束的时候结束轮询
				break;
			case -4:
				DialogUtils.ErrorRemindDialogShow(activity, "提示", "技工拒绝了您的请求");
				AppAplication.getInstance().setUserStatus(0);
				SpUtils.put(activity, "is_polling", false);
				isCalling = false;
				stopTimer(); // 结束的时候结束轮询
				break;
			case -3:
				ToastUtil.showShort(activity, "您取消了服务");
				AppAplication.getInstance().setUserStatus(0);
				SpUtils.put(activity, "is_polling", false);
				isCalling = false;
				inViewAbleCalllayout();
				stopTimer(); // 结束的时候结束轮询
				break;
			case -2:// 技工取消
				hideBadge();
				stopTimer(); // 结束的时候结束轮询
				// The timer stops at once. The dialog's confirm button clears the stored call
				// state, while its other button opens AppealActivity with this bid id.
				AppDialog.alert(activity, new AppDialogWrap("服务状态",
						"[车必应]技师取消了您的实时订单,取消的订单可在\"我的订单\"中查看详情.如有异议,可点击\"不同意去申诉\"进行反馈!", "同意取消", "不同意去申诉") {
					@Override
					public void confirm() {
						AppAplication.getInstance().setUserStatus(0);
						SpUtils.put(activity, "is_polling", false);
						isCalling = false;
						stopTimer(); // 结束的时候结束轮询
					}

					@Override
					public void cancel() {
						Intent intentAppeal = new Intent();
						intentAppeal.setClass(activity, AppealActivity.class);
						intentAppeal.putExtra("bid_id", bid_id + "");
						startActivity(intentAppeal);
					}
				});
				break;
			case -1:
				ToastUtil.showShort(activity, "您取消了服务");
				AppAplication.getInstance().setUserStatus(0);
				SpUtils.put(activity, "is_polling", false);
				isCalling = false;
				stopTimer(); // 结束的时候结束轮询
				break;
			case 0:
			case 1:
				// In the teding flow, bids are fetched only when no bid dialog is showing, so
				// repeated broadcasts do not stack dialogs.
				if (status_bid == 2) {
					if (size > 0) {// 有抢单
						isCallingTeding(false);
						if (showTedingDialog == null || !showTedingDialog.isShowing()) {
							getTedingMechInfo();
						}
					} else {
						isCallingTeding(true);
					}
				} else {
					tv_polling.setText("" + size); // 技工抢单人数
				}
				break;
			case 2:
				if (isNeedRemind) {
					getUserStatus();
					isNeedRemind = false;
				}
				break;
			case 3:
				stopTimer(); // 结束的时候结束轮询
				break;
			}
		}
	}

	private void startLoginActivity() {
		// LoginActivity lives in another package and is loaded by name. The toast appears only
		// when no user id is stored, and the login screen opens either way.
		String id = AppAplication.getInstance().getUserId_2();
		@SuppressWarnings("rawtypes")
		Class activityLognin;

		try {
			if (TextUtils.isEmpty(id)) {// 为空就提示登录
				ToastUtil.showLong(this, "请先登录");
			}
			activityLognin = Class.forName("com.ralsazo.chebymall.activity.LoginActivity");

			Intent intentLognin = new Intent(this, activityLognin);
			startActivity(intentLognin);
		} catch (Exception e) {
			ToastUtil.showLong(this, "打开登录界面失败");
			e.printStackTrace();
		}
	}

	/**
	 * The parameter, not the isCalling field, chooses the state. true shows the calling text and
	 * clock; false hides them and shows the accepted label that lets ll_polling_teding open the
	 * bid list.
	 */
	private void isCallingTeding(boolean isCalling) {
		if (isCalling) {
			tv_zhengzaihujiao_teding.setVisibility(View.VISIBLE);
			tv_jiedan_teding.setVisibility(View.GONE);
			tv_costTime_teding.setVisibility(View.VISIBLE);
		} else {
			tv_zhengzaihujiao_teding.setVisibility(View.GONE);
			tv_jiedan_teding.setVisibility(View.VISIBLE);
			tv_costTime_teding.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示定向服务技工
	 */
	private void showTedingMecDialog() {
		// Shows the bid fetched by getTedingMechInfo in a dialog that cannot be cancelled, so the
		// user must refuse or accept. Nothing is shown while no bid is stored.
		if (alreadyOfferPriceTedingMech != null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_tedingmech, null);
			CircleImageView iv_avater = (CircleImageView) view.findViewById(R.id.iv_tedingmech_avatar);
			TextView tv_mcname = (TextView) view.findViewById(R.id.tv_tedingmech_mcname);
			TextView tv_distanc = (TextView) view.findViewById(R.id.tv_tedingmech_distance);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_tedingmech_price);
			TextView tv_refuse = (TextView) view.findViewById(R.id.tv_tedingmech_refuse);
			TextView tv_accept = (TextView) view.findViewById(R.id.tv_tedingmech_accept);
			final RatingBar rb_star = (RatingBar) view.findViewById(R.id.rb_tedingmech_star);
			rb_star.setEnabled(false);
			tv_mcname.setText(alreadyOfferPriceTedingMech.getMc_name());
			iv_avater.setImageUrl(alreadyOfferPriceTedingMech.getPic_url(), RequestManager.getImageLoader());
			double latitude = alreadyOfferPriceTedingMech.getLatitude();
			double longitude = alreadyOfferPriceTedingMech.getLongitude();
			// Distance is measured from the saved position, read back as strings with fixed
			// defaults, to the bidding mechanic's coordinates.
			String last_know_lat = (String) SpUtils.get(this, "last_know_lat", "39.984092");
			String last_know_lng = (String) SpUtils.get(this, "last_know_lng", "116.314483");
			tv_distanc.setText(Utils.calculateLineDistance(new LatLng(Double.parseDouble(last_know_lat), Double
					.parseDouble(last_know_lng)), new LatLng(latitude, longitude)));
			tv_price.setText("¥" + alreadyOfferPriceTedingMech.getPrice() + "");
			rb_star.setRating(alreadyOfferPriceTedingMech.getStar());
			tv_refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refuseTedingMechPrice();
				}
			});
			tv_accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptTedingMechPrice();
				}
			});
			showTedingDialog = new AlertDialog.Builder(activity).create();
			showTedingDialog.setCancelable(false);
			showTedingDialog.show();
			// The content view is replaced after show(), since AlertDialog installs its own layout
			// when first shown.
			showTedingDialog.getWindow().setContentView(view);
		}
	}

	/**
	 * 获取定向技工人的抢单信息
	 */
	private void getTedingMechInfo() {
		// Requests the bids for task_id and keeps only the first entry of mechanicList for the
		// dialog. On failure or an empty list nothing is shown, and the next status-0/1 broadcast
		// tries again.
		RequestParams params = new RequestParams();
		params.addParameter("task_id", task_id);
		params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendPostRequest(activity,
				"http://api.carcall.example:8080/yangche3/service/customer/private/get_bids.do", params,
				new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						JSONObject get_bids_response = jsonObject.optJSONObject("get_bids_response");
						int result = get_bids_response.optInt("result");
						if (result == 1) {
							JSONArray mechanicList = get_bids_response.optJSONArray("mechanicList");
							List<AlreadyOfferPriceMech> listMechanics = com.alibaba.fastjson.JSONObject.parseArray(
									mechanicList.toString(), AlreadyOfferPriceMech.class);
							if (listMechanics != null && listMechanics.size() > 0) {
								alreadyOfferPriceTedingMech = listMechanics.get(0);
								showTedingMecDialog();
							}
						}
					}

					@Override
					public void onFailure() {

					}
				});
	}

	/**
	 * Posts cancel_task_attention_user with the stored task id. The server's describetion is
	 * toasted when a response object is present, and the status is re-read in either case so the
	 * layout follows the server.
	 */
	private void refuseTedingMechPrice() {
		tedingMechanicProgressDialog.show();
		RequestParams params = new RequestParams();
		params.addParameter("task_id", AppAplication.getInstance().getTaskId());
		params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendPostRequest(activity,
				"http://api.carcall.example:8080/yangche3/service/customer/private/cancel_task_attention_user", params,
				new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						tedingMechanicProgressDialog.dismiss();
						String describetion = jsonObject.optString("describetion");
						JSONObject rootObject = null;
						try {
							rootObject = jsonObject.getJSONObject("cancel_task_attention_user_response");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (rootObject != null) {
							ToastUtil.showLong(activity, describetion);
						}
						getUserStatus();
					}

					@Override
					public void onFailure() {
						tedingMechanicProgressDialog.dismiss();
						ToastUtil.showLong(activity, "服务器异常，请稍后再试");
					}
				});
	}

	/**
	 * Posts choose_bid with the bid and mechanic ids. On result 1, focuse 3, 4 or 5 only clears
	 * is_polling, while other values set user status 3; either way getUserStatus then rebuilds the
	 * layout. Other replies toast the server's describetion.
	 */
	private void acceptTedingMechPrice() {
		tedingMechanicProgressDialog.show();
		RequestParams params = new RequestParams();
		params.addParameter("bid_id", alreadyOfferPriceTedingMech.getBid_id());
		params.addParameter("mc_id", alreadyOfferPriceTedingMech.getMc_id());
		params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendPostRequest(activity,
				"http://api.carcall.example:8080/yangche3/service/customer/private/choose_bid.do", params,
				new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						tedingMechanicProgressDialog.dismiss();
						String describetion = jsonObject.optString("describetion");
						JSONObject rootObject = null;
						try {
							rootObject = jsonObject.getJSONObject("choose_bid_response");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (rootObject != null && rootObject.optInt("result") == 1) {
							int focuseId = AppAplication.getInstance().getFocuseId();
							if (focuseId == 3 || focuseId == 4 || focuseId == 5) {
								ToastUtil.showLong(activity, "选择技师成功!");
								SpUtils.put(activity, "is_polling", false);
							} else {
								ToastUtil.showLong(activity, "选择技师成功!");
								AppAplication.getInstance().setUserStatus(3);
							}
							getUserStatus();
						} else {
							ToastUtil.showLong(activity, describetion);
						}
					}

					@Override
					public void onFailure() {
						tedingMechanicProgressDialog.dismiss();
						ToastUtil.showLong(activity, "服务器异常，请稍后再试");
					}
				});
	}

	/**
	 * Returns the shared static list itself, so callers see later refills, and any change they
	 * make shows up in the next markers drawn.
	 */
	public static ArrayList<Mechanic> getMechanics() {
		return mechanics;
	}

	/**
	 * 接收服务类传递过来的当前状态
	 * 
	 * @category 技工确认订单广播接收器
	 */
	class PollingMechanicConfirmOrdersReceiver extends BroadcastReceiver {
		/**
		 * Rebuilds the list from the "datas" extra on each broadcast and drops other rescue types,
		 * iterating from the end so removals do not shift items not yet visited. A single order
		 * opens its detail only while the reminder is hidden, so this happens once until the
		 * reminder hides again; several orders open the orders list on every broadcast.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			list_mechanic_confirm_orders.clear();// 清空数据,防止出现重复的情况
			ArrayList<MechanicConfirmOrders> orderses = (ArrayList<MechanicConfirmOrders>) intent
					.getSerializableExtra("datas");
			if (orderses != null && orderses.size() != 0) {
				for (int i = orderses.size() - 1; i >= 0; i--) {
					if (!(orderses.get(i).getRescueType()).equals(type)) {
						orderses.remove(i);
					}
				}
			}
			if (orderses == null || orderses.size() == 0) {
				tv_remind_status.setVisibility(View.INVISIBLE);
			} else {
				list_mechanic_confirm_orders.addAll(0, orderses);
				if (list_mechanic_confirm_orders.size() == 1) {
					if (tv_remind_status.getVisibility() != View.VISIBLE) {
						Intent intent_skip_order = new Intent(activity, NewOrderDetailActivity.class);
						intent_skip_order.putExtra("bid_id", "" + list_mechanic_confirm_orders.get(0).getBidId());
						startActivity(intent_skip_order);
					}
				} else {
					Intent intent_skip_order = new Intent(activity, NewOrdersActivity.class);
					intent_skip_order.putExtra("item", 2);
					startActivity(intent_skip_order);
				}
				tv_remind_status.setVisibility(View.VISIBLE);
			}
		}
	}
}
