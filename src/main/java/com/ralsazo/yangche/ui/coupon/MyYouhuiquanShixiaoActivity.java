/*
 * Shows the user's inactive coupons, which are expired or have a status other than "1". It reuses
 * the active-coupon layout and hides its exchange button and rules row. On every resume it posts
 * the user id to the same full-list endpoint, rebuilds the coupon objects, keeps the complement of
 * the active set, and shows them with the expired-coupon adapter. Both the list setup and the
 * empty-state handling happen inside the success callback.
 */
package com.ralsazo.yangche.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.ralsazo.yangche.adapter.MyYouhuiquanGuoqiAdapter;
import com.ralsazo.yangche.ui.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyYouhuiquanShixiaoActivity extends BaseActivity{
	ListView lv;
	RelativeLayout rl_shiyongguize;
	RelativeLayout rl_wuyouhuiquan;
	TextView tv_duihuan;
	
	/**
	 * Replaced on each load by the inactive partition, and the adapter is given this list.
	 */
	private ArrayList<MyCoupon> out_list = new ArrayList<MyCoupon>();
	
	RelativeLayout rl_reload_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the layout of the active-coupon screen; initView hides the parts that do not
		// apply here.
		setContentView(R.layout.activity_my_youhuiquan);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume; user_id must parse as an int or Integer.valueOf throws.
		myCoupon(Integer.valueOf(user_id));
	}
	
	@Override
	public void initView() {
		super.initView();
		setTitle(this,"历史优惠券");
		rl_reload_layout = (RelativeLayout)findViewById(R.id.rl_reload_layout);
		tv_duihuan = (TextView)findViewById(R.id.tv_duihuan);
		lv = (ListView)findViewById(R.id.lv_myyouhuiquan);
		rl_wuyouhuiquan = (RelativeLayout)findViewById(R.id.rl_wuyouhuiquan);
		rl_shiyongguize = (RelativeLayout)findViewById(R.id.rl_shiyongguize);
		tv_duihuan.setVisibility(View.GONE);
		rl_shiyongguize.setVisibility(View.GONE);
	}
	



	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		// Handles only the rules and exchange ids; both views are found or hidden in initView.
		if (i == R.id.tv_shiyongguize) {
			Intent intent = new Intent(MyYouhuiquanShixiaoActivity.this,JifenguizeActivity.class);
			startActivity(intent);

		} else if (i == R.id.tv_duihuan) {
			Intent intent = new Intent(MyYouhuiquanShixiaoActivity.this,DuihuanYouhuiquanActivity.class);
			startActivity(intent);

		}
	}
	
	/**
     * 获取我的优惠券列表
     */
    private void myCoupon(int userid){
    	// Without a connection no request is made and the reload layout stays as it was.
    	if(isNetworkConnected(this)){
    		RequestParams params = new RequestParams();
            params.addParameter("userId", userid+"");
            HttpVolleyUtils httpUtils = new HttpVolleyUtils();
            httpUtils.sendPostRequest(MyYouhuiquanShixiaoActivity.this,
                    "http://coupon-api.example:8080/yangche3/youHuiQuanController/getYouhuiquanList.do",params, new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					HashMap<String, Object> problems = new HashMap<String,Object>();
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
	    			MyCoupon mc;
	    			ArrayList<MyCoupon> list1;
	    			
        			String description = jsonObject.optString("description");
					JSONObject response = jsonObject.optJSONObject("get_youhuiquan_response");
					String result = response == null ? "" : response.optString("result");
					// A null response gives result "" and no array, so problems stays empty,
					// out_list becomes null and the empty view is shown.
					JSONArray coupon_list  = response == null ? null : response.optJSONArray("youHuiQuanVO");
					ArrayList<MyCoupon> lists = new ArrayList<MyCoupon>();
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
	    		 			coupon_limit =  c.optString("useLimit");
	    		 			coupon_id = c.optString("youHuiQuanId");
	    		 			coupon_money = c.optString("");
	    		 			String tab = c.optString("tab");
	    		 			remainDay = c.optString("remainDay");
	    		 			
	    		 			String des ;
	    		 			if (coupon_series_type.equals("0")) {
								des = "使用"+coupon_value+"元优惠券";
							}else if (coupon_series_type.equals("1")) {
								// Discount "0.85" becomes 8.5 via the decimal shift; a non-numeric
								// discount makes parseDouble throw.
								Double dis = BigDecimal.valueOf(Double.parseDouble(coupon_discount)).movePointRight(1).doubleValue();
								des = "使用"+dis+"折优惠券";
							}else {
								des = "使用减"+ coupon_reduce+"元满减优惠券";
							}
	    		 			mc = new MyCoupon(coupon_date, coupon_value, coupon_discount, coupon_out_date, coupon_info, 
				    				coupon_is_out, coupon_ori, coupon_url, coupon_reduce, coupon_series_type, coupon_status, 
				    				coupon_type, coupon_limit, coupon_id, coupon_money, des,tab,remainDay);
				    		lists.add(mc);
						}
						
						
		    			list1 = new ArrayList<MyCoupon>();
		    			ArrayList<MyCoupon> list2 = new ArrayList<MyCoupon>();
		    			for (int i = 0; i < lists.size(); i++) {
		    				MyCoupon mc1 = lists.get(i);
		    				String is_out = mc1.getIs_out();
		    				String status = mc1.getStatus();
		    				// Only coupons both not expired and with status "1" count as active;
		    				// every other coupon, expired or not, lands in list2 and is shown
		    				// here.
		    				if (is_out.equals("N")&&status.equals("1")) {
		    					list1.add(mc1);
							}else {
								list2.add(mc1);
							}
		    			}
		    			problems.put("description", description);
		    			problems.put("result",result);
		    			problems.put("list1", list1);
		    			problems.put("list2", list2);
					}
	    			
	    			rl_reload_layout.setVisibility(View.GONE);
	    			if (problems!=null) {
	    				LogUtils.i("problems", "problems="+problems);
		    			// Takes list2, which is null when the response had no coupon array.
		    			out_list = (ArrayList<MyCoupon>)problems.get("list2");
		    			
		    			if (out_list == null || out_list.isEmpty()) {
		    				lv.setVisibility(View.GONE);
		    				rl_wuyouhuiquan.setVisibility(View.VISIBLE);
						}else {
							lv.setVisibility(View.VISIBLE);
							rl_wuyouhuiquan.setVisibility(View.GONE);
							// If there are inactive coupons but result is not "1", the list is
							// shown with no adapter and the description is toasted.
							if (result.equals("1")) {
								MyYouhuiquanGuoqiAdapter adapter = new MyYouhuiquanGuoqiAdapter(out_list,MyYouhuiquanShixiaoActivity.this);
				    			lv.setAdapter(adapter);
							}else {
								ToastUtil.showLong(MyYouhuiquanShixiaoActivity.this, description);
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
}
