/*
 * Runs phone verification after a login: getRegCode asks the server for an SMS code, and the
 * server's custStatus reply, combined with the locally known customer status, decides which
 * password fields appear, which bind type is stored and which rule enables the confirm button.
 * regNewCustomer then checks the passwords and sends the phone, code, password and third-party
 * profile data held by AppAplication. On success it hands the reply to LoginUtil.AfterLogin, sends
 * a "close" broadcast and finishes. Leaving by back or the title button goes through a dialog that
 * either stays or logs off.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.CheckUtil;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SHA1;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.TimeCountUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;

public class PhoneAuthenticationActivity extends BaseActivity {

	private TextView titleMuddleText;
	private Button backButton, getcode, bindPhone;
	private RelativeLayout oldPasswordLayout;
	private LinearLayout newPasswordLayout;
	private RelativeLayout referCodeLayout;
	/**
	 * Countdown on the get-code button, built in onCreate with 60000 ms total and 1000 ms ticks;
	 * every error path in getRegCode stops it with onFinish then cancel.
	 */
	private TimeCountUtil timeCountUtil;
	private EditText edt_phone, edt_pwd, edt_conpwd, edt_code, edt_referCode,
			edt_oldpwd;
	private ProgressDialog progressDialog;
	private TextView smallTip;
	private TextWatcher textWatcher;
	// 如果custStatus等于new则是新客户，否则是老客户
	private String custStatus;
	// 包含old则为老客户，为new则为新客户
	private String phoneStatus;
	/**
	 * Bind type chosen in getRegCode and sent as "type" by regNewCustomer; it stays null until a
	 * code request succeeds with authTimes above zero.
	 */
	private String typeBind;
	/**
	 * Snapshot of the inputs taken in regNewCustomer; getPwd is read again inside the request
	 * callback to hash it.
	 */
	private String getPhone, getCode, getReferCode;
	private String getPwd, getConPwd, getOldPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		initView();
		// Copied once from the static LoginUtil.custStatus; sent with the code request and used to
		// pick the bind type.
		custStatus = LoginUtil.custStatus;
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在认证...");
		// Created after initView because it needs the getcode button, whose current label it
		// receives.
		timeCountUtil = new TimeCountUtil(this, 60000, 1000, getcode,
				getcode.getText().toString());

	}

	/**
	 * 获取验证码
	 */
	public void getRegCode(View view) {
		// Clears any passwords typed for an earlier reply, since the new reply may show a
		// different set of fields.
		edt_pwd.setText("");
		edt_conpwd.setText("");
		edt_oldpwd.setText("");
		// The countdown starts before the number is checked, so the invalid-number branch below
		// has to stop it again.
		timeCountUtil.start();
		String pnum = edt_phone.getText().toString().trim();
		if (!"".equals(pnum) && CheckUtil.isPhone(pnum)) {
			RequestParams params = new RequestParams();
			params.addParameter("phone", pnum);
			params.addParameter("type", "7");
			params.addParameter("custStatus", custStatus);
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallGetSSLRequest(PhoneAuthenticationActivity.this, "https://mobile.shop.example:8443/"+InterfaceUtil.USERSENDMESSAGE, params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject response) {
					int status = response.optInt("status");
					if(0==status){
						referCodeLayout.setVisibility(View.GONE);
						newPasswordLayout.setVisibility(View.GONE);
						oldPasswordLayout.setVisibility(View.GONE);
						// authTimes of 0 means the number has used up its verifications: the
						// countdown is stopped and all input sections stay hidden.
						if(0==response.optJSONObject("response").optInt("authTimes")){
							timeCountUtil.onFinish();
							timeCountUtil.cancel();
							ToastCenterUtil.warningShowShort(PhoneAuthenticationActivity.this, "当前手机号可认证次数已达上限");
						}else{
							ToastCenterUtil.sucessShowShort(
									PhoneAuthenticationActivity.this,
									response.optString("description"));
							// Updated only when the reply has a "response" object; otherwise the
							// value from an earlier request is kept.
							if (response.has("response")) {
								phoneStatus = response.optJSONObject("response")
										.optString("custStatus");
							}
							// Example: local custStatus "new" and reply "olda" shows the
							// new-password fields, sets "ncopa" and uses the "setpwd" rule; reply
							// "oldb" shows the old-password field with "ncopb" and "oldpwd". A
							// non-"new" local status gives "ocopa" or "ocopb" in the same way.
							if (phoneStatus.contains("old")) {
								if ("new".equals(custStatus)) {
									if ("olda".equals(phoneStatus)) {
										newPasswordLayout.setVisibility(View.VISIBLE);
										typeBind = "ncopa";
										setTextWatcher("setpwd");
									} else if ("oldb".equals(phoneStatus)) {
										oldPasswordLayout
												.setVisibility(View.VISIBLE);
										typeBind = "ncopb";
										setTextWatcher("oldpwd");
									}
								} else {
									if ("olda".equals(phoneStatus)) {
										newPasswordLayout.setVisibility(View.VISIBLE);
										typeBind = "ocopa";
										setTextWatcher("setpwd");
									} else if ("oldb".equals(phoneStatus)) {
										oldPasswordLayout.setVisibility(View.VISIBLE);
										typeBind = "ocopb";
										setTextWatcher("oldpwd");
									}
								}
							} else {
								if ("new".equals(custStatus)) {
									referCodeLayout.setVisibility(View.VISIBLE);
									typeBind = "ncnp";
								} else {
									typeBind = "ocnp";
								}
								newPasswordLayout.setVisibility(View.VISIBLE);
								setTextWatcher("setpwd");
							}
							// Called after setTextWatcher so the watcher just built is the one
							// registered; earlier watchers stay attached to the same fields.
							setEditTextListener();
						}
					}else{
						// A non-zero status hides every section and stops the countdown so the
						// button can be used again.
						referCodeLayout.setVisibility(View.GONE);
						newPasswordLayout.setVisibility(View.GONE);
						oldPasswordLayout.setVisibility(View.GONE);
						timeCountUtil.onFinish();
						timeCountUtil.cancel();
						String description = response.optString("description");
						ToastCenterUtil.errorShowShort(PhoneAuthenticationActivity.this, description);
					}
					}
				
				@Override
				public void onFailure() {
					// Network failure only shows a toast; the countdown keeps running and the
					// sections stay as they were.
					ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
				}
			});
		} else {
			ToastCenterUtil.warningShowShort(PhoneAuthenticationActivity.this,
					"请输入正确手机号");
			timeCountUtil.onFinish();
			timeCountUtil.cancel();
		}
	}

	/**
	 * 新用户绑定手机号
	 */
	public void regNewCustomer(View view) {
		getPhone = edt_phone.getText().toString().trim();
		getCode = edt_code.getText().toString().trim();
		getPwd = edt_pwd.getText().toString().trim();
		getConPwd = edt_conpwd.getText().toString().trim();
		getReferCode = edt_referCode.getText().toString().trim();
		// For "oldb" the existing-password field is the password sent, and the matching check on
		// the next line is skipped.
		if ("oldb".equals(phoneStatus)) {
			getPwd = edt_oldpwd.getText().toString().trim();
		}
		if (!"oldb".equals(phoneStatus) && !getPwd.equals(getConPwd)) {
			ToastCenterUtil.warningShowShort(PhoneAuthenticationActivity.this, "两次输入密码不一致");
			edt_pwd.setText("");
			edt_conpwd.setText("");
		}else if(!CheckUtil.checkPassword(getPwd)){
			ToastCenterUtil.warningShowShort(PhoneAuthenticationActivity.this, "密码必须是6-16位字母、数字、符号任意两种的组合");
			edt_pwd.setText("");
			edt_conpwd.setText("");
		} else if (CheckUtil.isPhone(getPhone)) {
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.addParameter("type", typeBind);
			params.addParameter("custid", SystemUtil.getCustomerID(this));
			params.addParameter("phone", getPhone);
			params.addParameter("authcode", getCode);
			// Password and referral code are only sent when non-empty; all other parameters are
			// always added.
			if (!TextUtils.isEmpty(getPwd)) {
				params.addParameter("password", getPwd);
			}
			if (!TextUtils.isEmpty(getReferCode)) {
				params.addParameter("recommendcode", getReferCode);
			}
			//增加第三方登录的参数
			if(AppAplication.getInstance().getLoginType().contains("qq")){
				params.addParameter("logintype", "qq");
			}else if(AppAplication.getInstance().getLoginType().contains("wx")){
				params.addParameter("logintype", "wechat");
			}
			params.addParameter("openid", AppAplication.getInstance().getThirdOpenid());
			params.addParameter("unionid",  AppAplication.getInstance().getThirdUnionid());
			params.addParameter("avatar",  AppAplication.getInstance().getThirdAvatar());
			params.addParameter("nickname",  AppAplication.getInstance().getThirdNickname());
			params.addParameter("gender",  AppAplication.getInstance().getSex());
			params.addParameter("birthday",  AppAplication.getInstance().getBirthday());
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallGetSSLRequest(PhoneAuthenticationActivity.this, "https://mobile.shop.example:8443/"+InterfaceUtil.USERTHIRDOAUTHPHONE, params, new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject response) {
					progressDialog.dismiss();
					int status = response.optInt("status");
					if(0==status){
						ToastCenterUtil.sucessShowShort(
								PhoneAuthenticationActivity.this,
								response.optString("description"));
						// AfterLogin gets the SHA1 of the password read when the request was sent,
						// not the current field text.
						LoginUtil.AfterLogin(PhoneAuthenticationActivity.this,
								response, SHA1.SHA1(getPwd));
						PhoneAuthenticationActivity.this.sendBroadcast(new Intent("close"));
						PhoneAuthenticationActivity.this.finish();
					}else{
						String description = response.optString("description");
						ToastCenterUtil.errorShowShort(PhoneAuthenticationActivity.this, description);
					}
				}
				
				@Override
				public void onFailure() {
					progressDialog.dismiss();
					ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
				}
			});
		} else {
			ToastCenterUtil.warningShowShort(PhoneAuthenticationActivity.this,
					"请输入正确手机号");
		}
	}

	/**
	 * The referral code field is not watched, so it never affects whether the confirm button is
	 * enabled.
	 */
	public void setEditTextListener() {
		edt_code.addTextChangedListener(textWatcher);
		edt_oldpwd.addTextChangedListener(textWatcher);
		edt_phone.addTextChangedListener(textWatcher);
		edt_conpwd.addTextChangedListener(textWatcher);
		edt_pwd.addTextChangedListener(textWatcher);
	}

	/**
	 * Builds a new watcher but does not attach it; setEditTextListener must run afterwards.
	 * Example for "setpwd": phone, password, confirmation and code all non-empty gives the red
	 * background and a clickable button; any empty field gives gray and not clickable.
	 */
	public void setTextWatcher(final String pwdType) {
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				switch (pwdType) {
				case "setpwd":
					if (edt_phone.length() > 0 && edt_pwd.length() > 0
							&& edt_conpwd.length() > 0 && edt_code.length() > 0) {
						bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
						bindPhone.setClickable(true);
					} else {
						bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
						bindPhone.setClickable(false);
					}
					break;

				case "oldpwd":
					if (edt_phone.length() > 0 && edt_oldpwd.length() > 0
							&& edt_code.length() > 0) {
						bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
						bindPhone.setClickable(true);
					} else {
						bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
						bindPhone.setClickable(false);
					}
					break;

				case "nopwd":
					if (edt_phone.length() > 0 && edt_code.length() > 0) {
						bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
						bindPhone.setClickable(true);
					} else {
						bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
						bindPhone.setClickable(false);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	public void initView() {
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("认证手机");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
				
			}
		});
		edt_phone = (EditText) findViewById(R.id.reg_phone);
		edt_code = (EditText) findViewById(R.id.reg_code);
		edt_pwd = (EditText) findViewById(R.id.reg_password);
		edt_conpwd = (EditText) findViewById(R.id.reg_password2);
		edt_oldpwd = (EditText) findViewById(R.id.reg_oldpassword);
		edt_referCode = (EditText) findViewById(R.id.reg_tui);
		getcode = (Button) findViewById(R.id.get_coder);
		bindPhone = (Button) findViewById(R.id.reg_button);
		bindPhone.setText("确认");
		findViewById(R.id.tv_law).setVisibility(View.GONE);
		smallTip = (TextView) findViewById(R.id.small_tip);
		smallTip.setText("实名制要求，您必须认证手机才能使用相关功能");
		oldPasswordLayout = (RelativeLayout) findViewById(R.id.oldpassword_layout);
		newPasswordLayout = (LinearLayout) findViewById(R.id.newpassword_layout);
		referCodeLayout = (RelativeLayout) findViewById(R.id.refer_code_layout);
		// 默认隐藏
		newPasswordLayout.setVisibility(View.GONE);
		referCodeLayout.setVisibility(View.GONE);

	}
	
	/**
	 * "Continue" has an empty handler; "exit" logs off through LoginUtil and closes this screen.
	 */
	public void showDialog() {
		DialogUtil.showCustomMsgDialog(
				PhoneAuthenticationActivity.this,
				"继续认证", "退出认证",
				"登录尚未完成，是否继续认证?",
				new DialogListener() {

					@Override
					public void onClick() {
												
					}
				}, new DialogListener() {

					@Override
					public void onClick() {
						LoginUtil.logOff(PhoneAuthenticationActivity.this);
						PhoneAuthenticationActivity.this.finish();
					}
				});
	}
	
	/**
	 * Back is routed to the same dialog, so the screen cannot be left without choosing.
	 */
	public void onBackPressed(){
		showDialog();		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not keep ticking after this screen is gone.
		if(timeCountUtil != null){
			timeCountUtil.cancel();
		}
		super.onDestroy();
	}
	
	protected void onPause() {
		// Runs on every pause, including right after a successful bind finishes: with no stored
		// phone it clears state via StringUtil, otherwise it starts the main screen.
		if(TextUtils.isEmpty(Tools.getPhone(this))){
			StringUtil.clearArgus();
		}else{
			StringUtil.startMainActivity(this);
		}
		super.onPause();
	}

}
