/*
 * Lets the user change the bound phone number in two steps: get a verification code sent to the
 * new number, then submit the number and code. Clicks on the countdown view validate the number
 * and call sendVerificationCode. After the server accepts, a 60-second timer keeps that view
 * unclickable. The next button validates both fields and calls toNext, which logs the user out and
 * opens the login screen on success. Both requests reuse the inherited nameValuePairs list and
 * clear it first.
 */
package com.ralsazo.yangche.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.AuthCodeResponse;
import com.ralsazo.yangche.http.model.ConfirmUserInfo;
import com.ralsazo.yangche.http.process.ConfirmUserInfoDataProcess;
import com.ralsazo.yangche.http.process.GetAuthCodeDataProcess;
import com.ralsazo.yangche.util.DialogUtils;
import com.ralsazo.yangche.util.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * initView must run after setContentView, because its findViewById calls need the inflated
	 * layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);
		setTitle(this, "修改绑定手机号");
		initView();
	}

	@Override
	protected void onDestroy() {
		// The timer may still be running; cancelling it stops ticks from updating views after the
		// screen is gone.
		if (downTimer != null) {
			downTimer.cancel();
		}
		super.onDestroy();
	}

	private CountDownTimer downTimer;
	private EditText et_newPhone;
	private EditText et_authCode;
	private TextView tv_countdown;

	public void initView() {
		super.initView();
		et_newPhone = (EditText) findViewById(R.id.et_newPhone);
		et_authCode = (EditText) findViewById(R.id.et_authCode);
		tv_countdown = (TextView) findViewById(R.id.tv_countdown);
		// 60000 ms in total with a tick every 1000 ms, so a tick at 59000 ms left shows 59
		// seconds; onFinish restores the label and makes the view clickable again.
		downTimer = new CountDownTimer(1000 * 60, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				tv_countdown.setText(millisUntilFinished / 1000 + "秒后重新获取");
				tv_countdown.setClickable(false);
			}

			@Override
			public void onFinish() {
				tv_countdown.setText("免费获取验证码");
				tv_countdown.setClickable(true);
			}

		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_countdown:// 免费获取验证码
			String newPhonenumber = et_newPhone.getText().toString();
			if (!Utils.isPhone(newPhonenumber)) {
				ToastUtil.showShort(activity, "手机号不正确！");
				et_newPhone.requestFocus();
			} else {
				sendVerificationCode(newPhonenumber);
			}
			break;
		case R.id.btn_next:// 下一步
			// The number is checked again here because it can be edited after the code was sent;
			// an empty code is rejected before any request.
			if (!Utils.isPhone(et_newPhone.getText().toString())) {
				ToastUtil.showShort(activity, "手机号不正确!");
			} else if (TextUtils.isEmpty(et_authCode.getText().toString())) {
				ToastUtil.showShort(activity, "请输入校验码");
			} else {
				toNext();
			}
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	private void sendVerificationCode(String phonenum) {
		if (isNetworkConnected(activity)) {
			final ProgressDialog dialog = DialogUtils
					.createProgressDialog(activity);
			dialog.setMessage("请稍候...");
			dialog.show();
			// The list is shared with toNext, so it is cleared to keep that request's fields out
			// of this one.
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("phone_number",
					et_newPhone.getText().toString().trim()));

			nameValuePairs.add(new BasicNameValuePair("type", "0"));

			GetAuthCodeDataProcess authCodeDataProcess = new GetAuthCodeDataProcess(
					activity, nameValuePairs);
			try {
				authCodeDataProcess.processDataWithHandler(new DataProcessHandler() {

					@Override
					public void process(Object entity, int errorcode) {
						LogUtils.i("errorCode", errorcode + "");
						dialog.dismiss();
						// Only errorcode 200 with a non-null entity is handled; any other outcome
						// just closes the dialog.
						if (errorcode == 200 && entity != null) {
							String result = ((AuthCodeResponse) entity)
									.getResult();
							// For "-2" the timer is not started, so the user can request a code
							// again at once.
							if ("-2".equals(result)) {// 新手机号码已占用
								ToastUtil.showShort(activity, "手机号已注册");
							} else {
								String description = ((AuthCodeResponse) entity)
										.getDescriptioin();
								// The countdown starts only after the server accepted the request.
								downTimer.start();
								ToastUtil.showShort(activity, description);
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void toNext() {
		final ProgressDialog dialog = DialogUtils
				.createProgressDialog(activity);
		dialog.setMessage("请稍后...");
		dialog.show();
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("new_phone_number",
				et_newPhone.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("phone_code", et_authCode
				.getText().toString()));
		// Taken from the launching intent; getStringExtra yields null if the caller did not set
		// it.
		nameValuePairs.add(new BasicNameValuePair("return_msg",
				getIntent().getStringExtra("return_msg")));
		nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication
				.getInstance().getUserId_2()));
		ConfirmUserInfoDataProcess confirmUserInfoDataProcess = new ConfirmUserInfoDataProcess(
				activity,
				"http://api.example:8080/yangche3/user/private/user_change_phone.do",
				nameValuePairs);

		try {
			confirmUserInfoDataProcess
					.processDataWithHandler(new DataProcessHandler() {

						@Override
						public void process(Object entity, int errorcode) {
							dialog.dismiss();
							if (errorcode == 200 && entity != null) {
								int result = ((ConfirmUserInfo) entity)
										.getResult();
								String description = ((ConfirmUserInfo) entity)
										.getDescription();
								// On result 1 the session is ended and this screen finishes, so
								// Back cannot return to it after login.
								if (result == 1) {
									ToastUtil.showShort(activity, description);
									// 退出，去登录
									AppAplication.getInstance().logout(
											activity, true);
									startActivity(LoginActivity.class);// 跳到登陆页面
									finish();
								} else {
									ToastUtil.showShort(activity, description);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
