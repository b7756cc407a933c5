/*
 * Runs the settings screen: app version display, an about page and a confirmed logout. setViews
 * hides the logout row when nobody is logged in and writes the package's versionName into
 * tv_version. Logout runs as a chain: the dialog's positive button calls loginout, which builds
 * the request URL and starts RequestBySSLTask with this activity as its CallBack. When the task
 * calls parserResult, local login state is cleared and the screen closes.
 */
package com.ralsazo.yangche.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.RequestBySSLTask;
import com.ralsazo.yangche.ui.fragment.AboutUsFragment;

public class NewSettingActivity extends BaseActivity implements RequestBySSLTask.CallBack {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_setting);
		setViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_qingchuhuancun:
			break;
		case R.id.rl_guanyuchebiying:
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The fragment is added over R.id.container rather than replacing it.
			// addToBackStack(null) makes Back remove it before it closes the activity.
			ft.add(R.id.container, new AboutUsFragment());
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.rl_tuichudenglu:
			// Logout starts only from the positive button. The null negative listener just
			// dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("提示");
			builder.setMessage("是否退出登录");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loginout();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.tv_reback:
			finish();
			break;
		}
	}

	private void setViews() {
		setTitle(this, "设置");
		initTvReabck(this);
		if (!AppAplication.getInstance().isLogin()) {
			// INVISIBLE keeps the row's space in the layout, so the rows below it do not shift.
			findViewById(R.id.rl_tuichudenglu).setVisibility(View.INVISIBLE);
		}
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			// Flags 0 are enough because only versionName is read.
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String version = info.versionName;
		// For example, versionName "2.1" shows as 当前版本：V2.1.
		tvVersion.setText("当前版本：V" + version);
	}

	/**
	 * 退出登录
	 */
	private void loginout() {
		// The udid, phone, password and token are passed through Uri.encode, so characters such as
		// & or = cannot split the query. user_id is appended as is.
		String url = "https://api.example:8443"
				+ "/yangche3/user/private/user_login_out.do" + "?user_id="
				+ user_id + "&udid="
				+ Uri.encode(AppAplication.getInstance().getUdid()) + "&phone_number="
				+ Uri.encode(AppAplication.getInstance().getPhoneNum()) + "&password="
				+ Uri.encode(AppAplication.getInstance().getPassword())
				+ "&access_token="
				+ Uri.encode(AppAplication.getInstance().getToken().getAccess_token());
		// The last argument is progress text. The result comes back through parserResult on this
		// object.
		new RequestBySSLTask(activity, url, this, "正在退出...").execute();
	}

	@Override
	public void parserResult(String resultJson) {
		AppAplication.getInstance().logout(activity, true);
		finish();
	}
}
