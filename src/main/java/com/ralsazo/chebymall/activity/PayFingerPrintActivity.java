/*
 * Asks for a fingerprint and acts on the result according to the "resourse" extra. onCreate builds
 * a FingerprintCore with the result listener. A success from PaySetActivity opens
 * WalletSetPasswordActivity with type "finger"; from anywhere else it only shows a toast. Five
 * failures either turn finger-pay off (when isChecked) or log the user out to LoginActivity.
 * finish and onDestroy both stop and release the FingerprintCore.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.FingerprintCore;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;

public class PayFingerPrintActivity extends BaseActivity {
	private TextView auth_text;
	private FingerprintCore mFingerprintCore;
	/**
	 * Counts failed attempts; it is never reset, so the limit of 5 covers the whole life of the
	 * screen.
	 */
	private int num = 0;
	private LinearLayout tv_cancle;
	/**
	 * Declared final with literal values, so the two names count as constants and can serve as
	 * switch case labels below.
	 */
	private final String MainActivity ="MainActivity";//从主页面过来的
	private final String PaySetActivity ="PaySetActivity";//从指纹设置页面过来
	private String resource =MainActivity;
	private boolean isChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_pay_activity);
		// Returns null when the extra is absent, replacing the MainActivity default; the callbacks
		// turn null or "" back into MainActivity.
		resource = getIntent().getStringExtra("resourse");
		isChecked = getIntent().getBooleanExtra("isChecked",false);
		initFingerprintCore();
		auth_text = (TextView) findViewById(R.id.auth_text);
		tv_cancle = (LinearLayout) findViewById(R.id.tv_cancle) ;
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	/**
	 * 初始化指纹设备
	 */
	private void initFingerprintCore() {
		mFingerprintCore = new FingerprintCore(this,true);
		mFingerprintCore.setFingerprintManager(mResultListener);
	}
	/**
	 * 指纹识别结果返回
	 */
	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
		@Override
		public void onAuthenticateSuccess() {
			// Needed because a switch on a null String throws NullPointerException.
			if(resource == null || "".equals(resource)){
				resource = MainActivity;
			}
			switch (resource){
				case MainActivity:
					ToastCenterUtil.sucessShowShort(PayFingerPrintActivity.this, "指纹解锁成功！");
					break;
				case PaySetActivity:
					ToastCenterUtil.sucessShowShort(PayFingerPrintActivity.this, "指纹验证成功！");
					Intent i = new Intent(PayFingerPrintActivity.this, WalletSetPasswordActivity.class);
					i.putExtra("type","finger");
					i.putExtra("isChecked",isChecked);
					startActivity(i);
					break;
				default:
					ToastCenterUtil.sucessShowShort(PayFingerPrintActivity.this, "指纹解锁成功！");
					break;
			}
			 finish();
		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			if(resource == null || "".equals(resource)){
				resource = MainActivity;
			}
			// For example, after the third failure the text reads "还有2次验证次数"; the fifth failure
			// takes the branch below.
			num ++;
			if(num >= 5){
				if(isChecked) {
					// isChecked is true here, so this stores false and turns finger-pay off.
					GestureSPUtil.saveFingerPayStatus(PayFingerPrintActivity.this,!isChecked);
					ToastCenterUtil.errorShowShort(PayFingerPrintActivity.this, "指纹验证失败！请稍后验证");
					finish();
				}else{
					forgetPassword();
				}
			}else{
				// "AppSetActivity" matches neither constant; it only changes the wording of the
				// message.
				if(resource.equals("AppSetActivity")) {
					auth_text.setText("指纹验证失败" + ",还有" + (5 - num) + "次验证次数");
					auth_text.setTextColor(getResources().getColor(R.color.red));
				}else{
					auth_text.setText("指纹解锁失败" + ",还有" + (5 - num) + "次验证次数");
				}
				auth_text.setTextColor(getResources().getColor(R.color.red));
			}
		}

		@Override
		public void onAuthenticateHelp(int helpMsgId) {
			switch (helpMsgId) {
				// Only help code 2 updates the text; other codes are ignored.
				case 2:
					auth_text.setText("正在验证…");
					break;
			}
		}

		@Override
		public void onAuthenticateError(int helpMsgId, final CharSequence msg) {
			// Any error, whatever its code or message, closes the screen with the same toast.
			ToastCenterUtil.errorShowShort(PayFingerPrintActivity.this, "验证失败次数过多！请稍后验证");
			finish();
		}
	};

	/**
	 * 取消指纹识别
	 */
	private void cancelFingerprintRecognition() {
		// Both finish and onDestroy call this; nulling the field makes the second call do nothing.
		if (null != mFingerprintCore) {
			// 判断是否正在进行识别，如果是，则终止
			if (mFingerprintCore.isAuthenticating()) {
				mFingerprintCore.cancelAuthenticate();
			}
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
	}

	/**
	 * 指纹验证失败 次数过多
	 */
	public void forgetPassword() {
		LoginUtil.logOff(PayFingerPrintActivity.this);
		GestureSPUtil.saveFingerPayStatus(context, false);
		ToastCenterUtil.errorShowShort(PayFingerPrintActivity.this, "指纹验证失败，请重新登陆");
		startActivity(new Intent(context,LoginActivity.class));
		finish();
	}
	@Override
	public void onBackPressed() {
		// Back from PaySetActivity just closes the screen; from any other source it logs the user
		// off.
		if(PaySetActivity.equals(resource)){
			finish();
		}else {
			forgetPassword();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		cancelFingerprintRecognition();
		// Cleared after the core is released, so the listener is not held past finish.
		mResultListener = null;
	}

	@Override
	protected void onDestroy() {
		cancelFingerprintRecognition();
		super.onDestroy();
	}
}
