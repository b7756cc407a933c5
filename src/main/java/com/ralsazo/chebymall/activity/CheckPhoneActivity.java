/*
 * Verifies the logged-in user's phone number before a wallet password step. It shows the number
 * masked. Tapping the get-code label asks the wallet service to text a code, while a Handler
 * counts down 60 seconds and keeps that label disabled. The typed code is then posted for
 * checking, and a successful check opens WalletSetPasswordActivity with a type and the title
 * received in the launching intent. A receiver registered in onCreate for the "pwsuccess"
 * broadcast closes this screen, and onDestroy unregisters it and drops pending countdown messages.
 */
package com.ralsazo.chebymall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;

public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_phone_number;
	String phoneNumber;
	TextView tv_getCode;
	TextView tv_check_code;
	EditText et_code;
	String title;
	TextView title_muddle_text;
	String type;
	ImageView image_back;
	BroadcastReceiver br;
	/**
	 * Seconds left in the resend countdown; the Handler decrements it once per tick and restores
	 * it to 60 when the countdown ends.
	 */
	int second = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_phone_activity);
		title = getIntent().getStringExtra("title");
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("验证手机");
		image_back=(ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		phoneNumber = AppAplication.getInstance().getUserPhoneNum();
		// Keeps the first three and last four characters, so 13812345678 shows as 138****5678; the
		// number needs at least seven characters for both substrings to be valid.
		String pn = phoneNumber.substring(0, 3) + "****"
				+ phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_phone_number.setText(pn);
		tv_getCode = (TextView) findViewById(R.id.tv_getCode);
		tv_check_code = (TextView) findViewById(R.id.tv_check_code);
		et_code = (EditText) findViewById(R.id.et_code);
		// Any "pwsuccess" broadcast finishes this activity, so it does not stay behind the screens
		// it started.
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pwsuccess");
		this.registerReceiver(br, intentFilter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.image_back) {
			this.finish();
		} else if (id == R.id.back) {
			this.finish();
		} else if (id == R.id.tv_getCode) {
			// The label is disabled and greyed before the countdown starts, so repeated taps
			// cannot request more codes until the Handler re-enables it.
			tv_getCode.setClickable(false);
			tv_getCode.setBackgroundResource(R.drawable.text_corner_grayedge);
			tv_getCode.setTextColor(getResources().getColor(R.color.gray));
			// Message 0 starts the countdown at once, and the countdown runs whatever the outcome
			// of the request.
			mHandler.sendEmptyMessage(0);
			sendCode();
		} else if (id == R.id.tv_check_code) {
			String code = et_code.getText().toString();
			if (TextUtils.isEmpty(code)) {
				ToastCenterUtil.warningShowShort(this, "请输入验证码");
			} else {
				checkCode(code);
			}
		}
	}

	private void checkCode(String code) {
		com.ralsazo.process.RequestParams params = new com.ralsazo.process.RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("authcode", code);
		params.addParameter("phone", phoneNumber);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallPostSSLRequest(CheckPhoneActivity.this,
				"https://ios.mobile.mall.example:8443/appWallet/AppWallet!verifyPhoneCodeWallet", params, new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						String des = jsonObject.optString("description");
						int status = jsonObject.optInt("status");
						if (status == 0) {
							// Status 0 means the code matched; custStatus picks the password
							// screen mode, with "other" turned into "set" and any other value
							// passed on unchanged.
							String custStatus = jsonObject.optJSONObject("response").optString("custStatus");
							Intent i = new Intent(CheckPhoneActivity.this, WalletSetPasswordActivity.class);
							if (custStatus.equals("other")) {
								i.putExtra("type", "set");
							} else {
								i.putExtra("type", custStatus);
							}
							i.putExtra("title", title);
							startActivity(i);
						} else {
							ToastCenterUtil.warningShowShort(CheckPhoneActivity.this, des);// 请求错误
						}
					}

					@Override
					public void onFailure() {
					}
				});

	}

	private void sendCode() {
		com.ralsazo.process.RequestParams params = new com.ralsazo.process.RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("phone", phoneNumber);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallPostSSLRequest(CheckPhoneActivity.this, "https://ios.mobile.mall.example:8443/appWallet/AppWallet!sendMessageForWallet",
				params, new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						String des = jsonObject.optString("description");
						int status = jsonObject.optInt("status");
						if (status == 0) {
							ToastCenterUtil.sucessShowShort(CheckPhoneActivity.this, des);// 成功
						} else {
							ToastCenterUtil.warningShowShort(CheckPhoneActivity.this, des);// 请求错误
						}
					}

					@Override
					public void onFailure() {
					}
				});

	}

	/**
	 * Message 0 is one tick. Starting at 60 it shows "60秒", drops second to 59 and reschedules
	 * itself a second later. The tick that shows "1秒" brings second to 0 and schedules message 1,
	 * which resets the counter and makes the label clickable again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				tv_getCode.setText(second + "秒");
				second--;
				if (second > 0) {
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			case 1:
				second = 60;
				tv_getCode.setClickable(true);
				tv_getCode.setBackgroundResource(R.drawable.text_corner_rededge);
				tv_getCode.setTextColor(getResources().getColor(R.color.maincolor));
				tv_getCode.setText("重新获取");
				break;
			default:
				break;
			}
		};
	};

	protected void onDestroy() {
		this.unregisterReceiver(br);
		// Removes queued countdown ticks so the Handler no longer touches the views of a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	};
}
