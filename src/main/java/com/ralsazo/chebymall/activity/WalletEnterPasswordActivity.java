/*
 * Collects a six-digit wallet payment code on a keypad screen, masks it, and submits it to the
 * wallet server once six digits are in, in one of three modes chosen by the intent extra "type".
 * onCreate reads the amount and trade details from the launching intent and registers a receiver
 * that closes the screen on withdraw or deposit success broadcasts. Key presses reach onClick,
 * which feeds plus. plus edits the shared password field and calls checkPassword, which redraws
 * the six mask slots and sends the request when the length reaches six. Rejected or failed
 * submissions clear the entered code so the user can retry.
 */
package com.ralsazo.chebymall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.chebymall.util.SystemUtil;

import org.json.JSONObject;

public class WalletEnterPasswordActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_enter_passord_activity);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_pw_price = (TextView) findViewById(R.id.tv_pw_price);
		tv_detail_above = (TextView) findViewById(R.id.tv_detail_above);
		// type selects the branch in checkPassword: "W" submits a withdrawal list, "D" a recharge
		// list, and "check" only verifies the code. The extra must be present, because equals is
		// called on it here and in checkPassword.
		type = this.getIntent().getStringExtra("type");
		sumdetail = this.getIntent().getStringExtra("sumdetail");
		note = this.getIntent().getStringExtra("note");
		tradeTotal = this.getIntent().getStringExtra("tradeTotal");
		// Customer number and name are read only for "W", the only branch that sends them.
		if (type.equals("W")) {
			custno = this.getIntent().getStringExtra("custno");
			custname = this.getIntent().getStringExtra("custname");
		}
		// In check mode this only changes the heading text above the amount.
		if (type.equals("check")) {
			tv_detail_above.setText("余额支付");
		}
		// The amount is shown as received with the yuan sign in front and no formatting, so "12.5"
		// displays as ¥12.5.
		tv_pw_price.setText("¥" + tradeTotal);
		tv_pw_show_1 = (TextView) findViewById(R.id.tv_pw_show_1);
		tv_pw_show_2 = (TextView) findViewById(R.id.tv_pw_show_2);
		tv_pw_show_3 = (TextView) findViewById(R.id.tv_pw_show_3);
		tv_pw_show_4 = (TextView) findViewById(R.id.tv_pw_show_4);
		tv_pw_show_5 = (TextView) findViewById(R.id.tv_pw_show_5);
		tv_pw_show_6 = (TextView) findViewById(R.id.tv_pw_show_6);
		tv_pw_1 = (TextView) findViewById(R.id.tv_pw_1);
		tv_pw_2 = (TextView) findViewById(R.id.tv_pw_2);
		tv_pw_3 = (TextView) findViewById(R.id.tv_pw_3);
		tv_pw_4 = (TextView) findViewById(R.id.tv_pw_4);
		tv_pw_5 = (TextView) findViewById(R.id.tv_pw_5);
		tv_pw_6 = (TextView) findViewById(R.id.tv_pw_6);
		tv_pw_7 = (TextView) findViewById(R.id.tv_pw_7);
		tv_pw_8 = (TextView) findViewById(R.id.tv_pw_8);
		tv_pw_9 = (TextView) findViewById(R.id.tv_pw_9);
		tv_pw_0 = (TextView) findViewById(R.id.tv_pw_0);
		rl_pw_del = (RelativeLayout) findViewById(R.id.rl_pw_del);
		//增加广播接收器
		br = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// The receiver finishes this screen when either success action is broadcast. It is
		// unregistered in onDestroy.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("withdrawsuccess");
		intentFilter.addAction("depositbacksuccess");
		registerReceiver(br, intentFilter);
	}
	String type;
	/**
	 * Digits entered so far, 0 to 6 characters long. plus grows and shrinks it, and checkPassword
	 * reads it.
	 */
	String password = "";
	String sumdetail = "";
	String custno = "";
	String custname = "";
	String note = "";
	String tradeTotal = "";
	private boolean isChecked = false;
	TextView tv_pw_show_1, tv_pw_show_2, tv_pw_show_3, tv_pw_show_4,
			tv_pw_show_5, tv_pw_show_6, tv_detail_above, tv_pw_price;
	TextView tv_pw_1, tv_pw_2, tv_pw_3, tv_pw_4, tv_pw_5, tv_pw_6, tv_pw_7,
			tv_pw_8, tv_pw_9, tv_pw_0;
	RelativeLayout rl_pw_del;
	BroadcastReceiver br;
	ImageView iv_close;
	
	@Override
	public void onClick(View v) {
		// Maps each keypad view id to its digit. The delete key is passed as "#", which plus
		// treats as backspace, and any other id is ignored.
		int id = v.getId();
		if (id == R.id.tv_pw_1) {
			plus("1");
		} else if (id == R.id.tv_pw_2) {
			plus("2");
		} else if (id == R.id.tv_pw_3) {
			plus("3");
		} else if (id == R.id.tv_pw_4) {
			plus("4");
		} else if (id == R.id.tv_pw_5) {
			plus("5");
		} else if (id == R.id.tv_pw_6) {
			plus("6");
		} else if (id == R.id.tv_pw_7) {
			plus("7");
		} else if (id == R.id.tv_pw_8) {
			plus("8");
		} else if (id == R.id.tv_pw_9) {
			plus("9");
		} else if (id == R.id.tv_pw_0) {
			plus("0");
		} else if (id == R.id.rl_pw_del) {
			plus("#");
		}
	}

	/**
	 * Applies one key to password. "#" drops the last character and leaves an empty code empty. A
	 * digit is appended only while fewer than six are held. For example, "123" then "#" gives
	 * "12". A seventh digit is dropped without calling checkPassword, so it does not send the
	 * request again.
	 */
	public void plus(String s) {
		if (s.equals("#")) {
			if (this.password.length() > 0) {
				this.password = password.substring(0, this.password.length() - 1);
			} else {
				this.password = "";
			}
			checkPassword();
		} else {
			if (password.length() < 6) {
				this.password += s;
				checkPassword();
			} 
		}
	}

	/**
	 * Redraws the mask from the password length and, at exactly six digits, submits the code
	 * according to type.
	 */
	public void checkPassword() {
		int l = password.length();
		// Slots are numbered 1 to 6. With length 3, slots 1 to 3 show "*" and slots 4 to 6 are
		// blanked, which also clears any slot left over after a deletion.
		for (int i = 1; i < 7; i++) {
			if (i <= l) {
				switch (i) {
				case 1:
					tv_pw_show_1.setText("*");
					break;
				case 2:
					tv_pw_show_2.setText("*");
					break;
				case 3:
					tv_pw_show_3.setText("*");
					break;
				case 4:
					tv_pw_show_4.setText("*");
					break;
				case 5:
					tv_pw_show_5.setText("*");
					break;
				case 6:
					tv_pw_show_6.setText("*");
					break;
				}
			} else {
				switch (i) {
				case 1:
					tv_pw_show_1.setText("");
					break;
				case 2:
					tv_pw_show_2.setText("");
					break;
				case 3:
					tv_pw_show_3.setText("");
					break;
				case 4:
					tv_pw_show_4.setText("");
					break;
				case 5:
					tv_pw_show_5.setText("");
					break;
				case 6:
					tv_pw_show_6.setText("");
					break;
				}
			}
		}
		// Only a full six-digit code triggers a request, and the code is sent as the result of
		// SystemUtil.sha1 rather than as typed.
		if (l == 6) {
			//判断这里的type进行事件处理
			if (type.equals("W")) {
				RequestParams params = new RequestParams();
				params.addParameter("custid", AppAplication.getInstance().getUserId_2());
				params.addParameter("code", SystemUtil.sha1(password));
				params.addParameter("totalsum", tradeTotal);
				params.addParameter("tradenote", note);
				params.addParameter("sumdetail", sumdetail);
				params.addParameter("custno", custno);
				params.addParameter("custname", custname);
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendMallPostSSLRequest(this, "https://wallet.example:8443/appWallet/AppWallet!submitWalletList", params , new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject json) {
						String ms = json.optString("description");
						int status = json.optInt("status");
						// Status 0 means success, and the reach time and record id are forwarded
						// to the withdraw success screen. Any other status shows the server's
						// description.
						if (status == 0){
							JSONObject response = json.optJSONObject("response");
							String reachTime = response.optString("reachTime");
							String tardeRecordId = response.optString("tardeRecordId");
							Intent i = new Intent(WalletEnterPasswordActivity.this, WalletWithdrawSuccessActivity.class);
							i.putExtra("reachTime", reachTime);
							i.putExtra("tardeRecordId", tardeRecordId);
							startActivity(i);
						} else {
							ToastCenterUtil.errorShowShort(WalletEnterPasswordActivity.this, ms);
							// Clearing the code and redrawing blanks all six slots. With length 0,
							// checkPassword sends nothing, so the user can type the code again.
							password = "";
							checkPassword();
						}
					}
					
					@Override
					public void onFailure() {
						// A transport failure shows a fixed submit-failed message instead of a
						// server description, then resets the code the same way.
						ToastCenterUtil.errorShowShort(WalletEnterPasswordActivity.this, "提交失败");
						password = "";
						checkPassword();
					}
				});
			} else if (type.equals("D")) {
				// The recharge request carries the same fields as the withdrawal, minus the
				// customer number and name.
				RequestParams params = new RequestParams();
				params.addParameter("custid", AppAplication.getInstance().getUserId_2());
				params.addParameter("code", SystemUtil.sha1(password));
				params.addParameter("totalsum", tradeTotal);
				params.addParameter("tradenote", note);
				params.addParameter("sumdetail", sumdetail);
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendMallPostSSLRequest(this, "https://wallet.example:8443/appWallet/AppWallet!submitRechargeWalletList", params , new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject json) {
						String ms = json.optString("description");
						int status = json.optInt("status");
						if (status == 0){
							JSONObject response = json.optJSONObject("response");
							response.optString("reachTime");
							response.optString("tardeRecordId");
						} else {
							ToastCenterUtil.errorShowShort(WalletEnterPasswordActivity.this, ms);
							password = "";
							checkPassword();
						}
					}
					
					@Override
					public void onFailure() {
						ToastCenterUtil.errorShowShort(WalletEnterPasswordActivity.this, "提交失败");
						password = "";
						checkPassword();
					}
				});
			} else if (type.equals("check")) {
				RequestParams params = new RequestParams();
				params.addParameter("custid", AppAplication.getInstance().getUserId_2());
				// Verification sends only the user id and the processed code as oldcode, with no
				// amount or trade details.
				params.addParameter("oldcode", SystemUtil.sha1(password));
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendMallPostSSLRequest(this, "https://wallet.example:8443/appWallet/AppWallet!verifyOldPayCodeWallet", params, new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject json) {
						int status = json.optInt("status");
						String ms = json.optString("description");
						if (status == 0) {
							Intent i = new Intent();
							i.putExtra("result", "Y");
							// -1 is Activity.RESULT_OK. Every outcome returns the same code, so
							// the caller must read the "result" extra, "Y" or "N", to learn
							// whether the code matched.
							setResult(-1, i);
							ToastCenterUtil.sucessShowShort(WalletEnterPasswordActivity.this, ms);
							finish();
						} else {
							Intent i = new Intent();
							i.putExtra("result", "N");
							setResult(-1, i);
							ToastCenterUtil.errorShowShort(WalletEnterPasswordActivity.this, "验证失败");
							finish();
						}
					}
					
					@Override
					public void onFailure() {
						// A network failure is reported to the caller exactly like a rejected
						// code: result "N" and the screen closes.
						Intent i = new Intent();
						i.putExtra("result", "N");
						setResult(-1, i);
						ToastCenterUtil.errorShowShort(WalletEnterPasswordActivity.this, "验证失败");
						finish();
					}
				});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate. Leaving it registered would leak it
		// past the activity's lifetime.
		unregisterReceiver(br);
		super.onDestroy();
	}
}
