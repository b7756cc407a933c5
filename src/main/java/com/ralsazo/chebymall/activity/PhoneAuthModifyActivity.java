/*
 * Reuses the registration layout to verify a phone number by SMS code, either to change the
 * account's authenticated phone or to finish authentication during login. The "resource" extra
 * chooses the mode: "修改认证" is change mode, where back just closes; any other value, including a
 * missing extra, is the login mode, where back asks before logging off. getRegCode asks for a code
 * and runs a countdown on the code button, and regNewCustomer sends phone and code to one of two
 * endpoints chosen by the mode. A TextWatcher enables the confirm button once both fields hold
 * text.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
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
import com.ralsazo.chebymall.util.TimeCountUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;

/**
 * 手机认证android客户端页面（修改认证手机）
 */
public class PhoneAuthModifyActivity extends BaseActivity{
	
	private Button backButton;
	private TextView titleMuddleText;

	private EditText edt_phone, edt_code;
	private RelativeLayout oldPasswordLayout,referCodeLayout;
	private LinearLayout newPasswordLayout;
	private TextWatcher textWatcher;
	private String resource = "修改认证";
	private String typeBind;
	private ProgressDialog progressDialog;
	private Button getcode, bindPhone;
	private TimeCountUtil timeCountUtil;
	private String cookie;
	private String custStatus;
	private String phoneStatus;
	
	
     @Override  
     protected void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState);
         setContentView(R.layout.layout_register);
         initView();
         // Built after initView, so its message is the title taken from the Intent, which is null
         // when the extra is absent.
         progressDialog = new ProgressDialog(this);
         progressDialog.setCanceledOnTouchOutside(false);
         progressDialog.setMessage(resource);
         // Must follow initView, which assigns getcode; the countdown runs 60000 ms in 1000 ms
         // ticks and is given the button's current text.
         timeCountUtil = new TimeCountUtil(this,
     			60000, 1000, getcode,getcode.getText().toString()
     			);
     }  
     
     public void initView(){
    	 backButton=(Button) findViewById(R.id.back);
    	 backButton.setOnClickListener(new View.OnClickListener() {
    						
    				@Override
    				public void onClick(View v) {
    					if ("修改认证".equals(resource)) {
    						finish();
    					} else {
    						showDialog();
    					}
    				}
    	 });
    	 
    	 // Replaces the "修改认证" default, so the field is null when the extra is missing; every
    	 // comparison puts the constant first, so null falls into the login branch.
    	 resource = getIntent().getStringExtra("resource");
    	
 		textWatcher = new TextWatcher() {
 			public void onTextChanged(CharSequence s, int start, int before,
 					int count) {
 			}

 			public void beforeTextChanged(CharSequence s, int start, int count,
 					int after) {
 			}

 			public void afterTextChanged(Editable s) {
 				// Runs after each edit of either field; both need at least one character, with no
 				// format check, before the button turns red and clickable.
 				if (edt_phone.length() > 0 && edt_code.length() > 0) {
 				    bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
 				    bindPhone.setClickable(true);
 				} else {
 					bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
 					bindPhone.setClickable(false);
 				}
 			}
 		};
 		
 		titleMuddleText=(TextView) findViewById(R.id.title_muddle_text);
 		titleMuddleText.setText(resource);
 		edt_phone = (EditText) findViewById(R.id.reg_phone);
 		edt_code = (EditText) findViewById(R.id.reg_code);
 		getcode = (Button) findViewById(R.id.get_coder);
 		
 		// Registration-only views (terms, tip, password and referral rows) are hidden, leaving
 		// just phone and code.
 		findViewById(R.id.tv_law).setVisibility(View.GONE);
 		findViewById(R.id.small_tip).setVisibility(View.GONE);
 		
 		findViewById(R.id.oldpassword_layout).setVisibility(View.GONE);
 		findViewById(R.id.newpassword_layout).setVisibility(View.GONE);
 		findViewById(R.id.refer_code_layout).setVisibility(View.GONE);
 		
 		edt_code.addTextChangedListener(textWatcher);
 		edt_phone.addTextChangedListener(textWatcher);

 		bindPhone = (Button) findViewById(R.id.reg_button);
 		
 		bindPhone.setText("确认");
 		
     }
     
     /** 未登录成功时，退出登录流程时的提示 */
 	public void showDialog() {
 		// Only the second button acts, logging off through LoginUtil and closing the screen; the
 		// first has an empty handler.
 		DialogUtil.showCustomMsgDialog(this, "继续认证", "退出认证",
 				"登录尚未完成，是否继续认证?", new DialogListener() {

 					@Override
 					public void onClick() {

 					}
 				}, new DialogListener() {

 					@Override
 					public void onClick() {
 						LoginUtil.logOff(PhoneAuthModifyActivity.this);
 						finish();
 					}
 				});
 	}
     
     /** 获取验证码 */
 	public void getRegCode(View v) {
 		// The countdown starts before the number is checked; an invalid number or a non-zero reply
 		// status calls onFinish and cancel to stop it early.
 		timeCountUtil.start();
 		String pnum = edt_phone.getText().toString().trim();
 		// Empty input is rejected first; otherwise CheckUtil.isPhone decides whether the trimmed
 		// text is accepted.
 		if (!"".equals(pnum) && CheckUtil.isPhone(pnum)) {
 			RequestParams params = new RequestParams();
 			params.addParameter("phone", pnum);
 			params.addParameter("type", "7");
 			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
 			httpUtils.sendMallGetSSLRequest(PhoneAuthModifyActivity.this,
 					"https://api.shop.example:8443/" + InterfaceUtil.USERSENDMESSAGE, params,
 					new ICallBack() {

 						@Override
 						public void onSuccess(JSONObject response) {
 							if (response.optInt("status") == 0) {
 								ToastCenterUtil.sucessShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
 							} else {
 								timeCountUtil.onFinish();
 								timeCountUtil.cancel();
 								ToastCenterUtil.errorShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
 							}
 						}

 						@Override
 						public void onFailure() {
 							ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
 						}
 					});
 		} else {
 			ToastCenterUtil.warningShowShort(PhoneAuthModifyActivity.this, "请输入正确手机号");
 			timeCountUtil.onFinish();
 			timeCountUtil.cancel();
 		}
 	}
 	
 	public void regNewCustomer(View view) {
 			// The fields are not checked again here; the request carries whatever trimmed text
 			// they hold.
 			progressDialog.show();
 			RequestParams params = new RequestParams();
 			// The same parameters, with custid from AppAplication, go to whichever endpoint the
 			// mode selects.
 			params.addParameter("custid", AppAplication.getInstance().getUserId_2());
			params.addParameter("type", "7");
 			params.addParameter("phone", edt_phone.getText().toString().trim());
 			params.addParameter("authcode", edt_code.getText().toString().trim());
 			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
 			if ("修改认证".equals(resource)) {
 				 httpUtils.sendMallGetSSLRequest(PhoneAuthModifyActivity.this, 
 						 "https://api.shop.example:8443/" + InterfaceUtil.USERCHANGEOAUTHPHONE, params,
 						 new ICallBack() {

 							@Override
 							public void onSuccess(JSONObject response) {
 								// Each reply path dismisses the progress dialog first, so it is
 								// closed after any response or network failure.
 								progressDialog.dismiss();
 								if (response.optInt("status") == 0) {
 									// In change mode status 0 is not enough; "response" must also
 									// be "success" before the new phone is stored.
 									if ("success".equals(response.optString("response"))) {
 										ToastCenterUtil.sucessShowShort(PhoneAuthModifyActivity.this, "更换认证手机成功");
 										SharedPreferences.Editor ed = getSharedPreferences("user", MODE_PRIVATE)
 							    						.edit();
 										// The reply's "phone" is saved as last_user with a
 										// synchronous commit and, together with
 										// "phoneAuthentication", copied into AppAplication.
 										ed.putString("last_user", response.optString("phone")).commit();//公共变量存储新的手机号
 										AppAplication.getInstance().setPhoneNum(response.optString("phone"));
 										AppAplication.getInstance().setAuthPhoneNum(response.optString("phoneAuthentication"));
 										finish();
 									} else {
 										ToastCenterUtil.errorShowShort(PhoneAuthModifyActivity.this, "更换认证手机失败");
 									}
 								} else {
 									ToastCenterUtil.errorShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
 								}
 							}

 							@Override
 							public void onFailure() {
 								progressDialog.dismiss();
 								ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
 							}
 						});
 			} else {
				 httpUtils.sendMallGetSSLRequest(PhoneAuthModifyActivity.this, 
						 "https://api.shop.example:8443/" + InterfaceUtil.USERNORMALOAUTHPHONE, params,
						 new ICallBack() {

							@Override
							public void onSuccess(JSONObject response) {
								progressDialog.dismiss();
								if (response.optInt("status") == 0) {
									ToastCenterUtil.sucessShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
									// In login mode a successful reply is passed to
									// LoginUtil.AfterLogin, then a "close" broadcast is sent
									// before this screen finishes.
									LoginUtil.AfterLogin(PhoneAuthModifyActivity.this, response, null);
									sendBroadcast(new Intent("close"));
									finish();
								} else {
									ToastCenterUtil.errorShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
								}
							}

							@Override
							public void onFailure() {
								progressDialog.dismiss();
								ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
							}
						});
 			}
    }
     
     @Override
	public void onBackPressed() {
		// Same rule as the title-bar back button: change mode closes at once, any other resource
		// asks through showDialog.
		if ("修改认证".equals(resource)) {
			finish();  
		} else {
			showDialog();
		}
	}
}
