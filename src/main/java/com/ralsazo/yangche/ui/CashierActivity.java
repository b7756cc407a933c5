/*
 * Runs the cashier screen that settles a service order through Alipay or WeChat Pay. initData
 * reads the order from the Intent, then getBestCoupon asks the server for usable coupons and
 * applies the first one. The coupon picker, the prepay dialog and the tip dialog each change the
 * shared fields youhuiMoney, mechPrePay and xiaoFei, and each recomputes needPayPirce for display.
 * Paying sends coupon_id, xiaoFei and mechPrePay to the server for prepay data. An Alipay result
 * returns through mHandler, and a 9000 status leads to updateOrderStatus, which opens the mechanic
 * evaluation screen.
 */
package com.ralsazo.yangche.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.ALiPayPrepayInfo;
import com.ralsazo.yangche.http.model.PayResult;
import com.ralsazo.yangche.http.model.WxPrepayInfo;
import com.ralsazo.yangche.http.parser.ALiPayParser;
import com.ralsazo.yangche.http.parser.WeiXinParser;
import com.ralsazo.yangche.ui.coupon.MyYouhuiquanActivity;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.util.SignUtils;
import com.ralsazo.yangche.util.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Payment channel codes stored in payType and sent to the server as result_type by
	 * updateOrderStatus.
	 */
	private static final String ALIPAY = "1";
	private static final String WEXIN = "2";
	/**
	 * Starts as the service name from the Intent, and initData replaces it with a numeric code; it
	 * is sent to both coupon queries.
	 */
	private String type; // 使用的优惠券的类型
	private String mc_name;
	private String result_status;
	private float price;//订单价格
	private float discounted;//接下来计算得出的参数值
	private String out_trade_no;
	private String subject = "subject";
	private String body = "body";
	private String payType;
	private float xiaoFei;//小费
	/**
	 * Both amounts are in yuan and start at 0 until the prepay dialog or a coupon changes them;
	 * needPayPirce is only displayed and is never sent.
	 */
	private float mechPrePay;//代付款金额
	private float needPayPirce;//需要支付的金额
	private float youhuiMoney;//优惠券面值
	private ProgressDialog progressDialog;
	/**
	 * Index into the tip dialog's choices, so the default 4 preselects the no-tip entry.
	 */
	private int checked=4;
	private ProgressDialog wxDialog;
	TextView tv_price;
	TextView tv_coupon;
	TextView tv_xiaofei;
	TextView tv_couponed;
	TextView tv_needPayment;
	TextView tv_unPay;
	private static final int CHOOSE_COUPON_REQUEST = 1000;
    /**
     * The what codes for messages posted to mHandler; only SDK_PAY_FLAG is posted in this class.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private PayReq req;
    /**
     * Created when the field is initialized; onCreate registers it, and sendWXPayReq registers it
     * again with the app id the server returned.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * SUCCESS matches the Alipay resultStatus for a completed payment, and both values are
	 * reported to the server as result_status.
	 */
	private static final String SUCCESS = "9000";
	private static final String FAIL = "6001";
	private IWXAPI api;
    /**
     * Receives the Alipay result string on the main thread, because PayTask.pay runs on the worker
     * thread started by generatorPayReq.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                // PayResult parses the raw string that PayTask returned; resultStatus holds the
                // code tested below.
                PayResult payResult = new PayResult((String) msg.obj);
                
				String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, SUCCESS)) {
					// Only this branch calls updateOrderStatus; a status of 8000 only sets
					// result_status and notifies no one.
					AppManager.getAppManager().finishActivity(OrderDetailActivity.class);
					result_status=SUCCESS;
					updateOrderStatus();
                } else {
                    // "8000"代表支付结果还在等待确认，按成功处理
                    if (TextUtils.equals(resultStatus, "8000")) {
						result_status = SUCCESS;
                    } else {
                        // 其他值按支付失败处理
						result_status = FAIL;
                    }
                }
                break;
            }
            // Logs the message object and shows it in a toast.
            case SDK_CHECK_FLAG: {
                LogUtils.i("check",msg.obj+"");
                ToastUtil.showShort(activity, "检查结果为：" + msg.obj);
                break;
            }
            default:
                break;
            }
        };
    };
	/**
	 * "0" stands for no coupon; both coupon paths turn an empty id back into "0", and
	 * getBestCoupon checks for it.
	 */
	private String coupon_id="0";
	/**
	 * Every amount on screen uses two decimals, so 5f shows as "5.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Limits typed amounts to two decimals. Typing "5" after "12.34": split[1] is "34", so i =
	 * 2+1-2 = 1 and the filter returns source.subSequence(0, 0), which is empty and rejects the
	 * digit. After "12.3", i = 0 and the digit is accepted.
	 */
	private InputFilter inputFilter = new InputFilter() {


		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (!"".equals(source.toString())) {
				String[] split = dest.toString().split("\\.");
				// The limit applies only when the cursor is after the dot; "12." splits into a
				// single part, so a first decimal digit is always accepted.
				if (split.length > 1 && dstart > dest.toString().indexOf('.')) {
					String s = split[1];
					int i = s.length()+1-2;
					if (i > 0) {
						return source.subSequence(start, end-i);
					}
				}
			}
			return null;
		}
	};
	/**
	 * 通知服务器支付结果
	 */
	private void updateOrderStatus() {
		// Reports the outcome for out_trade_no together with result_status and the payType set by
		// the submit method that started the payment.
		RequestParams params = new RequestParams();
		params.addParameter("out_trade_no", out_trade_no);
		params.addParameter("result_status", result_status);
		params.addParameter("result_type", payType);
		params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendGetSSLRequest(this,
				"https://secure.carapp.example:8443/yangche3/service/customer/private/pay_back.do", params,
				new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// If pay_back_response is missing, getJSONObject throws, this description is shown
				// as a toast, and rootObject stays null, so nothing else happens.
				String describetion = jsonObject.optString("describetion");
				JSONObject rootObject = null;
				try {
					rootObject = jsonObject.getJSONObject("pay_back_response");
				} catch (JSONException e) {
					ToastUtil.showLong(activity, describetion);
					e.printStackTrace();
				}
				// A result of 1 shows the server's jiFen text as the success toast when present,
				// and otherwise a default message.
				if (rootObject != null && rootObject.optInt("result") == 1) {
					if (TextUtils.isEmpty(jsonObject.optJSONObject("pay_back_response").optString("jiFen"))) {
						ToastCenterUtil.sucessShowShort(activity, "支付成功!");
					} else {
						ToastCenterUtil.sucessShowShort(activity,
								jsonObject.optJSONObject("pay_back_response").optString("jiFen"));
					}
					// The bid id and mc name come from the application instance; sendWXPayReq
					// stores mc_name there on the WeChat path.
					Intent intent = new Intent();
					intent.setClass(activity, EvaluateMechanicActivity.class);
					intent.putExtra("bid_id", AppAplication.getInstance().getBidIdPay());
					intent.putExtra("mc_name", AppAplication.getInstance().getMcName());
					startActivity(intent);
					// Closes this screen and the order detail screen, so going back from the
					// evaluation screen does not return to a paid order.
					AppManager.getAppManager().finishActivity(CashierActivity.class);
					AppManager.getAppManager().finishActivity(NewOrderDetailActivity.class);
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.showLong(activity, "服务器异常");
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier);
		setTitle(this, "车必应收银台");
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// initView must run first, because initData writes to the TextViews it looks up.
		initView();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	private void initData() {
		Intent intent = getIntent();
		// Defaults to 0 when no price extra is passed, and both price labels then show "0.00元".
		price = intent.getFloatExtra("price", 0);
		out_trade_no = intent.getStringExtra("out_trade_no");
		mc_name = intent.getStringExtra("mc_name");
		subject = intent.getStringExtra("subject");

		tv_price.setText(decimalFormat.format(price)+"元");
		tv_needPayment.setText(decimalFormat.format(price)+"元");
		type = intent.getStringExtra("type");
		// Maps the six known service names to codes "1" to "6"; any other value, including null,
		// passes through unchanged.
		if ("安装轮毂".equals(type)) {
			type = "1";
		} else if ("协助维修".equals(type)) {
			type = "2";
		} else if ("道路救援".equals(type)) {
			type = "3";
		} else if ("保养维护".equals(type)) {
			type = "4";
		} else if ("代加油洗车".equals(type)) {
			type = "5";
		} else if ("协助事故处理".equals(type)) {
			type = "6";
		}
		// Runs last because the request sends the type code and price set above.
		getBestCoupon();//初始化数据的时候查询优惠券对象

	}
	@Override
	public void initView() {
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_xiaofei = (TextView) findViewById(R.id.tv_xiaofei);
		tv_couponed = (TextView) findViewById(R.id.tv_couponed);
		tv_needPayment = (TextView) findViewById(R.id.tv_needPayment);
		tv_unPay = (TextView) findViewById(R.id.tv_cashier_unPay);
		// Only the back view gets its listener here; onClick sends unknown ids to the base class.
		activity.findViewById(R.id.tv_reback).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tv_reback){
			alert();
		}else if (id == R.id.ll_alipay) {
			submitAlipay();
		}else if (id == R.id.ll_wxpay) {
			submitWeixin();
		}else if (id == R.id.layout_cashier_youhuiquan) {
        	LogUtils.i("选择优惠券","选择优惠券");
			Intent i = new Intent(this, MyYouhuiquanActivity.class);
			// user_id must be a decimal integer string, or parseInt throws NumberFormatException.
			i.putExtra("user_id", Integer.parseInt(user_id));
			i.putExtra("classification", "use");
			// Converts through the string form, so 12.3f arrives as 12.3 and not as
			// 12.300000190734863, which a direct float-to-double widening would give.
			i.putExtra("price", Double.parseDouble(price+""));
			i.putExtra("type", type);
			startActivityForResult(i, CHOOSE_COUPON_REQUEST);
        }else if(id == R.id.layout_cashier_daifujin){
        	final AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        	builder.setTitle("代付款");
        	View view = View.inflate(this, R.layout.dialog_edittext_daifujin, null);
        	final EditText editText = (EditText) view.findViewById(R.id.et_dialog_edittext_daifujin);
			// Attaches the two-decimal filter defined above to the prepay input.
			editText.setFilters(new InputFilter[]{inputFilter});
        	builder.setView(view);
        	builder.setPositiveButton("确定",
        			new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					String importDaifujin = editText.getText().toString();
        					// A blank field or a lone dot counts as 0, because Float.valueOf would
        					// throw on either.
        					if(TextUtils.isEmpty(importDaifujin) || ".".equals(importDaifujin)){
        						mechPrePay = Float.valueOf("0");//如果是空值的话给个0值
        					}else{
        						mechPrePay = Float.valueOf(importDaifujin);
        					}
        					if(mechPrePay==0){
        						tv_unPay.setText("");
        					}else{
								tv_unPay.setText(decimalFormat.format(mechPrePay));
							}
        					// Example with price 100, coupon 20, tip 5 and prepay 30: 100+5+30-20
        					// = 115. With price 50 and coupon 60, the first branch gives 5+30+0.01
        					// = 35.01.
        					if((price-youhuiMoney)<=0){//如果优惠金额不小于总金额
        						needPayPirce = (float) (xiaoFei+mechPrePay+0.01);
        					}else{
        						needPayPirce = price+xiaoFei+mechPrePay-youhuiMoney;//应付金额=总金额+小费+代付款-优惠金额
        					}
							// Keeps at least 0.01 to pay when every part is zero.
							if(needPayPirce<=0){
								needPayPirce = 0.01f;
							}
        					tv_needPayment.setText(decimalFormat.format(needPayPirce)+"元");
        				}
        			});
        	builder.setNegativeButton("取消", null);
        	builder.show();
        }else if(id == R.id.layout_cashier_xiaofei){
			showXiaoFeiDialog();
        }else{
			super.onClick(v);
		}
		
	}
	private void showXiaoFeiDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择小费");
		final String[] tipLabels = {"5元","10元","20元","30元","不给小费"};
			// Saves the selection as it was when the dialog opened, so Cancel can restore it.
			final int checked = this.checked;
		float[] items = {5f,10f,20f,30f,0f};
		builder.setSingleChoiceItems(tipLabels,checked, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CashierActivity.this.checked = which;
				// Tapping a choice sets the tip at once; Cancel below undoes this, and only OK
				// recomputes the amount due.
				xiaoFei = items[which];
				if(which==tipLabels.length-1){
					xiaoFei = 0;
				}
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_xiaofei.setText(decimalFormat.format(xiaoFei)+"元");

				// Uses the same formula as the prepay dialog.
				if((price-youhuiMoney)<=0){//如果优惠金额不小于总金额
					needPayPirce = (float) (xiaoFei+mechPrePay+0.01);
				}else{
					needPayPirce = price+xiaoFei+mechPrePay-youhuiMoney;//应付金额=总金额+小费+代付款-优惠金额
				}
				LogUtils.i("应付金额",needPayPirce+"");
				tv_needPayment.setText(decimalFormat.format(needPayPirce)+"元");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restores both the selected index and the tip amount from the saved selection.
				CashierActivity.this.checked = checked;
				xiaoFei = items[checked];
			}
		});
		builder.show();
	}
	@Override
	public void onBackPressed() {
		alert();
	}
	private void alert(){
		// Both onBackPressed and the back view end up here, so leaving the screen always asks for
		// confirmation first.
		AppDialog.alert(activity, new AppDialogWrap("确认要放弃付款?"){

			@Override
			public void confirm() {
				finish();
			}
			
		});
	}
	private void submitAlipay(){
		// The server receives the order, the coupon and the extra amounts, not the local
		// needPayPirce; the amount it returns becomes total_fee in generatorPayReq.
		String url="https://secure.carapp.example:8443/yangche3/service/customer/private/V160/ali_order_query.do?"+"out_trade_no="+out_trade_no+"&coupon_id="+coupon_id+"&xiaoFei="+xiaoFei+"&user_id="+AppAplication.getInstance().getUserId_2()+"&mechPrePay="+mechPrePay+"&udid="
				+ AppAplication.getInstance().getUdid()
				+ "&access_token="
				+ AppAplication.getInstance().getToken().getAccess_token();

		// Set before the request so that updateOrderStatus reports the Alipay channel.
		payType = ALIPAY;
		showDialog("支付...");
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendGetSSLRequest(this, url, null, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dialog.dismiss();
				if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
					// A null parse result ends the flow with no message.
					ALiPayPrepayInfo prepayInfo = ALiPayParser.parserToALiPayPrepayInfo(jsonObject.toString());
					LogUtils.i("RequestBySSLTask支付宝预支付结果", String.valueOf(prepayInfo));
					if(prepayInfo != null){
						generatorPayReq(prepayInfo);
					}
				} else {
					ToastUtil.showLong(activity,"服务器异常请稍候再试");
				}
			}

			@Override
			public void onFailure() {
				dialog.dismiss();;
				ToastUtil.showLong(activity,"服务器异常请稍候再试");
			}

		});
	}
    /**
     * Appended after the signature in generatorPayReq, so it is outside the signed text.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
	private void submitWeixin() {
		// Checks the network before any dialog opens, so an offline tap shows only a toast.
		if(!Utils.isNetworkConnected(activity)){
			ToastUtil.showShort(activity, R.string.networkError);
		}else{
			wxDialog = ProgressDialog.show(activity, "提示", "正在支付...");
			payType = WEXIN;
			try{
				// Each exit path below dismisses wxDialog, including the catch block for any
				// exception thrown while sending the request.
				if (msgApi.isWXAppInstalled()) {
					AppAplication.getInstance().setIsYangCheOrder(true);//表示来自养车服务支付
					String url="https://secure.carapp.example:8443/yangche3/service/customer/private/V160/tencent_prepay.do?"+"out_trade_no="+out_trade_no+"&coupon_id="+coupon_id+"&xiaoFei="+xiaoFei+"&user_id="+AppAplication.getInstance().getUserId_2()+"&mechPrePay="+mechPrePay+"&udid="
							+ AppAplication.getInstance().getUdid()
							+ "&access_token="
							+ AppAplication.getInstance().getToken().getAccess_token();

					HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
					httpVolleyUtils.sendGetSSLRequest(this, url, null, new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							wxDialog.dismiss();
							String result = jsonObject.toString();
							LogUtils.i("WxPrepayInfo",result);
							// A result other than 1 shows the server's description, or a generic
							// message when it has none.
							if(jsonObject.optInt("result") != 1){
								if(TextUtils.isEmpty(jsonObject.optString("describetion"))){
									ToastUtil.showShort(activity, "服务器异常,请稍后再试");
								}else{
									ToastUtil.showShort(activity, jsonObject.optString("describetion"));
								}
							}else{
								WxPrepayInfo prepayInfo = WeiXinParser.parserToWxPrepayInfo(result);
								if(prepayInfo != null){
									generatorPayReq(prepayInfo);
								}else{
									ToastUtil.showShort(activity, "服务器异常,请稍后再试");
								}
							}
						}

						@Override
						public void onFailure() {
							wxDialog.dismiss();
							ToastUtil.showShort(activity, "服务器异常,请稍后再试");
						}

					});
				}else{
					wxDialog.dismiss();
					ToastUtil.showLong(activity, "请先安装微信客户端!");
				}
			}  catch (Exception e) {
				wxDialog.dismiss();
				e.printStackTrace();
				ToastUtil.showShort(activity, "服务器异常,请稍后再试");

			}
			
		}
	}
	/**
	 * Builds and signs the Alipay order string from the server's prepay data, then runs the
	 * blocking PayTask on a worker thread.
	 */
	private void generatorPayReq(ALiPayPrepayInfo prepayment){
		// 商户号
		String partner = prepayment.getPartner();
		// 销售员账号
		String seller = prepayment.getSeller();
		String privateKey = prepayment.getPrivateKey();
		
		// The string is key="value" pairs joined by &; the signature covers exactly this text, so
		// the pairs must be final before SignUtils.sign runs.
		String orderInfo = "partner=" + "\"" + partner + "\"";
		orderInfo += "&seller_id=" + "\"" + seller + "\"";
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + prepayment.getRealPay() + "\"";
		orderInfo += "&notify_url=" + "\"" + prepayment.getNotify_url() + "\"";
		
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		
		// 未付款交易的超时时间 30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		orderInfo += "&return_url=\"m.alipay.com\"";

		// Signs with the private key from the prepay response.
		String sign = SignUtils.sign(orderInfo,privateKey);
		try {
			// The signature is URL-encoded before it is added; if encoding fails, the raw
			// signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The format is orderInfo&sign="..."&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		
		Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // Posts the result string to mHandler so it is handled on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
		
		// 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
		// The dialog is created once and cannot be cancelled; onResume and onPause dismiss it when
		// the Alipay screen takes over or returns.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在调用支付宝...");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
        payThread.start();
	}
	
	/**
	 * 微信
	 */
	@Override
	public void onReq(BaseReq req) {
		
		
	}
	@Override
	public void onResp(BaseResp resp) {
		
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		// setIntent runs first so getIntent returns the new Intent; handleIntent dispatches WeChat
		// callbacks to onReq and onResp.
		msgApi.handleIntent(intent, this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every non-cancelled result is handled, and data is read without a null check.
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case CHOOSE_COUPON_REQUEST:
				Bundle bundle = data.getExtras();
				MyCoupon mc = (MyCoupon) bundle.get("mc");
				// An empty id falls back to the "0" no-coupon value.
				coupon_id = mc.getId();
				if(TextUtils.isEmpty(coupon_id)){
					coupon_id = "0";
				}
				String couponDescription = mc.getDescription();
                youhuiMoney = Float.parseFloat(mc.getMoney());//优惠券金额
				tv_coupon.setText(couponDescription);
				// A coupon at or above the price is shown as price minus 0.01; with price 30 and a
				// coupon of 50, the label shows "29.99元".
				if(youhuiMoney>=price){
						tv_couponed.setText(decimalFormat.format(price-0.01)+"元");
				}else{
					tv_couponed.setText(decimalFormat.format(youhuiMoney)+"元");
				}
				// The subtraction goes through the float's string form: "30.1" minus "10.05" gives
				// exactly 20.05 before floatValue.
				BigDecimal price_big = new BigDecimal(""+price);
				BigDecimal youhuiMoney_big = new BigDecimal(""+youhuiMoney);
				discounted = (price_big.subtract(youhuiMoney_big)).floatValue();//优惠后的金额
				if(discounted<=0){
					discounted = 0.01f;
				}
				// Example: price 30, coupon 10, tip 5, prepay 0 gives 0+5+20 = 25.00.
				needPayPirce = mechPrePay+xiaoFei+discounted;
				if(needPayPirce<=0){
					needPayPirce = 0.01f;
				}
				LogUtils.i("应付金额",needPayPirce+"");
				tv_needPayment.setText(decimalFormat.format(needPayPirce)+"元");
				break;

			default:
				break;
			}
		}
	}
	private void getBestCoupon() {
		RequestParams params = new RequestParams();
		params.addParameter("userId", AppAplication.getInstance().getUserId_2());
		params.addParameter("type", type);
		params.addParameter("price", price+"");
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		// Posts userId, type and price, and applies the first usable coupon returned.
		httpVolleyUtils.sendPostRequest(this, "http://www.carapp.example:8080/yangche3/youHuiQuanController/getUseableYouhuiquanList_new.do", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {

				HashMap<String, Object> problems = new HashMap<>();
				ArrayList<MyCoupon> list = new ArrayList<>();
				String description = jsonObject.optString("description");
				JSONObject response = jsonObject.optJSONObject("get_useableyouhuiquan_response");
				// A missing response block ends the method silently, and the coupon label is left
				// unchanged.
				if (response == null) {
					return;
				}

				String result = response.optString("result");
				JSONArray coupon_list = response.optJSONArray("youHuiQuanVO");
				if (coupon_list != null) {
					for (int i = 0; i < coupon_list.length(); i++) {
						try {
							JSONObject c = (JSONObject) coupon_list.get(i);
							String date = c.optString("createDate");
							String value = c.optString("denominationValue");
							String discount = c.optString("discount");
							String out_date = c.optString("expirationTime");
							String info = c.optString("info");
							String is_out = c.optString("isExpira");
							String ori = c.optString("origin");
							String url = c.optString("picUrl");
							String reduce = c.optString("reduce");
							String series_type = c.optString("series_type");
							String status = c.optString("status");
							String type = c.optString("type");
							String limit = c.optString("useLimit");
							String id = c.optString("youHuiQuanId");
							String money = c.optString("youhuiMoney");
							// Cuts the value to two decimals without rounding: "12.345" becomes
							// "12.34", and "12.3" stays as it is.
							int d = money.indexOf('.');
							if(d >= 0 && money.length()>d+2){
								money = money.substring(0, d+3);
							}
							String tab = c.optString("tab");
							String remainDay = c.optString("remainDay");
							String des;
							//series_type 0代金券 1折扣券 其他满减券
							if (series_type.equals("0")) {
								des = "使用" + value + "元优惠券";
							} else if (series_type.equals("1")) {
								// Moves the decimal point one place to the right, so a discount of
								// "0.85" is shown as 8.5.
								Double dis = BigDecimal.valueOf(Double.parseDouble(discount)).movePointRight(1).doubleValue();
								des = "使用" + dis + "折优惠券";
							} else {
								des = "使用减" + reduce + "元满减优惠券";
							}
							MyCoupon mc = new MyCoupon(date, value,
									discount, out_date, info, is_out, ori,
									url, reduce, series_type, status,
									type, limit, id, money, des,tab,remainDay);
							// Keeps only coupons with status "1" and isExpira "N"; a malformed
							// entry is skipped by the catch.
							if(status.equals("1")){//只保留status为1且isExpira为N的优惠券
								if(is_out.equals("N")){
									list.add(mc);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					problems.put("description", description);
					problems.put("result", result);
					problems.put("list1", list);
				}
				if(problems != null && !problems.isEmpty()){
					ArrayList<MyCoupon> listCoupon = (ArrayList<MyCoupon>) problems.get("list1");
					if(listCoupon !=null && listCoupon.size()>0){
						MyCoupon mc = listCoupon.get(0);
						// Applies the first coupon only while none is chosen, so a coupon already
						// picked in onActivityResult is not replaced.
						if (TextUtils.isEmpty(coupon_id) || "0".equals(coupon_id)) {
							coupon_id = mc.getId();
							if(TextUtils.isEmpty(coupon_id)){
								coupon_id = "0";
							}
							String couponDescription = mc.getDescription();
							youhuiMoney = Float.parseFloat(mc.getMoney());//优惠券金额
							tv_coupon.setText(couponDescription);
							// Uses the same display cap and BigDecimal subtraction as
							// onActivityResult.
							if(youhuiMoney>=price){
								tv_couponed.setText(decimalFormat.format(price-0.01)+"元");
							}else{
								tv_couponed.setText(decimalFormat.format(youhuiMoney)+"元");
							}

							BigDecimal price_big = new BigDecimal(""+price);
							BigDecimal youhuiMoney_big = new BigDecimal(""+youhuiMoney);
							discounted = (price_big.subtract(youhuiMoney_big)).floatValue();//优惠后的金额
							LogUtils.i(TAG, "price:"+price+" xiaoFei:"+xiaoFei+" mechPrePay:"+mechPrePay+" discounted:"+discounted);
							needPayPirce = mechPrePay+xiaoFei+discounted;
							if(needPayPirce<=0){
								needPayPirce = 0.01f;
							}
							tv_needPayment.setText(decimalFormat.format(needPayPirce)+"元");
						}else{
							tv_coupon.setText("无可用优惠券");
						}

					}
				}else{
					tv_coupon.setText("无可用优惠券");
				}
			}

			@Override
			public void onFailure() {

			}
		});
	}
	
	/**
	 * 生成订单参数
	 */
	private void generatorPayReq(WxPrepayInfo prepayment)
	{
		// Copies the server-signed fields into the request unchanged; packageValue is the fixed
		// value "Sign=WXPay".
		req = new PayReq();
		req.appId = prepayment.getAppid();
		req.partnerId = prepayment.getPartnerid();
		req.prepayId = prepayment.getPrepayid();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = prepayment.getNoncestr();
		req.timeStamp = prepayment.getTimestamp();
		req.sign = prepayment.getSign();
		sendWXPayReq(req.appId);
	}
	
	/**
	 * 发送微信订单请求
	 */
	private void sendWXPayReq(String appId)
	{
		//更新mc_name,trade_no
		AppAplication.getInstance().setMcName(mc_name);
		// Stores mc_name and the trade number on the application instance; updateOrderStatus reads
		// the mc name from there.
		AppAplication.getInstance().setTradeNo(out_trade_no);
		// Registers with the app id from the prepay data, then sends the request.
		msgApi.registerApp(appId);
		msgApi.sendReq(req);
	}
}
