/*
 * Lets the user confirm a wallet payment or a withdrawal with a fingerprint, with password entry
 * as the fallback. The "type" extra picks the branch. On a successful scan, "tixian" posts the
 * withdrawal through fingerPay, and "remainder" verifies through walletPay, which returns a
 * "result" extra of Y or N to the caller. Failed scans are counted in num. The fifth failure turns
 * off the stored fingerprint-pay flag and, once the dialog is tapped, hands the same extras to
 * WalletEnterPasswordActivity through paymentBack. finish, reached from the back key, the cancel
 * text and paymentBack, also tears down the FingerprintCore and drops the listener.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.FingerprintCore;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;

public class FingerOrPasswordActivity extends BaseActivity {
	private TextView tv_password;
	private TextView tv_no;
	private RelativeLayout auth;
	private TextView auth_text;
	private FingerprintCore mFingerprintCore;
	/**
	 * Number of failed scans on this screen; the label shows 5 minus this value as the attempts
	 * left.
	 */
	private int num = 0;
	private LinearLayout tv_cancle;
	/**
	 * Only the strings "remainder" and "tixian" lead anywhere; for other strings both the success
	 * callback and paymentBack do nothing.
	 */
	private String type;
	private String needRechargePrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_password_pay);
		
		type = getIntent().getStringExtra("type");
		// These withdrawal extras are kept so that fingerPay can send them and paymentBack can
		// forward them unchanged to the password screen.
		sumdetail = getIntent().getStringExtra("sumdetail");
		note = getIntent().getStringExtra("note");
		tradeTotal = getIntent().getStringExtra("tradeTotal");
		custno = getIntent().getStringExtra("custno");
		custname = getIntent().getStringExtra("custname");
		needRechargePrice = getIntent().getStringExtra("tradeTotal");
		// mResultListener is already set here because field initialisers run before onCreate, so
		// the core receives a non-null listener.
		initFingerprintCore();
		
		tv_password = (TextView) findViewById(R.id.tv_password);
		auth_text = (TextView) findViewById(R.id.auth_text);
		auth = (RelativeLayout) findViewById(R.id.auth);
		// Lets the user switch to password entry at any time, with the same extras carried over.
		tv_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paymentBack();
			}
		});
		
		tv_no = (TextView) findViewById(R.id.tv_no);
		// Closes without calling setResult, so a caller waiting for a result gets RESULT_CANCELED.
		tv_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 初始化指纹核心类FingerprintCore
	 */
	private void initFingerprintCore(){
		mFingerprintCore = new FingerprintCore(this, true);
		mFingerprintCore.setFingerprintManager(mResultListener);
	}
	
	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
		@Override
		public void onAuthenticateSuccess() {
			// In the withdrawal branch, finish runs right after the request is sent, so its
			// response is handled while this screen is already closing. The wallet branch instead
			// finishes inside its own callbacks.
			switch (type) {
				case "tixian":
					fingerPay();// 提现
					finish();
				break;
				case "remainder":
					walletPay();// 钱包支付
				break;
			}
		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			num++;
			// Worked example: after the 2nd failure num is 2 and the label reads 3 attempts left.
			// The 5th failure hides the scan area and shows a dialog instead of updating the
			// label.
			if ( num >= 5 ) {
				auth.setVisibility(View.GONE);
				DialogUtil.showMsgDialog(FingerOrPasswordActivity.this,"指纹验证次数达到上限，此功能已关闭，请用密码支付！", new DialogListener() {
					
					@Override
					public void onClick() {
						// Stores false as the fingerprint-pay status before moving to password
						// entry.
						GestureSPUtil.saveFingerPayStatus(FingerOrPasswordActivity.this, false);
						paymentBack();
					}
				});
			} else {
				auth_text.setTextColor(getResources().getColor(R.color.red));
				auth_text.setText("指纹验证失败,还有"+(5 - num)+"次验证次数");
				// From the first failure on, the password option and the tv_view divider inside
				// ll_cancle become visible.
				tv_password.setVisibility(View.VISIBLE);
				LinearLayout ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
				View view = ll_cancle.findViewById(R.id.tv_view);
				view.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void onAuthenticateError(int errMsgId, CharSequence errString) {
		}

		@Override
		public void onAuthenticateHelp(int helpMsgId) {
			// Only help code 2 changes the label; other help codes leave it as it is.
			switch (helpMsgId) {
			case 2:
				auth_text.setText("正在验证…");
				break;
			}
		}
	};
	
	/**
	 * 注销指纹识别
	 */
	private void cancelFingerprintRecognition(){
		// The field is set to null afterwards, so a second call does nothing. Authentication is
		// cancelled only if still running, then the core is destroyed.
		if( mFingerprintCore!= null){
			if( mFingerprintCore.isAuthenticating()){
				mFingerprintCore.cancelAuthenticate();
			}
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
	}
	
	
	
	/**
	 * Both branches open WalletEnterPasswordActivity and close this screen. "remainder" passes
	 * type "check" with only the total, while "tixian" passes type "W" with every withdrawal
	 * field.
	 */
	public void paymentBack (){
		if (type.equals("remainder")) {
			Intent i = new Intent(FingerOrPasswordActivity.this,WalletEnterPasswordActivity.class);
			i.putExtra("type", "check");
			i.putExtra("tradeTotal", tradeTotal);
			startActivity(i);
			finish();
		} else if(type.equals("tixian")){
			Intent i = new Intent(FingerOrPasswordActivity.this,WalletEnterPasswordActivity.class);
			i.putExtra("sumdetail", sumdetail);
			i.putExtra("custno", custno);
			i.putExtra("custname", custname);
			i.putExtra("note", note);
			i.putExtra("tradeTotal", tradeTotal);
			i.putExtra("type","W");
			startActivity(i);
			finish();
		}
	}
	
	private String sumdetail;
	private String note;
	private String tradeTotal;
	private String custno;
	private String custname;
	
	/**
	 * Posts the withdrawal. custcode is SystemUtil.sha1 over the customer ID joined to sumdetail.
	 * Status 0 opens WalletWithdrawSuccessActivity with reachTime and tardeRecordId from the
	 * nested response object. Any other status shows the server's description, and a failed
	 * request shows a fixed error toast.
	 */
	public void fingerPay(){
		RequestParams params = new RequestParams();
	    params.addParameter("custid", SystemUtil.getCustomerID(activity));
	    params.addParameter("custcode", SystemUtil.sha1(SystemUtil.getCustomerID(activity) + sumdetail));
	    params.addParameter("totalsum", tradeTotal);
	    params.addParameter("tradenote", note);
	    params.addParameter("sumdetail", sumdetail);
	    params.addParameter("custno", custno);
	    params.addParameter("custname", custname);
	    HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallPostSSLRequest(FingerOrPasswordActivity.this,  "https://api.shop.example:8443/appWallet/AppWallet!submitWalletList", params, new ICallBack(){

			@Override
			public void onSuccess(JSONObject jsonObject) {
				String description = jsonObject.optString("description");
				int status = jsonObject.optInt("status");
				if (status == 0) {
					JSONObject response = jsonObject.optJSONObject("response");
					String reachTime = response.optString("reachTime");
					String tardeRecordId = response.optString("tardeRecordId");
					Intent i = new Intent(FingerOrPasswordActivity.this,WalletWithdrawSuccessActivity.class);
					i.putExtra("reachTime", reachTime);
					i.putExtra("tardeRecordId", tardeRecordId);
					startActivity(i);
				} else {
					ToastCenterUtil.errorShowShort(FingerOrPasswordActivity.this, description);
				}
			}

			@Override
			public void onFailure() {
				ToastCenterUtil.errorShowShort(FingerOrPasswordActivity.this, "提现失败");
			}
			
		});
	}
	
	/**
	 * Every outcome sets RESULT_OK and then finishes, so the caller must read the "result" extra
	 * rather than the result code. That extra is Y for status 0, and N for any other status or a
	 * failed request.
	 */
	private void walletPay() {
		RequestParams params = new RequestParams();
	    // custid comes from AppAplication, while custcode is hashed from SystemUtil.getCustomerID.
	    params.addParameter("custid", AppAplication.getInstance().getUserId_2());
	    params.addParameter("custcode", SystemUtil.sha1(SystemUtil.getCustomerID(activity)));
	    HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallPostSSLRequest(FingerOrPasswordActivity.this,  "https://api.shop.example:8443/appWallet/AppWallet!verifyOldPayCodeWallet", params, new ICallBack(){
			@Override
			public void onSuccess(JSONObject jsonObject) {
				int status = jsonObject.optInt("status");
				String description = jsonObject.optString("description");
				if (status == 0) {
					Intent i = new Intent();
					i.putExtra("result","Y");
					setResult(RESULT_OK, i);
					ToastCenterUtil.sucessShowShort(FingerOrPasswordActivity.this, description);
					finish();
				} else {
					Intent i = new Intent();
					i.putExtra("result","N");
					setResult(RESULT_OK, i);
					ToastCenterUtil.errorShowShort(FingerOrPasswordActivity.this, "验证失败");
					finish();
				}
			}
			
			@Override
			public void onFailure() {
				Intent i = new Intent();
				i.putExtra("result","N");
				setResult(RESULT_OK, i);
				ToastCenterUtil.errorShowShort(FingerOrPasswordActivity.this, "验证失败");
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition has to follow the finish call to replace the exit animation
		// with a fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		cancelFingerprintRecognition();
		// Drops this activity's reference to the anonymous listener once the core has been
		// destroyed.
		mResultListener = null;
	}
}
