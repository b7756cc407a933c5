/*
 * Account security screen showing the bound and authenticated phone numbers, with switches for the
 * gesture lock and fingerprint unlock. Switch changes start GestureActivity, FingerPrintActivity,
 * login or the system fingerprint settings. Each time the screen resumes, onResume rereads stored
 * state, relabels the phones and resyncs both switches. A broadcast receiver registered in
 * onCreate and released in onDestroy shows a success dialog for pwsuccess and closes the screen
 * for close.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.FingerprintCore;
import com.ralsazo.chebymall.util.FingerprintUtil;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.chebymall.view.SwitchButton;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.yangche.AppAplication;

public class AccountSecurityActivity extends BaseActivity {
	private TextView titleMuddleText;
	private Button backButton;
	private RelativeLayout modify;
	private TextView bindPhone;
	private TextView authPhone;
	private SwitchButton gestureSwitch;
	private SwitchButton fingerSwitch;
	private FingerprintCore mFingerprintCore;
	private AlertDialog.Builder dlg;
	/**
	 * Gesture check count, read from storage in each onResume and passed to GestureActivity when
	 * the gesture lock is turned off.
	 */
	private int checKNum = 0;
	/**
	 * Registered only for close and PWSUCCESS, so any broadcast that is not a success here is
	 * close, and it ends the screen.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("pwsuccess".equals(intent.getAction())) {
				DialogUtil.showCustomMsgDialog(activity, "新的支付密码设置成功!");
			} else {
				finish();
			}
		}
	};
	private static final String PWSUCCESS = "pwsuccess";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_security);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("账号安全");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		modify = (RelativeLayout) findViewById(R.id.go_modify);
		bindPhone = (TextView) findViewById(R.id.binded_phone);
		authPhone = (TextView) findViewById(R.id.auth_phone);
		gestureSwitch = (SwitchButton) findViewById(R.id.gesture_switch);
		fingerSwitch = (SwitchButton) findViewById(R.id.finger_switch);
		mFingerprintCore = new FingerprintCore(this);
		showMsg();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close");
		intentFilter.addAction(PWSUCCESS);
		// Paired with unregisterReceiver in onDestroy, so the receiver stays live while the
		// activity is in the background.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/*设置手势密码*/
	public void setGesture() {
		// The switch shows whether a gesture pattern is stored. onResume calls this, so it resyncs
		// after GestureActivity returns.
		if (GestureSPUtil.patternisEmpty(this)) {
			gestureSwitch.setCheckedNoEvent(false);
		} else {
			gestureSwitch.setCheckedNoEvent(true);
		}
		gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				//手势密码跳转到验证登陆界面
				String userId = AppAplication.getInstance().getUserId_2();
				// Logged-in users go to GestureActivity with function open or close, plus the
				// check count on close. Otherwise the switch is forced back off and login opens.
				if (!TextUtils.isEmpty(userId)) {
					Intent intent = new Intent(getApplicationContext(), GestureActivity.class);
					if (isChecked == true) {
						intent.putExtra("function", "open");  //设置手势密码
					} else {
						intent.putExtra("function", "close"); //关闭手势密码
						intent.putExtra("checkNum", checKNum);
					}
					startActivity(intent);
				} else {
					gestureSwitch.setCheckedNoEvent(false);
					// 如果未登陆,跳转到登陆页
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				}
			}
		});
	}
	/*指纹解锁*/
	public void setFinger() {
		if (mFingerprintCore.isSupport()) {
			// Shown on only when the stored fingerprint flag is set and the device still has
			// enrolled fingerprints.
			if (GestureSPUtil.getFingerStatus(this)
					&& mFingerprintCore.isHasEnrolledFingerprints()){
				fingerSwitch.setCheckedNoEvent(true);// 需手机内系统设置支持并有指纹
			} else {
				fingerSwitch.setCheckedNoEvent(false);
			}
			fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String userId = AppAplication.getInstance().getUserId_2();
					// When not logged in, login opens and the switch keeps the position the user
					// gave it.
					if (TextUtils.isEmpty(userId)) {
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					} else if (mFingerprintCore.isHasEnrolledFingerprints()){
						// The switch goes back to its previous state (!isChecked), and
						// FingerPrintActivity receives the requested state. The next onResume
						// shows whatever status that screen stored.
						fingerSwitch.setCheckedNoEvent(!isChecked? true:false);
						Intent intent = new Intent(AccountSecurityActivity.this, FingerPrintActivity.class);
						intent.putExtra("resourse", "AppSetActivity");
						intent.putExtra("isChecked", isChecked);
						startActivity(intent);
					} else {
						// With no enrolled fingerprints, the switch turns off, the stored status
						// is cleared, the system fingerprint settings open and a warning is shown.
						fingerSwitch.setCheckedNoEvent(false);
						FingerprintUtil.openFingerPrintSettingPage(AccountSecurityActivity.this);
						GestureSPUtil.saveFingerStatus(AccountSecurityActivity.this, false);
						ToastCenterUtil.warningShowShort(AccountSecurityActivity.this, "请添加指纹");
					}
				}
			});
		} else {
			// On devices without fingerprint support, the row is hidden and no listener is
			// attached.
			findViewById(R.id.fingerprint).setVisibility(View.GONE);
		}
	}
	/*绑定手机*/
	public void goBindPhone(View view) {
		// Both branches open BindPhoneActivity, so the stored phone number does not change the
		// destination.
		if (TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum())) {
			startActivity(new Intent(this, BindPhoneActivity.class));
		} else {
			startActivity(new Intent(this, BindPhoneActivity.class));
		}
	}

	/*修改认证*/
	public void goAuthPhone(View view) {
		// Without an authenticated phone the user authenticates one; otherwise the modify screen
		// opens with resource set to the modify title.
		if (TextUtils.isEmpty(AppAplication.getInstance().getAuthPhoneNum())) {
			startActivity(new Intent(this, PhoneAuthenticationActivity.class));
		} else {
			startActivity(new Intent(this, PhoneAuthModifyActivity.class).putExtra("resource", "修改认证"));
		}
	}

	/*验证短信修改密码*/
	public void goModifyPwd(View view) {  
		startActivity(new Intent(this, SMSverification.class));
	}
	
	//构建支付密码设置成功的提示框
	public void showMsg() {
		// Builds a centred black 16 sp message on the ThemeAlert builder dlg, with one confirm
		// button that only dismisses; this method does not show it.
		TextView msg = new TextView(this);
		msg.setText("新的支付密码设置成功!");
		msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		msg.setPadding(0, 40, 0, 0);
		msg.setTextSize(16);
		msg.setTextColor(0xff000000);
		dlg = new AlertDialog.Builder(this, R.style.ThemeAlert);
		dlg.setCancelable(true);
		dlg.setView(msg);
		dlg.setPositiveButton("确定", null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String phone = AppAplication.getInstance().getPhoneNum();
		String loginType = AppAplication.getInstance().getLoginType();
		// An empty login type is treated as the app's own "ralsazo" login.
		if (TextUtils.isEmpty(loginType)) {
			loginType = "ralsazo";
		}
		// For any login type other than the default, the modify row is hidden when the phone
		// number is exactly empty.
		if (!"ralsazo".equals(loginType) && "".equals(phone)) {
			modify.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(phone)) {
			bindPhone.setText("当前绑定:" + phone);
		}
		if (!TextUtils.isEmpty(AppAplication.getInstance().getAuthPhoneNum())) {
			authPhone.setText("当前认证:" + AppAplication.getInstance().getAuthPhoneNum());
		}
		// Refreshed before setGesture so that close requests carry the latest stored count.
		checKNum = GestureSPUtil.getGestureCheckNum(this);
		setGesture();
		setFinger();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super, releasing the receiver registered in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
