/*
 * Changes the user's password. Three password fields share one checkbox that switches them all
 * between hidden and plain text. `resetPassword` validates the input and hands off to
 * `modifyPassword`, which builds a request URL with SHA-1 hashes of the old and new passwords, the
 * user id, the device udid and the access token. It runs that URL through `RequestBySSLTask`,
 * which calls back `parserResult` with the raw response text. A success result logs the user out
 * and opens the login screen.
 */
package com.ralsazo.yangche.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.RequestBySSLTask;
import com.ralsazo.yangche.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements RequestBySSLTask.CallBack{
	private CheckBox checkBox;
	private EditText et_oldPassword;
	private EditText et_newPassword;
	private EditText et_confirmPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypassword);
		setTitle(activity, "修改密码");
		initTvReabck(this);
		findViewById(R.id.btn_reset_pwd).setOnClickListener(this);
		et_oldPassword = (EditText) findViewById(R.id.et_oldPassword);
        et_newPassword = (EditText) findViewById(R.id.et_password);
        et_confirmPwd = (EditText) findViewById(R.id.et_confirm_password);
		
		//checkBox的监听
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		// One listener updates all three fields together, so their visibility never diverges.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){//如果选中，显示密码
					// `HideReturnsTransformationMethod` shows the characters as plain text, while
					// `PasswordTransformationMethod` masks them.
					et_oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					et_newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					et_confirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{//否则隐藏密码
					et_oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					et_newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					et_confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				checkBox.setChecked(isChecked);
			}
		});
	}
	
	
	
	public void resetPassword() {
		String oldPassword = et_oldPassword.getText().toString().trim();
		String newPassword = et_newPassword.getText().toString().trim();
		String confirmPassword = et_confirmPwd.getText().toString().trim();
		
		// Checks run in this order and stop at the first failure, which shows a message and
		// focuses the field concerned; a mismatch focuses the new-password field, not the
		// confirmation.
		if (TextUtils.isEmpty(oldPassword)) {
			ToastUtil.showShort(activity, "旧密码不能为空！");
			et_oldPassword.requestFocus();
		} else if (TextUtils.isEmpty(newPassword)) {
			ToastUtil.showShort(activity, "新密码不能为空！");
			et_newPassword.requestFocus();

		}else if(!Utils.checkpassword(newPassword)){
			ToastUtil.showShort(this, "新密码不符合规则!");
			et_newPassword.requestFocus();
		} else if (TextUtils.isEmpty(confirmPassword)) {
			ToastUtil.showShort(activity, "确认密码不能为空！");
			et_confirmPwd.requestFocus();
		} else if (!newPassword.equals(confirmPassword)) {
			ToastUtil.showShort(activity, "两次输入的密码不一致，请重新输入！");
			et_newPassword.requestFocus();
		} else {
			modifyPassword(oldPassword, newPassword);
		}
	}

	private void modifyPassword(String oldPassword, String newPassword) {
		// Both passwords are hashed with `Utils.SHA1` before going into the query string; the
		// other values are appended as they are.
		String url = new StringBuffer("https://service.example:8443/yangche3/user/private/reset_pwd.do").append("?user_id=").append(user_id).append("&udid=")
				.append(AppAplication.getInstance().getUdid()).append("&old_pwd=").append(Utils.SHA1(oldPassword))
				.append("&new_pwd=").append(Utils.SHA1(newPassword)).append("&access_token=")
				.append(AppAplication.getInstance().getToken().getAccess_token()).toString();
		new RequestBySSLTask(activity, url, this).execute();
	}
	

	@Override
	public void onClick(View view) {
		// The base class handles the click first; only the reset button is handled here.
		super.onClick(view);
		if (view.getId() == R.id.btn_reset_pwd) {
			resetPassword();
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void parserResult(String result) {
		if (TextUtils.isEmpty(result)) {
			ToastUtil.showShort(activity, "服务器异常请稍候再试");
		} else {
			// Stays 0 if the JSON cannot be parsed or "result" is missing (`optInt` returns 0),
			// which falls to the generic failure message.
			int resultInt = 0;
			try {
				JSONObject jo = new JSONObject(result);
				resultInt = jo.getJSONObject("response").optInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// -2 means the old password was wrong, -1 means the change failed, and 1 means
			// success; any other value shows a generic failure.
			switch (resultInt) {
			case -2:
				ToastUtil.showShort(activity, "旧密码错误");
				break;
			case -1:
				ToastUtil.showShort(activity, "密码修改失败");
				break;
			case 1:
				ToastUtil.showShort(activity, "密码修改成功");
				// The old session no longer matches the new password, so the user is logged out
				// and sent to the login screen before this screen closes.
				AppAplication.getInstance().logout(activity, true);
				startActivity(LoginActivity.class);
				finish();
				break;
			default:
				ToastUtil.showShort(activity, "修改失败");
				
				break;
			}
		}
	}
}
