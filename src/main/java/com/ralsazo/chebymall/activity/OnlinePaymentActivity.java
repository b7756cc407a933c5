/*
 * Lets a shopper pay an order that has already been placed, by Alipay or WeChat, open one of two
 * TransferInfoActivity screens, or split a large order into smaller payments. The order number and
 * amount arrive as intent extras, and a split-state query runs as soon as the screen opens. The
 * isSplitOrder flag decides which number is charged: the current split piece in order_num, or the
 * whole order in orderNum. Payment outcomes reach one shared Handler from the Alipay worker thread
 * or from an "onlinepayclose" broadcast. The Handler then opens PayResultActivity.
 */
package com.ralsazo.chebymall.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.DummyOrder;
import com.ralsazo.chebymall.util.ClickUtils;
import com.ralsazo.chebymall.util.DialogListener;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen is created in onCreate and torn down in onDestroy, which frees the broadcast receiver
 * and the static amount dialog.
 */
public class OnlinePaymentActivity extends BaseActivity {
    /**
     * Number of the whole order from the "orderNum" extra. The split-state query and the split
     * request always use this number, even while a split piece is being paid.
     */
    private String orderNum;
    /**
     * Number of the split piece being paid. It comes from the "order_num" extra or from
     * splitedView, and it is charged only while isSplitOrder is true.
     */
    private String order_num;
    /**
     * Chooses order_num over orderNum in aliPay, wxPay and the result extras. initData sets it,
     * and the split-state callback may turn it on later.
     */
    private boolean isSplitOrder;
    private TextView payInfo;
    private LinearLayout splitOrderlayout;
    /**
     * Amount shown as due, kept as a string. For a split order, the result screen receives it as
     * order_sum after StringUtil.formateDouble.
     */
    private String realPay;
    private TextView realPayView;
    /**
     * WeChat API handle, registered once in initView. wxPay sends its PayReq through this handle.
     */
    private IWXAPI api;
    /**
     * Static, so it is shared by every instance of this activity. Each call to splitSucess
     * replaces it, and onDestroy dismisses and clears it.
     */
    private static Dialog dialog;

    /**
     * Hides the loading overlay once the views and extras are set up. The receiver is registered
     * only after initView and initData have run, and onDestroy unregisters it, so each
     * registration is paired with one removal.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_online_payment);
        initView();
        initData();
        onLoadingComplete();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlinepayclose");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Binds the title bar and the five payment rows. It also creates and registers the WeChat API
     * handle before any row can be tapped, so wxPay never runs with a null api.
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShow();
            }
        });
        ((TextView) findViewById(R.id.title_muddle_text)).setText("支付方式");
        findViewById(R.id.title_right_button).setVisibility(View.GONE);
        payInfo = (TextView) findViewById(R.id.payInfo);
        splitOrderlayout = (LinearLayout) findViewById(R.id.splitOrderlayout);
        realPayView = (TextView) findViewById(R.id.realPay);
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(StringUtil.WX_APP_ID);
        //支付宝支付
        RelativeLayout zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
        // The Alipay row shows the loading overlay first. The overlay is hidden again in either
        // request callback, and nothing is shown when the network check fails.
        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row acts only when ClickUtils.isFastClick returns false. This keeps a
                // double tap from sending two pay requests.
                if (!ClickUtils.isFastClick()) {
                    if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
                        onLoading();
                        aliPay();
                    } else {
                        ToastCenterUtil.warningShowLong(OnlinePaymentActivity.this, "当前网络不可用，请检查网络连接是否正常！");
                    }
                }
            }
        });
        //微信支付
        RelativeLayout weixin = (RelativeLayout) findViewById(R.id.weixin);
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                    if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
                        onLoading();
                        // The overlay is shown before the install check, so the not-installed
                        // branch has to hide it again itself, as it does on the next lines.
                        if (isWXAppInstalledAndSupported()) {
                            wxPay();
                        } else {//未安装微信
                            DialogUtil.showCustomMsgDialog(OnlinePaymentActivity.this, "您还没有安装微信app，请您安装后再继续支付！");
                            onLoadingComplete();
                        }
                    } else {
                        ToastCenterUtil.warningShowLong(OnlinePaymentActivity.this, "当前网络不可用，请检查网络连接是否正常！");
                    }
                }
            }
        });
        /*网银支付*/
        RelativeLayout wangyin = (RelativeLayout) findViewById(R.id.wangyin);
        wangyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                    // The two transfer rows open the same TransferInfoActivity. They differ only
                    // in the boolean "flag" extra, true here and false for the row below.
                    Intent intent = new Intent(getApplicationContext(), TransferInfoActivity.class);
                    intent.putExtra("flag", true);
                    startActivity(intent);
                }
            }
        });
        /*线下支付宝转账*/
        RelativeLayout zfubzhaunzhang = (RelativeLayout) findViewById(R.id.zfubzhaunzhang);
        zfubzhaunzhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                    Intent intent = new Intent(getApplicationContext(), TransferInfoActivity.class);
                    intent.putExtra("flag", false);
                    startActivity(intent);
                }
            }
        });
        /*分批次拆单支付*/
        RelativeLayout splitOrder = (RelativeLayout) findViewById(R.id.splitOrder);
        splitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                   // With isAuto false, a splittable order opens the amount dialog instead of only
                   // updating the info text.
                   getSplitState(false);
                }
            }
        });
    }
    /**
     * Reads the intent extras and starts the split-state request. That request uses only orderNum,
     * so it can start before realPay is read. Its callback is asynchronous and reads realPay only
     * when isAuto is false, which never happens for this first call.
     */
    private void initData() {
        CustomerOrdersActivity.showAll = true;
        orderNum = getIntent().getStringExtra("orderNum");
        //请求订单是否可拆
        getSplitState(true);
        // realPay stays null when the extra is absent. In that case the amount view keeps its
        // layout text, because of the empty check below.
        realPay = getIntent().getStringExtra("realPay");
        LogUtils.i("OnlinePaymentActivity", "订单号：" + orderNum + ",金额：" + realPay);
        if (!TextUtils.isEmpty(realPay)) {
            realPayView.setText("¥" + StringUtil.formateDouble(realPay) + "元");
        }
        //是否是拆分后的订单支付
        if (getIntent().hasExtra("order_num")) {
            Toast.makeText(getApplicationContext(), "订单拆分成功!请在当前页面完成支付！", Toast.LENGTH_LONG).show();
            // Having an "order_num" extra means this screen was opened to pay one piece of an
            // already split order. The split controls are therefore hidden so the piece cannot be
            // split again.
            isSplitOrder = true;
            order_num = getIntent().getStringExtra("order_num");
            LogUtils.i("OnlinePaymentActivity", "订单号：" + orderNum + ",小订单号：" + order_num + ",金额：" + realPay);
            splitOrderlayout.setVisibility(View.GONE);
        } else {
            isSplitOrder = false;
            LogUtils.i("OnlinePaymentActivity", "订单号：" + orderNum + ",金额：" + realPay);
        }
    }
    /**
     * Listens for the "onlinepayclose" broadcast. If the intent carries a "result" extra, the
     * receiver passes "9000" in msg.obj to the same handler that Alipay results use, so it gets
     * the same handling as a 9000 code. Without that extra the screen simply closes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("result")) {// 带支付结果时按支付成功处理
                Message msg = new Message();
                msg.obj = "9000";
                payResultHandler.sendMessage(msg);
            } else {
                finish();
            }
        }
    };
    /*
     * 支付宝直接支付
     */
    private void aliPay() {
        // Asks the server for signed Alipay order fields, with orderstyle "1". It then builds the
        // order string and runs PayTask on a worker thread. The current split piece is charged
        // when isSplitOrder is set, otherwise the whole order.
        RequestParams params = new RequestParams();
        params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
        params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
        params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
        if (isSplitOrder) {
            params.addParameter("ordernum", order_num);
        } else {
            params.addParameter("ordernum", orderNum);
        }
        params.addParameter("orderstyle", 1 + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(getApplicationContext(), "http://api.store.example/appCart/AppShopCart!payForSingleOrderSeverSignNew",
                params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onLoadingComplete();
                        // A status of 0 means the response object carries the fields to sign. Any
                        // other status shows the server's description in a dialog and starts no
                        // payment.
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject response = jsonObject.optJSONObject("response");
                            // Server fields are appended as returned, with no quotes added. The
                            // fixed service, payment_type, _input_charset and it_b_pay values
                            // below are wrapped in double quotes.
                            String orderInfo = "partner=" + response.optString("partner");
                            orderInfo += "&seller_id=" + response.optString("seller_id");
                            orderInfo += "&out_trade_no=" + response.optString("out_trade_no");
                            orderInfo += "&subject=" + response.optString("subject");
                            orderInfo += "&body=" + response.optString("body");
                            orderInfo += "&total_fee=" + response.optString("total_fee");
                            orderInfo += "&notify_url=" + response.optString("notify_url");
                            orderInfo += "&service=\"mobile.securitypay.pay\"";
                            orderInfo += "&payment_type=\"1\"";
                            orderInfo += "&_input_charset=\"utf-8\"";
                            orderInfo += "&it_b_pay=\"30m\"";
                            String sign = response.optString("sign");
                            try {
                                // The signature is URL-encoded before it is appended, so
                                // characters such as '+' or '/' survive in the query-style string.
                                // For example, "a+b" becomes "a%2Bb". If the encoding fails, the
                                // raw signature is used.
                                sign = URLEncoder.encode(sign, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The signature and sign_type come last, after every signed field.
                            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // PayTask.pay blocks until the payment flow returns. It
                                    // therefore runs on its own thread, and the result goes back
                                    // through payResultHandler, which was created on the main
                                    // thread, so the UI work happens there.
                                    PayTask alipay = new PayTask(OnlinePaymentActivity.this);
                                    // Only the first ';'-separated piece of the pay result is
                                    // kept. It goes into the Bundle under payResultCode, and
                                    // msg.obj stays null, so the handler takes its parsing branch.
                                    String[] str = alipay.pay(payInfo, true).split(";");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("payResultCode", str[0]);
                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    payResultHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            DialogUtil.showCustomMsgDialog(OnlinePaymentActivity.this, jsonObject.optString("description"));
                        }
                    }

                    @Override
                    public void onFailure() {//网络超时
                        onLoadingComplete();
                        ToastCenterUtil.warningShowLong(activity, "网络请求超时");
                    }
                });

    }
    /**
     * Requests WeChat prepay data with orderstyle "4" and hands it to the WeChat app as a PayReq.
     * First it sets the app-wide IsYangCheOrder flag to false. sendReq only hands the request
     * over; nothing in this method waits for an outcome.
     */
    private void wxPay() {
        AppAplication.getInstance().setIsYangCheOrder(false);
        RequestParams params = new RequestParams();
        params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
        params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
        params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
        if (isSplitOrder) {
            params.addParameter("ordernum", order_num);
        } else {
            params.addParameter("ordernum", orderNum);
        }
        params.addParameter("orderstyle", 4 + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(getApplicationContext(), "http://api.store.example/appCart/AppShopCart!payForSingleOrderByTencentNew",
                params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            onLoadingComplete();
                            String status = response.optString("status");
                            // Status "0" without a retcode carries the PayReq fields. Status "0"
                            // with a retcode carries an error object. Any other status shows the
                            // description in a dialog.
                            if ("0".equals(status)) {
                                if (!response.has("retcode")) {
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
                                } else {
                                    JSONObject obj = response.optJSONObject("response");
                                    String error = obj.optString("error");
                                    // For NULLORDER the screen closes and the order list opens.
                                    // The description toast is shown for every retcode error, this
                                    // one included.
                                    if (error.equals("NULLORDER")) {
                                        finish();
                                        startActivity(new Intent(getApplicationContext(), CustomerOrdersActivity.class));
                                    }
                                    StringUtil.showToast(OnlinePaymentActivity.this, response.optString("description"));
                                }
                            } else {
                                DialogUtil.showCustomMsgDialog(OnlinePaymentActivity.this, response.optString("description"));
                            }
                        } catch (Exception e) {
                            LogUtils.i("微信支付error：", e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure() {//网络超时
                        onLoadingComplete();
                        ToastCenterUtil.warningShowLong(activity, "网络请求超时");
                    }
                });
    }
    /**
     * Maps one result code to a screen. A non-null msg.obj is used as the code directly, as in the
     * broadcast path. Otherwise the code is parsed out of the payResultCode string. Codes 9000,
     * 8000 and 4000 open PayResultActivity with the code. 6001 does nothing, 6002 shows a network
     * error toast, and any other code is ignored.
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resultCode;
            if (msg.obj != null) {
                resultCode = (String) msg.obj;
            } else {
                // The code is taken from after the first '=' with its first and last characters
                // removed. For example, a piece "k={9000}" splits into "k" and "{9000}", and the
                // substring gives "9000".
                String[] str = msg.getData().getString("payResultCode").split("=");
                resultCode = str[1].substring(1, str[1].length() - 1);
            }
            // For a split order, the result screen also receives the piece number and the
            // formatted amount, so it can tell which piece was paid.
            if ("9000".equals(resultCode)) {
                Intent result = new Intent(OnlinePaymentActivity.this, PayResultActivity.class);
                if (isSplitOrder) {
                    result.putExtra("order_num", order_num);
                    result.putExtra("order_sum", StringUtil.formateDouble(realPay));
                }
                result.putExtra("result", resultCode);
                startActivity(result);
            } else if ("8000".equals(resultCode)) {
                // Same intent as the 9000 branch, differing only in the result code passed on.
                Intent result = new Intent(OnlinePaymentActivity.this, PayResultActivity.class);
                if (isSplitOrder) {
                    result.putExtra("order_num", order_num);
                    result.putExtra("order_sum", StringUtil.formateDouble(realPay));
                }
                result.putExtra("result", resultCode);
                startActivity(result);
            } else if ("4000".equals(resultCode)) {
                Intent result = new Intent(OnlinePaymentActivity.this, PayResultActivity.class);
                if (isSplitOrder) {
                    result.putExtra("order_num", order_num);
                    result.putExtra("order_sum", StringUtil.formateDouble(realPay));
                }
                result.putExtra("result", resultCode);
                startActivity(result);
            } else if ("6001".equals(resultCode)) {
            } else if ("6002".equals(resultCode)) {
                // 6001 falls through with no action, so the user stays on this screen and can
                // choose another method.
                ToastCenterUtil.errorShowLong(OnlinePaymentActivity.this, "网络连接错误");
            }
        }
    };
    /**
     * 判断微信app各种是否安装及支持
     */
    private boolean isWXAppInstalledAndSupported() {
        // Creates and registers a separate API instance just for this check. It returns true only
        // when the WeChat app is installed and also reports API support.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(StringUtil.WX_APP_ID);
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }
    /**
     * Shows the overlay that marks a payment request in progress. onLoadingComplete hides it
     * again.
     */
    private void onLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }
    private void onLoadingComplete() {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }
    /**
     * 拆单成功后的view
     */
    private void splitedView(String onrderNumFinal, String onrderPriceFinal) {
        // Switches the screen to paying one split piece. The pay buttons then charge
        // onrderNumFinal, the amount view shows its price, and the split controls are hidden so no
        // second split starts from here. Callers set isSplitOrder themselves.
        this.order_num = onrderNumFinal;
        this.realPay = onrderPriceFinal;
        realPayView.setText("¥" + StringUtil.formateDouble(onrderPriceFinal) + "元");
        splitOrderlayout.setVisibility(View.GONE);
    }
    /**
     * 获取订单拆单状态
     */
    private void getSplitState(final boolean isAuto) {
        // Queries the split status of the whole order and redraws the info text, amount and split
        // controls from the reply. With isAuto false, a splittable order also opens the amount
        // dialog. Errors are shown in a dialog.
        DummyOrder.getSplitState(getApplicationContext(), orderNum, "", "1", new DummyOrder.ICallBackState() {
            @Override
            public void onSucess(JSONObject object) {
                String resultStr = object.optString("resultStr");
                final String description = object.optString("description");
                final String stepDesc = object.optString("stepDesc");
                String orderAllPriceLeave = object.optString("orderAllPriceLeave ");
                final String priceToPay = object.optString("priceToPay");
                String orderNumNowPrice = object.optString("orderNumNowPrice");
                String orderNumPriceLeave = object.optString("orderNumPriceLeave");
                String orderNumNow = object.optString("orderNumNow");
                payInfo.setVisibility(View.VISIBLE);
                // The info line always starts with the order total, then the description, then
                // stepDesc when it is non-empty.
                if (!TextUtils.isEmpty(stepDesc)) {
                    payInfo.setText("订单总金额：¥" + priceToPay + "\n" + description + stepDesc);
                } else {
                    payInfo.setText("订单总金额：¥" + priceToPay + "\n" + description);
                }
                // These three results mark an order that can still be split. "onewarehouseed"
                // means splitting has started and a remainder is left. That remainder is shown as
                // due and the amount dialog opens at once, whatever isAuto is.
                if (resultStr.equals("onewarehouseed") || resultStr.equals("onewarehouse") || resultStr.equals("warehouses")) {
                    if (resultStr.equals("onewarehouseed")) {
                        realPayView.setText("¥" + StringUtil.formateDouble(orderNumPriceLeave) + "元");
                        StringUtil.showToast(getApplicationContext(), "请继续分批支付！");
                        // Both values are parsed with Double.parseDouble. Empty or non-numeric
                        // strings from the server throw here.
                        splitSucess(Double.parseDouble(orderNumPriceLeave), Double.parseDouble(priceToPay));
                    } else {
                        payInfo.append("大额订单，可选择分批次拆单支付，多渠道支付！");
                        // For the other two splittable results the dialog opens only on a user
                        // tap. The remainder here is the whole realPay from the intent.
                        if (!isAuto) { //非自动状态，选择了分批次支付
                            splitSucess(Double.parseDouble(realPay), Double.parseDouble(priceToPay));
                        }
                    }
                } else if (resultStr.equals("onewarehouseing")) {
                    //拆单支付进行中，显示当前拆分订单号和金额
                    if (!TextUtils.isEmpty(orderNumNowPrice)) {
                        // A split piece is waiting to be paid. Its number and price replace the
                        // whole order as the target of the pay buttons, but only when the server
                        // sends a price.
                        isSplitOrder = true;
                        splitedView(orderNumNow, orderNumNowPrice);
                    }
                } else {
                    ((LinearLayout) findViewById(R.id.dummyLayout)).setVisibility(View.GONE);
                    // Any other result means splitting is not offered, so both split areas are
                    // hidden.
                    splitOrderlayout.setVisibility(View.GONE);
                }
                JSONArray dummyOrderList = object.optJSONArray("dummyOrderList");
                // The detail arrow appears only when earlier split pieces exist. The whole JSON
                // list is passed to SplitDetailActivity as a string.
                if (dummyOrderList != null && dummyOrderList.length() > 0) {
                    LogUtils.i("dummyOrderList", dummyOrderList.toString());
                    ImageView toSplitDetail = (ImageView) findViewById(R.id.toSplitDetail);
                    toSplitDetail.setVisibility(View.VISIBLE);
                    toSplitDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), SplitDetailActivity.class);
                            intent.putExtra("orderNum", orderNum);
                            intent.putExtra("orderSum", priceToPay);
                            intent.putExtra("splits", dummyOrderList.toString());
                            startActivity(intent);
                        }
                    });
                }
            }
            @Override
            public void onError(String desc) {
                DialogUtil.showCustomMsgDialog(OnlinePaymentActivity.this, desc);
            }
        });
    }
    /**
     * 弹出拆单的输入金额的框框
     */
    private void splitSucess(final double residue, final double allPrice) {
        // Builds the amount dialog. residue is the largest amount allowed, and allPrice is the
        // order total that a split must not equal. The dialog is stored in the static field so
        // onDestroy can dismiss it.
        dialog = new Dialog(activity, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.input_money_dialog);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager m = activity.getWindowManager();
        Window window = dialog.getWindow();
        Display d = m.getDefaultDisplay();
        // screenWid is read but the layout uses wrap_content in both directions, so the dialog
        // sizes to its content.
        int screenWid = d.getWidth();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        final EditText input = (EditText) dialog.findViewById(R.id.input);
        final ImageButton clear_btn = (ImageButton) dialog.findViewById(R.id.clear_btn);
        TextView sum = (TextView) dialog.findViewById(R.id.sum);
        // The remainder is shown formatted, and the "all" button fills the same formatted value
        // into the input.
        sum.setText(StringUtil.formateDouble(residue + ""));
        TextView all_pay = (TextView) dialog.findViewById(R.id.all_pay);
        Button comfire = (Button) dialog.findViewById(R.id.comfire);
        final Button cancel = (Button) dialog.findViewById(R.id.cancel);
        // Shows the clear button only while the input has text.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clear_btn.setVisibility(View.VISIBLE);
                } else {
                    clear_btn.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        all_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText(StringUtil.formateDouble(residue + ""));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        comfire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 关闭键盘事件
                 */
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard through the dialog's focused view before the input is
                // checked.
                imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String price = input.getText().toString();
                // Checks run in order: not empty, parses as a double, greater than 0 and at most
                // residue, at most two decimals, not equal to the total. Each failure shows its
                // own warning and keeps the dialog open.
                if (!TextUtils.isEmpty(price)) {
                    final Double money;
                    try {
                        // Text that is not a number warns and returns early, so money is always
                        // set past this point.
                        money = Double.parseDouble(price);
                    } catch (NumberFormatException e) {
                        ToastCenterUtil.warningShowLong(activity, "请输入保留两位小数的金额。");
                        return;
                    }
                    // Example with residue 500: "0" and "500.01" fail here, while "200" and "500"
                    // pass to the decimal check.
                    if (!TextUtils.isEmpty(price) && money > 0 && money <= residue) {
                        LogUtils.i("comfire", money + "");
                        // This runs after the range check, so "100.123" passes the range but is
                        // rejected here.
                        if (judge2Decimal(price)) {
                            dialog.dismiss();
                            // Exact double comparison with the order total. Splitting off the
                            // whole total is refused with a message, and no request is sent.
                            if (money == allPrice) {
                                DialogUtil.showCustomMsgDialog(OnlinePaymentActivity.this, "拆单金额等于原订单金额，可直接支付原订单金额!");
                            } else {
                                // The user must confirm the formatted amount before any request is
                                // sent.
                                DialogUtil.showCustomMsgDialog(activity, "确定", "确定进行分批次支付？" + "\n"
                                        + "此次分批次支付 ¥" + StringUtil.formateDouble(price), new DialogListener() {
                                    @Override
                                    public void onClick() {
                                        getMoney2Pay(money);
                                    }
                                });
                            }
                        } else {
                            ToastCenterUtil.warningShowLong(activity, "请输入保留两位小数的金额。");
                        }
                    } else {
                        ToastCenterUtil.warningShowLong(activity, "请输入大于0且小于等于" + residue + "的金额。");
                    }
                } else {
                    ToastCenterUtil.warningShowLong(activity, "输入的金额不能为空！");
                }
            }
        });
        dialog.show();
    }
    /**
     * 提交输入金额去支付
     * @param money
     */
    private void getMoney2Pay(final double money) {
        // Asks the server to split the whole order, always the "orderNum" extra, by the amount in
        // oneorderprice. On "success" the split state is fetched again with isAuto false, so the
        // screen redraws from the new state. Any other resultStr is shown as a toast.
        try{
            LogUtils.i("getMoney2Pay", money + "");
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
            params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
            params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
            params.addParameter("ordernum", getIntent().getStringExtra("orderNum"));
            // The amount is sent as Double.toString, so 200 is sent as "200.0".
            params.addParameter("oneorderprice", money + "");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(getApplicationContext(), "http://api.store.example/appCart/AppShopCart!dummyOrderFictitious", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        LogUtils.i("输入金额去支付返回", response.toString());
                        String status = response.optString("status");
                        if ("0".equals(status)) {
                            JSONObject object = response.optJSONObject("response");
                            String onrderNumFinal = object.optString("onrderNumFinal");
                            String onrderPriceFinal = object.optString("onrderPriceFinal");
                            String resultStr = object.optString("resultStr");
                            // Only a literal "success" refreshes the state. Any other text from
                            // the server is shown to the user as it is.
                            if (resultStr.equals("success")) {
                                //拆单成功，重新获取拆单状态
                                getSplitState(false);
                            } else {
                                StringUtil.showLongToast(OnlinePaymentActivity.this, resultStr);
                            }
                        } else {
                            ToastCenterUtil.warningShowLong(activity, response.optString("description"));
                        }
                    }catch (Exception e){
                        LogUtils.i("Exception",e.getMessage());
                    }
                }

                @Override
                public void onFailure() {
                    ToastCenterUtil.warningShowLong(activity, "网络请求超时");
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * 判断输入的金额是否正确
     * @param source
     * @return
     */
    private boolean judge2Decimal(String source) {
        // Returns true when the text is digits, optionally after a leading '+', optionally
        // followed by a separator and one or two digits. For example, "12", "12.5" and "+12.50"
        // pass, while "12.345" and "-1" fail.
        boolean flag = false;
        try {
            Pattern pattern = Pattern.compile("^[+]?([0-9]+(.[0-9]{1,2})?)$");
            if (pattern.matcher(source).matches()) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 支付弹框
     */
    private void dialogShow() {
        // Back navigation opens a two-button dialog instead of leaving. "Continue paying" only
        // closes the dialog, and "view orders" closes this screen and opens the order list.
        DialogUtil.showCustomMsgDialog(activity, "继续支付", "查看订单",  "订单已提交" + "\n"
                + "前往我的订单可以继续支付", new DialogListener() {
            @Override
            public void onClick() {

            }
        }, new DialogListener() {
            // finish runs before startActivity, so this screen is not left under the order list.
            @Override
            public void onClick() {
                finish();
                startActivity(new Intent(getApplicationContext(), CustomerOrdersActivity.class));
            }
        });
    }
    /*返回键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted. Returning true stops the default finish, and every
        // other key goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            dialogShow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. If this were skipped, the broadcast
        // receiver would stay registered after the screen closes.
        unregisterReceiver(receiver);
        // The static dialog is dismissed and cleared so a later instance does not find this
        // screen's dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
