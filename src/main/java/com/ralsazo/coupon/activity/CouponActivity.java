/*
 * Shows the user's coupons in one of four modes, chosen by the "classification" intent extra: "my"
 * lists usable coupons, "use" lets the user pick a coupon and hands it back to the caller,
 * "exchange" trades points for coupon types, and "out" shows the expired or used coupons another
 * instance passed in. Each mode except "out" sends a POST request through HttpVolleyUtils when the
 * network is available. It fills the shared ListView from the JSON reply in the callback, or shows
 * ll_null when nothing qualifies. The "my" reply also stores expired coupons in out_list for the
 * "view expired" button. A confirmed exchange then refreshes the points and coupon counters with
 * two more requests.
 */
package com.ralsazo.coupon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.ApRecord;
import com.ralsazo.coupon.R;
import com.ralsazo.coupon.adapter.CouponAdapter;
import com.ralsazo.coupon.adapter.MyCouponAdapter;
import com.ralsazo.coupon.adapter.UseCouponAdapter;
import com.ralsazo.coupon.coupon.Coupon;
import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both a browsing screen and a picker: in "use" mode it returns the chosen coupon
 * through setResult, so callers must start it for a result.
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {
	private TextView back, titl, out, my_ap, tv_w, tv_wy, my_coupon, load, help;
	/**
	 * Mode key read once in onCreate and checked again in onClick to decide what the top-right
	 * button does.
	 */
	private String classification;
	private ListView lv;
	private int user_id;
	private LinearLayout ll_null;
	/**
	 * Mirrors the mode; onClick passes it to RuleActivity so the help screen matches the mode. It
	 * stays null for an unknown classification.
	 */
	private String type;// 类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		// The extra must be present, because every branch calls equals on it. An unrecognised
		// value sets the title to nothing and sends no request.
		classification = getIntent().getStringExtra("classification");

		// Falls back to -1 when the caller gives no id; the value is sent as a string in every
		// request.
		user_id = getIntent().getIntExtra("user_id", -1);
		back = (TextView) findViewById(R.id.tv_back);
		titl = (TextView) findViewById(R.id.tv_titl);
		out = (TextView) findViewById(R.id.tv_out);
		out.setOnClickListener(this);
		// Hidden by default and shown only in the "my" and "use" branches, where it means "view
		// expired" or "use no coupon".
		out.setVisibility(View.GONE);
		back.setOnClickListener(this);

		tv_w = (TextView) findViewById(R.id.tv_w);
		tv_w.setText("我的积分:");
		tv_w.setOnClickListener(this);
		tv_wy = (TextView) findViewById(R.id.tv_wy);
		tv_wy.setText("优惠券:");
		tv_wy.setOnClickListener(this);
		my_ap = (TextView) findViewById(R.id.tv_my_ap);
		my_ap.setText("0");
		my_ap.setOnClickListener(this);
		my_coupon = (TextView) findViewById(R.id.tv_my_coupon);
		my_coupon.setText("0");
		my_coupon.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.lv_coupon);
		View footer = LayoutInflater.from(this).inflate(
				R.layout.coupon_footer, null);
		// The footer sits after all rows, so its position equals the adapter's count; both item
		// click handlers rely on this to ignore it.
		lv.addFooterView(footer);
		load = (TextView) footer.findViewById(R.id.tv_footer);
		load.setOnClickListener(this);
		help = (TextView) findViewById(R.id.wentiku);
		help.setOnClickListener(this);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		// Stays hidden until a reply yields no rows to show.
		ll_null.setVisibility(View.GONE);
		// 判断当前是那种状态
		if (classification.equals("my")) {
			titl.setText("Wo的优惠券");
			help.setText("优惠券帮助");
			out.setText("查看失效券");
			out.setVisibility(View.VISIBLE);
			this.type = "my";
			tv_w.setVisibility(View.GONE);
			my_ap.setVisibility(View.GONE);
			tv_wy.setVisibility(View.GONE);
			my_coupon.setVisibility(View.GONE);

			myCoupon(user_id);
		} else if (classification.equals("use")) {
			titl.setText("使用优惠券");
			help.setText("使用帮助");
			out.setText("不使用优惠券");
			out.setVisibility(View.VISIBLE);
			this.type = "use";
			// This local shadows the field: the caller's "type" extra goes to the server as a
			// filter, while the field keeps "use".
			String type = getIntent().getStringExtra("type");
			// Defaults to 0 when the caller sends no price; it is sent as text, e.g. 120.0 becomes
			// "120.0".
			double price = getIntent().getDoubleExtra("price", 0);

			tv_w.setVisibility(View.GONE);
			my_ap.setVisibility(View.GONE);
			tv_wy.setVisibility(View.GONE);
			my_coupon.setVisibility(View.GONE);
			useCoupon(user_id, type, price);
		} else if (classification.equals("exchange")) {
			titl.setText("兑换优惠券");
			help.setText("兑换帮助");
			this.type = "exchange";
			// Exchange mode starts two requests, the coupon count and the list of types. The
			// points total comes from the "ap" extra and is only refetched after an exchange.
			getCouponSum(user_id);
			String ap = getIntent().getStringExtra("ap");
			my_ap.setText(ap);
			couponExchange(user_id);
		} else if (classification.equals("out")) {
			titl.setText("失效券");
			help.setText("优惠券帮助");

			this.type = "out";
			// In "out" mode the data comes only from the intent, sent by onClick as out_list. The
			// extra must be present, or isEmpty below fails.
			expiredCoupons = (ArrayList<MyCoupon>) getIntent()
					.getSerializableExtra("list");
			tv_w.setVisibility(View.GONE);
			my_ap.setVisibility(View.GONE);
			tv_wy.setVisibility(View.GONE);
			my_coupon.setVisibility(View.GONE);
			LogUtils.i("empty", expiredCoupons.isEmpty() + "");
			if (!expiredCoupons.isEmpty()) {
				MyCouponAdapter adapter = new MyCouponAdapter(this,
						expiredCoupons);
				lv.setAdapter(adapter);
			} else {
				lv.setVisibility(View.GONE);
				ll_null.setVisibility(View.VISIBLE);
			}

		}
	}

	/** 存放失效卷 */
	private ArrayList<MyCoupon> out_list = new ArrayList<MyCoupon>();
	/** 失效券列表 */
	private ArrayList<MyCoupon> expiredCoupons;

	// 我的优惠券
	private void myCoupon(int userid) {

		// With no network nothing is requested, so the list stays empty and the empty view stays
		// hidden.
		boolean net = isNetworkAvailable(CouponActivity.this);
		if (net) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", userid + "");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							CouponActivity.this,
							"http://coupon-server.example:8080/yangche3/youHuiQuanController/getYouhuiquanList.do",
							params, new ICallBack() {

								@Override
								public void onFailure() {

								}

								@Override
								public void onSuccess(JSONObject jsonObject) {

									// The map works as a flag: it gets entries only when the reply
									// holds a coupon array, and the branch below reads it.
									HashMap<String, Object> problems = new HashMap<String, Object>();
									String description = jsonObject
											.optString("description");
									JSONObject response = jsonObject
											.optJSONObject("get_youhuiquan_response");
									// A missing response object gives an empty result string and a
									// null array, which leads to the empty view.
									String result = response == null ? "" : response
											.optString("result");
									JSONArray coupon_list = response == null ? null : response
											.optJSONArray("youHuiQuanVO");
									ArrayList<MyCoupon> lists = new ArrayList<MyCoupon>();
									if (coupon_list != null) {
										for (int i = 0; i < coupon_list
												.length(); i++) {
											JSONObject c = coupon_list
													.optJSONObject(i);
											String date = c
													.optString("createDate");
											String value = c
													.optString("denominationValue");// 优惠券价值
											String discount = c
													.optString("discount");
											String out_date = c
													.optString("expirationTime");
											String info = c.optString("info");
											String is_out = c
													.optString("isExpira");
											String ori = c.optString("origin");
											String url = c.optString("picUrl");
											String reduce = c
													.optString("reduce");
											String series_type = c
													.optString("series_type");
											String status = c
													.optString("status");
											String type = c.optString("type");
											String limit = c
													.optString("useLimit");
											String id = c
													.optString("youHuiQuanId");
											String money = c.optString("");
											String tab = c.optString("tab");
											String remainDay = c
													.optString("remainDay");

											String des;
											// Builds the row text by series_type. For "1", a
											// discount of "0.85" moves one decimal place to 8.5,
											// giving "使用8.5折优惠券"; any value other than "0" or "1"
											// uses the reduce text.
											if (series_type.equals("0")) {
												des = "使用" + value + "元优惠券";
											} else if (series_type.equals("1")) {
												Double dis = BigDecimal.valueOf(Double
														.parseDouble(discount)).movePointRight(1).doubleValue();
												des = "使用" + dis + "折优惠券";
											} else {
												des = "使用减" + reduce + "元满减优惠券";
											}
											MyCoupon mc = new MyCoupon(date,
													value, discount, out_date,
													info, is_out, ori, url,
													reduce, series_type,
													status, type, limit, id,
													money, des, tab,remainDay);
											lists.add(mc);

										}
										ArrayList<MyCoupon> list1 = new ArrayList<MyCoupon>();// 未过期
																							// 且未使用的
										ArrayList<MyCoupon> list2 = new ArrayList<MyCoupon>();// 已过期或已使用

										for (int i = 0; i < lists.size(); i++) {

											MyCoupon mc = lists.get(i);
											String is_out = mc.getIs_out();
											String status = mc.getStatus();
											// A coupon counts as active only when isExpira is
											// exactly "N" and status is exactly "1". Anything
											// else, including missing fields read as "", goes to
											// list2.
											if (is_out.equals("N")
													&& status.equals("1")) {
												list1.add(mc);
											} else {
												list2.add(mc);
											}
										}
										problems.put("description",
												description);
										problems.put("result", result);
										problems.put("list1", list1);
										problems.put("list2", list2);

									}
									// 没有券列表时显示空视图
									if (!problems.isEmpty()) {

										LogUtils
												.i("problems", "problems="
														+ problems);

										ArrayList<MyCoupon> list = (ArrayList<MyCoupon>) problems
												.get("list1");
										// Replaced on every reply; the tv_out click sends whatever
										// this holds to the "out" screen.
										out_list = (ArrayList<MyCoupon>) problems
												.get("list2");
										// An empty active list shows the empty view without
										// checking result. The server's description appears only
										// when rows exist and result is not "1".
										if (list.isEmpty()) {
											lv.setVisibility(View.GONE);
											ll_null.setVisibility(View.VISIBLE);
										} else {

											if (result.equals("1")) {
												MyCouponAdapter adapter = new MyCouponAdapter(
														CouponActivity.this,
														list);
												lv.setAdapter(adapter);
											} else {
												ToastCenterUtil.errorShowShort(
														CouponActivity.this,
														description);

											}
										}

									} else {
										lv.setVisibility(View.GONE);
										ll_null.setVisibility(View.VISIBLE);

									}
								}
							});

		}

	}

	// 可使用的优惠券
	private void useCoupon(int userid, String type_, double price_) {
		boolean isNet = isNetworkAvailable(CouponActivity.this);
		if (isNet) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", userid + "");
			params.addParameter("type", type_);
			params.addParameter("price", price_ + "");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							CouponActivity.this,
							"http://coupon-server.example:8080/yangche3/youHuiQuanController/getUseableYouhuiquanList_new.do",
							params, new ICallBack() {

								@Override
								public void onFailure() {

								}

								@Override
								public void onSuccess(JSONObject jsonObject) {
									HashMap<String, Object> problems = new HashMap<String, Object>();
									// Final so the item click handler below can index into the
									// same rows the adapter shows.
									final ArrayList<MyCoupon> list = new ArrayList<MyCoupon>();
									LogUtils.i("getdataback", "data="
											+ jsonObject.toString());
									String description = jsonObject
											.optString("description");
									JSONObject response = jsonObject
											.optJSONObject("get_useableyouhuiquan_response");
									String result = response == null ? "" : response
											.optString("result");
									JSONArray coupon_list = response == null ? null : response
											.optJSONArray("youHuiQuanVO");
									if (coupon_list != null) {
										for (int i = 0; i < coupon_list
												.length(); i++) {
											JSONObject c = coupon_list
													.optJSONObject(i);
											String date = c
													.optString("createDate");
											String value = c
													.optString("denominationValue");
											String discount = c
													.optString("discount");
											String out_date = c
													.optString("expirationTime");
											String info = c.optString("info");
											String is_out = c
													.optString("isExpira");
											String ori = c.optString("origin");
											String url = c.optString("picUrl");
											String reduce = c
													.optString("reduce");
											String series_type = c
													.optString("series_type");
											String status = c
													.optString("status");
											String type = c.optString("type");
											String limit = c
													.optString("useLimit");
											String id = c
													.optString("youHuiQuanId");
											String money = c
													.optString("youhuiMoney");

											// 金额保留两位小数
											int dotIndex = money.indexOf('.');
											// Cuts the text after two decimals without rounding:
											// "12.3456" has its dot at 2 and length 7, so it
											// becomes "12.34". "12.3" (length 4) and "12" stay
											// unchanged.
											if (dotIndex >= 0
													&& money.length() > dotIndex + 2) {
												money = money.substring(0,
														dotIndex + 3);
											}
											String tab = c.optString("typeName");
											String remainDay = c
													.optString("remainDay");
											String des;
											if (series_type.equals("0")) {
												des = "使用" + value + "元优惠券";
											} else if (series_type.equals("1")) {
												Double dis = BigDecimal.valueOf(Double
														.parseDouble(discount)).movePointRight(1).doubleValue();
												des = "使用" + dis + "折优惠券";
											} else {
												des = "使用减" + reduce + "元满减优惠券";
											}
											MyCoupon mc = new MyCoupon(date,
													value, discount, out_date,
													info, is_out, ori, url,
													reduce, series_type,
													status, type, limit, id,
													money, des, tab,remainDay);
											// Unlike the "my" mode, inactive coupons are dropped
											// here rather than kept for an expired list.
											if (status.equals("1")
													&& is_out.equals("N")) {
												list.add(mc);
											}

										}
										problems.put("description",
												description);
										problems.put("result", result);
										problems.put("list1", list);
										LogUtils.i("pro", problems.toString());

									}
									LogUtils
									.i("problems", "problems="
											+ problems);
									// No array, or no active rows, both lead here to the empty
									// view; here the list becomes INVISIBLE, keeping its space,
									// where other modes use GONE.
									if (!list.isEmpty()) {
										
										if (result.equals("1")) {
											final UseCouponAdapter adapter = new UseCouponAdapter(
													CouponActivity.this, list);
											lv.setAdapter(adapter);
											lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View v, int position,
														long id) {
													// Skips the footer, whose position equals the
													// adapter count.
													if(position!=adapter.getCount()){
													// 排除底部视图
													MyCoupon mc = list
															.get(position);
													Intent i = new Intent();
													i.putExtra("mc", mc);
													// Result code 1 with the chosen MyCoupon under "mc";
													// choosing "use no coupon" in onClick returns code
													// 2.
													setResult(1, i);
													finish();
													}
												}
											});
										} else {
											ToastCenterUtil.errorShowShort(
													CouponActivity.this,
													description);
										}
									} else {
										lv.setVisibility(View.INVISIBLE);
										ll_null.setVisibility(View.VISIBLE);
									}
								}
							});

		}
	}

	// 所有优惠券（用于兑换）
	private void couponExchange(int userid) {
		boolean isNet = this.isNetworkAvailable(CouponActivity.this);
		if (isNet) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", userid + "");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							this,
							"http://coupon-server.example:8080/yangche3/youHuiQuanController/getYouhuiquanTypeList_new.do",
							params, new ICallBack() {

								@Override
								public void onFailure() {

								}

								@Override
								public void onSuccess(JSONObject jsonObject) {
									LogUtils.i("getdataback",
											jsonObject.toString());
									String description = jsonObject
											.optString("description");
									JSONObject response = jsonObject
											.optJSONObject("get_youhuiquantype_response");
									String result = response == null ? "" : response
											.optString("result");
									JSONArray couponList = response == null ? null : response
											.optJSONArray("youHuiQuanTypeVO");
									final ArrayList<Coupon> list = new ArrayList<Coupon>();
									// The null check sits in the loop condition, so a missing
									// array yields an empty list, and result decides what is
									// shown.
									for (int i = 0; couponList != null && i < couponList.length(); i++) {
										JSONObject coupon = couponList
												.optJSONObject(i);
										if (coupon != null) {
											int value = 0;
											String id = coupon.optString("id");
											// series_type must be an integer string, since
											// Integer.parseInt throws NumberFormatException
											// otherwise; value and reduce must be integer strings
											// too.
											int series_type = Integer
													.parseInt(coupon
															.optString("series_type"));

											if (series_type == 0) {
												value = Integer.parseInt(coupon
														.optString("value"));
											} else if (series_type == 1) {

												// Discount types store percent points: "0.85" moves
												// two places to 85. A series type other than 0, 1 or
												// 2 leaves value at 0.
												value = BigDecimal.valueOf(Double
														.parseDouble(coupon
																.optString("discount"))).movePointRight(2).intValue();
											} else if (series_type == 2) {
												value = Integer.parseInt(coupon
														.optString("reduce"));
											}
											String type = coupon.optString("type");
											String useLimit = coupon
													.optString("useLimit");
											String url = coupon
													.optString("picUrlGet");
											String des = coupon
													.optString("description");
											String tab = coupon.optString("tab");

											Coupon c = new Coupon(value, id,
													series_type, type, url,
													des, tab, useLimit);
											LogUtils.i("", "coupon="
													+ c.toString());
											list.add(c);
										}
									}
									// Rows are shown only for result "1"; this mode has no empty
									// view, so an empty list leaves just the footer.
									if (result.equals("1")) {
										final CouponAdapter adapter = new CouponAdapter(
												CouponActivity.this, list);
										lv.setAdapter(adapter);
										lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, final int position,
													long id) {
												if (position != adapter
														.getCount()) {
													AlertDialog.Builder b = new AlertDialog.Builder(
															CouponActivity.this);
													b.setMessage("确认兑换?");
													b.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface arg0,
																		int arg1) {
																	arg0.dismiss();
																	// position and list are final, so the dialog reads
																	// the row that was tapped, even after the click
																	// handler returns.
																	String id = list
																			.get(position)
																			.getId();
																	exchange(
																			user_id,
																			id);
																	// Marks result 1 with no data as soon as the user
																	// confirms, before the exchange reply arrives; the
																	// activity stays open for more exchanges.
																	setResult(1);
																}
															});
													b.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface arg0,
																		int arg1) {
																	arg0.dismiss();
																}
															});
													b.create().show();

												}
											}
										});
									} else {
										ToastCenterUtil.errorShowShort(
												CouponActivity.this,
												description);
									}
								}
							});

		}
	}

	// 积分换优惠券
	private void exchange(final int userid, String couponId) {
		boolean isNet = isNetworkAvailable(CouponActivity.this);
		if (isNet) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", userid + "");
			params.addParameter("youHuiQuanTypeId", couponId);
			params.addParameter("youHuiQuanNum", "1");// 每次兑换一张

			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							CouponActivity.this,
							"https://coupon-server.example:8443/yangche3/jiFenController/convertYouhuiquan.do",
							params, new ICallBack() {

								@Override
								public void onFailure() {

								}

								@Override
								public void onSuccess(JSONObject jsonObject) {
									LogUtils.i("getdataback", "data="
											+ jsonObject.toString());
									String description = jsonObject
											.optString("description");
									ToastCenterUtil.sucessShowShort(
											CouponActivity.this, description);
									// After any reply, whatever its description, both counters are
									// refetched so the header shows the new points and coupon
									// totals.
									getAp(userid);
									getCouponSum(userid);
								}
							});

		}
	}

	private void getCouponSum(int userid) {
		boolean isNet = isNetworkAvailable(CouponActivity.this);
		if (isNet) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", userid + "");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							this,
							"http://coupon-server.example:8080/yangche3/youHuiQuanController/getYouhuiquanSum.do",
							params, new ICallBack() {

								@Override
								public void onFailure() {

								}

								@Override
								public void onSuccess(JSONObject jsonObject) {
									LogUtils.i("getdataback", "data="
											+ jsonObject.toString());
									JSONObject response = jsonObject
											.optJSONObject("get_youhuiquan_sum_response");
									String couponSum = null;
									// A result of "1" shows the server's count; any other result
									// shows "0".
									if (response.optString("result").equals("1")) {
										couponSum = response
												.optString("youHuiQuanSum");
									} else {
										couponSum = "0";
									}
									my_coupon.setText(couponSum);
								}
							});

		}
	}

	// 查看积分
	private void getAp(int userid) {
		boolean isNet = isNetworkAvailable(CouponActivity.this);
		if (isNet) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", userid + "");
			params.addParameter("userType", "0");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(this,
							"http://coupon-server.example:8080/yangche3/jiFenController/getJiFenList.do",
							params, new ICallBack() {

								@Override
								public void onFailure() {

								}

								@Override
								public void onSuccess(JSONObject jsonObject) {

									LogUtils.i("积分列表", "data="
											+ jsonObject.toString());
									String description = jsonObject
											.optString("description");
									JSONObject response = jsonObject
											.optJSONObject("get_jifen_list_response");
									// A reply without the response object leaves the points
									// display unchanged.
									if (response == null)
										return;
									// 获取基础参数
									response.optString("isQianDao");
									String result = response
											.optString("result");
									String ap = response.optString("jiFenSum");
									response.optString("continuingQianDaoNum");
									// 获取积分记录

									JSONArray ap_list = response
											.optJSONArray("jiFenListVO");
									ArrayList<ApRecord> aplist = new ArrayList<ApRecord>();
									if (ap_list != null) {
										LogUtils.i("length",
												ap_list.length() + "");
										for (int i = 0; i < ap_list.length(); i++) {
											JSONObject apj = ap_list
													.optJSONObject(i);
											String score = apj
													.optString("score");
											// score must be an integer string. Positive values get
											// a sign: "5" becomes "+5", while "-3" and "0" stay as
											// they are.
											if (Integer.parseInt(score) > 0) {
												score = "+" + score;
											}
											String ori = apj
													.optString("origin");
											String date = apj
													.optString("creatDate");
											String type = apj.optString("type");
											String out_date = apj
													.optString("expirationTime");
											ApRecord ar = new ApRecord(score,
													ori, date, type, out_date);
											aplist.add(ar);
										}
									}

									// The points label changes only on result "1"; otherwise the
									// server's description is shown as an error toast.
									if (result.equals("1")) {
										my_ap.setText(ap);

									} else {
										ToastCenterUtil.errorShowShort(
												CouponActivity.this,
												description);
									}
								}
							});

		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the back button, both header counters, the help link and the
		// mode-dependent top-right button.
		int viewId = v.getId();
		if (viewId == R.id.tv_back) {
			finish();
		} else if (viewId == R.id.tv_my_ap || viewId == R.id.tv_w) {
			Intent i = new Intent(CouponActivity.this, MyApActivity.class);
			i.putExtra("user_id", user_id);

			startActivity(i);
		} else if (viewId == R.id.tv_my_coupon || viewId == R.id.tv_wy) {
			// Opens a new instance in "my" mode on top of this one instead of switching this
			// screen's mode.
			Intent i2 = new Intent(CouponActivity.this, CouponActivity.class);
			i2.putExtra("user_id", user_id);
			i2.putExtra("classification", "my");
			startActivity(i2);
		} else if (viewId == R.id.wentiku) {//规则
			Intent rule=new Intent(this, RuleActivity.class);
			// Passes the mode so the rule screen can pick matching help; it is null if
			// classification matched no branch.
			rule.putExtra("type", type);
			startActivity(rule);
		} else if (viewId == R.id.tv_out) {
			if (classification.equals("my")) {

				Intent i3 = new Intent(CouponActivity.this,
						CouponActivity.class);
				i3.putExtra("user_id", user_id);
				i3.putExtra("classification", "out");
				// 将失效券传入

				for (int k = 0; k < out_list.size(); k++) {
					LogUtils.i("outlist[" + k + "]", out_list.get(k).toString());
				}
				// The list is passed by value through the intent. If the "my" reply has not
				// arrived yet, it is still the empty list from the field initialiser.
				i3.putExtra("list", out_list);
				startActivity(i3);
			}else if (classification.equals("use")) {
				Intent i3 = new Intent();
				// A placeholder coupon with money "0" tells the caller no discount applies; result
				// code 2 sets it apart from a real pick (code 1).
				MyCoupon mc = new MyCoupon();
				mc.setDescription("不使用优惠券");
				mc.setMoney("0");
				i3.putExtra("mc", mc);
				setResult(2, i3);
				finish();
			}
		}

	}

}
