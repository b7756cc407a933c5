/*
 * Resets a forgotten account password in two steps. getCode asks the server to send a verification
 * code to the entered phone and starts a 60-second countdown on the button. sureCode then
 * validates the form and submits the phone, the code and SHA1.SHA1 of the new password. Both
 * handlers take a View, the signature of layout click handlers. The show checkbox switches both
 * password fields between masked and plain text, and onDestroy cancels a countdown that is still
 * running.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.CheckUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SHA1;
import com.ralsazo.chebymall.util.TimeCountUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity{

	private EditText phone;
	private EditText code;
	private EditText password;
	private EditText confirmPwd;
	private TextView titleMuddleText;
	private Button getcode;
	private Button sure;
	private Button backButton;
	private CheckBox show;
	private LinearLayout inputPwd;
	/**
	 * Stays null until a code request succeeds; the null check in onDestroy covers a screen closed
	 * before that.
	 */
	private TimeCountUtil timeCountUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forget_pwd);
		titleMuddleText=(TextView)findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("忘记密码");
		backButton=(Button)findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ForgetPwdActivity.this.finish();
			}
		});
		phone=(EditText)findViewById(R.id.edt_phonenumber);
		code=(EditText)findViewById(R.id.edt_authCode);
		password=(EditText)findViewById(R.id.edt_password);
		confirmPwd=(EditText)findViewById(R.id.edt_confirmPwd);
		getcode = (Button)findViewById(R.id.get_code);
		sure = (Button)findViewById(R.id.sure);
		inputPwd=(LinearLayout) findViewById(R.id.ll_password);
		show=(CheckBox)findViewById(R.id.show_change);
		show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// HideReturnsTransformationMethod shows the characters in clear text and
				// PasswordTransformationMethod masks them; both fields always switch together.
				if(isChecked){
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					confirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}
	
	public void getCode(View view){
		String pnum = phone.getText().toString().trim();
		// An empty or badly formed number never reaches the network; CheckUtil.isPhone decides
		// what counts as valid.
		if(!"".equals(pnum) && (CheckUtil.isPhone(pnum))){
			RequestParams params = new RequestParams();
			params.addParameter("phone",pnum);
			params.addParameter("type","1");
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallGetSSLRequest(ForgetPwdActivity.this, "https://api.shop.example:8443/"+InterfaceUtil.USERSENDMESSAGE, params, new ICallBack(){
				@Override
				public void onSuccess(JSONObject response) {
					if(response.optInt("status") == 0 ){
						ToastCenterUtil.sucessShowShort(ForgetPwdActivity.this, response.optString("description"));
						// 60000 ms with 1000 ms ticks gives sixty one-second steps on the getcode
						// button, whose current label is also handed to the counter.
						timeCountUtil = new TimeCountUtil(ForgetPwdActivity.this, 60000, 1000, getcode, getcode.getText().toString());
			    		timeCountUtil.start();
					}else{
						ToastCenterUtil.errorShowShort(ForgetPwdActivity.this, response.optString("description"));
					}
				}
	
				@Override
				public void onFailure() {
					ToastCenterUtil.errorShowShort(ForgetPwdActivity.this, "获取验证码失败");
				}
				
			});
		}else{
			ToastCenterUtil.warningShowShort(this, "手机号有误");
		}
	}
	
	public void sureCode(View view){
		
		String pnum = phone.getText().toString().trim();
		String regcode = code.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		String surePwd = confirmPwd.getText().toString().trim();
		// The empty checks run in field order and only the first empty field is reported: with
		// both phone and code empty, only the phone warning appears.
		if("".equals(pnum)){
			ToastCenterUtil.warningShowShort(this, "手机号不能为空");
		}else if("".equals(regcode)){
			ToastCenterUtil.warningShowShort(this, "验证码不能为空");
		}else if("".equals(pwd)){
			ToastCenterUtil.warningShowShort(this, "新密码不能为空");
		}else if("".equals(surePwd)){
			ToastCenterUtil.warningShowShort(this, "确认密码不能为空");
		}else{
			// The strength check comes before the phone check, so a weak password clears both
			// password fields even when the phone is also invalid.
			if(!CheckUtil.checkPassword(pwd)){
				ToastCenterUtil.warningShowShort(this, "密码必须是6-16位字母、数字、符号任意两种的组合");
				password.setText("");
				confirmPwd.setText("");
				return;
			}
			if(CheckUtil.isPhone(pnum)){
				if(!"".equals(regcode)){
					
					// Both entries were trimmed, so passwords that differ only in outer spaces
					// count as equal, and the trimmed value is what gets hashed.
					if(pwd.equals(surePwd)){
						RequestParams params = new RequestParams();
						params.addParameter("phone", pnum);
						params.addParameter("authCode", regcode);
						params.addParameter("password", SHA1.SHA1(pwd));
						HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
						// Status 0 shows the server's description and closes the screen. Any other
						// status, or a failed request, keeps the form filled so the user can
						// retry.
						httpUtils.sendMallGetSSLRequest(ForgetPwdActivity.this, "https://api.shop.example:8443/"+InterfaceUtil.USERUPDATEPASSWORD, params, new ICallBack(){
						@Override
						public void onSuccess(JSONObject response) {
							if(response.optInt("status") == 0 ){
								ToastCenterUtil.sucessShowShort(ForgetPwdActivity.this, response.optString("description"));
								ForgetPwdActivity.this.finish();
							}else{
								ToastCenterUtil.errorShowShort(ForgetPwdActivity.this, response.optString("description"));
							}
						}
		
						@Override
						public void onFailure() {
							ToastCenterUtil.errorShowShort(ForgetPwdActivity.this, "修改密码失败");
							
						}
						
					});
					}else{
						ToastCenterUtil.warningShowShort(this, "请保证两次输入的密码相同");
					}
				}else{
					ToastCenterUtil.warningShowShort(this, "验证码不能为空");
				}
			}else{
				ToastCenterUtil.warningShowShort(this, "手机号有误");
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		if (timeCountUtil != null) {
			// Cancelled before super.onDestroy so the countdown stops working on the getcode
			// button of a destroyed screen.
			timeCountUtil.cancel();
		}
		super.onDestroy();
	}
	
}
