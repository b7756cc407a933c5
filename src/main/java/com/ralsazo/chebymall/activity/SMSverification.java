/*
 * Verifies the already-known phone number with an SMS code before a password change. initView
 * shows the phone taken from AppAplication and builds one 60-second countdown for the code button.
 * getRegCode starts that countdown before asking the server to send a code, and undoes it on any
 * failure. setNext submits the typed code only while clickble is true, and on status 0 opens
 * ForgetPwdActivity and closes this screen.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.TimeCountUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;

/**
 * 手机验证码
 * 
 */
public class SMSverification extends BaseActivity {
	private TextView titleMuddleText;
	private Button backButton,getCode;
	
	private TextView next;
	private EditText code;
	private TextView phone;
	/**
	 * Tracks whether the code field is non-empty. The text watcher updates it, and setNext
	 * silently returns while it is false.
	 */
	private boolean clickble=false;
	private TimeCountUtil timeCountUtil;
	
	// 参数
	private String pnum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_verification);
		
		// pnum is read before initView because initView puts it into the phone label.
		pnum = AppAplication.getInstance().getPhoneNum();
		initView();

	}
	
	public void initView() {
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("修改密码");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next=(TextView) findViewById(R.id.modifypwd_next);
		code=(EditText) findViewById(R.id.modify_code);
		getCode = (Button) findViewById(R.id.get_coder);
		
		phone = (TextView) findViewById(R.id.phone_verification);
        phone.setText("已验证手机号 "+pnum);
		
		// Created once and reused by every getRegCode call. It runs 60000 ms in 1000 ms ticks and
		// is given the button and its current label.
		timeCountUtil= new TimeCountUtil( SMSverification.this ,60000,1000,getCode, getCode.getText().toString());
        
        code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					next.setBackgroundResource(R.drawable.red_bkg_border);
					clickble=true;
				}else{
					next.setBackgroundResource(R.drawable.gray_bkg_border);
					clickble=false;
				}
			}
			
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged( Editable s) {
			}
		});
	}
	
	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	public void getRegCode(View v) {
		// The countdown starts before the request is sent, so the button counts down at once. Both
		// failure paths below reverse it.
		timeCountUtil.start();
		
		// 参数
		RequestParams params = new RequestParams();
		params.addParameter("phone", pnum );
		// Sends the same type value "5" that setNext sends with the code.
		params.addParameter("type", "5");
		
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallGetSSLRequest(SMSverification.this, "https://api.shop.example:8443/"+InterfaceUtil.USERSENDMESSAGE, params, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				
				if(response.optInt("status")==0){
					StringUtil.showToast(SMSverification.this,response.optString("description"));
				}else{
					// Runs the countdown's finish handler right away, then cancel stops any
					// further ticks, so the user can request a code again.
					timeCountUtil.onFinish();
					timeCountUtil.cancel();
					StringUtil.showToast(SMSverification.this,response.optString("description"));
				}
			}
			
			@Override
			public void onFailure() {
				timeCountUtil.onFinish();
				timeCountUtil.cancel();
				StringUtil.showToast(activity,"服务器出现异常");
			}
		});
	}
	
	public void setNext(View v){
		// When the field is empty, nothing happens and no message is shown.
		if(!clickble){
			return;
		}else{
			
			RequestParams params = new RequestParams();
			params.addParameter("phone", pnum);
			params.addParameter("type", "5");
			// The code is sent as typed, without trimming.
			params.addParameter("authCode", code.getText().toString());

			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallGetSSLRequest(SMSverification.this, "https://api.shop.example:8443/"+InterfaceUtil.USERCHECKPHONECODENEW, params, new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject response) {
					// The server's description is shown whatever the status. Only status 0 moves
					// on to ForgetPwdActivity and closes this page.
					StringUtil.showToast(SMSverification.this,response.optString("description"));
					if (response.optInt("status") == 0) {
						startActivity(new Intent(SMSverification.this ,ForgetPwdActivity.class));
						SMSverification.this.finish();
					}
				}
				
				@Override
				public void onFailure() {
					StringUtil.showToast(activity,"服务器出现异常");
				}
			});
			
		}
	}
	
}
