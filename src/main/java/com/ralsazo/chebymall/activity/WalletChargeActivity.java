/*
 * Lets the user top up a wallet with the amount and note typed in. The input is checked first.
 * Then, for the method chosen in SelectWalletPayModeActivity ("alipay" until changed), a server
 * request returns either signed order fields, which go to the Alipay PayTask on a new thread, or
 * fields for a WeChat PayReq. Alipay results reach payResultHandler on the main thread, and so
 * does an "onlinepayclose" broadcast carrying a result extra. That handler decides between opening
 * WalletChargeSuccessActivity, finishing, or showing a notice. The price and type fields are
 * shared state: onClick sets price, onActivityResult sets type, both are forwarded to the success
 * screen, and that screen's "chargeDone" broadcast closes this one.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.ClickUtils;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WalletChargeActivity extends BaseActivity implements View.OnClickListener {
    ImageView image_back;
    TextView title_muddle_text;
    RelativeLayout rl_to_select_charge_mode;
    ImageView iv_charge_icon;
    TextView tv_charge_name;
    TextView tv_pay;
    TextView tv_interrupt;
    TextView tv_charge_detail;
    /**
     * Selected payment method. onActivityResult replaces it, onClick compares it with "alipay" and
     * "wechat", and payResultHandler forwards it as the success screen's type extra.
     */
    String type = "alipay";
    EditText et_price;
    EditText et_bz;

    private IWXAPI api;

    /**
     * Both are copied from the inputs on each tv_pay click, before validation. price becomes ""
     * when it does not parse. The validated price is what both requests send and what the success
     * screen later shows.
     */
    String price;
    String note;
    /**
     * Hides the cancellation notice. payResultHandler posts an empty message here 2000 ms after
     * showing tv_interrupt, and onDestroy drops any message still pending.
     */
    Handler toGone = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tv_interrupt.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_charge_activity);

        // The WeChat API is registered under the app id once here, and wxPay later sends its
        // PayReq through this same instance.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(StringUtil.WX_APP_ID);

        iv_charge_icon = (ImageView) findViewById(R.id.iv_charge_icon);
        tv_charge_name = (TextView) findViewById(R.id.tv_charge_name);
        tv_interrupt = (TextView) findViewById(R.id.tv_interrupt);
        tv_charge_detail = (TextView) findViewById(R.id.tv_charge_detail);
        et_price = (EditText) findViewById(R.id.et_price);
        et_bz = (EditText) findViewById(R.id.et_bz);

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("账户充值");

        // 返回
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(this);

        rl_to_select_charge_mode = (RelativeLayout) findViewById(R.id.rl_to_select_charge_mode);
        rl_to_select_charge_mode.setOnClickListener(this);

        // Finishes this screen when WalletChargeSuccessActivity broadcasts "chargeDone". This is
        // needed because the 9000 path starts that screen without finishing this one.
        IntentFilter intentFilter = new IntentFilter("chargeDone");
        chargeDone = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 充值完成后关闭本页面
                finish();
            }
        };

        registerReceiver(chargeDone, intentFilter);

        // receiver is already non-null here because field initializers run before onCreate. Both
        // registrations are undone in onDestroy.
        IntentFilter payCloseFilter = new IntentFilter();
        payCloseFilter.addAction("onlinepayclose");// 线上付款或者微信支付的 关闭广播的接收
        registerReceiver(receiver, payCloseFilter);
    }

    /**
     * The caller has already shown the loading overlay, and both callbacks hide it. On status 0
     * the response fields are joined into a key=value&... order string, with four fixed fields
     * written in double quotes; the sign is then URL-encoded and appended together with sign_type.
     * Any other status shows the server's description in a dialog.
     */
    private void aliPay() {
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
        params.addParameter("price", price);
        params.addParameter("type", "wallet");
        // The note goes URL-encoded with the platform default charset. The price is sent as typed,
        // having already passed the checks in onClick.
        params.addParameter("note", URLEncoder.encode(note));

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(getApplicationContext(),
                "http://mobile.example/appCart/AppShopCart!payForSingleOrderSeverSignRecharge", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                onLoadingComplete();

                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject response = jsonObject.optJSONObject("response");

                    String orderInfo = "partner=" + response.optString("partner");
                    orderInfo += "&seller_id=" + response.optString("seller_id");
                    orderInfo += "&out_trade_no=" + response.optString("out_trade_no");
                    orderInfo += "&subject=" + response.optString("subject");
                    orderInfo += "&body=" + response.optString("body");
                    orderInfo += "&total_fee=" + response.optString("total_fee");
                    orderInfo += "&notify_url=" + response.optString("notify_url");
                    orderInfo += "&service=\"mobile.securitypay.pay\""; //写死  不管他
                    orderInfo += "&payment_type=\"1\""; //写死  不管他
                    orderInfo += "&_input_charset=\"utf-8\"";
                    orderInfo += "&it_b_pay=\"30m\""; //支付宝的超时时间
                    String sign = response.optString("sign");
                    try {
                        // Encoding keeps characters such as '+', '=' or '&' in the sign from
                        // breaking the &-separated string. If UTF-8 were unsupported, the raw sign
                        // would be used.
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

                    // PayTask.pay returns only when the payment flow ends, so it runs on a new
                    // thread. Only the first ';'-separated part of its result is passed on, in a
                    // Bundle, to payResultHandler on the main thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WalletChargeActivity.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(payInfo, true);

                            // Example: for a result beginning "resultStatus={6001};" the part
                            // "resultStatus={6001}" is sent, and the handler reduces it to 6001.
                            String[] s = result.split(";");

                            String ss = s[0];

                            Bundle b = new Bundle();
                            b.putString("payResultCode", ss);

                            Message msg = new Message();
                            msg.setData(b);

                            payResultHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } else {
                    DialogUtil.showCustomMsgDialog(WalletChargeActivity.this, jsonObject.optString("description"));
                }

            }

            @Override
            public void onFailure() {
                onLoadingComplete();
                ToastCenterUtil.warningShowShort(activity, "网络请求超时");
            }
        });
    }

    /**
     * 微信支付
     */
    private void wxPay() {
        AppAplication.getInstance().setIsYangCheOrder(false);

        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
        params.addParameter("price", price);
        params.addParameter("type", "wallet");
        params.addParameter("note", URLEncoder.encode(note));

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(getApplicationContext(),
                "http://mobile.example/appCart/AppShopCart!payForSingleOrderByTencentRecharge", params,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {

                            onLoadingComplete();

                            String status = response.optString("status");
                            // A "0" status that also has a retcode key is handled as an error: a
                            // nested error of NULLORDER finishes the screen, and the description
                            // toast is shown in either case. Without retcode, the nested object
                            // becomes a PayReq sent through api; this method does not wait for or
                            // read the payment outcome.
                            if ("0".equals(status)) {
                                if (response.has("retcode")) {
                                    JSONObject response1 = response.optJSONObject("response");
                                    String error = response1.optString("error");
                                    if (error.equals("NULLORDER")) {
                                        finish();
                                    }

                                    ToastCenterUtil.warningShowShort(WalletChargeActivity.this,
                                            response.optString("description"));

                                } else {
                                    // getJSONObject throws when response is absent. The catch
                                    // below only logs the message, and the loading overlay has
                                    // already been hidden.
                                    JSONObject payJson = response.getJSONObject("response");

                                    PayReq req = new PayReq();
                                    req.appId = payJson.optString("appid");
                                    req.partnerId = payJson.optString("partnerid");
                                    req.prepayId = payJson.optString("prepayid");
                                    req.nonceStr = payJson.optString("noncestr");
                                    req.timeStamp = payJson.optString("timestamp");
                                    req.packageValue = payJson.optString("package");
                                    req.sign = payJson.optString("sign");

                                    api.sendReq(req);
                                }
                            } else {
                                DialogUtil.showCustomMsgDialog(WalletChargeActivity.this,
                                        response.optString("description"));
                            }

                        } catch (Exception e) {
                            LogUtils.i("微信支付error：", e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure() {
                        onLoadingComplete();
                        ToastCenterUtil.warningShowShort(activity, "网络请求超时");
                    }
                });
    }

    /**
     * Created during construction on the main thread, so messages from the payment thread and from
     * receiver are handled there. A message with obj set carries the code directly (receiver puts
     * "9000"). Otherwise the bundle string, e.g. "resultStatus={9000}", is split on '=' and its
     * first and last characters are dropped, giving "9000".
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String payResultCode = null;
            if (msg.obj != null) {
                payResultCode = (String) msg.obj;
            } else {
                Bundle data = msg.getData();
                String payResult = data.getString("payResultCode");

                String[] split = payResult.split("=");
                payResultCode = split[1].substring(1, split[1].length() - 1);

            }

            // 9000 opens the success screen with price and type and leaves this one open until
            // "chargeDone" arrives. 8000 and 4000 only finish this screen, 6001 shows tv_interrupt
            // for two seconds, 6002 shows a network toast, and any other code does nothing.
            if ("9000".equals(payResultCode) || "8000".equals(payResultCode) || "4000".equals(payResultCode)) {
                if ("9000".equals(payResultCode)) {
                    // 跳转到充值成功界面
                    Intent i = new Intent(WalletChargeActivity.this, WalletChargeSuccessActivity.class);
                    i.putExtra("price", price);
                    i.putExtra("type", type);
                    startActivity(i);
                } else {
                    finish();
                }
            } else if ("6001".equals(payResultCode)) {
                tv_interrupt.setVisibility(View.VISIBLE);
                toGone.sendMessageDelayed(new Message(), 2000);
            } else if ("6002".equals(payResultCode)) {
                ToastCenterUtil.warningShowShort(WalletChargeActivity.this, "网络连接错误");
            }

        }
    };

    BroadcastReceiver chargeDone;

    /**
     * 判断是否安装微信
     */
    private boolean isWXAppInstalledAndSupported() {
        // Uses its own IWXAPI instance and returns true only when WeChat is installed and the
        // isWXAppSupportAPI check also passes.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

        // 将该app注册到微信
        msgApi.registerApp(StringUtil.WX_APP_ID);

        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();

        return sIsWXAppInstalledAndSupported;
    }

    /**
     * 显示加载中
     */
    private void onLoading() {
        // Shown just before aliPay or wxPay starts. Every request callback, success or failure,
        // hides it again through onLoadingComplete.
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载中
     */
    private void onLoadingComplete() {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.rl_to_select_charge_mode:
                // onActivityResult matches request code 0 to read the chosen type.
                Intent i = new Intent(WalletChargeActivity.this, SelectWalletPayModeActivity.class);
                startActivityForResult(i, 0);
                break;
            case R.id.tv_pay:
                price = et_price.getText().toString();
                note = et_bz.getText().toString();

                // Validation examples: "abc" fails to parse, so price becomes "" and is rejected.
                // "0" parses to 0 and fails d > 0. "12.345" has three digits after the dot and
                // sets morepoint. "12.34" passes. Any rejection shows a dialog and sends nothing.
                double d = 0.0;
                try {
                    d = Double.parseDouble(price);
                    Log.i("d", "d=" + d);

                } catch (Exception e) {
                    price = "";
                    e.printStackTrace();
                }

                boolean morepoint = false;

                if (price.contains(".")) {
                    String s = price.substring(price.indexOf(".") + 1, price.length());
                    if (s.length() > 2) {
                        morepoint = true;
                    }
                }

                if (price.equals("") || !(d > 0.00) || morepoint) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setMessage("充值金额不正确，请重新输入！");

                    ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.create().show();
                } else {
                    // When isFastClick returns true the click is ignored. Otherwise network
                    // availability is checked before the overlay and the request. For wechat, the
                    // installed-and-supported check also comes first, so nothing is sent when
                    // WeChat is absent.
                    if (type.equals("alipay")) {
                        if (ClickUtils.isFastClick()) {

                        } else if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
                            onLoading();
                            // 支付宝支付
                            // 1.请求服务器生成alipay需要的orderInfo
                            // 2.调用alipay进行支付
                            aliPay();
                        } else {
                            ToastCenterUtil.warningShowShort(WalletChargeActivity.this,
                                    "当前网络不可用，请检查网络连接是否正常！");
                        }
                    } else if (type.equals("wechat")) {
                        if (ClickUtils.isFastClick()) {

                        } else if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
                            if (isWXAppInstalledAndSupported()) {
                                onLoading();
                                wxPay();
                            } else {
                                ToastCenterUtil.errorShowShort(WalletChargeActivity.this, "您还没有安装微信app，请您安装后再继续支付！");
                            }
                        } else {
                            ToastCenterUtil.warningShowShort(WalletChargeActivity.this,
                                    "当前网络不可用，请检查网络连接是否正常！");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the mode picker changes type. The icon and texts change for
        // "alipay" or "wechat", while any other value is stored without touching the views.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            type = data.getStringExtra("type");
            if (type.equals("alipay")) {
                iv_charge_icon.setImageResource(R.drawable.zhifubaozhuanzhang);
                tv_charge_name.setText("支付宝支付");
                tv_charge_detail.setText("支付宝即时到账支付");
            } else if (type.equals("wechat")) {
                iv_charge_icon.setImageResource(R.mipmap.common_weixin3x);
                tv_charge_name.setText("微信支付");
                tv_charge_detail.setText("微信快捷支付");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(chargeDone);

        // Removing pending messages stops a delayed toGone message, or a queued pay result, from
        // running against this destroyed screen.
        payResultHandler.removeCallbacksAndMessages(null);
        toGone.removeCallbacksAndMessages(null);
    }

    /**
     * Reacts to "onlinepayclose". With a result extra it sends "9000" in msg.obj, taking the same
     * path as a successful Alipay result; without one the screen simply finishes. The extra's
     * value itself is never read.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("result")) {
                Message msg = new Message();
                msg.obj = "9000";
                payResultHandler.sendMessage(msg);
            } else {
                finish();
            }
        }
    };
}
