/*
 * Points screen. It fetches the user's points total, check-in streak, today's check-in state and
 * points history, shows the total, and fills a list. The fetch runs on creation and again whenever
 * a child screen returns. The fields ap_sum, serial and registed hold whatever the latest response
 * set, and are null until one arrives. The check-in screen receives them, but only after a second
 * request fetches a check-in flag. The exchange button opens CouponActivity with the total
 * currently shown, and the two rule links open RuleActivity with a type key.
 */
package com.ralsazo.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.ApRecord;
import com.ralsazo.coupon.R;
import com.ralsazo.coupon.adapter.ApAdapter;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApActivity extends BaseActivity implements View.OnClickListener{

	private TextView register;
	private ListView lv;
	private TextView titl;
	private TextView back;
	/**
	 * Total from "jiFenSum"; reset to "0" when the response carries no history list.
	 */
	private String ap_sum;
	private TextView rule;
	private TextView exchange;
	private TextView t2;
	private TextView jf;
	private TextView k;
	private TextView ap;
	/**
	 * Streak count from "continuingQianDaoNum", passed on to RegistActivity as "serial".
	 */
	private String serial;
	/**
	 * Check-in state string passed to RegistActivity, which compares it with "Y" and "N".
	 */
	private String registed;
	private TextView ap_rule;
	int user_id;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_my_ap);
		user_id=getIntent().getIntExtra("user_id", -1);
		titl=(TextView) findViewById(R.id.tv_titl);
		back=(TextView) findViewById(R.id.tv_back);
		titl.setText("我的积分");
		back.setOnClickListener(this);
		register=(TextView) findViewById(R.id.tv_register);
		exchange=(TextView) findViewById(R.id.tv_exchange);
		register.setText("签到获取");
		exchange.setText("积分兑换");
		register.setOnClickListener(this);
		exchange.setOnClickListener(this);
		rule=(TextView) findViewById(R.id.tv_rule);
		ap_rule=(TextView) findViewById(R.id.tv_ap_rule);
		jf=(TextView) findViewById(R.id.jf);
		k=(TextView) findViewById(R.id.k);
		t2=(TextView) findViewById(R.id.t2);
		t2.setText("积分明细");
		k.setText("    ");
		jf.setText("积分:");
		rule.setText("积分规则");
		ap_rule.setText("签到帮助");
		ap=(TextView) findViewById(R.id.tv_ap);
		// Placeholder total until a getAp response replaces it.
		ap.setText("0");
		rule.setOnClickListener(this);
		ap_rule.setOnClickListener(this);
		lv=(ListView) findViewById(R.id.lv_ap);
        getAp(user_id);
	}
	
	/**
	 * Sends the user id with userType fixed at "0". When no network is available, nothing is
	 * requested and the screen keeps its current values.
	 */
	private void getAp(int userid) {
		if(isNetworkAvailable(this)){	
		RequestParams params=new RequestParams();
		params.addParameter("userId", userid+"");
		params.addParameter("userType", "0");
		
		HttpVolleyUtils httpUtils=new HttpVolleyUtils();
		httpUtils.sendPostRequest(this, "http://api.coupons.example:8080/yangche3/jiFenController/getJiFenList.do", params, new ICallBack(){

			@Override
			public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("积分列表", "data="+jsonObject.toString());
				String description=jsonObject.optString("description");
				JSONObject response=jsonObject.optJSONObject("get_jifen_list_response");
				// If the response object is missing, handling stops with no UI change, so the
				// previous total and list stay.
				if(response==null)
					return;
				registed=response.optString("isQianDao");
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
					// The score must be an integer string, or parseInt throws
					// NumberFormatException. Positive scores get a plus sign, so "20" becomes
					// "+20", while "0" and "-5" stay unchanged.
					if(Integer.parseInt(score)>0){
						score="+"+score;
					}
					String ori=apj.optString("origin");
					String date=apj.optString("creatDate");
					String type=apj.optString("type");
					String out_date=apj.optString("expirationTime");
					ApRecord ar=new ApRecord(score,ori,date,type,out_date);
					aplist.add(ar);
				  }
				}
				// The total is shown whatever the result code is.
				ap.setText(ap_sum);
				// The list is rebound only when the history array exists and the result is "1". A
				// failure result shows the description as a toast and keeps the old adapter.
				if(ap_list!=null){
				if(result.equals("1")){
					lv.setAdapter(new ApAdapter(MyApActivity.this, aplist));
				}else{
					ToastCenterUtil.errorShowShort(MyApActivity.this,description);
				}
				}else{
					// With no list, the fields passed to the check-in screen fall back to "0", but
					// the label set just above keeps the response's value.
					serial="0";
					ap_sum="0";
					ToastCenterUtil.errorShowShort(MyApActivity.this,"没有积分信息");
				}
				
				
			}
			@Override
			public void onFailure() {
				
			}
			
			
			
		});
	}
	}
	
	/**
	 * Asks the server whether check-in is allowed, then opens RegistActivity with its flag and
	 * reason plus the fields cached by the last getAp, using request code 1000.
	 */
	private void getRegisterFlag(int userid) {
		if(isNetworkAvailable(this)){	
		RequestParams params=new RequestParams();
		params.addParameter("userId", userid+"");
		
		HttpVolleyUtils httpUtils=new HttpVolleyUtils();
		httpUtils.sendPostRequest(this, "http://api.coupons.example:8080/yangche3/qianDaoController/getQianDaoFlag.do", params, new ICallBack(){

			@Override
			public void onSuccess(JSONObject jsonObject) {
				HashMap<String,Object> problems=new HashMap<String,Object>();
				
                LogUtils.i("getdataback", "data="+jsonObject.toString());
				JSONObject response=jsonObject.optJSONObject("get_qiandao_flag_response");
				String flag=response.optString("flag");
				String reason=response.optString("reason");
				
				problems.put("flag", flag);
				problems.put("reason", reason);
				
				Intent i=new Intent(MyApActivity.this,RegistActivity.class);
				i.putExtra("flag",flag);
				i.putExtra("reason", reason);
				i.putExtra("serial", serial);
				i.putExtra("ap", ap_sum);
				i.putExtra("user_id", user_id);
				i.putExtra("registed", registed);
				startActivityForResult(i, 1000);
				
			}
			@Override
			public void onFailure() {
				
			}
			
			
		});
	}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.tv_back){
			finish();
		}else if(id==R.id.tv_register){//签到获取积分
			getRegisterFlag(user_id);
		}else if(id==R.id.tv_exchange){
			Intent i=new Intent(this,CouponActivity.class);
			i.putExtra("classification", "exchange");
			// Passes the label's CharSequence, meaning the total as currently displayed; the
			// exchange screen is opened with request code 1.
			i.putExtra("ap", ap.getText());
			i.putExtra("user_id", user_id);
			startActivityForResult(i, 1);
		}else if(id==R.id.tv_rule){
			Intent i=new Intent(this,RuleActivity.class);
			i.putExtra("type","ap");
			startActivity(i);
		}else if(id==R.id.tv_ap_rule){
			Intent i=new Intent(this,RuleActivity.class);
			i.putExtra("type","sign");
			LogUtils.i("flag", "flag");
			startActivity(i);
		}
		
	}

	
	/**
	 * Any return, whatever the request or result code, triggers a refresh, so totals changed by a
	 * check-in or an exchange are shown.
	 */
	@Override
	protected void onActivityResult(int request,int result,Intent i){
		getAp(user_id);
		
	}
	
}
