/*
 * Personal-center screen that shows the user's avatar and name and sends taps on its entries to
 * other screens. onCreate sets up the views and then calls getData, which registers a broadcast
 * receiver and fills the name from AppAplication. onResume loads the avatar from the server photo
 * URL, falling back to a local file path, and then overwrites the name with the value saved
 * through SpUtils. onDestroy unregisters the receiver that getData registered.
 */
package com.ralsazo.yangche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.coupon.activity.CouponActivity;
import com.ralsazo.coupon.activity.MyApActivity;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.util.StartUtils;
import com.readystatesoftware.viewbadger.BadgeView;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private NetworkImageView niv_avatar;
	private TextView tv_name,tv_chat;
	/**
	 * This is null until getData runs, and the null check in onDestroy relies on that.
	 */
	private MyReceiver receiver;
	/**
	 * The badge is attached to tv_chat in initBadgeView, so showBadge and hideBadge need initView
	 * to have run first.
	 */
	private BadgeView badge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycenter);
		setTitle(this, R.string.my_car);
		initView();
		// getData writes to tv_name, so it must run after initView has found that view.
		getData();
	}
	@Override
	public void initView() {
		niv_avatar = (NetworkImageView)findViewById(R.id.avatar);
		niv_avatar.setDefaultImageResId(R.drawable.avatar);
		niv_avatar.setErrorImageResId(R.drawable.avatar);
		tv_chat = (TextView)findViewById(R.id.tv_chat);
		tv_name = (TextView)findViewById(R.id.name);
		TextView tv_reback = (TextView)findViewById(R.id.tv_reback);
		tv_reback.setOnClickListener(this);
		initBadgeView();
	}
	
	
	
	private void initBadgeView() {
		badge = new BadgeView(activity, tv_chat);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setTextSize(12);
		badge.setBadgeMargin(0, 0);
	}
	private void showBadge(String number){
		badge.setText(number);
		// The text is set before show. hideBadge clears the text as well as hiding the badge.
		badge.show();
	}
	private void hideBadge(){
		badge.setText("");
		badge.hide();
	}
	@Override
	public void getData() {
		super.getData();
		IntentFilter filter = new IntentFilter();
		receiver = new MyReceiver();
		registerReceiver(receiver, filter);
		// onResume runs after this and replaces the name with the value from SpUtils.
		tv_name.setText(AppAplication.getInstance().getUserName());
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		String photo = AppAplication.getInstance().getPhoto();
		// trim() is called before the emptiness check, so a blank value counts as absent. Both
		// getPhoto and getAvatar must return non-null strings.
		if(!TextUtils.isEmpty(photo.trim())){
			LogUtils.i("获取服务器的头像", photo);
			niv_avatar.setImageUrl(photo, RequestManager.getImageLoader());
		}else{
			String localAvatarPath = AppAplication.getInstance().getAvatar();
			if(!TextUtils.isEmpty(localAvatarPath.trim())){
				LogUtils.i("获取本地的头像", localAvatarPath);
				// decodeFile returns null when the file cannot be decoded, and in that case the
				// avatar view is cleared instead of showing the default image.
				Bitmap bitmap = BitmapFactory.decodeFile(localAvatarPath);
				niv_avatar.setImageBitmap(bitmap);
			}
		}
		// If nothing is stored under user_name, the name becomes "". The cast requires the stored
		// value to be a String.
		tv_name.setText((String)SpUtils.get(activity, "user_name", ""));
	}

	@Override
	public void onClick(View v) {
		// Branches that call setClass share this Intent. The points and coupon branches build
		// their own.
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.tv_reback) {
			finish();
		} else if (id == R.id.account_arrow) {
//			个人信息
			intent.setClass(activity, UserDetailActivity.class);
			startActivity(intent);
		} else if (id == R.id.unpayment) {
//			未付款
			startActivity(PaymentActivity.class);
		} else if (id == R.id.my_finished_orders) {
//			已经完成
			intent.setClass(activity, FinishedOrdersActivity.class);
			startActivity(intent);
		} else if (id == R.id.attention_rl) {
//			关注
			intent.setClass(activity, MyAttentionsActivity.class);
			startActivity(intent);
		} else if (id == R.id.my_cars) {
//			车辆
			intent.setClass(activity, MyCarsActivity.class);
			startActivity(intent);
		} else if (id == R.id.zhishiku) {
//			知识库
			StartUtils.startZhishiku(activity);
		} else if (id == R.id.chat) {
//			咨询
		} else if (id == R.id.rl_about) {
//			关于养车
//			服务协议
		} else if (id == R.id.tv_integral) {
			Intent intent2 = new Intent(this, MyApActivity.class);
			// The integer id comes from Integer.parseInt, which throws NumberFormatException if
			// user_id is null or not numeric. The coupon branch relies on the same condition.
			intent2.putExtra("user_id", Integer.parseInt(user_id));
			startActivity(intent2);
			LogUtils.i(TAG,"integral");
		} else if (id == R.id.tv_coupon) {
			LogUtils.i(TAG,"coupon");
			Intent couponIntent = new Intent(this,CouponActivity.class);
			couponIntent.putExtra("user_id", Integer.parseInt(user_id));
			couponIntent.putExtra("classification", "my");
			couponIntent.putExtra("back", 1);
			couponIntent.putExtra("price", 1000);
			couponIntent.putExtra("type", "6");
			// Request code 0. This class does not override onActivityResult.
			startActivityForResult(couponIntent,0);
		} else {
			super.onClick(v);
		}
	}
	
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A receiver is unregistered only if getData registered one.
		if(receiver != null)
			unregisterReceiver(receiver);
	}
}
