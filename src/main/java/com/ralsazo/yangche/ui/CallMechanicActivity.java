/*
 * Lets the user request a mechanic for one of their cars. On start it loads the user's cars and
 * the available service types from the server. The user can then change the car, the service type
 * and an optional reservation time through dialogs, which write into shared fields such as car_id,
 * type and reserve_time. postToServer reads those fields and sends one of three requests: a
 * reservation, an invitation to the mechanic passed in as mc_id, or a normal call. On success it
 * stores the task state in the application object and sets a polling flag, then replaces any open
 * NewCallServiceActivity with a new one and finishes this screen.
 */
package com.ralsazo.yangche.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.DialogUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.CarInfo;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.ui.view.CustomTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述: 一键呼叫技工
 */
public class CallMechanicActivity extends BaseActivity {
	EditText et_additionalInfo;
	CheckBox checkbox_reservation;
	TextView tv_type;// 服务类型
	TextView tv_leftCount;// 还可以输入
	TextView tv_time;// 预约时间
	/**
	 * Formatted as yyyy-MM-dd HH:mm:ss by formatDate; only the reservation request sends it, and
	 * each toggle of the reservation checkbox resets it to now plus 30 minutes.
	 */
	private String reserve_time;// 预约时间
	RelativeLayout rl_time;// 包含预约时间的父布局
	/**
	 * Set from the default or first car when the car list loads, and changed by the car list
	 * dialog; sent as car_id.
	 */
	private int car_id;// 车辆id
	/**
	 * Server code of the chosen service type; empty until the type list loads, and postToServer
	 * refuses to send while it is empty.
	 */
	private String type = "";// 服务类型
	private String additionalInfo;// 附加信息
	/**
	 * Preferred service type code from the intent; it may be null, and it is used only if the
	 * server's type list contains it.
	 */
	private String rescueType;// 故障类型

	// 车辆相关信息
	TextView tv_cheliang;
	private AlertDialog.Builder dilogBuilder;// 车辆列表的AlertDialog

	private View layout_2;// 车辆列表的AlertDialog的自定义布局
	private AlertDialog alertDialog;
	ListView listView;// 显示车辆列表
	private ListAdapter alertAdapter;
	/**
	 * Id of the car whose isDefault is "1"; it stays 0 when no car is marked default.
	 */
	private int default_carId;// 默认选中车辆id
	/**
	 * Null until the first successful load; while null or empty, the car dialog and the call are
	 * both blocked.
	 */
	private List<CarInfo> cars;// 车辆列表
	private ProgressDialog carProgressDialog;// 正在获取车辆数据

	// 服务类型相关
	private List<Map<String, String>> types = new ArrayList<Map<String, String>>();// 服务类型
	private ProgressDialog typeProgressDialog;

	private String getCarsUrl;

	// 时间选择器
	protected int year;
	protected int monthOfYear;
	protected int dayOfMonth;
	protected int hourOfDay;
	protected int minute;
	/**
	 * Index in cars of the selected car, used to pre-check the row when the car list dialog opens.
	 */
	private int carChoosedPosition;

	/**
	 * Id of a specific mechanic; the default 0 means none was passed, which selects the general
	 * type list and the normal call request.
	 */
	private int mc_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_service);
		initTvReabck(this);
		setTitle(this, "呼叫技工");
		rescueType = getIntent().getStringExtra("rescueType");
		typeProgressDialog = new ProgressDialog(activity);
		typeProgressDialog.setCanceledOnTouchOutside(false);
		carProgressDialog = new ProgressDialog(activity);
		carProgressDialog.setCanceledOnTouchOutside(false);

		// 接收传过来的技工id
		mc_id = getIntent().getIntExtra("mc_id", 0);
		LogUtils.i("接收到的mc_id", mc_id + "");

		// initWidgets also starts both network loads, so the intent extras above must be read
		// before it runs.
		initWidgets();
	}

	private void initWidgets() {
		tv_cheliang = (TextView) findViewById(R.id.tv_cheliang);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et_additionalInfo = (EditText) findViewById(R.id.et_additionalInfo);
		checkbox_reservation = (CheckBox) findViewById(R.id.checkbox_reservation);
		tv_leftCount = (TextView) findViewById(R.id.tv_leftCount);
		tv_time = (TextView) findViewById(R.id.tv_time);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);

		// The car list dialog is built once here and reused; alertCarsDialog only swaps its
		// adapter and listener.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_2 = inflater.inflate(R.layout.myview,
				(ViewGroup) findViewById(R.id.layout_myview));
		listView = (ListView) layout_2.findViewById(R.id.mylistview);
		dilogBuilder = new AlertDialog.Builder(activity);
		dilogBuilder.setView(layout_2);
		alertDialog = dilogBuilder.create();

		// 选择预约或普通呼叫的监听
		checkbox_reservation
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means reservation mode: the label then offers "普通呼叫" as the way
						// back, and the time row is shown.
						checkbox_reservation
						.setText(isChecked ? "普通呼叫" : "预约");
				rl_time.setVisibility(isChecked ? View.VISIBLE
						: View.GONE);
		// 获取时间
				reserve_time = getNowTime();
				LogUtils.i(TAG, reserve_time);
				tv_time.setText(reserve_time);
					}
				});
		// edittext监听，回显信息
		et_additionalInfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts down from 100 characters, e.g. 37 typed gives 63; this only shows the
				// count and does not limit the input.
				int length = s.length();
				tv_leftCount.setText("" + (100 - length));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Both requests start together and finish independently, so the car and type labels may
		// fill in in either order.
		getCars();
		getServiceType();
	}

	// 获取车辆信息

	private void getCars() {
		// user_id comes from the base class; the request goes over SSL with GET, and the car list
		// comes back under get_cust_cars_info_response.carList.
		getCarsUrl = "https://secure.carservice.example:8443/yangche3/"
				+ "service/customer/private/getCustCarsInfo.do?user_id="
				+ user_id;
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		// showDialog uses the shared dialog field, which both callbacks dismiss.
		showDialog("正在获取数据...");
		httpVolleyUtils.sendGetSSLRequest(this, getCarsUrl, null,
				new ICallBack() {

					@Override
					public void onSuccess(JSONObject obj) {
						dialog.dismiss();
						// A missing response object and a failed request both show the same server
						// error toast.
						if (obj != null && obj.optJSONObject("get_cust_cars_info_response") != null) {
							JSONObject optJSONObject = obj
									.optJSONObject("get_cust_cars_info_response");
							JSONArray carList = optJSONObject
									.optJSONArray("carList");

							if (carList != null && carList.length() > 0) {
								cars = JSON.parseArray(carList.toString(),
										CarInfo.class);
								// 实现的功能是：获取一个默认车辆，如果没有默认车辆，那么就获取车辆列表的第一辆车
								car_id = Integer.valueOf(cars.get(0).getCarId());
								tv_cheliang.setText(cars.get(0).getSerialName());
								for (int i = 0; i < cars.size(); i++) {
									// 先找默认车,如果没有默认车，则使用车辆列表里的第一辆车
									if (cars.get(i).getIsDefault()
											.equals("1")) {
										default_carId = Integer.valueOf(cars
												.get(i).getCarId());
										tv_cheliang.setText(cars.get(i)
												.getSerialName());
										car_id = default_carId;
										carChoosedPosition = i;
									}
								}
							}else{
								// An empty list prompts the user to add a car; onRestart reloads
								// the list when they return.
								AppDialog.alert(activity, new AppDialogWrap("您还没有汽车，现在添加?") {
									
									@Override
									public void confirm() {
										startActivity(AddCarActivity.class);
									}
									
									@Override
									public void cancel() {
										
									}
								});
							}
						} else {
							// Reached when the response object or its get_cust_cars_info_response
							// part is missing.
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

	// 获取服务类型
	private void getServiceType() {
		// With no network nothing is requested and no message is shown; types stays empty, so the
		// type button later reports "暂无类型".
		if (isNetworkConnected(activity)) {
			typeProgressDialog.setMessage("正在获取类型...");
			typeProgressDialog.show();
			RequestParams params = new RequestParams();
			HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
			ICallBack iCallBack = new ICallBack() {

				@Override
				public void onSuccess(JSONObject obj) {
					typeProgressDialog.dismiss();
					JSONObject get_rescue_type_response = null;
					// The response key depends on the request made below:
					// get_mech_server_types_response for a specific mechanic,
					// get_rescue_type_response otherwise.
					if (mc_id != 0) {
						get_rescue_type_response = obj
								.optJSONObject("get_mech_server_types_response");
					} else {
						get_rescue_type_response = obj
								.optJSONObject("get_rescue_type_response");
					}
					// Any result other than 1 is reported as no types added, even when types were
					// loaded earlier.
					if (get_rescue_type_response.optInt("result") == 1) {
						JSONObject rescueTypeList = get_rescue_type_response
								.optJSONObject("rescueTypeList");
						if (rescueTypeList != null) {
							// Each key of rescueTypeList is a display name and its value is the
							// type code, e.g. {"道路救援": 3} becomes name "道路救援" and type "3" through
							// String.valueOf.
							Iterator<String> iter = rescueTypeList.keys();
							while (iter.hasNext()) {
								Map<String, String> map = new HashMap<String, String>();
								String name = iter.next();
								map.put("name", name);
								String type = String.valueOf(rescueTypeList
										.opt(name));
								map.put("type", type);
								types.add(map);
							}
							if (types != null && types.size() > 0) {
								// An intent-supplied rescueType that matches a loaded code is
								// selected, and the return skips the fallback below; otherwise the
								// first entry is used.
								if (!TextUtils.isEmpty(rescueType)) {
									for (int i = 0; i < types.size(); i++) {
										Map<String, String> map = types.get(i);
										if (map.get("type").equals(rescueType)) {
											type = rescueType;
											tv_type.setText(map.get("name"));
											return;
										}
									}
								}
								type = types.get(0).get("type");
								String name = types.get(0).get("name");
								tv_type.setText(name);
							} else {
								ToastUtil.showShort(activity, "没有数据");
							}
						}

					} else {
						ToastUtil.showShort(activity, "您还没添加类型");
					}
				}

				@Override
				public void onFailure() {
					typeProgressDialog.dismiss();
				}
			};
			// A specific mechanic's types are fetched by POST with mc_id; the general list is
			// fetched by GET with no parameters. Both use the same callback.
			if (mc_id != 0) {
				params.addParameter("mc_id", mc_id + "");
				httpVolleyUtils
						.sendPostRequest(
								this,
								"http://api.carservice.example:8080/yangche3/service/customer/get_mech_server_types.do",
								params, iCallBack);
				nameValuePairs.add(new BasicNameValuePair("mc_id", mc_id + ""));
				LogUtils.i(TAG, "get_mech_server_types_response");
			} else {
				httpVolleyUtils.sendGETRequest(this,
						"http://api.carservice.example:8080/yangche3/service/mechanic/get_rescue_type.do", null,
						iCallBack);
				LogUtils.i(TAG, "get_rescue_type_response");
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both selection dialogs need loaded data; otherwise a toast explains that nothing is
		// available.
		if (id == R.id.tv_cheliang_modify) {
			if (cars != null && cars.size() != 0) {
				alertCarsDialog(); // 车辆列表选择
			} else {
				ToastUtil.showShort(activity, "暂无汽车");
			}
		} else if (id == R.id.tv_type_modify) {
			if (types != null && types.size() != 0) {
				alertServiceTypeDialog();
			} else {
				ToastUtil.showShort(activity, "暂无类型");
			}
		} else if (id == R.id.btn_call_service) {
			// 点击呼叫技工，进行确认dialog提示
			additionalInfo = et_additionalInfo.getText().toString();
			callService("呼叫技工?");
		} else if (id == R.id.tv_time_modify) {
			// 更改时间
			LogUtils.i("更改时间", tv_time.getText().toString());
			// The current time is captured once per tap; the constants below serve as today's
			// reference in both picker listeners.
			final Calendar calendar = Calendar.getInstance();
			final int YEAR = calendar.get(Calendar.YEAR);
			final int MONTH = calendar.get(Calendar.MONTH);
			final int DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
			final int HOUR_OF_DAY = calendar.get(Calendar.HOUR_OF_DAY);
			final int MINUTE = calendar.get(Calendar.MINUTE);
			final CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
					activity,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							LogUtils.i("timePicker", hourOfDay + "-" + minute);
							CallMechanicActivity.this.hourOfDay = hourOfDay;
							CallMechanicActivity.this.minute = minute;
							// Only the day of month is compared, so any other day counts as later
							// than today and its time is accepted without a check against the
							// current time.
							if (dayOfMonth != DAY_OF_MONTH) {
								LogUtils.i("timePicker", "如果选择的是今天之后的日期");
								reserve_time = formatDate(year, monthOfYear - 1,
										dayOfMonth, hourOfDay, minute, 0);
								tv_time.setText(reserve_time);
							} else if (dayOfMonth == DAY_OF_MONTH) {
								long nowTime = System.currentTimeMillis();// 现在的时间
								long selectedTime = formatDateToLong(year,
										monthOfYear - 1, dayOfMonth, hourOfDay,
										minute, 0);// 选择的时间
								LogUtils.i(TAG, "现在的时间:" + nowTime + " 选择的时间:"
										+ selectedTime + " 相差:"
										+ (nowTime - selectedTime) / 1000);
								// A time earlier than now on today's date is replaced by now plus
								// 30 minutes, and the user is asked to choose again.
								if (selectedTime < nowTime) {// 时间无效,强制为当前时间+30分钟
									ToastUtil.showLong(activity,
											"时间选择无效,请重新选择");
									LogUtils.i("timePicker",
											"时间为当前时间之前,强制为现在时间+30分钟");
									reserve_time = getNowTime();
								} else {// 时间有效
									LogUtils.i("timePicker", "时间为当前时间之后");
									reserve_time = formatDate(year,
											monthOfYear - 1, dayOfMonth,
											hourOfDay, minute, 0);
								}
								tv_time.setText(reserve_time);
							}
							LogUtils.i("选择的时间", year + "-" + monthOfYear + "-"
									+ dayOfMonth + " " + hourOfDay + ":"
									+ minute);
						}
					}, HOUR_OF_DAY, MINUTE,
					true);
			// The date dialog opens first, and its listener opens the time dialog, so the date
			// fields are always set before onTimeSet reads them.
			DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker datePicker, int year,
								int monthOfYear, int dayOfMonth) {
							LogUtils.i("datePicker", year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth);
							CallMechanicActivity.this.year = year;
							CallMechanicActivity.this.monthOfYear = monthOfYear + 1;
							CallMechanicActivity.this.dayOfMonth = dayOfMonth;
							// For today the time picker is preset to now plus 30 minutes: 14:45
							// gives 15:15, 14:10 gives 14:40, and 23:45 wraps to 0:15.
							if (dayOfMonth == DAY_OF_MONTH) {
								if (MINUTE > 30) {
									timePickerDialog.updateTime(
											(HOUR_OF_DAY + 1) % 24, MINUTE - 30);
								} else {
									timePickerDialog.updateTime(HOUR_OF_DAY,
											MINUTE + 30);
								}
							}
							timePickerDialog.show();
						}
					}, YEAR, MONTH, DAY_OF_MONTH);
			// Dates run from today to seven days ahead; 7*24*60*60*1000 is 604,800,000 ms, which
			// fits in an int before widening to long.
			datePickerDialog.getDatePicker().setMinDate(
					calendar.getTimeInMillis());
			long maxTimeInMillis = calendar.getTimeInMillis() + 7 * 24 * 60
					* 60 * 1000;
			datePickerDialog.getDatePicker().setMaxDate(maxTimeInMillis);
			datePickerDialog.show();
		} else {
			// Any other clicked view is handled by the base class.
			super.onClick(v);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the car list after returning from another screen, for example after adding a
		// car, and resets the label to the default or first car.
		getCars();
	}

	/**
	 * month is 0-based as Calendar expects. clear() zeroes the unset fields such as milliseconds,
	 * and Calendar rolls out-of-range values over, which getNowTime relies on.
	 */
	private String formatDate(int year, int month, int day, int hourOfDay,
			int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, hourOfDay, minute, second);// 月份从0开始
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String format = sdf.format(date);
		return format;
	}

	/**
	 * Same field handling as formatDate, but returns epoch milliseconds in the default time zone
	 * for comparison with System.currentTimeMillis.
	 */
	private long formatDateToLong(int year, int month, int day, int hourOfDay,
			int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, hourOfDay, minute, second);// 月份从0开始
		long timeInMillis = calendar.getTimeInMillis();
		return timeInMillis;
	}

	/**
	 * 获取现在的时间加30分钟
	 */
	private String getNowTime() {
		// Adds 30 to the minute field and lets Calendar carry the overflow: 10:45:20 gives minute
		// 75, which formats as 11:15:20.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
		int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE) + 30;
		int second = calendar.get(Calendar.SECOND);
		String nowTime = formatDate(year, month, day_of_month, hour_of_day,
				minute, second);
		return nowTime;
	}

	/**
	 * Maps six fixed radio buttons to the codes 1 to 6. Codes missing from types are greyed and
	 * disabled, and only the available buttons get the click listener.
	 */
	private void alertServiceTypeDialog() {
		// 服务类型 1：安装轮毂；2；协助维修；3：道路救援；4：保养维护；5：代加油洗车；6：协助事故处理
		if (types != null && types.size() > 0) {
			// Holds only the type codes, so the membership checks below compare against the
			// strings "1" to "6".
			final ArrayList<String> serviceList = new ArrayList<String>();
			for (int i = 0; i < types.size(); i++) {
				serviceList.add(types.get(i).get("type"));
			}
			final AlertDialog serviceTypeDialog = new AlertDialog.Builder(this)
					.create();
			// Not cancelable, so the dialog closes only through its own cancel or confirm buttons.
			serviceTypeDialog.setCancelable(false);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_xuanzefuwuleixing, null);
			final RadioButton rb_anzhuanglg = (RadioButton) view
					.findViewById(R.id.rb_anzhuanglg);
			final RadioButton rb_baoyangwh = (RadioButton) view
					.findViewById(R.id.rb_baoyangwh);
			final RadioButton rb_daolujy = (RadioButton) view
					.findViewById(R.id.rb_daolujy);
			final RadioButton rb_xiezhuwx = (RadioButton) view
					.findViewById(R.id.rb_xiezhuwx);
			final RadioButton rb_daijiayouxc = (RadioButton) view
					.findViewById(R.id.rb_daijiayouxc);
			final RadioButton rb_xiezhusgcl = (RadioButton) view
					.findViewById(R.id.rb_xiezhusgcl);
			TextView tv_cancel_xuanzefuwu = (TextView) view
					.findViewById(R.id.tv_cancel_xuanzefuwu);
			TextView tv_confirm_xuanzefuwu = (TextView) view
					.findViewById(R.id.tv_confirm_xuanzefuwu);
			// Greys out and disables each button whose code the server did not return, so only
			// offered services can be picked.
			if (!serviceList.contains("1")) {
				rb_anzhuanglg.setTextColor(getResources().getColor(R.color.grey));
				rb_anzhuanglg.setEnabled(false);
			}
			if (!serviceList.contains("2")) {
				rb_xiezhuwx.setTextColor(getResources().getColor(R.color.grey));
				rb_xiezhuwx.setEnabled(false);
			}
			if (!serviceList.contains("3")) {
				rb_daolujy.setTextColor(getResources().getColor(R.color.grey));
				rb_daolujy.setEnabled(false);
			}
			if (!serviceList.contains("4")) {
				rb_baoyangwh.setTextColor(getResources().getColor(R.color.grey));
				rb_baoyangwh.setEnabled(false);
			}
			if (!serviceList.contains("5")) {
				rb_daijiayouxc.setTextColor(getResources().getColor(R.color.grey));
				rb_daijiayouxc.setEnabled(false);
			}
			if (!serviceList.contains("6")) {
				rb_xiezhusgcl.setTextColor(getResources().getColor(R.color.grey));
				rb_xiezhusgcl.setEnabled(false);
			}
			// Keeps a single selection by hand: the tapped button is checked and shown white, and
			// the other five are unchecked and shown black.
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.rb_anzhuanglg) {
						rb_anzhuanglg.setChecked(true);
						rb_anzhuanglg.setTextColor(Color.WHITE);
						rb_baoyangwh.setChecked(false);
						rb_baoyangwh.setTextColor(Color.BLACK);
						rb_daolujy.setChecked(false);
						rb_daolujy.setTextColor(Color.BLACK);
						rb_xiezhuwx.setChecked(false);
						rb_xiezhuwx.setTextColor(Color.BLACK);
						rb_daijiayouxc.setChecked(false);
						rb_daijiayouxc.setTextColor(Color.BLACK);
						rb_xiezhusgcl.setChecked(false);
						rb_xiezhusgcl.setTextColor(Color.BLACK);
					} else if (v.getId() == R.id.rb_baoyangwh) {
						rb_anzhuanglg.setChecked(false);
						rb_anzhuanglg.setTextColor(Color.BLACK);
						rb_baoyangwh.setChecked(true);
						rb_baoyangwh.setTextColor(Color.WHITE);
						rb_daolujy.setChecked(false);
						rb_daolujy.setTextColor(Color.BLACK);
						rb_xiezhuwx.setChecked(false);
						rb_xiezhuwx.setTextColor(Color.BLACK);
						rb_daijiayouxc.setChecked(false);
						rb_daijiayouxc.setTextColor(Color.BLACK);
						rb_xiezhusgcl.setChecked(false);
						rb_xiezhusgcl.setTextColor(Color.BLACK);
					} else if (v.getId() == R.id.rb_daolujy) {
						rb_anzhuanglg.setChecked(false);
						rb_anzhuanglg.setTextColor(Color.BLACK);
						rb_baoyangwh.setChecked(false);
						rb_baoyangwh.setTextColor(Color.BLACK);
						rb_daolujy.setChecked(true);
						rb_daolujy.setTextColor(Color.WHITE);
						rb_xiezhuwx.setChecked(false);
						rb_xiezhuwx.setTextColor(Color.BLACK);
						rb_daijiayouxc.setChecked(false);
						rb_daijiayouxc.setTextColor(Color.BLACK);
						rb_xiezhusgcl.setChecked(false);
						rb_xiezhusgcl.setTextColor(Color.BLACK);
					} else if (v.getId() == R.id.rb_xiezhuwx) {
						rb_anzhuanglg.setChecked(false);
						rb_anzhuanglg.setTextColor(Color.BLACK);
						rb_baoyangwh.setChecked(false);
						rb_baoyangwh.setTextColor(Color.BLACK);
						rb_daolujy.setChecked(false);
						rb_daolujy.setTextColor(Color.BLACK);
						rb_xiezhuwx.setChecked(true);
						rb_xiezhuwx.setTextColor(Color.WHITE);
						rb_daijiayouxc.setChecked(false);
						rb_daijiayouxc.setTextColor(Color.BLACK);
						rb_xiezhusgcl.setChecked(false);
						rb_xiezhusgcl.setTextColor(Color.BLACK);
					} else if (v.getId() == R.id.rb_daijiayouxc) {
						rb_anzhuanglg.setChecked(false);
						rb_anzhuanglg.setTextColor(Color.BLACK);
						rb_baoyangwh.setChecked(false);
						rb_baoyangwh.setTextColor(Color.BLACK);
						rb_daolujy.setChecked(false);
						rb_daolujy.setTextColor(Color.BLACK);
						rb_xiezhuwx.setChecked(false);
						rb_xiezhuwx.setTextColor(Color.BLACK);
						rb_daijiayouxc.setChecked(true);
						rb_daijiayouxc.setTextColor(Color.WHITE);
						rb_xiezhusgcl.setChecked(false);
						rb_xiezhusgcl.setTextColor(Color.BLACK);

					} else if (v.getId() == R.id.rb_xiezhusgcl) {
						rb_anzhuanglg.setChecked(false);
						rb_anzhuanglg.setTextColor(Color.BLACK);
						rb_baoyangwh.setChecked(false);
						rb_baoyangwh.setTextColor(Color.BLACK);
						rb_daolujy.setChecked(false);
						rb_daolujy.setTextColor(Color.BLACK);
						rb_xiezhuwx.setChecked(false);
						rb_xiezhuwx.setTextColor(Color.BLACK);
						rb_daijiayouxc.setChecked(false);
						rb_daijiayouxc.setTextColor(Color.BLACK);
						rb_xiezhusgcl.setChecked(true);
						rb_xiezhusgcl.setTextColor(Color.WHITE);
					} else if (v.getId() == R.id.tv_cancel_xuanzefuwu) {
						serviceTypeDialog.dismiss();
					} else if (v.getId() == R.id.tv_confirm_xuanzefuwu) {
						if (rb_anzhuanglg.isChecked()) {
							type = "1";
							tv_type.setText("安装轮毂");
						} else if (rb_baoyangwh.isChecked()) {
							type = "4";
							tv_type.setText("保养维护");
						} else if (rb_daolujy.isChecked()) {
							type = "3";
							tv_type.setText("道路救援");
						} else if (rb_xiezhuwx.isChecked()) {
							type = "2";
							tv_type.setText("协助维修");
						} else if (rb_daijiayouxc.isChecked()) {
							type = "5";
							tv_type.setText("代加油洗车");
						} else if (rb_xiezhusgcl.isChecked()) {
							type = "6";
							tv_type.setText("协助事故处理");
						}
						serviceTypeDialog.dismiss();
					}
					// 不可用的类型保持灰色
					if (!serviceList.contains("1")) {
						rb_anzhuanglg.setTextColor(getResources().getColor(R.color.grey));
					}
					if (!serviceList.contains("2")) {
						rb_xiezhuwx.setTextColor(getResources().getColor(R.color.grey));
					}
					if (!serviceList.contains("3")) {
						rb_daolujy.setTextColor(getResources().getColor(R.color.grey));
					}
					if (!serviceList.contains("4")) {
						rb_baoyangwh.setTextColor(getResources().getColor(R.color.grey));
					}
					if (!serviceList.contains("5")) {
						rb_daijiayouxc.setTextColor(getResources().getColor(R.color.grey));
					}
					if (!serviceList.contains("6")) {
						rb_xiezhusgcl.setTextColor(getResources().getColor(R.color.grey));
					}
				}
			};

			// Only buttons whose code appears in serviceList receive the listener, so disabled
			// buttons have no handler.
			for (int i = 0; i < serviceList.size(); i++) {
				if ("1".equals(serviceList.get(i))) {
					rb_anzhuanglg.setOnClickListener(clickListener);
				} else if ("2".equals(serviceList.get(i))) {
					rb_xiezhuwx.setOnClickListener(clickListener);
				} else if ("3".equals(serviceList.get(i))) {
					rb_daolujy.setOnClickListener(clickListener);
				} else if ("4".equals(serviceList.get(i))) {
					rb_baoyangwh.setOnClickListener(clickListener);
				} else if ("5".equals(serviceList.get(i))) {
					rb_daijiayouxc.setOnClickListener(clickListener);
				} else if ("6".equals(serviceList.get(i))) {
					rb_xiezhusgcl.setOnClickListener(clickListener);
				}
			}

			tv_cancel_xuanzefuwu.setOnClickListener(clickListener);
			tv_confirm_xuanzefuwu.setOnClickListener(clickListener);

			// The custom view is set on the window after show(), replacing the dialog's default
			// content.
			serviceTypeDialog.show();
			Window window = serviceTypeDialog.getWindow();
			window.setContentView(view);

			// 设置默认的状态，在点击更改时，显示当前状态，而不是默认状态
			if (type.equals("1")) {
				rb_anzhuanglg.performClick();
			} else if (type.equals("2")) {
				rb_xiezhuwx.performClick();
			} else if (type.equals("3")) {
				rb_daolujy.performClick();
			} else if (type.equals("4")) {
				rb_baoyangwh.performClick();
			} else if (type.equals("5")) {
				rb_daijiayouxc.performClick();
			} else if (type.equals("6")) {
				rb_xiezhusgcl.performClick();
			}
		} else {
			ToastUtil.showLong(this, "正在获取服务类型，请稍后重试！");
		}
	}

	protected void alertCarsDialog() {
		// The adapter is rebuilt on each open from the cars' nick_name values, while selecting a
		// row shows the car's serial name in tv_cheliang.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < cars.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("nick_name", cars.get(i).getNick_name());
			data.add(map);
		}
		alertAdapter = new SimpleAdapter(activity, data,
				R.layout.cars_list_cell, new String[] { "nick_name" },
				new int[] { R.id.car_name });
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(alertAdapter);
		// Pre-checks the previously chosen row; the list uses single choice mode.
		listView.setItemChecked(carChoosedPosition, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Updates the position and car_id together so the checked row and the id that is
				// sent stay in step.
				carChoosedPosition = position;
				car_id = Integer.valueOf(cars.get(position).getCarId());
				String car_number = cars.get(position).getSerialName();
				tv_cheliang.setText(car_number);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	// 呼叫技工，弹出dialog进行确认
	private void callService(String call_message) {
		// Without network the user gets a toast and no confirmation dialog.
		if (!isNetworkConnected(activity)) {
			ToastUtil.showShort(activity, R.string.networkError);
			return;
		}
		
		//如果没添加车辆，则不能发布呼叫
		if(cars==null || cars.size()==0){
			ToastUtil.showShort(activity, "您还没有添加汽车，请先添加汽车");
		}else{
			AppDialog.alert(activity, new AppDialogWrap(call_message) {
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

	// 将一键呼叫提交到服务器
	private void postToServer() {
		// Guards before any request: postToServer stops with an error dialog instead of sending.
		if (TextUtils.isEmpty(car_id + "")) {
			DialogUtils.ErrorRemindDialogShow(this, "错误", "车辆信息错误，请重新选择车辆");
			return;
		}
		// type stays empty until the type list loads or the user confirms a choice.
		if (TextUtils.isEmpty(type)) {
			DialogUtils.ErrorRemindDialogShow(this, "错误", "服务类型错误，请返回重试");
			return;
		}

		// The progress dialog is dismissed in every callback below, on success and on failure.
		showDialog("正在呼叫...");// 呼叫dialog
		RequestParams params = new RequestParams();
		// The location fields come from the base class and are sent with every call type.
		params.addParameter("latitude", last_know_lat);
		params.addParameter("longitude", last_know_lng);
		params.addParameter("user_id", user_id);
		params.addParameter("car_id", car_id + "");
		params.addParameter("comment", additionalInfo);
		params.addParameter("rescue_type", type);
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();

		// Reservation mode takes priority: this branch always uses the reservation request and
		// sends mc_id, which is 0 when no mechanic was passed, along with reserve_time.
		if (checkbox_reservation.isChecked()) {// 是否选择预约,调用预约接口
			LogUtils.i(TAG, "预约呼叫");
			params.addParameter("mc_id", mc_id + "");
			params.addParameter("reserve_time", reserve_time);
			httpVolleyUtils.sendPostRequest(this,
					"https://api.carservice.example:8443/yangche3/service/customer/private/reserve_mech.do", params,
					new ICallBack() {

						@Override
						public void onSuccess(JSONObject obj) {
							dialog.dismiss();
							// Unlike the other two requests, this one reads result from the top
							// level and task details from "response"; a missing response object
							// gives task_id 0 and focuse 0.
							String description = obj.optString("describetion");
							int result = obj.optInt("result");
							JSONObject object = obj.optJSONObject("response");
							int task_id = object != null ? object.optInt("task_id") : 0;
							int focuse = object != null ? object.optInt("focuse") : 0;
							if (result == 1) {
								// Success records user status 2, the task id and the server's
								// focuse value in the application object, and turns on polling.
								SpUtils.put(activity, "is_polling", true);// 呼叫成功 轮询
								AppAplication.getInstance().setUserStatus(2);
								AppAplication.getInstance().setTaskId(
										task_id + "");
								AppAplication.getInstance().setFocuseId(focuse);
								ToastUtil.showShort(activity, description);
								// Finishes any existing NewCallServiceActivity before starting a
								// new one, so only the newly started one stays open.
								AppManager.getAppManager().finishActivity(
										NewCallServiceActivity.class);
								finish();
								Intent intent = new Intent(
										CallMechanicActivity.this,
										NewCallServiceActivity.class);
								intent.putExtra("type", type);
								startActivity(intent);
							} else {
								ToastUtil.showShort(activity, description);
							}
						}

						@Override
						public void onFailure() {
							dialog.dismiss();
							ToastUtil.showShort(activity, "呼叫失败，请稍后重试");
						}
					});
		} else {// 不是预约，直接发布呼叫，并判断是否传来了mc_id，如果来了，那么就是邀请技工，如果没即是普通呼叫。

			// A nonzero mc_id without reservation invites that mechanic, and the user id from the
			// application object is added to the request.
			if (mc_id != 0) {
				LogUtils.i(TAG, "邀请技工");
				nameValuePairs.add(new BasicNameValuePair("mc_id", mc_id + ""));
				nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication
						.getInstance().getUserId_2()));
				params.addParameter("mc_id", mc_id + "");
				params.addParameter("user_id", AppAplication.getInstance()
						.getUserId_2());
				httpVolleyUtils
						.sendPostRequest(
								this,
								"https://api.carservice.example:8443/yangche3/service/customer/private/create_new_task.do",
								params, new ICallBack() {
									@Override
									public void onSuccess(JSONObject obj) {
										dialog.dismiss();
										String describetion = obj
												.optString("describetion");
										// The result and task id are nested under
										// create_new_task_response, while the message comes from
										// the top-level "describetion".
										JSONObject create_new_task_response = obj
												.optJSONObject("create_new_task_response");
										int result = create_new_task_response
												.optInt("result");
										int task_id = create_new_task_response
												.optInt("task_id");
										create_new_task_response
												.optString("status");
										if (result == 1) {
											SpUtils.put(activity, "is_polling",
													true);// 呼叫成功 轮询
											// An invitation is marked with focus id -1 and user
											// status 2.
											AppAplication.getInstance()
													.setFocuseId(-1);
											AppAplication.getInstance().setUserStatus(
															2);
											AppAplication.getInstance().setTaskId(
													task_id + "");
											ToastUtil.showShort(activity, "邀请通知已发出，请耐心等待!");
											AppManager.getAppManager().finishActivity(NewCallServiceActivity.class);
											finish();
											Intent intent = new Intent(
													CallMechanicActivity.this,
													NewCallServiceActivity.class);
											intent.putExtra("type", type);
											startActivity(intent);
										} else {
											ToastUtil.showShort(activity,
													describetion);
										}
									}

									@Override
									public void onFailure() {
										dialog.dismiss();
										ToastUtil.showShort(activity, "呼叫失败，请稍后重试");
									}
								});
			} else {
				// A normal call with no specific mechanic and no reservation time.
				LogUtils.i(TAG, "正常呼叫");
				httpVolleyUtils.sendPostRequest(this,
						"https://api.carservice.example:8443/yangche3/service/customer/private/call_mech.do", params,
						new ICallBack() {

							@Override
							public void onSuccess(JSONObject obj) {
								dialog.dismiss();
								String describetion = obj
										.optString("describetion");
								JSONObject call_mech_response = obj
										.optJSONObject("call_mech_response");
								int result = call_mech_response
										.optInt("result");
								int task_id = call_mech_response
										.optInt("task_id");
								call_mech_response
										.optString("status");
								if (result == 1) {
									// A normal call is marked with focus id -2 and user status 1,
									// which sets it apart from the two branches above.
									AppAplication.getInstance().setFocuseId(-2);
									AppAplication.getInstance().setUserStatus(1);
									AppAplication.getInstance().setTaskId(
											task_id + "");
									ToastUtil.showShort(activity, "呼叫成功!");
									SpUtils.put(activity, "is_polling", true);// 呼叫成功 轮询
									AppManager.getAppManager().finishActivity(
											NewCallServiceActivity.class);
									finish();
									Intent intent = new Intent(
											CallMechanicActivity.this,
											NewCallServiceActivity.class);
									intent.putExtra("type", type);
									startActivity(intent);
								} else {
									ToastUtil.showShort(activity,
											describetion);
								}
							}

							@Override
							public void onFailure() {
								dialog.dismiss();
								ToastUtil.showShort(activity, "呼叫失败，请稍后重试");
							}
						});
			}

		}
	}

}
