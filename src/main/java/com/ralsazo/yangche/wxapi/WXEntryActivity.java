/*
 * Lets the user share a coupon web page to WeChat, either to one chat or to the timeline, and then
 * closes. onCreate reads the order number, passes the launching intent to the WeChat API so that
 * responses reach onResp, and shows a chooser dialog. A choice calls shareToWX, which builds the
 * link from the user's phone number and orderNo and sends it. Every result in onResp, the cancel
 * item and onStop each finish the activity.
 */
package com.ralsazo.yangche.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Set from the "orderno" intent extra in onCreate and appended to the share link.
	 */
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		orderNo = getIntent().getStringExtra("orderno");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// This activity is the handler, so any WeChat response carried by the launching intent is
		// delivered to onResp.
		api.handleIntent(activity.getIntent(), this);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请选择分享的方式");
		final String[] items = { "分享给微信好友", "分享到朋友圈", "取消" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 分享给微信好友
					shareToWX(false);
					break;
				case 1:// 分享到朋友圈
					shareToWX(true);
					break;
				case 2:// 取消
					WXEntryActivity.this.finish();
					AppManager.getAppManager().finishActivity(WXEntryActivity.class);
					break;
				default:
					WXEntryActivity.this.finish();
					AppManager.getAppManager().finishActivity(WXEntryActivity.class);
					break;
				}
			}
		});
		// The dialog cannot be dismissed, so the user must pick an item; any index other than 0 or
		// 1 closes the activity, just as cancel does.
		builder.setCancelable(false);
		builder.create().show();
	}

	private void shareToWX(boolean isTimelineCb) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share.example:8080/yangche3/shareWeiXin.jsp?phoneNum=" + AppAplication.getInstance().getUserPhoneNum() + "&orderNo=" + orderNo;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "快来领车必应养车优惠券，这是分享给你的私人福利，点开网页领取吧！";
		msg.description = "我发现了一个很好的养车APP，送超值优惠券，抽空去看看吧，既好用又省钱！";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.laucher);
		// The thumbnail is scaled to 150x150, the full-size bitmap is recycled, and the scaled
		// copy is converted to bytes for the message.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
		thumb.recycle();
		msg.thumbData = SystemUtil.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true posts to the timeline (the 分享到朋友圈 item); false sends to a single chat.
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Appends the current millis to the type to give each request its own id: type "webpage"
		// at millis 1000 gives "webpage1000". A null type gives the millis alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every result code finishes the activity and removes it from AppManager; only success and
		// user cancel also show a toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:// 分享成功！
			ToastUtil.showLong(this, "分享成功");
			finish();
			AppManager.getAppManager().finishActivity(WXEntryActivity.class);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消分享！
			ToastUtil.showLong(this, "您取消了分享");
			finish();
			AppManager.getAppManager().finishActivity(WXEntryActivity.class);
			break;
		default:
			finish();
			AppManager.getAppManager().finishActivity(WXEntryActivity.class);
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The activity is finished whenever it stops, for example when another app comes to the
		// front.
		finish();
	}
}
