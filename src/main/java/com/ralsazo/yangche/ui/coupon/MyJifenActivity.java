/*
 * Shows the signed-in user's point total and point history, and links to the rules page and the
 * exchange screen. On creation, a user without an id is sent to the login screen and no request is
 * made. Otherwise one POST fetches the total, continuingQianDaoNum and the history records. The
 * callback writes the total into the view and into the ap_sum, serial and myap fields, and binds
 * the records to the list when the server reports success.
 */
package com.ralsazo.yangche.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.ApRecord;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.coupon.adapter.ApAdapter;
import com.ralsazo.yangche.ui.BaseActivity;
import com.ralsazo.yangche.ui.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJifenActivity extends BaseActivity {
	/**
	 * serial and ap_sum hold the raw continuingQianDaoNum and jiFenSum strings from the last
	 * response, and are set to "0" when the response has no record list.
	 */
	private String serial="";
	private String ap_sum="";
	private String registed="";
	
	private TextView  tv_jifen;
	private ListView lv;
	/**
	 * myap holds the parsed total, or 0 when jiFenSum is not a valid long.
	 */
	long myap,apsum,getap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_jifen);
		initView();
		if(AppAplication.getInstance().getUserId_2().equals("")){
			Intent i=new Intent(MyJifenActivity.this,LoginActivity.class);
			// The login screen opens on top of this one; this activity stays open and makes no
			// request.
			startActivity(i);
		}else{
			getAp(AppAplication.getInstance().getUserId_2());
		}
		
	}
	@Override
	public void initView() {
		super.initView();
		tv_jifen=(TextView)findViewById(R.id.tv_jifen);
		lv=(ListView)findViewById(R.id.lv_jifenmingxi);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i1 = v.getId();
		if (i1 == R.id.tv_reback) {
			finish();
		} else if (i1 == R.id.tv_jifenguize) {
			Intent i = new Intent(this,JifenguizeActivity.class);
			i.putExtra("type", "ap");
			startActivity(i);
		} else if (i1 == R.id.rl_exchange) {
			// The exchange screen fetches its own balance rather than receiving it from here.
			Intent intent=new Intent(MyJifenActivity.this,DuihuanYouhuiquanActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Posts the user id with userType "0"; with no network nothing is sent and nothing is shown.
	 */
	private void getAp(String userid){
		if (isNetworkConnected(this)) {
		    
		    com.ralsazo.process.RequestParams params = new com.ralsazo.process.RequestParams();
		    params.addParameter("userId", userid+"");
		    params.addParameter("userType", "0");
		    HttpVolleyUtils httpUtils = new HttpVolleyUtils();
		    httpUtils.sendPostRequest(MyJifenActivity.this, "http://api.app-server.example:8080/yangche3/jiFenController/getJiFenList.do", params,
		            new ICallBack(){

			    		@Override
			    		public void onSuccess(JSONObject jsonObject) {
			    			LogUtils.i("积分列表", "data="+jsonObject.toString());
		    				String description = jsonObject.optString("description");
	    	    				JSONObject response = jsonObject.optJSONObject("get_jifen_list_response");
	    	    				// A missing response object returns here, before the view is
	    	    				// touched and before the dismiss call at the end.
	    	    				if(response==null)
	    	    					return;
	    	    				String isQianDao=response.optString("isQianDao");
	    	    				String result=response.optString("result");
	    	    				ap_sum=response.optString("jiFenSum");
	    	    				serial=response.optString("continuingQianDaoNum");
	    	    				JSONArray ap_list=response.optJSONArray("jiFenListVO");
	    	    								
	    	    				ArrayList<ApRecord> aplist=new ArrayList<ApRecord>();
	    	                	if(ap_list!=null){
	    						LogUtils.i("length", ""+ap_list.length());
	    						for(int i=0;i<ap_list.length();i++){
	    							JSONObject apj=ap_list.optJSONObject(i);
	    							String score=apj.optString("score");
	    							// A non-numeric score makes parseInt throw and ends the
	    							// callback. Positive scores gain a plus sign, so "10" becomes
	    							// "+10".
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
	    	    			
	    					// The total is shown as the raw string before any check, so the view
	    					// keeps the server's text even when the branch below resets ap_sum to
	    					// "0".
	    					tv_jifen.setText(ap_sum);
	    					
	    					try{
	    						// parseLong fails on an empty or non-numeric total such as "" or
	    						// "12a", and myap then falls back to 0.
	    						myap=Long.parseLong(ap_sum);
	    					}catch(NumberFormatException e){
	    						myap=0;
	    					}
	    					// If a record list comes back with a result other than "1", the server
	    					// description is toasted and logged and the list stays unbound. If
	    					// there is no record list at all, serial and ap_sum are reset and a
	    					// fixed message is shown.
	    					if(ap_list!=null){
	    		                	if(result.equals("1")){
	    		                		
	    		                		ApAdapter adapter=new ApAdapter(MyJifenActivity.this, aplist);
	    		                		lv.setAdapter(adapter);

	    		                	}else{
	    		                		ToastUtil.showLong(MyJifenActivity.this, description);
	    		                		Log.i("action", description);
	    		                	}
	    	    				}else{
	    	    					serial="0";
	    	    					ap_sum="0";
	    	    					ToastUtil.showLong(MyJifenActivity.this, "没有积分信息");
	    	    				}
	    	    			
	    	                		// Reached on every path past the null-response check, whatever
	    	                		// the result.
	    	                		dialog.dismiss();
			    		}

			    		@Override
			    		public void onFailure() {
			    			
			    		}
		    	
		            });
	  }
	}

}
