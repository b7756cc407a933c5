/*
 * Shows a screen with two tabs: mall coupons that a logged-in user can claim with a tap, and
 * coupon types that can be exchanged for points, next to the user's points balance. onCreate
 * starts three independent network requests, one each for the exchangeable types, the points
 * balance and the claimable coupons, and each callback fills its own views. The jifen field is the
 * shared state: getAp sets it from the server total and exchange subtracts what a conversion
 * consumed, so the shown balance is right only after getAp has answered. Switching tabs only
 * toggles which of the two panels is visible.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.coupon.ApRecord;
import com.ralsazo.coupon.coupon.Coupon;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.adapter.YouhuiquanDuihuanAdapter;
import com.ralsazo.yangche.ui.coupon.JifenguizeActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also implements a click listener, but onClick handles only the exchange-rules link.
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleMuddleText;
	private Button backButton;
	private View usefulView , unusefulView;
	private RelativeLayout tip , reload;
	private LinearLayout couponList ;
	
		private TextView tv_jifen , tv_no_for_change;
	/**
	 * Points balance shown in tv_jifen. It starts at 0, is replaced by the server total in getAp
	 * and is lowered after each successful exchange.
	 */
	private long jifen = 0;
	private ListView lv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_all_coupon);
        titleMuddleText = (TextView)findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("获取优惠券");
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        usefulView = findViewById(R.id.coupon_not_used_view);
        unusefulView = findViewById(R.id.coupon_used_view);
        tip = (RelativeLayout)findViewById(R.id.coupon_tip);
        reload = (RelativeLayout)findViewById(R.id.coupon_reload);
        couponList = (LinearLayout)findViewById(R.id.all_coupon);
        
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_no_for_change = (TextView) findViewById(R.id.tv_no_for_change);
		lv = (ListView) findViewById(R.id.lv_youhuiquanduihuan);
		
		// The three requests below run in parallel and may answer in any order. The first two need
		// the user id from the application object; getData needs none.
		couponExchange(AppAplication.getInstance().getUserId_2());
		getAp(AppAplication.getInstance().getUserId_2());
		
        getData();
    }
    
    /**
     * Loads the claimable coupons. When offline it clears the list and shows a reload panel whose
     * tap calls this method again, so retries repeat until a connection exists.
     */
    private void getData(){
		if(SystemUtil.isNetworkConnected(this)){
			String url = "http://mall.api.example/coupon-couponList";
			RequestParams params = new RequestParams();
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils ();   
			httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					// Any server answer hides the reload panel. Status 0 means success, and an
					// empty mapList falls back to the tip instead of an empty list.
					reload.setVisibility(View.GONE);
					if(jsonObject.optInt("status")==0){
						JSONArray list = jsonObject.optJSONObject("response").optJSONArray("mapList");
						if(list != null && list.length() > 0){//有数据          			
							showCoupon(list);
						}else{
							//显示提示信息
	        				tip.setVisibility(View.VISIBLE);
						}
					}else{
						//显示提示信息
        				tip.setVisibility(View.VISIBLE);					
						ToastCenterUtil.warningShowShort(CouponListActivity.this, jsonObject.optString("description"));
					}
				}

				@Override
				public void onFailure() {
					//显示提示信息
    				tip.setVisibility(View.VISIBLE);
				}
			});
		}else{
			couponList.removeAllViews();
			reload.setVisibility(View.VISIBLE);
			reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View  v) {
					getData();					
				}
			});
		}
	}
    
    /**
     * Rebuilds the coupon cells from scratch on each call, so calling it twice does not duplicate
     * rows. Each cell captures its own JSON object for its click handler.
     */
    private void showCoupon(JSONArray list){
		Log.i("couponlistin", list.toString());
		couponList.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		for(int i = 0 ; i < list.length() ; i++){
			View view = layoutInflater.inflate(R.layout.coupon_cell, couponList,false);
			final JSONObject data = list.optJSONObject(i);
			TextView type = (TextView)view.findViewById(R.id.coupon_type);
			TextView desc = (TextView)view.findViewById(R.id.coupon_desc);
	        desc.setVisibility(View.VISIBLE);
			TextView date = (TextView)view.findViewById(R.id.coupon_date);
			TextView price = (TextView)view.findViewById(R.id.coupon_price);
			TextView coupon_afford = (TextView) view.findViewById(R.id.coupon_afford);
	        TextView coupon_discount = (TextView)view.findViewById(R.id.coupon_discount);
			coupon_afford.setVisibility(View.GONE);
	        RelativeLayout couponTypeBackground = (RelativeLayout)view.findViewById(R.id.coupon_bkg);
			String couponType = data.optString("description");
			type.setText(couponType);
			desc.setText("· " + data.optString("condition"));
			date.setText("· 有效期至" + data.optString("endDate"));
			String couponPrice = data.optString("price");
	        // Drops the last character of the price string, so a four-character value keeps its
	        // first three. An empty string is left as is, which keeps substring from getting a
	        // negative end.
	        price.setText(couponPrice.length() > 0 ? couponPrice.substring(0, couponPrice.length()-1) : couponPrice);
	        couponTypeBackground.setBackgroundResource(R.mipmap.yhq_background);
	        
	        // Picks the marker beside the amount from the description text. A description
	        // containing 折扣 gets 折, one containing both 满 and 可用 gets 减, and anything else gets ¥.
	        // The discount test runs first, so it wins when both match.
	        if(couponType.contains("折扣")){
	        	coupon_discount.setText("折");
	        }else if(couponType.contains("满") && couponType.contains("可用")){
	        	coupon_discount.setText("减");
	        }else{
	        	coupon_discount.setText("¥");
	        }

			// Tapping the card claims the coupon only when a customer id is stored. Otherwise the
			// user is told to log in and is sent to the login screen, and the claim is not retried
			// afterwards.
			couponTypeBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(SystemUtil.getCustomerID(getApplicationContext())))
						getCoupon(data.optString("ruleId"));
					else {
						ToastCenterUtil.warningShowShort(CouponListActivity.this, "请先登录");
						startActivity(new Intent(CouponListActivity.this, LoginActivity.class));
					}
				}
			});
			couponList.addView(view);
		}
	}
    
    /**
     * Claims one coupon rule for the stored customer, sending the customer id as both oauthId and
     * custId along with the OAuth token. Any server answer is shown as a success toast carrying
     * its description, while a transport failure or an exception while building the request shows
     * the same failure toast.
     */
    private void getCoupon(String ruleId){
		try{
			RequestParams params = new RequestParams();
			params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
			params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
			params.addParameter("custId", SystemUtil.getCustomerID(this));
			params.addParameter("ruleId", ruleId);
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils ();   
			httpUtils.sendGETRequest(getApplicationContext(), "https://mall.api.example/coupon-chooseCoupon", params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					ToastCenterUtil.sucessShowShort(CouponListActivity.this, jsonObject.optString("description"));
				}

				@Override
				public void onFailure() {
					ToastCenterUtil.errorShowShort(CouponListActivity.this, "领取失败！");
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			ToastCenterUtil.errorShowShort(CouponListActivity.this, "领取失败！");
		}
	}
    
	/**
	 * Switches tabs. The chosen tab's indicator turns blue, the other gets the underline colour,
	 * and only the matching panel stays visible: ll_mall for coupon_not_used and ll_yangche for
	 * coupon_used. Other ids are ignored.
	 */
	public void exchangeShowCoupon(View view){
		switch(view.getId()){
		case R.id.coupon_not_used :
			usefulView.setBackgroundResource(R.color.bg_blue);
			unusefulView.setBackgroundResource(R.color.under_line);
			findViewById(R.id.ll_mall).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_yangche).setVisibility(View.GONE);
			break;
		case R.id.coupon_used :
			unusefulView.setBackgroundResource(R.color.bg_blue);
			usefulView.setBackgroundResource(R.color.under_line);
			findViewById(R.id.ll_mall).setVisibility(View.GONE);
			findViewById(R.id.ll_yangche).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 优惠券兑换
	 */
	private void couponExchange(final String userid){
		// When offline, the exchange list is skipped with a toast and is not retried from this
		// screen.
		if (!SystemUtil.isNetworkConnected(this)) {
			ToastCenterUtil.warningShowShort(this, "网络异常");
			return ;
		}
		RequestParams params = new RequestParams();
		params.addParameter("userId", ""+userid);

		HttpVolleyUtils httpUtils = new HttpVolleyUtils ();
		httpUtils.sendGETRequest(this, "http://service.api.example:8080/yangche3/youHuiQuanController/getYouhuiquanTypeList_new.do", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject data) {
				LogUtils.i("getdataback", data.toString());
					String description = data.optString("description");
					JSONObject response = data.optJSONObject("get_youhuiquantype_response");
					// A missing response object gives an empty result and a null array, so the
					// loop is skipped and the else branch shows the description toast.
					String result = response == null ? "" : response.optString("result");
					JSONArray couponList = response == null ? null : response.optJSONArray("youHuiQuanTypeVO");
						final ArrayList<Coupon> list = new ArrayList<Coupon>();
					
					for(int i = 0 ; couponList != null && i < couponList.length() ; i++){
							JSONObject coupon = couponList.optJSONObject(i);
							if(coupon != null){
								int value = 0;
								String id = coupon.optString("id");
								// series_type decides which field holds the value: 0 reads value,
								// 1 reads discount and 2 reads reduce, while any other type keeps
								// 0. A missing or non-integer series_type makes parseInt throw
								// inside this callback.
								int series_type = Integer.parseInt(coupon.optString("series_type"));
								if(series_type == 0){ //直接金额
									value = Integer.parseInt(coupon.optString("value"));
								}else if(series_type == 1){ // 折扣
									// Turns the discount into a whole percentage by moving the
									// decimal point two places, so "0.85" becomes 85. Any further
									// fraction is cut off by intValue, so 0.855 also gives 85.
									value = BigDecimal.valueOf(Double.parseDouble(coupon.optString("discount"))).movePointRight(2).intValue();
								}else if(series_type == 2){ // 满减  xx元可用
									value = Integer.parseInt(coupon.optString("reduce"));
								}
								
								String type = coupon.optString("type");
								String useLimit = coupon.optString("useLimit");
								String url = coupon.optString("picUrlGet");
								String des = coupon.optString("description");
								String tab = coupon.optString("tab");
								Coupon c = new Coupon(value, id, series_type, type, url, des, tab, useLimit);
								LogUtils.i("", "coupon="+c.toString());
								list.add(c);
							}
						}
						// Only result "1" counts as success. A non-empty list then fills the
						// ListView, and an empty one shows the nothing-to-exchange text.
						if(result.equals("1")){
							if(list.size() > 0){
								final YouhuiquanDuihuanAdapter adapter = new YouhuiquanDuihuanAdapter(list, CouponListActivity.this);
								lv.setAdapter(adapter);
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
										if(position == adapter.getCount()){
											
										}else{
											// Each tap asks for confirmation first. The coupon id
											// is read from the captured list when the user
											// confirms, and one unit is exchanged.
											DialogUtil.showCustomMsgDialog(CouponListActivity.this, "确认兑换?", new DialogListener(){

												@Override
												public void onClick() {
													String couponId = list.get(position).getId();
													exchange(AppAplication.getInstance().getUserId_2(), couponId);
												}
												
											});	
										}
										
									}
										});
	
							}else{
								tv_no_for_change.setVisibility(View.VISIBLE);
							}
						}else{
							ToastCenterUtil.warningShowShort(CouponListActivity.this, description);
						}
					}

			@Override
			public void onFailure() {
 
			}
		});
	}
	
	/**
	 * 获取积分
	 */
	private void getAp(final String userid){
		// When offline, the points are not loaded and jifen keeps its current value, with no
		// message shown.
		if (SystemUtil.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", ""+userid);
			params.addParameter("userType", "0");

			HttpVolleyUtils httpUtils = new HttpVolleyUtils ();
			httpUtils.sendGETRequest(this, "http://service.api.example:8080/yangche3/jiFenController/getJiFenList.do", params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject data) {
					LogUtils.i("积分列表", "data="+data.toString());
					String description = data.optString("description");
					JSONObject response = data.optJSONObject("get_jifen_list_response");
					// Without the response object nothing is updated, including the balance text.
					if (response == null)
						return;
					String isQianDao = response.optString("isQianDao");
					String result = response.optString("result");
					String ap = response.optString("jiFenSum");
					String qiandao = response.optString("continuingQianDaoNum");
					JSONArray ap_list = response.optJSONArray("jiFenListVO");
					final ArrayList<ApRecord> aplist = new ArrayList<ApRecord>();
					if(ap_list != null){
						LogUtils.i("length",""+ap_list.length());
						for(int i = 0 ; i < ap_list.length(); i++){
							JSONObject apj = ap_list.optJSONObject(i);
							String score = apj.optString("score");
							// Positive scores get a plus sign, so 5 becomes +5, while zero and
							// negative values keep their text. A missing score makes parseInt
							// throw.
							if(Integer.parseInt(score) > 0){
								score = "+"+score;
							}
							String ori = apj.optString("origin");
							String date = apj.optString("creatDate");
							String type = apj.optString("type");
							String out_date = apj.optString("expirationTime");
							ApRecord ar = new ApRecord(score, ori, date, type, out_date);
							aplist.add(ar);
						}
					}
					// An empty total leaves jifen unchanged, so the text then shows 0 or the last
					// known balance.
					if(!TextUtils.isEmpty(ap)){
						jifen = Long.parseLong(ap);
					}
					tv_jifen.setText(""+jifen);
				}

				@Override
				public void onFailure() {

				}
			});
		}
	}
	
	/**
	 * Converts points into one coupon of the given type. The success toast with the server
	 * description appears before the balance check, so it shows even when no consumed amount comes
	 * back.
	 */
	private void exchange(final String userid , String couponId){
		if (SystemUtil.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", ""+userid);
			params.addParameter("youHuiQuanTypeId", couponId);
			params.addParameter("youHuiQuanNum", ""+"1");

			HttpVolleyUtils httpUtils = new HttpVolleyUtils ();
			httpUtils.sendGETRequest(this, "https://service.api.example:8443/yangche3/jiFenController/convertYouhuiquan.do", params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject data) {
					LogUtils.i("getdataback", "data="+data.toString());
					String description = data.optString("description");
					JSONObject consume_reponse = data.optJSONObject("convert_youhuiquan_response");
					ToastCenterUtil.sucessShowShort(CouponListActivity.this, description);
					if(consume_reponse == null){
						return;
					}
					String consume = consume_reponse.optString("consumeJiFen");
					if(TextUtils.isEmpty(consume)){
						return;
					}
					// The balance is updated locally instead of being reloaded: 500 points minus a
					// consumeJiFen of 200 shows 300.
					long consume_jifen = Long.parseLong(consume);
					jifen = jifen - consume_jifen;
					tv_jifen.setText(""+jifen);
				}

				@Override
				public void onFailure() {

				}
			});
		}
	}

	/**
	 * Only the exchange-rules link is handled. It opens the rules screen with the extra type set
	 * to exchange.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_duihuanguize){
			Intent i = new Intent(this, JifenguizeActivity.class);
			i.putExtra("type", "exchange");
			startActivity(i);
		}
	}
	
}
