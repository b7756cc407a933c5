/*
 * Shows the signed-in user's coupons in one of two modes, chosen by the "classification" intent
 * extra. In "use" mode, onResume posts the user id, type and price to the usable-coupon endpoint.
 * It lists only coupons with status "1" that are not expired, and a tap finishes the screen with
 * the chosen coupon as its result. In the other mode it fetches the full list, splits it into
 * active and inactive coupons, and shows the active ones. In both modes, initView must have set up
 * the views before onResume, because the network callbacks update those views directly.
 */
package com.ralsazo.yangche.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.adapter.MyYouhuiquanAdapter;
import com.ralsazo.yangche.ui.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyYouhuiquanActivity extends BaseActivity {
	ListView lv;
	TextView useRule;
	RelativeLayout rl_wuyouhuiquan;
	TextView exchange;
	TextView tv_title;
	View footer;
	RelativeLayout rl_reload_layout;
	TextView tv_to_all_coupon;

	/**
	 * Read once in onCreate; the value "use" switches the title, the exchange button's label and
	 * action, the request sent in onResume, and whether list taps return a result.
	 */
	private String classification;
	private ArrayList<MyCoupon> out_list = new ArrayList<MyCoupon>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_youhuiquan);
		// Looked up before initView; every success callback hides it, whatever the response holds.
		rl_reload_layout = (RelativeLayout) findViewById(R.id.rl_reload_layout);

		classification = getIntent().getStringExtra("classification");

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the exchange or rules screens reloads the
		// list; user_id must parse as an int or Integer.valueOf throws NumberFormatException.
		if ("use".equals(classification)) {
			String type = getIntent().getStringExtra("type");
			// The price defaults to 0 when the caller passed none and is later sent as a decimal
			// string, e.g. 88.0 becomes "88.0".
			double price = getIntent().getDoubleExtra("price", 0);
			useCoupon(Integer.valueOf(user_id),type,price);
		} else {
			myCoupon(Integer.valueOf(user_id));
		}
	}

	@Override
	public void initView() {
		super.initView();
		tv_title = (TextView)findViewById(R.id.tv_title);
		lv = (ListView)findViewById(R.id.lv_myyouhuiquan);
		// The footer is inflated without a parent and has its own click listener, but as a list
		// footer it also reaches the item click listener at the position just after the last
		// coupon.
		footer = LayoutInflater.from(this).inflate(R.layout.coupon_footer,null);
		footer.setVisibility(View.VISIBLE);

		TextView tv_footer = (TextView)footer.findViewById(R.id.tv_footer);
		tv_footer.setText("查看所有优惠券");
		tv_footer.setVisibility(View.VISIBLE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MyYouhuiquanActivity.this,CouponListInYangcheActivity.class));
			}
		});
		lv.addFooterView(footer);
		rl_wuyouhuiquan = (RelativeLayout)findViewById(R.id.rl_wuyouhuiquan);
		exchange = (TextView)findViewById(R.id.tv_duihuan);
		tv_to_all_coupon = (TextView)findViewById(R.id.tv_to_all_coupon);
		useRule = (TextView)findViewById(R.id.tv_shiyongguize);
		// All three views route to this activity's onClick, which dispatches on the view id.
		exchange.setOnClickListener(this);
		tv_to_all_coupon.setOnClickListener(this);
		useRule.setOnClickListener(this);


		if ("use".equals(classification)) {
			tv_title.setText("可用优惠券");
			exchange.setText("不使用优惠券");
		} else {
			tv_title.setText("养车优惠券");
			exchange.setText("兑换");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.tv_shiyongguize) {
			Intent intent = new Intent(MyYouhuiquanActivity.this, JifenguizeActivity.class);
			intent.putExtra("type", "use");
			startActivity(intent);

		} else if (i == R.id.tv_chakanlishiyouhuiquan) {
			Intent intent = new Intent(MyYouhuiquanActivity.this, MyYouhuiquanShixiaoActivity.class);
			startActivity(intent);

		} else if (i == R.id.tv_duihuan) {

			// In "use" mode this button opts out: it returns a placeholder coupon with money "0"
			// under result code 2, unlike code 1000 (full-list pick) or 1 (usable-list pick).
			if ("use".equals(classification)) {
				Intent intent = new Intent();
				MyCoupon mc = new MyCoupon();
				mc.setDescription("不使用优惠券");
				mc.setMoney("0");
				intent.putExtra("mc",mc);
				setResult(2,intent);
				finish();
			} else {
				Intent intent = new Intent(MyYouhuiquanActivity.this, DuihuanYouhuiquanActivity.class);
				startActivity(intent);
			}

		} else if(i == R.id.tv_to_all_coupon){
			Intent i_to_all = new Intent(MyYouhuiquanActivity.this,CouponListInYangcheActivity.class);
			startActivity(i_to_all);
		}
	}

	/**
	 * 获取我的优惠券列表
	 */
	private void myCoupon(int userid) {
		// With no network connection nothing is requested, and the views keep whatever state they
		// already had.
		if(isNetworkConnected(this)){
			RequestParams params = new RequestParams();
			params.addParameter("userId", userid+"");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			// The response arrives later through the callback; all parsing and view changes happen
			// in onSuccess.
			httpUtils.sendPostRequest(MyYouhuiquanActivity.this,
					"http://coupon-api.example:8080/yangche3/youHuiQuanController/getYouhuiquanList.do",params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					HashMap<String, Object> problems = new HashMap<String, Object>();
					String coupon_date;
					String coupon_value;
					String coupon_discount;
					String coupon_out_date;
					String coupon_info;
					String coupon_is_out;
					String coupon_ori;
					String coupon_url;
					String coupon_reduce;
					String coupon_series_type;
					String coupon_status;
					String coupon_type;
					String coupon_limit;
					String coupon_id;
					String coupon_money;
					String remainDay;
					String tab;
					MyCoupon mc;
					ArrayList<MyCoupon> list1;
					ArrayList<MyCoupon> list2;

					String description = jsonObject.optString("description");
					JSONObject response = jsonObject.optJSONObject("get_youhuiquan_response");
					// A missing response object gives result "" and a null array, so problems
					// stays empty and the no-coupon view is shown below.
					String result = response == null ? "" : response.optString("result");
					JSONArray coupon_list = response == null ? null : response.optJSONArray("youHuiQuanVO");
					ArrayList<MyCoupon> lists = new ArrayList<MyCoupon>();
					if (coupon_list != null) {
						for (int i = 0; i < coupon_list.length(); i++) {
							JSONObject c = coupon_list.optJSONObject(i);
							coupon_date = c.optString("createDate");
							coupon_value = c.optString("denominationValue");
							coupon_discount = c.optString("discount");
							coupon_out_date = c.optString("expirationTime");
							coupon_info = c.optString("info");
							coupon_is_out = c.optString("isExpira");
							coupon_ori = c.optString("origin");
							coupon_url = c.optString("picUrl");
							coupon_reduce = c.optString("reduce");
							coupon_series_type = c.optString("series_type");
							coupon_status = c.optString("status");
							coupon_type = c.optString("type");
							coupon_limit = c.optString("useLimit");
							coupon_id = c.optString("youHuiQuanId");
							coupon_money = c.optString("");
							tab = c.optString("tab");
							remainDay = c.optString("remainDay");

							String des;
							// The description depends on series_type: "0" uses the face value, "1"
							// the discount, and any other value the reduce amount.
							if (coupon_series_type.equals("0")) {
								des = "使用" + coupon_value + "元优惠券";
							} else if (coupon_series_type.equals("1")) {
								// Shifts the decimal point on the decimal form: discount "0.85"
								// gives 8.5 and the text "使用8.5折优惠券". An empty or non-numeric
								// discount makes parseDouble throw NumberFormatException.
								Double dis = BigDecimal.valueOf(Double.parseDouble(coupon_discount)).movePointRight(1).doubleValue();
								des = "使用" + dis + "折优惠券";
							} else {
								des = "使用减"+ coupon_reduce+"元满减优惠券";
							}
							mc = new MyCoupon(coupon_date, coupon_value, coupon_discount, coupon_out_date, coupon_info,
									coupon_is_out, coupon_ori, coupon_url, coupon_reduce, coupon_series_type, coupon_status,
									coupon_type, coupon_limit, coupon_id, coupon_money, des,tab,remainDay);
							lists.add(mc);
						}

					list1 = new ArrayList<MyCoupon>();
					list2 = new ArrayList<MyCoupon>();
						// Coupons not expired ("N") with status "1" go to list1; an expired coupon
						// or any other status goes to list2.
						for (int i = 0; i < lists.size(); i++) {
							MyCoupon mc1 = lists.get(i);
							String is_out = mc1.getIs_out();
							String status = mc1.getStatus();
							if (is_out.equals("N")) {

								if(status.equals("1")){
									list1.add(mc1);
								}else{
									list2.add(mc1);
								}

							} else {
								list2.add(mc1);
							}
						}
						// The map is filled only when the array existed; otherwise the get calls
						// below return null.
						problems.put("description", description);
						problems.put("result", result);
						problems.put("list1", list1);
						problems.put("list2", list2);
					}

					rl_reload_layout.setVisibility(View.GONE);
					if (problems != null) {
						LogUtils.i("problems", "problems=" + problems);
						list1 = (ArrayList<MyCoupon>) problems.get("list1");
						out_list = (ArrayList<MyCoupon>) problems.get("list2");

						// A null list1 (no array in the response) and an empty one both show the
						// no-coupon view.
						if (list1 == null || list1.isEmpty()) {
							lv.setVisibility(View.GONE);
							rl_wuyouhuiquan.setVisibility(View.VISIBLE);
						} else {
							lv.setVisibility(View.VISIBLE);
							rl_wuyouhuiquan.setVisibility(View.GONE);
							// When the list holds coupons but result is not "1", the list is made
							// visible with no adapter and the server's description is toasted.
							if (result.equals("1")) {
								final MyYouhuiquanAdapter adapter = new MyYouhuiquanAdapter(list1,MyYouhuiquanActivity.this);
								lv.setAdapter(adapter);

								// Only in "use" mode does a tap return the coupon, under result
								// code 1000; otherwise rows are display only.
								if ("use".equals(classification)) {
									final ArrayList<MyCoupon> finalList = list1;
									lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
											MyCoupon mc = finalList.get(position);
											Intent i = new Intent();
											i.putExtra("mc", mc);
											setResult(1000, i);
											finish();

										}
									});
								}
							} else {
								ToastUtil.showLong(MyYouhuiquanActivity.this, description);
							}
						}
					} else {
						lv.setVisibility(View.GONE);
						rl_wuyouhuiquan.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure() {

				}
			});
		}
	}

	/**
	 * 获取可用优惠券
	 */
	private void useCoupon(int userid,String type_, double price_) {
		// Type and price go to the server as strings, so the server decides which coupons apply to
		// this purchase.
		if(isNetworkConnected(this)){
			RequestParams params = new RequestParams();
			params.addParameter("userId",userid+"");
			params.addParameter("type", type_);
			params.addParameter("price",price_+"");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils.sendPostRequest(MyYouhuiquanActivity.this,
					"http://coupon-api.example:8080/yangche3/youHuiQuanController/getUseableYouhuiquanList_new.do",params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					HashMap<String, Object> problems = new HashMap<String, Object>();
					String coupon_date;
					String coupon_value;
					String coupon_discount;
					String coupon_out_date;
					String coupon_info;
					String coupon_is_out;
					String coupon_ori;
					String coupon_url;
					String coupon_reduce;
					String coupon_series_type;
					String coupon_status;
					String coupon_type;
					String coupon_limit;
					String coupon_id;
					String coupon_money;
					String remainDay;
					String tab;
					MyCoupon mc;
					ArrayList<MyCoupon> list1 = new ArrayList<MyCoupon>();

					LogUtils.i("getdataback", "data="+jsonObject.toString());

					String description = jsonObject.optString("description");
					JSONObject response = jsonObject.optJSONObject("get_useableyouhuiquan_response");
					String result = response == null ? "" : response.optString("result");
					JSONArray coupon_list = response == null ? null : response.optJSONArray("youHuiQuanVO");

					if (coupon_list!=null) {
						for (int i = 0; i < coupon_list.length(); i++) {
							JSONObject c = coupon_list.optJSONObject(i);
							coupon_date = c.optString("createDate");
							coupon_value = c.optString("denominationValue");
							coupon_discount = c.optString("discount");
							coupon_out_date = c.optString("expirationTime");
							coupon_info = c.optString("info");
							coupon_is_out = c.optString("isExpira");
							coupon_ori = c.optString("origin");
							coupon_url = c.optString("picUrl");
							coupon_reduce = c.optString("reduce");
							coupon_series_type = c.optString("series_type");
							coupon_status = c.optString("status");
							coupon_type = c.optString("type");
							coupon_limit = c.optString("useLimit");
							coupon_id = c.optString("youHuiQuanId");
							coupon_money = c.optString("youhuiMoney");

							// Truncates without rounding: for "12.3456", d is 2 and the length 7
							// exceeds 4, so substring(0, 5) gives "12.34"; "12.3" and "15" stay
							// unchanged.
							int d = coupon_money.indexOf('.');

							// keep at most two decimal places
							if (d >= 0 && coupon_money.length() > d + 2) {
								coupon_money = coupon_money.substring(0, d + 3);
							}
							tab = c.optString("typeName");
							remainDay = c.optString("remainDay");

							String des;
							if (coupon_series_type.equals("0")) {
								des = "使用" + coupon_value + "元优惠券";
							} else if (coupon_series_type.equals("1")) {
								Double dis = BigDecimal.valueOf(Double.parseDouble(coupon_discount)).movePointRight(1).doubleValue();
								des = "使用" + dis + "折优惠券";
							} else {
								des = "使用减"+ coupon_reduce+"元满减优惠券";
							}
							mc = new MyCoupon(coupon_date, coupon_value, coupon_discount, coupon_out_date, coupon_info,
									coupon_is_out, coupon_ori, coupon_url, coupon_reduce, coupon_series_type, coupon_status,
									coupon_type, coupon_limit, coupon_id, coupon_money, des, tab, remainDay);
							// The server list is filtered again here, keeping only status "1"
							// coupons that are not expired.
							if (coupon_status.equals("1") && coupon_is_out.equals("N")) {
								list1.add(mc);
							}
						}
						problems.put("description", description);
						problems.put("result", result);
						problems.put("list1", list1);
						LogUtils.i("pro", problems.toString());
					}

					rl_reload_layout.setVisibility(View.GONE);
					LogUtils.i("problems", "problems=" + problems);
					if (problems != null) {
						if (result.equals("1")) {
							// With result "1" but no usable coupon, the list, the footer and the
							// opt-out button are all hidden, so the user can only go back.
							if (list1.size() > 0) {
								rl_wuyouhuiquan.setVisibility(View.GONE);
								lv.setVisibility(View.VISIBLE);
								footer.setVisibility(View.VISIBLE);

								final MyYouhuiquanAdapter adapter = new MyYouhuiquanAdapter(list1,MyYouhuiquanActivity.this);
								lv.setAdapter(adapter);
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

										// The footer sits at the position equal to the coupon
										// count, so this check keeps a footer tap from indexing
										// past list1.
										if (position!=adapter.getCount()) {
											MyCoupon mc = list1.get(position);
											Intent i = new Intent();
											i.putExtra("mc", mc);
											// Result code 1 marks a coupon picked from the usable
											// list.
											setResult(1, i);
											finish();
										}
									}
								});
							} else {
								lv.setVisibility(View.GONE);
								footer.setVisibility(View.GONE);
								exchange.setVisibility(View.GONE);
								rl_wuyouhuiquan.setVisibility(View.VISIBLE);
							}
						} else {
							// A result other than "1" shows the empty view with the server's
							// description and hides the opt-out button.
							exchange.setVisibility(View.GONE);
							rl_wuyouhuiquan.setVisibility(View.VISIBLE);
							ToastUtil.showLong(MyYouhuiquanActivity.this, description);
						}
					} else {
						exchange.setVisibility(View.GONE);
						rl_wuyouhuiquan.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure() {
					// A failed request leaves the same empty state as a failed result, but shows
					// no toast.
					exchange.setVisibility(View.GONE);
					rl_wuyouhuiquan.setVisibility(View.VISIBLE);
				}
			});
		}
	}

}
