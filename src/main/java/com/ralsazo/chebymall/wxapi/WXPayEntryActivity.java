/*
 * WeChat payment callback activity that routes each result by a global flag. When the flag is set,
 * it is cleared, and a successful payment is confirmed with the pay_back service before the order
 * screens close and the evaluation screen opens. When the flag is not set, a success is broadcast
 * as "onlinepayclose" with result 9000 so the listening screen can react. A cancel or an error
 * shows a message and closes the activity.
 */
package com.ralsazo.chebymall.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.activity.BaseActivity;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.ui.CashierActivity;
import com.ralsazo.yangche.ui.EvaluateMechanicActivity;
import com.ralsazo.yangche.ui.FinishedOrdersActivity;
import com.ralsazo.yangche.ui.OrderDetailActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	private ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle data) {
		super.onCreate(data);
		api = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
		api.handleIntent(getIntent(), this);
		// If handleIntent has already dispatched onResp before this line runs, updateOrderStatus
		// creates the dialog itself because the field is still null.
		progressDialog = new ProgressDialog(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent matches the result being handled when this
		// instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		if(com.ralsazo.yangche.AppAplication.getInstance().getIsYangCheOrder()){
			// The flag is cleared before the result is checked, so the next payment takes the
			// other branch unless something sets it again.
			com.ralsazo.yangche.AppAplication.getInstance().setIsYangCheOrder(false);
			if (resp.getType() == 5) {// 类型5：微信支付，成功后再回调后台确认状态
				if (resp.errCode == 0) {
					LogUtils.e("WXPayEntryActivity", "微信支付成功");
					//微信支付成功
					updateOrderStatus();
				} else if(resp.errCode == -2) {
					LogUtils.e("WXPayEntryActivity", "用户取消了微信支付");
					ToastUtil.showLong(this, "取消微信支付");
					finish();
				}else if(resp.errCode == -1){
					LogUtils.e("WXPayEntryActivity", "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
					ToastUtil.showLong(this, "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
					finish();
				}
			}else{
				finish();
			}
		}else{
			if (resp.getType() == 5) {// 类型5：微信支付
				if (resp.errCode == 0) {
					// Result 9000 marks success to whichever receiver listens for this action.
					Intent intent = new Intent("onlinepayclose");
					intent.putExtra("result", "9000");
					sendBroadcast(intent);
					finish();
				} else if(resp.errCode == -2) {
					StringUtil.showToast(this, "您取消了微信支付！");
					finish();
				}else if(resp.errCode == -1){
					StringUtil.showToast(this, "可能的原因：签名错误、项目设置APPID不正确、微信登录异常等。");
					finish();
				}
			}
		}
	}
	
	/**
	 * Shows a progress dialog and reports the trade number and user ID from AppAplication with
	 * result_status 9000 and result_type 2. Every response path dismisses the dialog and finishes
	 * the activity.
	 */
	private void updateOrderStatus() {
		if(this.progressDialog == null)this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("正在获取数据");
		this.progressDialog.setCanceledOnTouchOutside(true);
		this.progressDialog.show();
		RequestParams paramsMap = new RequestParams();
		paramsMap.addParameter("out_trade_no", AppAplication.getInstance().getTradeNo());
		paramsMap.addParameter("result_status", "9000");
		paramsMap.addParameter("result_type", "2");
		paramsMap.addParameter("user_id",AppAplication.getInstance().getUserId_2());
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        String url = "https://pay.service.example:8443/yangche3/service/customer/private/pay_back.do";
		httpVolleyUtils.sendGetSSLRequest(this,  url,paramsMap, new ICallBack(){
            @Override
            public void onSuccess(JSONObject response) {
				final JSONObject pay_back_response = response.optJSONObject("pay_back_response");
				if(pay_back_response!=null){
					// result 1 means the backend confirmed the payment. Any other value closes the
					// activity without a message.
					if(pay_back_response.optInt("result")==1){
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						AppManager.getAppManager().finishActivity(CashierActivity.class);
						AppManager.getAppManager().finishActivity(OrderDetailActivity.class);
						AppManager.getAppManager().finishActivity(FinishedOrdersActivity.class);
						// When jiFen is empty or absent, a generic success text is shown;
						// otherwise the jiFen text itself is the message.
						if(TextUtils.isEmpty(pay_back_response.optString("jiFen"))){
							ToastCenterUtil.sucessShowShort(WXPayEntryActivity.this, "支付成功!");
						}else{
							ToastCenterUtil.sucessShowShort(WXPayEntryActivity.this, pay_back_response.optString("jiFen"));
						}
						Intent intent =new Intent();
						intent.setClass(WXPayEntryActivity.this, EvaluateMechanicActivity.class);
						// The bid ID and mechanic name come from AppAplication, so they must have
						// been stored there before payment started.
						intent.putExtra("bid_id",AppAplication.getInstance().getBidIdPay());
						intent.putExtra("mc_name",AppAplication.getInstance().getMcName());
						startActivity(intent);
						finish();
					}else{
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						finish();
					}
				}else{
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					ToastUtil.showLong(WXPayEntryActivity.this, "支付结果确认失败，请稍后查看订单状态");
					finish();
				}
			}

			@Override
			public void onFailure() {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				ToastUtil.showLong(WXPayEntryActivity.this, "支付结果确认失败，请稍后查看订单状态");
				finish();
			}
		});
	}
	
}
