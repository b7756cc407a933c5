/*
 * Receives the result of a WeChat payment and confirms it with the server before moving the user
 * on. onCreate and onNewIntent both pass the incoming intent to the WeChat API, which calls
 * onResp. Only pay-type responses are examined, and any other type just finishes the activity. On
 * success, updateOrderStatus shows a progress dialog and sends the trade number and user id held
 * by the application object to the pay-back service. A confirmed reply opens the mechanic
 * evaluation screen, while a negative reply, a network failure or a user cancel finishes this
 * activity.
 */
package com.ralsazo.yangche.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.CashierActivity;
import com.ralsazo.yangche.ui.EvaluateMechanicActivity;
import com.ralsazo.yangche.ui.NewOrderDetailActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler, View.OnClickListener {

	private IWXAPI api;
	/**
	 * Created in onCreate and created again in updateOrderStatus if it is null; it is dismissed in
	 * both network callbacks.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		progressDialog = new ProgressDialog(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest launch, and parsing the new intent
		// means a reused instance still receives onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 0 means success, -2 means the user cancelled, and -1 is the general failure whose
			// likely causes are logged below.
			if (resp.errCode == 0) {
				LogUtils.e("WXPayEntryActivity", "微信支付成功");
				// 验证微信支付是否ok
				updateOrderStatus();

			} else if (resp.errCode == -2) {
				LogUtils.e("WXPayEntryActivity", "用户取消了微信支付");
				ToastUtil.showLong(this, "取消微信支付");
				finish();
			} else if (resp.errCode == -1) {
				LogUtils.e("WXPayEntryActivity", "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
				ToastUtil.showLong(this, "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
				finish();
			}
		} else {
			finish();
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("支付结果");
		findViewById(R.id.btn_friends).setOnClickListener(this);
		findViewById(R.id.btn_friendsCircle).setOnClickListener(this);
	}

	/**
	 * 验证微信支付的状态
	 */
	private void updateOrderStatus() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在获取数据");
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();

		// Only the success branch of onResp calls this method, so result_status and result_type
		// are sent as fixed values and are not taken from the WeChat response.
		RequestParams params = new RequestParams();
		// out_trade_no
		params.addParameter("out_trade_no", AppAplication.getInstance().getTradeNo());
		// result_status
		// 支付状态码
		params.addParameter("result_status", "9000");
		// result_type
		params.addParameter("result_type", "2");
		// user_id
		params.addParameter("user_id", AppAplication.getInstance().getUserId_2());

		HttpVolleyUtils volleyUtils = new HttpVolleyUtils();
		volleyUtils.sendGetSSLRequest(WXPayEntryActivity.this, "https://secure.example:8443/yangche3/service/customer/private/pay_back.do", params, new ICallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A reply without a pay_back_response object counts as unconfirmed. Inside that
				// object, result 1 means success and any other value means failure.
				if (jsonObject.optJSONObject("pay_back_response") != null) {
					// result
					// 0-失败
					// 1-成功
					if (jsonObject.optJSONObject("pay_back_response").optInt("result") == 1) {
						// A non-empty jiFen string replaces the default success text.
						if (TextUtils.isEmpty(jsonObject.optJSONObject("pay_back_response").optString("jiFen"))) {
							ToastCenterUtil.sucessShowShort(WXPayEntryActivity.this, "支付成功!");
						} else {
							ToastCenterUtil.sucessShowShort(WXPayEntryActivity.this, jsonObject.optJSONObject("pay_back_response").optString("jiFen"));
						}
						// 关闭收银台
						AppManager.getAppManager().finishActivity(CashierActivity.class);
						// 关闭订单详情
						AppManager.getAppManager().finishActivity(NewOrderDetailActivity.class);
						Intent intent = new Intent();
						intent.setClass(WXPayEntryActivity.this, EvaluateMechanicActivity.class);
						intent.putExtra("bid_id", AppAplication.getInstance().getBidIdPay());
						intent.putExtra("mc_name", AppAplication.getInstance().getMcName());
						startActivity(intent);
						finish();

					} else {
						// The failure text is read from the top-level describetion field, not from
						// inside pay_back_response.
						if (TextUtils.isEmpty(jsonObject.optString("describetion"))) {
							ToastCenterUtil.errorShowShort(WXPayEntryActivity.this, "支付失败");
						} else {
							ToastCenterUtil.errorShowShort(WXPayEntryActivity.this, jsonObject.optString("describetion"));
						}
						finish();
					}
				} else {
					ToastCenterUtil.errorShowShort(WXPayEntryActivity.this, "支付结果确认失败，请稍后查看订单状态");
					finish();
				}

			}

			@Override
			public void onFailure() {
				// The progress dialog is dismissed on this path too, so it is closed before the
				// activity finishes whether the request succeeds or fails.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Each button only shows a toast naming its share target.
		switch (v.getId()) {
		case R.id.btn_friends:
			ToastUtil.showLong(this, "分享给微信好友");
			break;
		case R.id.btn_friendsCircle:
			ToastUtil.showLong(this, "分享朋友圈");
			break;
		}
	}
}
