/*
 * Drives a phone-number sign-up screen. onCreate builds the views and loads a picture captcha.
 * getRegCode needs that captcha text and a valid phone number before it asks for an SMS code and
 * starts a 60-second countdown on the code button. regNewCustomer checks every field in a fixed
 * order, then submits the SMS code, the optional referral code and the password. On status 0,
 * loginresponseListener stores the phone as the last user, passes the response and a SHA1 of the
 * password to LoginUtil, records the gift flag and closes the screen.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.CheckUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SHA1;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.TimeCountUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity {

	private TextView titleMuddleText;
	private TimeCountUtil timeCountUtil;
	private Button getcode;
	private EditText phone ,newPwd,conPwd,code,referral;
	private Button backButton,regButton;
	private ProgressDialog progressDialog;
	/**
	 * getRegCode and regNewCustomer overwrite these on each call. loginresponseListener reads pnum
	 * and conpwd, so it must only run after regNewCustomer has filled them.
	 */
	private String pnum,newpwd,conpwd,password;
	private TextWatcher textWatcher;
	private EditText patternCode;
	private ImageView patternImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		initView();
		// The null View is harmless because refreshPattrenCode never reads its argument. initView
		// must run first, since it assigns patternCode and patternImg.
		refreshPattrenCode(null);
	}

	

	/**
	 * 刷新验证码图片
	 */
	public void refreshPattrenCode( View v){
		// Clears the previous answer, so a value typed for an old image is not sent with the new
		// one.
		patternCode.setText("");
		
		String url = "http://api.shop.example/user-createCagueCode";
		HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
		httpVolleyChebyUtils.displayImage(this, url, null, patternImg);
	}
	
	/**
	 * 获取验证码
	 * @param view
	 */
	public void getRegCode( View view ){
		// The captcha answer is checked before the phone number, and the server receives it as
		// imageidentification.
		if(TextUtils.isEmpty(patternCode.getText().toString())){
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "请先输入图形验证码");
			return;
		}
		
		pnum = phone.getText().toString().trim();
		// The empty string is rejected before CheckUtil.isPhone is asked about the format.
		if("".equals(pnum)||!CheckUtil.isPhone(pnum)){
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "手机号为空或有误");
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addParameter("phone", pnum);
		// Uses the same type value "0" that regNewCustomer sends with the code.
		params.addParameter("type", "0");
		params.addParameter("imageidentification", patternCode.getText().toString());
		
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallGetSSLRequest(RegisterActivity.this, "https://api.shop.example:8443/"+InterfaceUtil.USERSENDMESSAGE, params, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				if(response.optInt("status")==0){
					ToastCenterUtil.sucessShowShort(RegisterActivity.this, response.optString("description"));
					// The countdown is only created on status 0. It runs 60000 ms in 1000 ms ticks
					// and is given the button and its current label. Each success replaces the
					// previous instance, and onDestroy cancels only the latest one.
					timeCountUtil= new TimeCountUtil(RegisterActivity.this ,60000,1000,getcode, getcode.getText().toString());
					timeCountUtil.start();
					
				}else{
					ToastCenterUtil.errorShowLong(RegisterActivity.this, response.optString("description"));
				}
			}
			
			@Override
			public void onFailure() {
				ToastCenterUtil.errorShowLong(RegisterActivity.this, "验证码获取失败，请检查网络后重试");
				
			}
		});
	}

	/**注册新用户*/
	public void regNewCustomer( View view ){
		
		pnum = phone.getText().toString().trim();
		newpwd=newPwd.getText().toString().trim();
		conpwd=conPwd.getText().toString().trim();
		String regcode=code.getText().toString().trim();
		String referralCode=referral.getText().toString().trim();
		
		// The referral code is optional. An empty code passes, but a non-empty code shorter than 3
		// characters, such as "ab", is rejected before any other check.
		if(referralCode!=null&&!"".equals(referralCode)&&referralCode.length()<3){
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "推荐码不存在");
			return;
		}
		// The checks stop at the first failure, in this order: phone, SMS code, new password,
		// confirmation, password rule, match. For example, an empty code combined with mismatched
		// passwords only shows the code message.
		if(TextUtils.isEmpty(pnum)||!CheckUtil.isPhone(pnum)){
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "手机号有误");
			return;
		}else if(TextUtils.isEmpty(regcode)){
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "请输入验证码");
			return;
		}else if(TextUtils.isEmpty(newpwd)){
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "新密码不可为空");
			return;
		}else if(TextUtils.isEmpty(conpwd)){
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "确认密码不可为空");
			return;
		}else if (!CheckUtil.checkPassword(newpwd)) {
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "密码必须是6-16位字母、数字、符号任意两种的组合");
			return;
		}else if( !newpwd.equals(conpwd) ){
			ToastCenterUtil.warningShowShort(RegisterActivity.this, "请保证两次输入的密码相同");
			return;
		}else{
			
			// Each callback branch dismisses the dialog; the success branch does so inside
			// loginresponseListener.
			progressDialog.show();
			
			RequestParams params = new RequestParams();
			params.addParameter("phone", pnum);
			params.addParameter("type", "0");
			params.addParameter("authCode", regcode);
			params.addParameter("referralCode", referralCode);
			// conpwd is equal to newpwd here because the equality check above passed.
			params.addParameter("password", conpwd);
			
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallGetSSLRequest(RegisterActivity.this, "https://api.shop.example:8443/"+InterfaceUtil.USERCHECKPHONECODENEW, params, new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject response) {
					if(response.optInt("status")==0){
						loginresponseListener(response);
					}else{
						progressDialog.dismiss();
						// After a rejected registration, a fresh captcha is loaded and its field
						// cleared, so requesting another SMS code needs the new captcha.
						refreshPattrenCode(null);
						ToastCenterUtil.errorShowLong(RegisterActivity.this, response.optString("description"));
					}
				}
				
				@Override
				public void onFailure() {
					// A network failure keeps the current captcha image.
					progressDialog.dismiss();
					ToastCenterUtil.errorShowLong(RegisterActivity.this, "注册失败，请检查网络后重试");
					
				}
			});
			
		}
		
	}
	
	public void gotoRole( View view) {
		Intent intent = new Intent( RegisterActivity.this , ChebyRoleActivity.class );
		startActivity( intent );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stays null unless an SMS request got status 0.
		if(timeCountUtil != null){
			timeCountUtil.cancel();
		}
	}
	
	
	
	/**
	 * 登录结束
	 */
	public void loginresponseListener(JSONObject response) {
		// 保存登录方式和手机号，作为上次登录的用户
		String fengyangtype="phone";
		SharedPreferences sp = getSharedPreferences("user",Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		// Each put is committed on its own, so this writes the preferences twice.
		ed.putString("ralsazo_type", fengyangtype).commit();
		ed.putString("last_user",pnum).commit();
		AppAplication.getInstance().setLoginType("ralsazo" );
		
		// LoginUtil receives the SHA1 of the confirmed password, not the typed text.
		password = SHA1.SHA1(conpwd);
		LoginUtil.AfterLogin( RegisterActivity.this, response,password);
		
		// 注册成功是否赠送余额
		JSONObject responseJson = response.optJSONObject("response");
		String istrue = responseJson.optString("isGivingSuccess");
		// Only the string "1" sets the static flag; any other value or a missing key sets it to
		// false, so a true from an earlier registration does not carry over.
		if ("1".equals(istrue)) {
			LoginUtil.isgivingSuccess = true;
		}else {
			LoginUtil.isgivingSuccess = false;
		}
		
		progressDialog.dismiss();
		
		ToastCenterUtil.sucessShowShort(RegisterActivity.this, "注册成功");
		
		RegisterActivity.this.finish();
	}

	public void initView() {
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("快速注册");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		findViewById(R.id.pattern_layout).setVisibility(View.VISIBLE);
		
		//控件初始化
		getcode= (Button) findViewById(R.id.get_coder);
		phone = (EditText) findViewById(R.id.reg_phone);
		code = (EditText) findViewById(R.id.reg_code);
		referral=(EditText) findViewById(R.id.reg_tui);
		// The referral field is pre-filled from SystemUtil.getRefeCode, and the user can still
		// edit it.
		referral.setText(SystemUtil.getRefeCode(RegisterActivity.this));
		regButton= (Button) findViewById(R.id.reg_button);
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在注册...");
		newPwd=(EditText) findViewById(R.id.reg_password);
		conPwd=(EditText) findViewById(R.id.reg_password2);
		patternCode = (EditText) findViewById(R.id.pattern_code_et);
		patternImg = (ImageView) findViewById(R.id.pattern_code);
		
		textWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged( Editable s) {
				// The register button is enabled only when the phone, code and both password
				// fields are non-empty. The referral and captcha fields are not considered.
				if(phone.length()>0&&code.length()>0&&newPwd.length()>0&&conPwd.length()>0){
					regButton.setBackgroundResource(R.drawable.red_bkg_border);
					regButton.setClickable(true);
				}else{
					regButton.setBackgroundResource(R.drawable.gray_bkg_border);
					regButton.setClickable(false);
				}
			}
		};
		// The same watcher is attached to all four fields, so an edit to any one of them re-checks
		// them all.
		phone.addTextChangedListener(textWatcher);
		code.addTextChangedListener(textWatcher);
		newPwd.addTextChangedListener(textWatcher);
		conPwd.addTextChangedListener(textWatcher);
	}

}
