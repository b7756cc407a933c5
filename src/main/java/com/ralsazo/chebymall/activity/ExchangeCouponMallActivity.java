/*
 * Lists the coupons offered by the server and lets a logged-in user claim one by tapping it.
 * onCreate binds the views and calls getData, which either shows a reload panel when offline or
 * requests the coupon list. A successful response with a non-empty mapList is rendered by
 * showCoupon as one inflated cell per entry, and anything else shows the tip panel. Tapping a cell
 * calls getCoupon with that entry's ruleId, or sends the user to LoginActivity when no customer id
 * is stored. The reload and tip panels, the couponList container and getData form the shared state
 * that the retry path reuses.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeCouponMallActivity extends BaseActivity{

	private TextView titleMuddleText; 
	private Button backButton;
	private LinearLayout couponList;
	private RelativeLayout reload;
	private RelativeLayout tip;
	private View usefulView;
	private View unusefulView;
	private TextView tv_jifen;
	private TextView tv_no_for_change;
	/**
	 * Initialised to zero here.
	 */
	private long jifen = 0;
  private ListView lv;
  
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_coupon_mall_activity);
		titleMuddleText=(TextView)findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("获取优惠券");
		backButton=(Button)findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExchangeCouponMallActivity.this.finish();			
			}
		});
		usefulView = findViewById(R.id.coupon_not_used_view);
		unusefulView = findViewById(R.id.coupon_used_view);
		tip = (RelativeLayout)findViewById(R.id.coupon_tip);
		reload = (RelativeLayout)findViewById(R.id.coupon_reload);
		couponList  = (LinearLayout)findViewById(R.id.all_coupon);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_no_for_change = (TextView) findViewById(R.id.tv_no_for_change);
		lv = (ListView) findViewById(R.id.lv_youhuiquanduihuan);
		getData();
	}
	/**
	 * Can run again from the reload panel, so every path must leave the visibility of the reload
	 * and tip panels consistent.
	 */
	private void getData(){
		
		// When offline, the old cells are cleared and a retry click handler is attached; the early
		// return means no request is sent.
		if(!SystemUtil.isNetworkConnected(this)){
			couponList.removeAllViews();
			reload.setVisibility(View.VISIBLE);
			reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getData();
				}
			});
			return;
		}
		String url="http://api.mall.example/coupon-couponList";
		RequestParams params = new RequestParams();
		// The list request sends no parameters, so the same coupons are fetched whether or not the
		// user is logged in.
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The reload panel is hidden on any server response, including error statuses.
				reload.setVisibility(View.GONE);
				if(jsonObject.optInt("status")==0){
					// optJSONObject and optJSONArray return null instead of throwing, and the null
					// or empty check below sends both cases to the tip panel.
					JSONArray list = jsonObject.optJSONObject("response").optJSONArray("mapList");
					if(list!=null&&list.length()>0){
						showCoupon(list);
					}else{
						tip.setVisibility(View.VISIBLE);
					}
				}else{
					tip.setVisibility(View.VISIBLE);
					ToastCenterUtil.errorShowShort(ExchangeCouponMallActivity.this, jsonObject.optString("description"));
				}
			}
			
			@Override
			public void onFailure() {
				// A network failure shows the tip panel instead of the reload panel, so no retry
				// handler is attached on this path.
				tip.setVisibility(View.VISIBLE);
			}
		});
	}
	private void showCoupon(JSONArray list){
	  Log.i("couponlistin",list.toString());
		// Clearing first keeps repeated loads from appending duplicate cells.
		couponList.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		for(int i=0;i<list.length();i++){
			// Passing false inflates the cell using the container's layout params without
			// attaching it, and addView at the end of the loop attaches it once.
			View view = layoutInflater.inflate(R.layout.coupon_cell, couponList,false);
			final JSONObject data = list.optJSONObject(i);
			TextView couponTypeTextView =  (TextView)view.findViewById(R.id.coupon_type);
			TextView coupon_descTextView =  (TextView)view.findViewById(R.id.coupon_desc);
			coupon_descTextView.setVisibility(View.VISIBLE);
			TextView coupon_dateTextView =  (TextView)view.findViewById(R.id.coupon_date);
			TextView coupon_priceTextView =  (TextView)view.findViewById(R.id.coupon_price);
			TextView coupon_affordTextView =  (TextView)view.findViewById(R.id.coupon_afford);
			TextView coupon_discountTextView =  (TextView)view.findViewById(R.id.coupon_discount);
			coupon_affordTextView.setVisibility(View.GONE);
			RelativeLayout couponTypeBackground =  (RelativeLayout)view.findViewById(R.id.coupon_bkg);
			String couponType = data.optString("description");
			couponTypeTextView.setText(couponType);
			coupon_descTextView.setText("· "+data.optString("condition"));
			coupon_dateTextView.setText("· 有效期至" + data.optString("endDate"));
			String couponPrice = data.optString("price");
			// Drops the price's final character, so a five-character price string shows only its
			// first four characters.
			coupon_priceTextView.setText(couponPrice.substring(0,couponPrice.length()-1));//整理数据
			couponTypeBackground.setBackgroundResource(R.mipmap.yhq_background);
			// The unit label comes from the description text: "折扣" (discount) gives "折", text
			// containing both "满" and "可用" gives "减", and anything else falls back to "¥".
			if(couponType.contains("折扣"))
				coupon_discountTextView.setText("折");
			else if(couponType.contains("满")&&couponType.contains("可用"))
				coupon_discountTextView.setText("减");
			else
				coupon_discountTextView.setText("¥");
			// data is final so each cell's click handler captures its own entry's ruleId.
			couponTypeBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-empty customer id is the only login check; without one, the user is
					// redirected to log in instead of a claim being sent.
					if(!TextUtils.isEmpty(SystemUtil.getCustomerID(getApplicationContext()))){
						getCoupon(data.optString("ruleId"));
					}else{
						ToastCenterUtil.warningShowShort(ExchangeCouponMallActivity.this, "请先登录");
						startActivity(new Intent(ExchangeCouponMallActivity.this, LoginActivity.class));
					}
				}
			});
			couponList.addView(view);
		}
	}
	//领取优惠券
	private void getCoupon(String ruleId){
		try{
			RequestParams params=new RequestParams();
			params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
			params.addParameter("oauth_token",SystemUtil.getOauthToken(getApplicationContext()));
			params.addParameter("custId", SystemUtil.getCustomerID(ExchangeCouponMallActivity.this));
			params.addParameter("ruleId",ruleId);
			String url="https://api.mall.example/coupon-chooseCoupon";
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendGETRequest(getApplicationContext(), url,params, new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					// The server's description is shown as a success toast whatever status the
					// response carries, so a refusal text also appears in success style.
					ToastCenterUtil.sucessShowShort(ExchangeCouponMallActivity.this, jsonObject.optString("description"));
				}
				
				@Override
				public void onFailure() {
					ToastCenterUtil.warningShowShort(ExchangeCouponMallActivity.this, "领取失败！");
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			ToastCenterUtil.warningShowShort(ExchangeCouponMallActivity.this, "领取失败！");
		}
    }
}
