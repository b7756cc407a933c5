/*
 * Resets a forgotten password in two steps, driven by btn_flag. The user first requests an SMS
 * code for the phone number, which starts a 60-second resend countdown. The main button then
 * submits phone and code through modifyAble; a result of 1 stores user_id, reveals the password
 * fields and switches the button to findPassword. findPassword validates the new password, and
 * modifyPassword sends its SHA-1 hash together with user_id, the device udid and the access token.
 * parserResult handles that reply, and on success it clears the app lock password, logs out and
 * opens LoginActivity.
 */
package com.ralsazo.yangche.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.RequestBySSLTask;
import com.ralsazo.yangche.http.model.AuthCodeResponse;
import com.ralsazo.yangche.http.model.LoginResult;
import com.ralsazo.yangche.http.process.GetAuthCodeDataProcess;
import com.ralsazo.yangche.http.process.LoginDataProcess;
import com.ralsazo.yangche.ui.view.lock.AppLockManager;
import com.ralsazo.yangche.util.DialogUtils;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements RequestBySSLTask.CallBack{

	private EditText edt_phonenumber;
	private EditText edt_authCode;
	private TextView tv_countdown;
	private EditText edt_password;
	private EditText edt_confirmPwd;
	/**
	 * Filled from the code-check reply in modifyAble and sent later by modifyPassword.
	 */
	public String user_id;

	private View ll_password;

	private CountDownTimer downTimer;

	/**
	 * Button mode: submit the SMS code for checking.
	 */
	private final static int FLAG_MODIFYABL = 1;
	/**
	 * Button mode: submit the new password.
	 */
	private final static int FLAG_FINDPWD = 2;

	/**
	 * Starts in code-check mode, so the main button works before any code has been requested in
	 * this session.
	 */
	private int btn_flag = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (downTimer != null) {
			// Stops the countdown so its ticks no longer update views of a destroyed activity.
			downTimer.cancel();
		}
		super.onDestroy();
	}

	public void initViews(){
		ll_password = findViewById(R.id.ll_password);
		edt_phonenumber = (EditText)findViewById(R.id.edt_phonenumber);
		edt_password = (EditText)findViewById(R.id.edt_password);
		edt_confirmPwd = (EditText)findViewById(R.id.edt_confirmPwd);

		edt_authCode = (EditText)findViewById(R.id.edt_authCode);
		tv_countdown = (TextView)findViewById(R.id.tv_countdown);

		edt_phonenumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Eleven characters count as a full phone number, and focus then jumps to the code
				// field.
				if(s.length()==11){//获取手机号后，界面自动跳到可以输入验证码的状态
					edt_authCode.requestFocus();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Runs 60 s in 1 s ticks. While ticking, the label counts down the seconds left and the
		// view is not clickable; at the end the prompt returns and the view is clickable again.
		downTimer = new CountDownTimer(60000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv_countdown.setText(millisUntilFinished/1000+"秒后重新获取");
				tv_countdown.setClickable(false);
			}

			@Override
			public void onFinish() {
				tv_countdown.setText("免费获取验证码");
				tv_countdown.setClickable(true);
			}
		};
	}
	
	/*
	 * 发送验证码，发送成功后开始倒计时
	 * */
	private void sendVerificationCode(String phonenum) {
		// With no network, no request is made and no message is shown.
		boolean isConnected = Utils.isNetworkAvailable(this);
		if (isConnected) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			final ProgressDialog dialog = DialogUtils
					.createProgressDialog(ForgetPasswordActivity.this);
			dialog.setMessage("正在发送...");
			dialog.show();
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("phone_number",
					phonenum));
			nameValuePairs.add(new BasicNameValuePair("type", "1"));

			GetAuthCodeDataProcess authCodeDataProcess = new GetAuthCodeDataProcess(
					ForgetPasswordActivity.this, nameValuePairs);
			try {
				authCodeDataProcess.processDataWithHandler(new DataProcessHandler() {

					@Override
					public void process(Object t, int errorCode) {
						LogUtils.i("errorCode", errorCode + "");
						dialog.dismiss();
						// Any other status, or a null body, only closes the dialog.
						if (errorCode == 200 && t != null) {
							String result =((AuthCodeResponse) t).getResult();
							String descriptioin = ((AuthCodeResponse) t).getDescriptioin();
							// Only a result of "1" puts the button back in code-check mode and
							// starts the resend countdown; in both branches the server description
							// is shown.
							if (!TextUtils.isEmpty(result) && result.equals("1")) {
								btn_flag = FLAG_MODIFYABL;
								ToastUtil.showShort(ForgetPasswordActivity.this,
										descriptioin);
								downTimer.start();
							}else{
								ToastUtil.showShort(ForgetPasswordActivity.this,
										descriptioin);
							}
						}
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}
	
	/*
	 * 提交验证码
	 * */
	public void modifyAble() {
		String username= edt_phonenumber.getText().toString().trim();
		String authCode= edt_authCode.getText().toString().trim();
		if (!Utils.isPhone(username)) {
			ToastUtil.showShort(ForgetPasswordActivity.this, "手机号不正确！");
			edt_phonenumber.requestFocus();
		} else if (TextUtils.isEmpty(authCode)) {
			ToastUtil.showShort(ForgetPasswordActivity.this, "验证码不能为空！");
			edt_authCode.requestFocus();
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			final ProgressDialog dialog = DialogUtils.createProgressDialog(this);
			dialog.setMessage("正在提交...");
			dialog.show();
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("phone_number", username));
			nameValuePairs.add(new BasicNameValuePair("phone_code", authCode));
			
			LoginDataProcess dataProcess = new LoginDataProcess(this,
					nameValuePairs, "https://api.carservice.example:8443/yangche3/user/forget_pwd.do");
			try {
				dataProcess.processDataWithHandler(new DataProcessHandler() {
					@Override
					public void process(Object t, int errorCode) {
						dialog.dismiss();
						// A failed status or an empty body shows a generic failure, and the branch
						// below then does nothing more.
						if (errorCode != 200 || t == null) {
							ToastUtil.showShort(ForgetPasswordActivity.this, "请求失败");
						}
						if (errorCode == 200) {
							if (t != null) {
								String result = ((LoginResult) t).getResult();
								// Stored whatever the result code turns out to be.
								user_id = ((LoginResult) t).getUser_id();
								if (!TextUtils.isEmpty(result)) {
									// The result string is parsed as an int: 1 opens the password
									// step, -1 and -2 report an unknown user or a wrong code, and
									// anything else gives a generic failure.
									int code = Integer.parseInt(result);
									switch (code) {
									case 1:
										// 显示修改
										btn_flag = FLAG_FINDPWD;
										ll_password
												.setVisibility(View.VISIBLE);
										break;
									case -1:
										ToastUtil.showShort(
												ForgetPasswordActivity.this,
												"该用户不存在");
									
										break;
									case -2:
										ToastUtil.showShort(
												ForgetPasswordActivity.this,
												"验证码错误");
										break;
									default:
										ToastUtil.showShort(
												ForgetPasswordActivity.this,
												"请求失败");
										break;
									}
									dialog.dismiss();
								} else {
									dialog.dismiss();
									ToastUtil.showShort(ForgetPasswordActivity.this, "登录失败");
								}
							}

						}
					}

				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void findPassword(){
		String phonenumber = edt_phonenumber.getText().toString().trim();
		String password =  edt_password.getText().toString().trim();
		String confirm_pwd =  edt_confirmPwd.getText().toString().trim();
		String authCode = edt_authCode.getText().toString().trim();
		// Checks run in this order and stop at the first failure: phone, empty password, empty
		// code, password rule, then matching confirmation.
		if (!Utils.isPhone(phonenumber)) {
			ToastUtil.showShort(ForgetPasswordActivity.this, "手机号不正确！");
			edt_phonenumber.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showShort(ForgetPasswordActivity.this, "密码不能为空");
			edt_password.requestFocus();
		} else if (TextUtils.isEmpty(authCode)) {
			ToastUtil.showShort(ForgetPasswordActivity.this, "验证码不能为空！");
			edt_authCode.requestFocus();
		} else if(!Utils.checkpassword(password)){
			ToastUtil.showShort(ForgetPasswordActivity.this, R.string.password_error_toast);
			edt_password.requestFocus();
		} else if(!password.equals(confirm_pwd)){
			ToastUtil.showShort(ForgetPasswordActivity.this, "两次输入的密码不一致，请重新输入！");
		} else{
			// 修改密码发请求
			modifyPassword(password);
		}
	}

	private void modifyPassword(String password) {
		//修改密码
		String url = "https://api.carservice.example:8443/yangche3/user/find_pwd.do?user_id=" + user_id + "&udid=" + AppAplication.getInstance().getUdid() +
				"&password=" + Utils.SHA1(password) + "&access_token=" + AppAplication.getInstance().getToken().getAccess_token();
		// This activity is passed as the task's CallBack, so the reply arrives in parserResult.
		RequestBySSLTask requestBySSLTask = new RequestBySSLTask(this, url, this);
		requestBySSLTask.execute();
	}
	
	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reback:
			finish();
			break;
		
		case R.id.btn_forget_pwd:
			LogUtils.i("ForgetPasswordActivity", "way:" + btn_flag);
			// These are two separate ifs. modifyAble changes btn_flag only in its asynchronous
			// callback, so one click never runs both steps.
			if (btn_flag == FLAG_MODIFYABL)
				modifyAble();
			if (btn_flag == FLAG_FINDPWD) {
				findPassword();
			}
			break;
		
		case R.id.tv_countdown:
			String phonenumer = edt_phonenumber.getText().toString().trim();
			// A code is only requested for a number that Utils.isPhone accepts.
			if (!Utils.isPhone(phonenumer)) {
				ToastUtil.showShort(ForgetPasswordActivity.this, "手机号不正确！");
				edt_phonenumber.requestFocus();
			}else{
				sendVerificationCode(phonenumer);
			}
			break;
		}
	}

	@Override
	public void parserResult(String resultJson) {
		LogUtils.i("resultJson", resultJson);
		if (TextUtils.isEmpty(resultJson)) {
			// 服务器异常
			ToastUtil.showShort(this, "服务器异常请稍候再试");
		} else {
			// Stays 0 when the reply is not valid JSON, which falls through to the generic failure
			// toast.
			int result = 0;
			try {
				result = new JSONObject(resultJson).optJSONObject("response")
						.optInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (result) {
			case -1:
				ToastUtil.showShort(ForgetPasswordActivity.this,
						"该用户已经存在");
				break;

			// After a successful change, the app lock password is cleared, the session is logged
			// out and LoginActivity opens before this screen closes.
			case 1:
				// 密码修改成功,页面跳转至登录页面
				AppLockManager.getInstance()
						.getCurrentAppLock()
						.setPassword(null);
				setResult(RESULT_OK);
				ToastUtil.showShort(this, "修改成功");
				AppAplication.getInstance().logout(this, false);
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
			default:
				ToastUtil.showShort(this, "修改失败");
				break;
			}

		}
	}
}
