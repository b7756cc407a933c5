/*
 * Profile screen that shows the stored user name and phone number and sends taps to the
 * phone-change and password-change screens.
 */
package com.ralsazo.yangche.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;

/**
 * 个人信息: 用户名、手机号，修改手机号和密码
 */
public class UserDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		setTitle(activity, "个人信息");
		initView();
	}

	/**
	 * The fields are refreshed in onResume rather than onCreate, so values changed on those
	 * screens show when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.tv_user_name)).setText(AppAplication.getInstance().getUserName());
		((TextView) findViewById(R.id.tv_phone)).setText(AppAplication.getInstance().getPhoneNum());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_modify_phone) {
			startActivity(SafetyVerificationActivity.class);
		} else if (id == R.id.rl_modify_password) {
			startActivity(ModifyPasswordActivity.class);
		} else {
			// Any other id falls through to the base handler.
			super.onClick(v);
		}
	}
}
