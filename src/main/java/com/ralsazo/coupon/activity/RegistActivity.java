/*
 * Check-in screen. It shows the streak and points total handed over by the caller, loads a help
 * page in a WebView, and posts a check-in request when the user taps. The tap listener is attached
 * only when the caller's flag is "Y". Each tap first checks registed locally, so a tap after a
 * successful check-in shows the already-checked-in toast without contacting the server. A
 * successful response adds the awarded points to the running total in myap.
 */
package com.ralsazo.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.R;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener{
	TextView back;
	int user_id;
	TextView tv_reason;
	TextView regist;
	WebView wv;
	TextView tv_serial;
	TextView tv_ap;
	TextView titl;
	String flag;
	String reason;
	String url="http://img.coupons.example/html/integralcoupons/android/android_qiandaoHelp.html";
	String ap;
	String serial;
	String registed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_regist);
		titl=(TextView) findViewById(R.id.tv_titl);
		titl.setText("签到");
		back=(TextView) findViewById(R.id.tv_back);
		back.setOnClickListener(this);
		regist=(TextView) findViewById(R.id.tv_regist_regist);
		tv_ap=(TextView) findViewById(R.id.tv_regist_ap);
		tv_serial=(TextView) findViewById(R.id.tv_regist_serial);
		tv_reason=(TextView) findViewById(R.id.tv_regist_reason);
		wv=(WebView) findViewById(R.id.wv_regist);
		wv.loadUrl(url);
		user_id=getIntent().getIntExtra("user_id",-1);
		flag=getIntent().getStringExtra("flag");
		reason=getIntent().getStringExtra("reason");
		serial=getIntent().getStringExtra("serial");
		ap=getIntent().getStringExtra("ap");
		// An empty or null total counts as 0, and "120" gives 120. Non-numeric text throws
		// NumberFormatException.
		myap=Long.parseLong(android.text.TextUtils.isEmpty(ap)?"0":ap);
		registed=getIntent().getStringExtra("registed");
		LogUtils.i("registed","registed="+registed);
		// Unless the flag is "Y", the check-in button gets no listener and ignores taps.
		if(flag.equals("Y")){
		regist.setOnClickListener(this);
		}
		tv_reason.setText(reason);
		tv_serial.setText("连续"+serial+"天");
		tv_ap.setText("我的积分："+ap);
	}
	
	
	private void getRegister(int userid){
		if(isNetworkAvailable(this)){	
		RequestParams params=new RequestParams();
		params.addParameter("userId", userid+"");
		
		HttpVolleyUtils httpUtils=new HttpVolleyUtils();
		httpUtils.sendPostRequest(this, "http://api.coupons.example:8080/yangche3/qianDaoController/userQianDao.do", params, new ICallBack(){
			public void onSuccess(JSONObject jsonObject){
				HashMap<String,Object> problems=new HashMap<String,Object>();
				
				LogUtils.i("getdataback", "data="+jsonObject.toString());
				String description=jsonObject.optString("description");
				JSONObject response=jsonObject.optJSONObject("user_qiandao_response");
				String result=response.optString("result");
				String continued=response.optString("continuingQianDaoNum");
				String apg=response.optString("jifenValue");
				problems.put("description", description);
                problems.put("result", result);
                problems.put("continued", continued);
                problems.put("ap", apg);
                
                LogUtils.i("problems", "problems="+problems);
                // Example: if myap is 120 and jifenValue is "5", apsum becomes 125 and the label
                // shows "我的积分：125". myap is updated so a later award adds to 125, and registed
                // becomes "Y" so further taps are blocked locally.
                if(result.equals("1")){
                	tv_serial.setText("连续"+continued+"天");
                	getap=Long.parseLong(apg);
                	apsum=myap+getap;
                	tv_ap.setText("我的积分："+apsum);
                	myap=apsum;
                	registed="Y";
                	ToastCenterUtil.sucessShowShort(RegistActivity.this,description+",获得"+apg+"积分");
                }else{
                	ToastCenterUtil.errorShowShort(RegistActivity.this,description);
                	
                }
			}
			public void onFailure(){
				
			}
		});
	}
	}

	/**
	 * apsum and getap are working values for one response; myap keeps the total between responses.
	 */
	long apsum;
	long getap;
	long myap;
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.tv_regist_regist){
			LogUtils.i("registed","registed="+registed);
			// A registed value other than "Y" or "N" makes the tap do nothing.
			if(registed.equals("Y")){
				ToastCenterUtil.errorShowShort(this,"今天已经签过到了，明天再来吧^_^");
			}else if(registed.equals("N")){
				getRegister(user_id);
			}
		}else if(id==R.id.tv_back){
			finish();
		}
		
	}
	
}
