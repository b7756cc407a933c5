/*
 * Gives the app's activities a shared base. On creation it fixes portrait orientation with no
 * title bar, initialises RequestManager, registers the activity with ActivityUtils, starts a chat
 * login when XmppUtils reports no connection but a stored id exists, and prepares a reusable
 * progress dialog. It also registers a NetReceiver for network changes. NetReceiver.handler is
 * static state shared by every instance: each activity claims it in onCreate and onResume, and
 * releases it in onDestroy only if it still holds it, so the foreground activity gets onNetChange.
 * Subclasses call the title and button helpers after setting their layout, because those helpers
 * look up views by id.
 */
package com.ralsazo.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.utils.ActivityUtils;
import com.ralsazo.chat.utils.Chat_LogUtils;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chat.utils.ToastUtils;
import com.ralsazo.chebymall.util.NetReceiver;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.volley.RequestManager;

public class BaseActivity extends FragmentActivity implements OnClickListener,
		NetReceiver.netEventHandler {
	protected Activity activity;
	protected ProgressDialog dialog;
	private Button addfriend;
	private NetReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any setContentView, so subclasses should
		// set their layout only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		RequestManager.init(this);
		activity = this;
		// The tag is the class name relative to the package and prefixes this class's log lines.
		TAG = activity.getLocalClassName();
		ActivityUtils.getActivityUtils().addActivity(activity);
		Chat_LogUtils.i(TAG, "加入栈---" + ActivityUtils.getActivityUtils().currentActivity().getLocalClassName());
		// The connection state is sampled only here and is not refreshed anywhere else in this
		// class.
		isConnected = XmppUtils.isConnected();
		// Login runs only when disconnected and the stored id is non-empty; a null or empty id
		// skips it.
		if (!isConnected && !TextUtils.isEmpty(ContansUtils.getId(getApplicationContext()))) {
			XmppUtils.loginChat(this);
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取数据...");
		dialog.setCanceledOnTouchOutside(false);
		receiver = new NetReceiver();
		registerReceiver(receiver, new IntentFilter(NetReceiver.NET_CHANGE_ACTION));
		// This is a static field, so the most recently created activity replaces any earlier
		// handler.
		NetReceiver.handler = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Another activity may have claimed the handler since then, and clearing it only when it
		// is still this one keeps that activity registered.
		if (NetReceiver.handler == this) {
			NetReceiver.handler = null;
		}
	}

	// 多设备登录
	protected void disConn() {
		// The prompt appears only for the chat user type with the multi-device flag set. The flag
		// is reset right after show, so one occurrence gives one dialog.
		if(XmppUtils.isMultiport && XmppUtils.userType==XmppUtils.USER_CHAT){
			new AlertDialog.Builder(this)
			.setTitle("离线提醒")
			.setMessage("您的聊天账号在其他设备登录，已离线！")
			.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					XmppUtils.loginChat(getApplicationContext());
					dialog.dismiss();
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			XmppUtils.isMultiport = false;
		}
	}

	protected String TAG;

	protected boolean isConnected;

	private TextView tvTitle;

	/**
	 * The given activity's layout must contain tv_title and base_layout, plus tv_back in the
	 * non-chat branch, or findViewById returns null and the calls throw.
	 */
	public void setTitle(Activity activity, String titleStr) {
		tvTitle = (TextView) activity.findViewById(R.id.tv_title);
		RelativeLayout topView = (RelativeLayout)activity.findViewById(R.id.base_layout);
		// The chat user type gets one header colour; any other type gets a second colour and a
		// replaced back icon.
		if(XmppUtils.userType == XmppUtils.USER_CHAT){
			topView.setBackgroundColor(Color.parseColor("#F53131"));

		}else{
			topView.setBackgroundColor(Color.parseColor("#FF7E00"));
			ImageButton tv_back = (ImageButton)activity.findViewById(R.id.tv_back);
			tv_back.setImageResource(R.drawable.chat_fanhui);
		}
		tvTitle.setText(titleStr);
	}

	public void setTitle(Activity activity, int titleResourceId) {
		setTitle(activity, getString(titleResourceId));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reclaims the shared handler on return to the foreground, since another activity's
		// onCreate may have taken it.
		NetReceiver.handler = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The toast is static and shared, and cancelling it stops it lingering over the next
		// screen.
		if(ToastUtils.toast != null){
			ToastUtils.toast.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back view is handled here, so subclasses overriding onClick need super for back
		// navigation.
		case R.id.tv_back:
			finish();
			break;
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the pending requests tagged with this activity so their results do not arrive
		// after it stops.
		RequestManager.cancelAll(this);
	}

	protected void startActivity(Class cls) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected void setImageButtomClickListener(OnClickListener listener,int type) {
		ImageButton iconBut = (ImageButton) findViewById(R.id.iconBut);
		iconBut.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_iconBut).setVisibility(View.VISIBLE);
		iconBut.setOnClickListener(listener);
		// Types 1 and 2 pick an icon; any other value leaves the button's current image.
		switch (type) {
		case 1:
			iconBut.setImageResource(R.drawable.chat_icon_record_pressed);
			break;
		case 2:
			iconBut.setImageResource(R.drawable.chat_icon_qun_pressed);
			break;
		}
	}
	private Button setSound;

	/**
	 * The setSound and addfriend helpers are mutually exclusive: each shows one button and hides
	 * the other.
	 */
	protected void setButtomClickListener(OnClickListener listener) {
		setSound = (Button) findViewById(R.id.setSound);
		addfriend = (Button) findViewById(R.id.addfriend);
		
		setSound.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		setSound.setOnClickListener(listener);
	}
	protected void setButtomClickListener(String info,OnClickListener listener) {
		setSound = (Button) findViewById(R.id.setSound);
		addfriend = (Button) findViewById(R.id.addfriend);
		
		setSound.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		setSound.setText(info);
		setSound.setOnClickListener(listener);
	}
	protected void setAddFriendClickListener(OnClickListener listener) {
		setSound = (Button) findViewById(R.id.setSound);
		addfriend = (Button) findViewById(R.id.addfriend);
		addfriend.setVisibility(View.VISIBLE);
		setSound.setVisibility(View.GONE);
		addfriend.setOnClickListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Any failure while hiding the keyboard is swallowed so the touch still reaches super.
			SystemUtils.hideInput(this);
		} catch (Exception e) {
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 网络改变监听，网络不可用时提示
	 * **/
	@Override
	public void onNetChange() {
		Chat_LogUtils.i(TAG, "onNetChange");
		// Only loss of the network is shown to the user; regaining it is just logged.
		if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
			ToastCenterUtil.warningShowLong(getApplicationContext(), "当前网络不可用");
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// An enter animation of 0 shows the revealed activity at once while this one slides out to
		// the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	
}
