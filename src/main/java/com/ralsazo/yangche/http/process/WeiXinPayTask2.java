/*
 * Runs a WeChat payment in three steps. Off the main thread, it asks the server for a prepay order
 * over SSL. On the main thread, it turns the parsed WxPrepayInfo into a PayReq. It then sends that
 * request through the supplied IWXAPI. A progress dialog is shown between onPreExecute and
 * onPostExecute. The trade number and name are stored on the application object just before the
 * request is sent.
 */
package com.ralsazo.yangche.http.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.HttpUtils;
import com.ralsazo.yangche.http.model.WxPrepayInfo;
import com.ralsazo.yangche.http.parser.WeiXinParser;
import com.ralsazo.yangche.util.Utils;
import com.ralsazo.yangche.wxapi.MD5Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.List;

import org.apache.http.NameValuePair;

public class WeiXinPayTask2 extends AsyncTask<Void,Void,String>{
	private IWXAPI msgApi;
	private PayReq req;
	private Activity activity;
	private ProgressDialog dialog;
	private String out_trade_no;
	private String mc_name;
	private String coupon_id;
	private String xiaoFei;
	private String mechPrePay;

	/**
	 * This shorter constructor leaves xiaoFei and mechPrePay null.
	 */
	public WeiXinPayTask2(IWXAPI msgApi, Activity activity,String out_trade_no,String mc_name,String coupon_id) {
		this.msgApi = msgApi;
		this.activity = activity;
		this.out_trade_no=out_trade_no;
		this.mc_name=mc_name;
		this.coupon_id=coupon_id;
	}
	
	public WeiXinPayTask2(IWXAPI msgApi, Activity activity,String out_trade_no,String mc_name,String coupon_id,String xiaoFei,String mechPrePay) {
		this.msgApi = msgApi;
		this.activity = activity;
		this.out_trade_no=out_trade_no;
		this.mc_name=mc_name;
		this.coupon_id=coupon_id;
		this.xiaoFei=xiaoFei;
		this.mechPrePay=mechPrePay;
	}

	@Override
	protected void onPreExecute() {
		// Being offline only shows a toast here and does not stop doInBackground from running. In
		// that case dialog stays null, which is why onPostExecute checks it.
		if(!Utils.isNetworkConnected(activity)){
			ToastUtil.showShort(activity, R.string.networkError);
		}else{
			dialog = ProgressDialog.show(activity, "提示", "正在支付...");
		}		
	}

	@Override
	protected String doInBackground(Void... params) {	
		 // All query values are joined in as they are. The user id, udid and access token are read
		 // from the application singleton when the task runs. The access_token part is always
		 // present, so the substring taken for the log below always finds it.
		 String url="http://api.carservice.example:8080/yangche3/service/customer/private/V160/tencent_prepay.do?out_trade_no="
					+out_trade_no+"&coupon_id="+coupon_id+"&xiaoFei="+xiaoFei+"&user_id="+AppAplication.getInstance().getUserId_2()+"&mechPrePay="+mechPrePay
					+"&udid="+AppAplication.getInstance().getUdid()+"&access_token="+AppAplication.getInstance().getToken().getAccess_token();
		 // the access token is left out of the log
		 LogUtils.i("加密请求的url", url.substring(0, url.indexOf("&access_token=")));
		 // If SSLGetData throws, the stack trace is printed and the empty string is returned to
		 // onPostExecute.
		 String result="";
		 try {
			result=HttpUtils.SSLGetData(url, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if(dialog!=null){
			dialog.dismiss();
		}
		LogUtils.i("加密请求的结果",result);
		// A null result from the parser is the only case in which the user sees the server error
		// toast instead of the payment request.
		WxPrepayInfo prepayInfo=WeiXinParser.parserToWxPrepayInfo(result);
		if(prepayInfo!=null){
			generatorPayReq(prepayInfo);
		}else{
			ToastUtil.showShort(activity, "服务器异常,请稍后再试");
		}
		
	}
	

	
	/**
	 * Every field except packageValue is copied from the server's prepay reply, including the
	 * signature. packageValue is fixed to Sign=WXPay.
	 */
	private void generatorPayReq(WxPrepayInfo prepayment){
		req=new PayReq();
		req.appId=prepayment.getAppid();
		req.partnerId=prepayment.getPartnerid();
		req.prepayId=prepayment.getPrepayid();
		req.packageValue="Sign=WXPay";
		req.nonceStr=prepayment.getNoncestr();
		req.timeStamp=prepayment.getTimestamp();
		req.sign=prepayment.getSign();
		
		LogUtils.i("提交给微信的参数", req.appId+"--"+req.partnerId+"-"+req.prepayId+"-"+req.packageValue+"-"+req.nonceStr+"-"+req.timeStamp+"-"+req.sign);
		sendWXPayReq(req.appId);
	}
	
	private void sendWXPayReq(String wxAppId){
		// The trade number and name are put on the application object before the request goes out.
		AppAplication.getInstance().setMcName(mc_name);
		AppAplication.getInstance().setTradeNo(out_trade_no);
		// The app id from the server reply is registered with the API before sendReq is called.
		msgApi.registerApp(wxAppId);
		msgApi.sendReq(req);
	}
	
	/**
	 * The lint suppression covers toUpperCase being called without a locale.
	 */
	@SuppressLint("DefaultLocale") 
	private String genAppSign(List<NameValuePair> params,String partnerId) {
		// The method joins the pairs in list order as name=value&, appends key= and the partnerId,
		// and then returns the uppercase MD5 hex of the bytes. For example, [(a,1),(b,2)] with
		// partner k is hashed as a=1&b=2&key=k.
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<params.size();i++){
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(partnerId);
		String appSign=MD5Util.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		return appSign;
	}
	
	
}
