/*
 * Shows a fingerprint prompt, either to unlock the app or, when the "resourse" extra is
 * "AppSetActivity", to confirm a change to the fingerprint setting. A success shows a toast and
 * closes; in the settings case it first stores isChecked as the fingerprint status. Outside the
 * settings case, an authentication error, the back key or cancle calls forgetPassword, which logs
 * off and opens LoginActivity; in the settings case they just close. A fifth failed scan depends
 * on isChecked instead: when true, it stores false and closes, otherwise it calls forgetPassword.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.FingerprintCore;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;

/**
 * 指纹解锁的页面
 *
 */
public class FingerPrintActivity extends BaseActivity {
	private TextView auth_text;
	private FingerprintCore mFingerprintCore;
	private int num = 0;
	private final String MainActivity = "MainActivity";
	private final String AppSetActivity = "AppSetActivity";
	private String resource =MainActivity;
	private boolean isChecked = false;//用来判断从AppSetActivity 里面是开启指纹功能还是关闭指纹功能
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fingeractivity);
		// Becomes null when the extra is absent. The success and failure callbacks map null or
		// empty to MainActivity, and the equals calls elsewhere treat null as the unlock path.
		resource= getIntent().getStringExtra("resourse");//有两种：1.从主页面（MainActivity）验证指纹 2.从设置（AppSetActivity）验证指纹
		isChecked = getIntent().getBooleanExtra("isChecked", false);
		initFingerprintCore();
		auth_text = (TextView) findViewById(R.id.auth_text);
		
		 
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
			if(resource==null || "".equals(resource)){
				resource = MainActivity;
			}
			switch (resource) {
			case MainActivity:
				ToastCenterUtil.sucessShowShort(FingerPrintActivity.this,
						"指纹解锁成功！");
				break;
			case AppSetActivity:
				ToastCenterUtil.sucessShowShort(FingerPrintActivity.this,
						"指纹验证成功！");
				GestureSPUtil.saveFingerStatus(FingerPrintActivity.this, isChecked);
				break;
			default:
				ToastCenterUtil.sucessShowShort(FingerPrintActivity.this,
						"指纹解锁成功！");
				break;
			}
			FingerPrintActivity.this.finish();
		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			if(resource==null || "".equals(resource)){
				resource = MainActivity;
			}
			num++;
			// This branch tests isChecked, not resource, so an unchecked settings request also
			// reaches forgetPassword.
			if ( num >= 5 ) {
				if(isChecked){
					GestureSPUtil.saveFingerStatus(FingerPrintActivity.this, !isChecked);
					ToastCenterUtil.errorShowShort(FingerPrintActivity.this,
							"指纹验证失败！请稍后验证");
					FingerPrintActivity.this.finish();
				}else{
					forgetPassword();
				}
			} else {
				auth_text.setTextColor(getResources().getColor(R.color.red));
				// Only the wording differs: verification failed for settings, unlock failed
				// otherwise, each with 5 minus num attempts left.
				if(resource.equals(AppSetActivity)){
					auth_text.setText("指纹验证失败,还有"+(5 - num)+"次验证次数");
				}else{
					auth_text.setText("指纹解锁失败,还有"+(5 - num)+"次验证次数");
				}
				
				
			}
			
		}

		@Override
		public void onAuthenticateError(int errMsgId, CharSequence errString) {
			// Ignored once the screen is finishing, so a late error cannot log the user off or
			// start LoginActivity after the screen has already closed.
			if(FingerPrintActivity.this.isFinishing()){
				return;
			}
			if(AppSetActivity.equals(resource)){
				ToastCenterUtil.errorShowShort(FingerPrintActivity.this,"指纹验证失败！请稍后验证");
				FingerPrintActivity.this.finish();
			}else{
				forgetPassword();
			}
		}

		@Override
		public void onAuthenticateHelp(int helpMsgId) {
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
		if( mFingerprintCore!= null){
			if( mFingerprintCore.isAuthenticating()){
				mFingerprintCore.cancelAuthenticate();
			}
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
	}
	
	/**
	 * 忘记密码的方法
	 */
	public void forgetPassword(){
		// Logs off through LoginUtil, stores the fingerprint status as false, then replaces this
		// screen with LoginActivity.
		LoginUtil.logOff(FingerPrintActivity.this);
		GestureSPUtil.saveFingerStatus(context, false);
		ToastCenterUtil.errorShowShort(FingerPrintActivity.this, "指纹验证失败，请重新登陆");
		startActivity(new Intent(context, LoginActivity.class));
		finish();
	}
	/**
	 * 监听返回键的事件，如果是设置页面跳转来的直接结束，如果是登陆解锁页面用户手动退出，则跳转到登陆页面
	 */
	@Override
	public void onBackPressed() {
		if(AppSetActivity.equals(resource)){
			finish();
		}else{
			forgetPassword();
		}
	}
	/**
	 * 监听取消键的点击事件，如果是设置页面跳转来的直接结束，如果是登陆解锁页面用户手动退出，则跳转到登陆页面
	 */
	public void cancle(View v){
		if(AppSetActivity.equals(resource)){
			finish();
		}else{
			forgetPassword();
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Tears down the core and drops the listener on every close path that calls finish, with a
		// fade instead of the default animation.
		cancelFingerprintRecognition();
		mResultListener = null;
	}
}
