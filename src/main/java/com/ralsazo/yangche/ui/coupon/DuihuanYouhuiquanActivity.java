/*
 * Runs the points-for-coupons exchange screen. On creation it posts two independent requests: one
 * for the coupon types on offer and one for the user's point balance, and each callback updates
 * its own views. Coupon types are parsed into Coupon objects and bound to the list. Tapping an
 * entry asks for confirmation and then posts an exchange for one coupon of that type. The jifen
 * field is the shared balance: the balance request overwrites it, and each successful exchange
 * subtracts the points the server reports as consumed, so the shown number is computed locally
 * after an exchange rather than fetched again.
 */
package com.ralsazo.yangche.ui.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.ApRecord;
import com.ralsazo.coupon.coupon.Coupon;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.adapter.YouhuiquanDuihuanAdapter;
import com.ralsazo.yangche.ui.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuihuanYouhuiquanActivity extends BaseActivity {
	private TextView tv_jifen,tv_no_for_change;
	/**
	 * Stays 0 until a balance response carries a non-empty jiFenSum, so an exchange that succeeds
	 * before that subtracts from 0.
	 */
	private long jifen=0;
	private ListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duihuan_youhuiquan);
		initView();
		// Both requests are asynchronous and unrelated, so their callbacks may run in either
		// order; neither reads what the other writes.
		couponExchange(AppAplication.getInstance().getUserId_2());
		getAp(AppAplication.getInstance().getUserId_2());
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void initView() {
		super.initView();
		setTitle(this, "兑换中心");
		tv_jifen=(TextView)findViewById(R.id.tv_jifen);
		tv_no_for_change=(TextView)findViewById(R.id.tv_no_for_change);
		lv=(ListView)findViewById(R.id.lv_youhuiquanduihuan);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i1 = v.getId();
		// Opens the rules page with type "exchange", which JifenguizeActivity maps to the exchange
		// rules page.
		if (i1 == R.id.tv_duihuanguize) {
			Intent intent=new Intent(DuihuanYouhuiquanActivity.this,JifenguizeActivity.class);
			intent.putExtra("type", "exchange");
			startActivity(intent);
		}
	}
	
/**
 * Posts the user id to fetch exchangeable coupon types; without a network it only shows a toast
 * and sends nothing. A result of "1" with entries fills the list, and "1" with none reveals the
 * empty-state text. Any other result, including a missing response object, toasts the server's
 * description.
 */
private void couponExchange(String userid){
	if (!isNetworkConnected(this)) {
		ToastUtil.showShort(this, "网络异常");
	} else {
    
    com.ralsazo.process.RequestParams params = new com.ralsazo.process.RequestParams();
    params.addParameter("userId", userid+"");
    HttpVolleyUtils httpUtils = new HttpVolleyUtils();
    httpUtils.sendPostRequest(DuihuanYouhuiquanActivity.this, "http://api.app-server.example:8080/yangche3/youHuiQuanController/getYouhuiquanTypeList_new.do", params,
            new ICallBack(){
				@Override
				public void onSuccess(JSONObject jsonObject) {
					LogUtils.i("getdataback", jsonObject.toString());
    				String description = jsonObject.optString("description");
    				JSONObject response = jsonObject.optJSONObject("get_youhuiquantype_response");
    				// A missing response object yields an empty result and a null list, which
    				// falls through to the description toast below.
    				String result=response==null ? "" : response.optString("result");
    				JSONArray couponList=response==null ? null : response.optJSONArray("youHuiQuanTypeVO");
    								
                		final ArrayList<Coupon> list = new ArrayList<Coupon>();    
                				                				
                		if (couponList != null) {
                		for (int i = 0; i < couponList.length(); i++) {
                			JSONObject coupon = couponList.optJSONObject(i);
                			if (coupon != null) {
                				String id = coupon.optString("id");
                				// series_type goes through parseInt, so a missing or non-numeric
                				// value throws and the remaining entries are not parsed.
                				int series_type = Integer.parseInt(coupon.optString("series_type"));
                				// value depends on the series type; a discount is stored as a percentage
                				int value=0;
                				if(series_type==0)
                					value=Integer.parseInt(coupon.optString("value"));
                				else if(series_type==1)
                					value=BigDecimal.valueOf(Double.parseDouble(coupon.optString("discount"))).movePointRight(2).intValue();
                				else if(series_type==2)
                					value=Integer.parseInt(coupon.optString("reduce"));
                				String type = coupon.optString("type");
                				String useLimit = coupon.optString("useLimit");
                				String url = coupon.optString("picUrlGet");
                				String des= coupon.optString("description");
                				String tab= coupon.optString("tab");

                				Coupon c=new Coupon(value,id,series_type,type,url,des,tab,useLimit);
                				
                				LogUtils.i("", "coupon="+c.toString());
                				list.add(c);
                			}
                		}
                		}
                			// result is checked only after the loop, so entries are parsed even
                			// when the server reports failure.
                			if(result.equals("1")){
			                			if(list.size()>0){
			                				final YouhuiquanDuihuanAdapter adapter=new YouhuiquanDuihuanAdapter(list, DuihuanYouhuiquanActivity.this);
			                				lv.setAdapter(adapter);
			                				lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, final int position, long id) {
													// Only a position equal to the adapter's count is
													// ignored; every other tap opens the confirmation.
													if(position!=adapter.getCount()){
														AlertDialog.Builder b=new AlertDialog.Builder(DuihuanYouhuiquanActivity.this);
														b.setMessage("确认兑换?");
														b.setPositiveButton("确定", new DialogInterface.OnClickListener(){
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																// The type id is read at confirmation time from the
																// captured list, and the user id is fetched again
																// rather than taken from the userid argument.
																String id=list.get(position).getId();
																exchange(AppAplication.getInstance().getUserId_2() ,id);
															}
														});
														b.setNegativeButton("取消", new DialogInterface.OnClickListener(){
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
			                			}else{
			                				tv_no_for_change.setVisibility(View.VISIBLE);
			                			}
                			
                			}else{
                				ToastUtil.showLong(DuihuanYouhuiquanActivity.this, description);
                			}
				}
				@Override
				public void onFailure() {
					
				}
    	
            });
	}   
}
/**
 * Fetches the user's point records and total, but only jiFenSum affects this screen. With no
 * network nothing is sent and no message is shown.
 */
private void getAp(String userid){
	if (isNetworkConnected(this)) {
	    com.ralsazo.process.RequestParams params = new com.ralsazo.process.RequestParams();
	    params.addParameter("userId", userid+"");
	    params.addParameter("userType", "0");
	    HttpVolleyUtils httpUtils = new HttpVolleyUtils();
	    httpUtils.sendPostRequest(DuihuanYouhuiquanActivity.this, "http://api.app-server.example:8080/yangche3/jiFenController/getJiFenList.do", params,
	            new ICallBack(){
					@Override
					public void onSuccess(JSONObject jsonObject) {
						LogUtils.i("积分列表", "data="+jsonObject.toString());
	    				String description = jsonObject.optString("description");
    	    				JSONObject response = jsonObject.optJSONObject("get_jifen_list_response");
    	    				if(response==null)
    	    					return;
    	    				String isQianDao=response.optString("isQianDao");
    	    				String result=response.optString("result");
    	    				String ap=response.optString("jiFenSum");
    	    				String serial=response.optString("continuingQianDaoNum");
    	    				JSONArray ap_list=response.optJSONArray("jiFenListVO");
    	    								
    	    				ArrayList<ApRecord> aplist=new ArrayList<ApRecord>();
    	                	if(ap_list!=null){
    						LogUtils.i("length", ""+ap_list.length());
    						for(int i=0;i<ap_list.length();i++){
    							JSONObject apj=ap_list.optJSONObject(i);
    							String score=apj.optString("score");
    							// A non-numeric score makes parseInt throw and ends the callback
    							// before the balance is shown. Positive scores gain a plus sign,
    							// so "10" becomes "+10", while "0" and "-5" are unchanged.
    							if(Integer.parseInt(score)>0)
    								score="+"+score;
    							String ori=apj.optString("origin");
    							String date=apj.optString("creatDate");
    							String type=apj.optString("type");
    							String out_date=apj.optString("expirationTime");
    		                	
    		                	ApRecord ar=new ApRecord(score,ori,date,type,out_date);
    		                	aplist.add(ar);
    							
    						}
    						
    						}
    	    			
    	                		// An empty jiFenSum keeps the previous balance, so a first load
    	                		// shows 0; "1200" sets jifen to 1200.
    	                		if(!TextUtils.isEmpty(ap)){
    	                			jifen=Long.parseLong(ap);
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
 * Posts a request to exchange one coupon of the given type. The server's description is toasted
 * before the result is checked, so it appears on both success and failure.
 */
private void exchange(String userid,String typeid){
	if (isNetworkConnected(this)) {
	    
	    com.ralsazo.process.RequestParams params = new com.ralsazo.process.RequestParams();
	    params.addParameter("userId", userid+"");
	    params.addParameter("youHuiQuanTypeId", typeid);
	    params.addParameter("youHuiQuanNum", "1");
	    HttpVolleyUtils httpUtils = new HttpVolleyUtils();
	    httpUtils.sendPostRequest(DuihuanYouhuiquanActivity.this, "https://api.app-server.example:8443/yangche3/jiFenController/convertYouhuiquan.do", params,
	            new ICallBack(){

		    		@Override
		    		public void onSuccess(JSONObject jsonObject) {
		    			LogUtils.i("getdataback", "data="+jsonObject.toString());
	    				String description = jsonObject.optString("description");
	    				JSONObject consume_reponse = jsonObject.optJSONObject("convert_youhuiquan_response");
	    			
	    				ToastUtil.showLong(DuihuanYouhuiquanActivity.this, description);
	    				// Only result "1" with a non-empty consumeJiFen changes the balance; other
	    				// replies leave jifen and the view as they were.
	    				if(consume_reponse == null || !"1".equals(consume_reponse.optString("result"))){
	    					return;
	    				}
	    				String consume=consume_reponse.optString("consumeJiFen");
	    				if(TextUtils.isEmpty(consume)){
	    					return;
	    				}
	    				long consume_jifen=Long.parseLong(consume);
	    				// With jifen at 500 and consumeJiFen "200", the view shows 300.
	    				jifen=jifen-consume_jifen;
	    				tv_jifen.setText(""+jifen);
		    			
		    		}

		    		@Override
		    		public void onFailure() {
		    			
		    		}
	    	
	            });
	   
	}
}

}
