/*
 * Shows the signed-in user's account screen and sends each tap either to its target screen or to
 * login. onCreate fills the view fields through setViews, and onResume reads them, so setViews
 * must run first. onResume reads login state, phone number and avatar from AppAplication every
 * time the screen comes to the front, so returning from LoginActivity updates it. onClick checks
 * the same login state before opening the order, car, points, coupon and attention screens.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.coupon.MyJifenActivity;
import com.ralsazo.yangche.ui.coupon.MyYouhuiquanActivity;

public class NewMyCenterActivity extends BaseActivity {

	TextView tvPhone;
	RelativeLayout rlDenglu;
	TextView tvTuijianma;
	CircleImageView avatar;
	TextView tvQiandao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_my_center);
		// Must run before onResume, which follows onCreate and dereferences every field this
		// fills.
		setViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume, so finishing login elsewhere flips rlDenglu and tvPhone on
		// return.
		if (AppAplication.getInstance().isLogin()) {
			rlDenglu.setVisibility(View.INVISIBLE);
			tvPhone.setVisibility(View.VISIBLE);
			String phone = AppAplication.getInstance().getUserPhoneNum();
			if (TextUtils.isEmpty(phone)) {
				tvPhone.setText("未绑定手机号");
			} else {
				// Eleven-character numbers are masked, for example 13812345678 becomes 138****5678
				// from characters 0–2 and 7–10. Numbers of any other length are shown unmasked.
				if (phone.length() == 11) {
					tvPhone.setText(phone.substring(0, 3) + "****"
							+ phone.substring(7, 11));
				} else {
					tvPhone.setText(phone);
				}
			}
			tvQiandao.setVisibility(View.VISIBLE);
		} else {
			rlDenglu.setVisibility(View.VISIBLE);
			tvPhone.setVisibility(View.INVISIBLE);
			tvQiandao.setVisibility(View.INVISIBLE);
		}
		// A server photo URL wins over the local file path. If both are blank, the default
		// drawable set in setViews stays.
		String photo = AppAplication.getInstance().getPhoto();
		if (!TextUtils.isEmpty(photo.trim())) {
			LogUtils.i("获取服务器的头像", photo);
			avatar.setImageUrl(photo, RequestManager.getImageLoader());
		} else {
			String localAvatarPath = AppAplication.getInstance().getAvatar();
			if (!TextUtils.isEmpty(localAvatarPath.trim())) {
				LogUtils.i("获取本地的头像", localAvatarPath);
				Bitmap bitmap = BitmapFactory.decodeFile(localAvatarPath);
				avatar.setImageBitmap(bitmap);
			}
		}
	}

	private void setViews() {
		avatar = (CircleImageView) findViewById(R.id.iv_avatar);
		// Default and error images are the same drawable, so a pending or failed URL load looks
		// the same as no photo.
		avatar.setDefaultImageResId(R.drawable.avatar);
		avatar.setErrorImageResId(R.drawable.avatar);
		rlDenglu = (RelativeLayout) findViewById(R.id.rl_dengluzhuce);
		tvTuijianma = (TextView) findViewById(R.id.tv_tuijianma);
		tvPhone = (TextView) findViewById(R.id.tv_show_phone);
		tvQiandao = (TextView) findViewById(R.id.tv_qiandao);
	}

	@Override
	public void onClick(View view) {
		// One Intent serves every branch, but only the branches that open a screen fill its class.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_dengluzhuce:
			intent.setClass(activity, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_qiandao:
			// Only the logged-out case acts here. With login and a user_id present, this tap does
			// nothing in this method.
			if (!AppAplication.getInstance().isLogin()
					|| TextUtils.isEmpty(user_id)) {
				startLoginActivity();
			}
			break;
		case R.id.rl_jifen:
			// Every guarded row below needs both the login flag and a non-empty user_id. If either
			// is missing, the tap goes to LoginActivity instead.
			if (AppAplication.getInstance().isLogin()
					&& !TextUtils.isEmpty(user_id)) {
				intent.setClass(activity, MyJifenActivity.class);
				startActivity(intent);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.rl_youhuiquan:
			if (AppAplication.getInstance().isLogin()
					&& !TextUtils.isEmpty(user_id)) {
				intent.setClass(activity, MyYouhuiquanActivity.class);
				startActivity(intent);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.rl_wodedingdan:
			if (AppAplication.getInstance().isLogin()
					&& !TextUtils.isEmpty(user_id)) {
				intent.setClass(activity, FinishedOrdersActivity.class);
				startActivity(intent);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.rl_wodeaiche:
			if (AppAplication.getInstance().isLogin()
					&& !TextUtils.isEmpty(user_id)) {
				intent.setClass(activity, MyCarsActivity.class);
				startActivity(intent);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.rl_guanzhudejishi:
			if (AppAplication.getInstance().isLogin()
					&& !TextUtils.isEmpty(user_id)) {
				intent.setClass(activity, MyAttentionsActivity.class);
				startActivity(intent);
			} else {
				startLoginActivity();
			}
			break;
		}

	}

	/**
	 * Shared redirect for the guarded rows, which all open LoginActivity the same way.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

}
