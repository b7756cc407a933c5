/*
 * Lets a user link a phone number to their account in two steps. A tap on the countdown text
 * requests a verification code for the typed number, and the bind button sends that number with
 * the entered code and the stored user id. The click listeners copy the inputs into the phonenumer
 * and authCode fields first; the request methods then check them again, show a progress dialog and
 * pass the parameters to a data process whose handler reports the server's answer. A successful
 * code request starts a 60-second CountDownTimer that keeps the text unclickable. A successful
 * bind records the number in the application object and in preferences, then closes the screen.
 */
package com.ralsazo.yangche.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.AuthCodeResponse;
import com.ralsazo.yangche.http.process.BindPhoneDataProcess;
import com.ralsazo.yangche.http.process.GetAuthCodeDataProcess;
import com.ralsazo.yangche.util.DialogUtils;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindPhoneActivity extends BaseActivity {
	TextView tv_title;
	EditText edt_phonenumber;
	EditText edt_authCode;
	TextView tv_countdown;
	Button btn_bind_phone;
	/**
	 * The click listeners fill this and authCode from the inputs just before calling sendAuthCode
	 * or bindPhone, so those methods work on the latest typed values.
	 */
	String phonenumer;
	String authCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		initView();
	}
	@Override
	public void initView() {
		super.initView();
		tv_title=(TextView) findViewById(R.id.tv_title);
		edt_phonenumber=(EditText) findViewById(R.id.edt_phonenumber);
		edt_authCode=(EditText) findViewById(R.id.edt_authCode);
		tv_countdown=(TextView) findViewById(R.id.tv_countdown);
		tv_countdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phonenumer=edt_phonenumber.getText().toString().trim();
				if(phonenumer==null||"".equals(phonenumer)){
					Toast.makeText(BindPhoneActivity.this,"请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					sendAuthCode();
				}
			}
		});
		Button btn_bind_phone=(Button) findViewById(R.id.btn_bind_phone);
		btn_bind_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phonenumer=edt_phonenumber.getText().toString().trim();
				authCode=edt_authCode.getText().toString().trim();
				if(phonenumer==null||"".equals(phonenumer)){
					Toast.makeText(BindPhoneActivity.this,"请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					if(authCode==null||"".equals(authCode)){
						Toast.makeText(BindPhoneActivity.this,"请输入验证码", Toast.LENGTH_SHORT).show();
					}else{
						bindPhone();
					}
				}
			}
		});
		
		tv_title.setText("绑定手机号");
		// Counts down 60 000 ms in 1 000 ms ticks. With 45 300 ms left the label shows 45, because
		// integer division drops the fraction. Each tick keeps the label unclickable, so a second
		// code cannot be requested until onFinish restores it.
		downTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv_countdown.setText((millisUntilFinished / 1000) + "秒后重新获取");
				tv_countdown.setClickable(false);
			}
			
			@Override
			public void onFinish() {
				tv_countdown.setText("免费获取验证码");
				tv_countdown.setClickable(true);
			}
		};
	}
	CountDownTimer downTimer;
	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks, which would otherwise keep changing the label after the
		// screen is gone.
		if (downTimer != null) {
			downTimer.cancel();
		}
		super.onDestroy();
	}
	public void sendAuthCode() {
		if (!Utils.isPhone(phonenumer)) {
			ToastUtil.showShort(BindPhoneActivity.this, "手机号不正确！");
			edt_phonenumber.requestFocus();
			return;
		}
		// Returns before any dialog is shown, so nothing is left to dismiss when there is no
		// connection.
		if (!Utils.isNetworkAvailable(BindPhoneActivity.this)) {
			return;
		}
		final ProgressDialog dialog=DialogUtils.createProgressDialog(BindPhoneActivity.this);
		dialog.setMessage("正在发送...");
		dialog.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phone_number", phonenumer));
		nameValuePairs.add(new BasicNameValuePair("type", "0"));
		GetAuthCodeDataProcess authCodeDataProcess=new GetAuthCodeDataProcess(BindPhoneActivity.this, nameValuePairs);
		try {
			authCodeDataProcess.processDataWithHandler(new DataProcessHandler() {
				
				@Override
				public void process(Object response, int errorCode) {
					LogUtils.i("errorCode",""+errorCode);
					// The progress dialog is dismissed once the request completes.
					dialog.dismiss();
					// Only a 200 code with a body is inspected. The description is shown whatever
					// the result, but only a result of "1" starts the countdown that locks the
					// label.
					if(errorCode==200&&response!=null){
						String result=((AuthCodeResponse)response).getResult();
						String descriptioin=((AuthCodeResponse)response).getDescriptioin();
						if(!TextUtils.isEmpty(result)&&result.equals("1")){
							ToastUtil.showShort(BindPhoneActivity.this, descriptioin);
							downTimer.start();
						}else{
							ToastUtil.showShort(BindPhoneActivity.this, descriptioin);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// An exception thrown while starting the request lands here, and the dialog opened
			// above is dismissed so it does not stay on screen.
			dialog.dismiss();
			ToastUtil.showShort(BindPhoneActivity.this, "验证码发送失败，请重试");
		}
	}
	public void bindPhone() {
		if (!Utils.isPhone(phonenumer)) {
			ToastUtil.showShort(BindPhoneActivity.this, "手机号不正确！");
			edt_phonenumber.requestFocus();
			return;
		}
		// Checked again here because bindPhone is public and can be called without going through
		// the button listener, which already tests for an empty code.
		if (TextUtils.isEmpty(authCode)) {
			ToastUtil.showShort(BindPhoneActivity.this, "验证码不能为空");
			edt_authCode.requestFocus();
			return;
		}
		LogUtils.i("绑定手机号参数",phonenumer);
		if (!Utils.isNetworkAvailable(BindPhoneActivity.this)) {
			return;
		}
		final ProgressDialog dialog=DialogUtils.createProgressDialog(BindPhoneActivity.this);
		dialog.setMessage("正在发送...");
		dialog.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phone_number", phonenumer));
		nameValuePairs.add(new BasicNameValuePair("phone_code", authCode));
		nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
		BindPhoneDataProcess bindPhoneDataProcess=new BindPhoneDataProcess(BindPhoneActivity.this, nameValuePairs);
		try {
			bindPhoneDataProcess.processDataWithHandler(new DataProcessHandler() {
				
				@Override
				public void process(Object response, int errorCode) {
					LogUtils.i("errorCode",""+errorCode);
					dialog.dismiss();
					if(errorCode==200&&response!=null){
						String result=((AuthCodeResponse)response).getResult();
						String descriptioin=((AuthCodeResponse)response).getDescriptioin();
						LogUtils.i("response", ((AuthCodeResponse)response).toString());
						// On result "1" the number becomes the app's phone number and the login
						// flag is set. The number is also saved as last_user in the private user
						// preferences, with commit writing synchronously, before the screen
						// closes.
						if(!TextUtils.isEmpty(result)&&result.equals("1")){
							ToastUtil.showShort(BindPhoneActivity.this, descriptioin);
							AppAplication.getInstance().setPhoneNum(phonenumer);
							AppAplication.getInstance().setIsLogin(true);
							SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							ed.putString("last_user", phonenumer).commit();
							finish();
						}else{
							ToastUtil.showShort(BindPhoneActivity.this, descriptioin);
						}
					}else{
						// A non-200 code or an empty body here produces a failure message. The
						// code request above shows nothing in that case.
						ToastUtil.showShort(BindPhoneActivity.this, "绑定失败，请重试");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			ToastUtil.showShort(BindPhoneActivity.this, "绑定失败，请重试");
		}
	}
}
