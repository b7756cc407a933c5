/*
 * Lets the user change the payment password and turn fingerprint payment on or off. onCreate only
 * binds views and builds the FingerprintCore; the switch is synced and wired in setFinger, which
 * onResume calls, so the saved status is read again each time the user comes back from the
 * fingerprint or system settings screens. The switch shows the flag from GestureSPUtil combined
 * with whether any fingerprint is enrolled.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.FingerprintCore;
import com.ralsazo.chebymall.util.FingerprintUtil;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.SwitchButton;
import com.ralsazo.dataprocess.ToastCenterUtil;

public class PaySetActivity extends BaseActivity {
	private Button backButton;
	private TextView titleMuddleText;
	private SwitchButton fingerSwitch;
	private SwitchButton gestureSwitch;
	private FingerprintCore mFingerprintCore;
	private String resource;
	private TextView msg, ok, no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pay_set);
		titleMuddleText=(TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("支付设定");
		backButton=(Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fingerSwitch=(SwitchButton) findViewById(R.id.finger_switch);
		mFingerprintCore=new FingerprintCore(this);
		resource = getIntent().getStringExtra("resource");
	}

	/**
	 * Invoked from the layout with the clicked View; opens the password screen with type "other".
	 */
	public void goModifyPayPwd(View v) {
		Intent i = new Intent(this, WalletSetPasswordActivity.class);
		i.putExtra("type","other");
        startActivity(i);
	}
	
	public void setFinger(){
		if (mFingerprintCore.isSupport()) {
			// The switch is on only when the saved flag is set and a fingerprint is still
			// enrolled, so removing all fingerprints shows it off without clearing the flag here.
			if (GestureSPUtil.getFingerPayStatus(this)&&mFingerprintCore.isHasEnrolledFingerprints()) {
				fingerSwitch.setCheckedNoEvent(true);
			}else {
				fingerSwitch.setCheckedNoEvent(false);
			}
			fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Without a customer ID the user goes to login and the switch keeps its
					// toggled state until setFinger runs again on resume.
					if(TextUtils.isEmpty(SystemUtil.getCustomerID(activity))){
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					}else{
						if(mFingerprintCore.isHasEnrolledFingerprints()){
							//有指纹，CheckBox选中的是否变化状态取反
							fingerSwitch.setCheckedNoEvent(!isChecked);
							boolean b = GestureSPUtil.getFingerPayStatus(PaySetActivity.this);
							if(b){
								DialogUtil.showCustomMsgDialog(activity, "是", "否", "是否确认关闭指纹支付？", 
										new DialogListener() {
											
											@Override
											public void onClick() {
												GestureSPUtil.saveFingerPayStatus(PaySetActivity.this, false);
												fingerSwitch.setCheckedNoEvent(false);
											}
										},
										new DialogListener() {
											
											@Override
											public void onClick() {
											}
										});
							}else{
								Intent intent = new Intent(PaySetActivity.this, PayFingerPrintActivity.class);
								intent.putExtra("resourse", "PaySetActivity");
								intent.putExtra("isChecked", isChecked);
								startActivity(intent);
							}
						}else{
							//未录入指纹
							fingerSwitch.setCheckedNoEvent(false);
							// With no enrolled fingerprint the flag is forced off and the system
							// settings page is opened so one can be added.
							FingerprintUtil.openFingerPrintSettingPage(PaySetActivity.this);
							GestureSPUtil.saveFingerPayStatus(PaySetActivity.this,false);
							ToastCenterUtil.warningShowShort(PaySetActivity.this, "请添加指纹");
						}	
					}
				}
			});
			
		}else{
			// Devices without fingerprint support hide the whole fingerprint row.
			findViewById(R.id.fingerprint).setVisibility(View.GONE);
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		setFinger();
	}
}
