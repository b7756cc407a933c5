/*
 * Shows the details of one service order, identified by the "bid_id" intent extra, and turns its
 * status into a matching screen with the next action the user can take. Each time the screen
 * resumes it posts the bid id and user id to the server and parses the reply into an
 * OrderDetailInfo. The reply's bid status picks which panels are visible and what the shared
 * action button says, and the price fields give the amount still to pay. Taps are handled in
 * onClick, which reads the same cached order, status, complaint state and payable amount to pick
 * the next screen or request.
 */
package com.ralsazo.yangche.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.DialogUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.OrderDetailInfo;
import com.ralsazo.yangche.ui.fragment.LocationActivity;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.wxapi.WXEntryActivity;

import java.text.DecimalFormat;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the share icon works before the first successful load, because the click handler returns
 * early while orderDetailInfo is still null.
 */
public class NewOrderDetailActivity extends BaseActivity {

    private TextView tv_dingdanbianhao, tv_dingdanzhuangtai, tv_fuwuduixiang, tv_jishiname, tv_fuwuxiangmu,
            tv_fuwshijian, tv_shensuzhuangtai, tv_title_fuwushijian;

    private TextView tv_usercomment, tv_usercommentdate;

    private RatingBar rb_userstar;

    private ImageView iv_share;

    private CircleImageView iv_jishitouxiang;

    private LinearLayout ll_quxiaoxiangqing, ll_done_money;

    /**
     * Formats every money value with exactly two decimals, so 12.5 shows as "12.50" and 3 shows as
     * "3.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Panels switched on and off per bid status: the price row, the locate-technician row, the
     * review panel and the bottom action bar.
     */
    private RelativeLayout rl_jiage, rl_chakanweizhi, rl_pinglunxiangqing, rl_buttonspace;

    // 已完成订单的
    private TextView tv_done_jiage, tv_done_youhuiquan, tv_done_yiyouhui, tv_done_daifuwkuan, tv_done_xiaofei,
            tv_done_shifukuan;

    // 取消订单的
    private TextView tv_cancle_quxiaoren, tv_cancle_quxiaoyuanyin, tv_cancle_quxiaoshijian, tv_cancle_beizhu;

    // 服务中的
    private TextView tv_cancleservice, tv_pingjia, tv_jiage;

    /**
     * Order id taken from the launching intent. Each detail fetch uses it, and it is passed
     * unchanged to the cancel and share screens.
     */
    String bid_id;

    /**
     * Status code from the last successful load. It controls both the layout built in the response
     * handler and which branch onClick takes for the action button and the appeal row.
     */
    int bid_status;

    /**
     * Who raised the appeal as the server reports it. Only "USER" and "MECH" are mapped to a
     * display name.
     */
    String complainant;

    /**
     * Appeal state from the last load, where -1 means cancelled, 0 none, 1 in progress and 2
     * finished. It picks the appeal label and the screen that the appeal row opens.
     */
    int complaint_status;

    String complaint_comment;

    String complaint_time;

    /**
     * A value of -1 means the appeal window has closed, and onClick then refuses to start a new
     * appeal.
     */
    int complaint_time_status;

    /**
     * Money parts of the order. mechPrePay holds the server's amount collected on the technician's
     * behalf, and discounted holds the discount after it is capped below the price.
     */
    float price, mechPrePay = 0, xiaoFei = 0, discounted = 0;

    String youhuiMoney = "0.0";

    /**
     * Stays null until a load succeeds. It is replaced on every later load, so each click reads
     * the latest data.
     */
    OrderDetailInfo orderDetailInfo;

    /**
     * Amount still to pay, worked out as price + tip + mechanic prepay - discount. It is passed as
     * "realPay" when the user goes to pay.
     */
    float needPayPirce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because initView looks up every view by id
        // in it.
        setContentView(R.layout.activity_new_order_detail);
        bid_id = getIntent().getStringExtra("bid_id");
        // Views are bound only here. The data load happens in onResume, so the first fetch also
        // comes after this.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the status after the user comes back from the cancel,
        // appeal, rating or payment screens.
        getOrderDetail(bid_id);
    }

    @Override
    public void initView() {
        // The base class setup runs first, then every view reference used by the response handler
        // and onClick is cached once.
        super.initView();
        tv_dingdanbianhao = (TextView) findViewById(R.id.tv_ordernumber);
        tv_dingdanzhuangtai = (TextView) findViewById(R.id.tv_orderstatus);
        tv_fuwuduixiang = (TextView) findViewById(R.id.tv_car);
        iv_jishitouxiang = (CircleImageView) findViewById(R.id.iv_technicianatar);
        tv_jishiname = (TextView) findViewById(R.id.tv_technicianname);
        tv_fuwuxiangmu = (TextView) findViewById(R.id.tv_servicename);
        tv_fuwshijian = (TextView) findViewById(R.id.tv_servicetime);
        tv_shensuzhuangtai = (TextView) findViewById(R.id.tv_shensuzhuangtai);

        iv_share = (ImageView) findViewById(R.id.iv_share);

        tv_title_fuwushijian = (TextView) findViewById(R.id.tv_title_fuwushijian); // 为了区分是预约时间 还是服务时间
        // 完成的订单
        ll_done_money = (LinearLayout) findViewById(R.id.ll_done_money);
        tv_done_jiage = (TextView) findViewById(R.id.tv_price);
        tv_done_youhuiquan = (TextView) findViewById(R.id.tv_youhuiquan);
        tv_done_yiyouhui = (TextView) findViewById(R.id.tv_yiyouhui);
        tv_done_daifuwkuan = (TextView) findViewById(R.id.tv_daishoukuan);
        tv_done_xiaofei = (TextView) findViewById(R.id.tv_xiaofei);
        tv_done_shifukuan = (TextView) findViewById(R.id.tv_shifukuan);

        rl_jiage = (RelativeLayout) findViewById(R.id.rl_jiage);
        tv_jiage = (TextView) findViewById(R.id.tv_servicing_jiage);
        rl_chakanweizhi = (RelativeLayout) findViewById(R.id.rl_chakanweizhi);
        // 取消的订单
        ll_quxiaoxiangqing = (LinearLayout) findViewById(R.id.ll_quxiaoxiangqing);
        tv_cancle_quxiaoren = (TextView) findViewById(R.id.tv_quxiaoren);
        tv_cancle_quxiaoyuanyin = (TextView) findViewById(R.id.tv_quxiaoyuanyin);
        tv_cancle_quxiaoshijian = (TextView) findViewById(R.id.tv_quxiaoshijian);
        tv_cancle_beizhu = (TextView) findViewById(R.id.tv_quxiaobeizhu);
        // 服务中的订单
        rl_buttonspace = (RelativeLayout) findViewById(R.id.rl_buttonspace);
        tv_cancleservice = (TextView) findViewById(R.id.tv_quxiaodingdan);
        tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);

        rl_pinglunxiangqing = (RelativeLayout) findViewById(R.id.rl_pinglunxiangqing);
        rb_userstar = (RatingBar) findViewById(R.id.rb_userstar);
        // The rating bar only displays the stars the user already gave, so touch input is turned
        // off.
        rb_userstar.setEnabled(false);// 不可点击
        tv_usercomment = (TextView) findViewById(R.id.tv_usercomment);
        tv_usercommentdate = (TextView) findViewById(R.id.tv_usercommentdate);
    }

    /**
     * Sends one detail request for the given order and fills the whole screen from the reply. With
     * no network it returns silently, and the old contents stay on screen.
     */
    private void getOrderDetail(String bidId) {
        if (isNetworkConnected(activity)) {
            // The progress dialog opened here is closed in both the success and the failure
            // callback.
            showDialog("正在获取数据...");
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("bid_id", bidId));
            nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
            // The request carries the order id and the current user's id as POST parameters.
            RequestParams params = new RequestParams();
            params.addParameter("bid_id", bidId);
            params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
            HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
            httpVolleyUtils.sendPostRequest(this, "https://server.example:8443/yangche3/service/customer/private/get_cust_bid_info_new_121.do", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The dialog is closed before the reply is checked, so it never stays open,
                    // even when the result code is not 1.
                    dialog.dismiss();
                    if (jsonObject != null) {
                        // The reply wraps everything in "get_cust_bid_info_response". Inside it,
                        // "result" equal to 1 means success and "userInfo" holds the order fields.
                        JSONObject get_cust_finished_bid_info_response = jsonObject.optJSONObject("get_cust_bid_info_response");
                        int result = get_cust_finished_bid_info_response.optInt("result");
                        try {
                            if (result == 1) { // 1，表示成功
                                JSONObject userInfo = get_cust_finished_bid_info_response.optJSONObject("userInfo");
                                // fastjson maps the userInfo object onto OrderDetailInfo by field
                                // name.
                                orderDetailInfo = JSON.parseObject(userInfo.toString(), OrderDetailInfo.class);
                                price = orderDetailInfo.getPrice();
                                mechPrePay = orderDetailInfo.getDaiShouKuan();
                                xiaoFei = orderDetailInfo.getXiaoFei();
                                discounted = orderDetailInfo.getDiscount();
                                // The discount is held just below the price so the net item price
                                // stays at least one cent. For example, with a price of 50 and a
                                // discount of 60 the discount becomes 49.99, so the item part of
                                // the total is 0.01.
                                if (price <= discounted) {
                                    discounted = (float) (price - 0.01);
                                }
                                tv_dingdanbianhao.setText(orderDetailInfo.getTrade_no());
                                tv_fuwuduixiang.setText(orderDetailInfo.getCar_model());
                                // The technician avatar loads through the shared Volley image
                                // loader. The bundled default picture is set both as the
                                // placeholder and as the error image.
                                iv_jishitouxiang.setImageUrl(orderDetailInfo.getPic_url(), RequestManager.getImageLoader());
                                iv_jishitouxiang.setDefaultImageResId(R.drawable.morenjigongtouxiang);
                                iv_jishitouxiang.setErrorImageResId(R.drawable.morenjigongtouxiang);
                                tv_jishiname.setText(orderDetailInfo.getMc_name());
                                tv_fuwuxiangmu.setText(orderDetailInfo.getRescue_type());
                                bid_status = orderDetailInfo.getBid_status();
                                // Focus 3 marks a reservation order, which always shows its
                                // reserved time. Other orders show the call time while the status
                                // is -1, -2, 12 or 2, and the finish time otherwise.
                                if (orderDetailInfo.getFocuse() == 3) { // 预约单显示预约时间
                                    tv_title_fuwushijian.setText("预约时间");
                                    tv_fuwshijian.setText(orderDetailInfo.getReserveTime());
                                } else {
                                    if (bid_status == -1 || bid_status == -2 || bid_status == 12 || bid_status == 2) {
                                        tv_title_fuwushijian.setText("呼叫时间");
                                        tv_fuwshijian.setText(orderDetailInfo.getCall_time());
                                    } else {
                                        tv_title_fuwushijian.setText("完成时间");
                                        tv_fuwshijian.setText(orderDetailInfo.getFinish_time());
                                    }
                                }
                                // Each handled status sets all six shared panels explicitly, so
                                // reloading after a status change fully replaces the previous
                                // layout. Any status not listed leaves the layout as it was.
                                switch (bid_status) {
                                    case 2:// 服务中
                                        ll_done_money.setVisibility(View.GONE);
                                        rl_jiage.setVisibility(View.VISIBLE);
                                        ll_quxiaoxiangqing.setVisibility(View.GONE);
                                        // In service, the bottom button reads as cancel and the
                                        // locate-technician row is shown. onClick sends status 2
                                        // taps on this button to the cancel screen.
                                        rl_buttonspace.setVisibility(View.VISIBLE);
                                        rl_chakanweizhi.setVisibility(View.VISIBLE);
                                        rl_pinglunxiangqing.setVisibility(View.GONE);
                                        tv_cancleservice.setVisibility(View.VISIBLE);
                                        tv_pingjia.setVisibility(View.GONE);
                                        tv_cancleservice.setText("取消订单");
                                        if (orderDetailInfo.getFocuse() == 3) {
                                            tv_dingdanzhuangtai.setText("服务中 (预约订单)");
                                        } else {
                                            tv_dingdanzhuangtai.setText("服务中");
                                        }
                                        LogUtils.i(TAG, "服务中");
                                        break;
                                    // The technician has finished and the user must confirm.
                                    // Tapping the same button in status 3 asks for confirmation
                                    // and then posts the finish request.
                                    case 3:// 服务完成，待确认
                                        ll_done_money.setVisibility(View.GONE);
                                        rl_jiage.setVisibility(View.VISIBLE);
                                        ll_quxiaoxiangqing.setVisibility(View.GONE);
                                        rl_buttonspace.setVisibility(View.VISIBLE);
                                        rl_chakanweizhi.setVisibility(View.GONE);
                                        rl_pinglunxiangqing.setVisibility(View.GONE);
                                        tv_cancleservice.setVisibility(View.VISIBLE);
                                        tv_pingjia.setVisibility(View.GONE);
                                        tv_cancleservice.setText("服务完成，请确认");
                                        if (orderDetailInfo.getFocuse() == 3) {
                                            tv_dingdanzhuangtai.setText("服务完成,待确认 (预约订单)");
                                        } else {
                                            tv_dingdanzhuangtai.setText("服务完成,待确认");
                                        }
                                        break;
                                    // Unpaid order. The shared button becomes a pay button, and
                                    // onClick opens the cashier for status 4.
                                    case 4:
                                        ll_done_money.setVisibility(View.GONE);
                                        rl_jiage.setVisibility(View.VISIBLE);
                                        ll_quxiaoxiangqing.setVisibility(View.GONE);
                                        rl_buttonspace.setVisibility(View.VISIBLE);
                                        rl_chakanweizhi.setVisibility(View.GONE);
                                        rl_pinglunxiangqing.setVisibility(View.GONE);
                                        tv_pingjia.setVisibility(View.GONE);
                                        tv_cancleservice.setVisibility(View.VISIBLE);
                                        tv_cancleservice.setText("去付款");
                                        if (orderDetailInfo.getFocuse() == 3) {
                                            tv_dingdanzhuangtai.setText("未付款 (预约订单)");
                                        } else {
                                            tv_dingdanzhuangtai.setText("未付款");
                                        }
                                        LogUtils.i(TAG, "未付款");
                                        break;
                                    // Finished but not yet rated. The money breakdown replaces the
                                    // single price row, the rate button is shown and sharing is
                                    // offered.
                                    case 6:
                                    case 7:
                                        ll_done_money.setVisibility(View.VISIBLE);
                                        rl_jiage.setVisibility(View.GONE);
                                        ll_quxiaoxiangqing.setVisibility(View.GONE);
                                        rl_buttonspace.setVisibility(View.VISIBLE);
                                        rl_chakanweizhi.setVisibility(View.GONE);
                                        rl_pinglunxiangqing.setVisibility(View.GONE);
                                        tv_cancleservice.setVisibility(View.GONE);
                                        tv_pingjia.setVisibility(View.VISIBLE);
                                        tv_pingjia.setText("去评价");
                                        if (orderDetailInfo.getFocuse() == 3) {
                                            tv_dingdanzhuangtai.setText("已完成 (预约订单)");
                                        } else {
                                            tv_dingdanzhuangtai.setText("已完成");
                                        }
                                        iv_share.setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
                                        break;
                                    // Finished and already rated. The stored stars, comment text
                                    // and date fill the review panel, and the greyed rate button
                                    // is ignored by onClick for these statuses.
                                    case 8:
                                    case 9:
                                        ll_done_money.setVisibility(View.VISIBLE);
                                        rl_jiage.setVisibility(View.GONE);
                                        ll_quxiaoxiangqing.setVisibility(View.GONE);
                                        rl_buttonspace.setVisibility(View.VISIBLE);
                                        rl_chakanweizhi.setVisibility(View.GONE);
                                        rl_pinglunxiangqing.setVisibility(View.VISIBLE);
                                        rb_userstar.setRating(orderDetailInfo.getBid_star());
                                        tv_usercomment.setText(orderDetailInfo.getComments());
                                        tv_usercommentdate.setText(orderDetailInfo.getDate());
                                        tv_cancleservice.setVisibility(View.GONE);
                                        tv_pingjia.setVisibility(View.VISIBLE);
                                        tv_pingjia.setText("已评价");
                                        tv_pingjia.setTextColor(Color.DKGRAY);
                                        if (orderDetailInfo.getFocuse() == 3) {
                                            tv_dingdanzhuangtai.setText("已完成 (预约订单)");
                                        } else {
                                            tv_dingdanzhuangtai.setText("已完成");
                                        }
                                        iv_share.setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
                                        break; // 已评价
                                    // Not started yet. Like status 2, the button opens the cancel
                                    // screen, but the locate-technician row stays hidden.
                                    case 12: // 服务未开始
                                        ll_done_money.setVisibility(View.GONE);
                                        rl_jiage.setVisibility(View.VISIBLE);
                                        ll_quxiaoxiangqing.setVisibility(View.GONE);
                                        rl_buttonspace.setVisibility(View.VISIBLE);
                                        rl_chakanweizhi.setVisibility(View.GONE);
                                        rl_pinglunxiangqing.setVisibility(View.GONE);
                                        tv_cancleservice.setVisibility(View.VISIBLE);
                                        tv_cancleservice.setText("取消订单");
                                        tv_pingjia.setVisibility(View.GONE);

                                        if (orderDetailInfo.getFocuse() == 3) {
                                            tv_dingdanzhuangtai.setText("服务未开始 (预约订单)");
                                        } else {
                                            tv_dingdanzhuangtai.setText("服务未开始");
                                        }
                                        LogUtils.i(TAG, "服务未开始");
                                        break;
                                    // Cancelled by the user, so the current app user is shown as
                                    // the canceller. The bottom action bar is hidden because
                                    // nothing can be done next.
                                    case -1: // 用户取消
                                        ll_done_money.setVisibility(View.GONE);
                                        rl_jiage.setVisibility(View.VISIBLE);
                                        ll_quxiaoxiangqing.setVisibility(View.VISIBLE);
                                        rl_buttonspace.setVisibility(View.GONE);
                                        rl_chakanweizhi.setVisibility(View.GONE);
                                        rl_pinglunxiangqing.setVisibility(View.GONE);
                                        tv_jiage.setText("¥" + decimalFormat.format(price));
                                        tv_cancle_quxiaoren.setText(AppAplication.getInstance().getUserName());
                                        // A null reason shows as blank. An empty note is replaced
                                        // with the "none" text, while a null note is shown as it
                                        // is.
                                        tv_cancle_quxiaoyuanyin.setText(orderDetailInfo.getUser_cancle_type() == null ? "" : orderDetailInfo
                                                .getUser_cancle_type());
                                        tv_cancle_beizhu
                                                .setText("".equals(orderDetailInfo.getUser_description()) == true ? "无" : orderDetailInfo
                                                        .getUser_description());
                                        // For cancelled orders the server's finish time serves as
                                        // the cancel time.
                                        tv_cancle_quxiaoshijian.setText(orderDetailInfo.getFinish_time());
                                        if (orderDetailInfo.getFocuse() == 3) {
                                            tv_dingdanzhuangtai.setText("已取消 (预约订单)");
                                        } else {
                                            tv_dingdanzhuangtai.setText("已取消");
                                        }
                                        LogUtils.i(TAG, "用户取消订单");
                                        break;
                                    // Cancelled by the technician, so the technician's name,
                                    // reason and note are shown instead of the user's.
                                    case -2: // 技师取消
                                        ll_done_money.setVisibility(View.GONE);
                                        rl_jiage.setVisibility(View.VISIBLE);
                                        ll_quxiaoxiangqing.setVisibility(View.VISIBLE);
                                        rl_buttonspace.setVisibility(View.GONE);
                                        rl_chakanweizhi.setVisibility(View.GONE);
                                        rl_pinglunxiangqing.setVisibility(View.GONE);
                                        tv_jiage.setText("¥" + decimalFormat.format(price));
                                        tv_cancle_quxiaoren.setText(orderDetailInfo.getMc_name());
                                        tv_cancle_quxiaoyuanyin.setText(orderDetailInfo.getMech_cancle_type() == null ? "" : orderDetailInfo
                                                .getMech_cancle_type());
                                        tv_cancle_beizhu.setText("".equals(orderDetailInfo.getMech_description()) == true ? "无" : orderDetailInfo
                                                .getMech_description());
                                        tv_cancle_quxiaoshijian.setText(orderDetailInfo.getFinish_time());
                                        if (orderDetailInfo.getFocuse() == 3) {
                                            tv_dingdanzhuangtai.setText("已取消 (预约订单)");
                                        } else {
                                            tv_dingdanzhuangtai.setText("已取消");
                                        }
                                        LogUtils.i(TAG, "技工取消订单");
                                        break;

                                    default:
                                        break;
                                }

                                // Maps the appeal state to its label. An unknown code leaves the
                                // label text as it was.
                                complaint_status = orderDetailInfo.getComplaint_status();
                                switch (complaint_status) {
                                    case -1:
                                        tv_shensuzhuangtai.setText("已取消申诉");
                                        break;
                                    case 0:
                                        tv_shensuzhuangtai.setText("未申诉");
                                        break;
                                    case 1:
                                        tv_shensuzhuangtai.setText("申诉中");
                                        break;
                                    case 2:
                                        tv_shensuzhuangtai.setText("申诉完成");
                                        break;
                                    default:
                                        break;
                                }
                                // Saved for onClick, which checks it before letting a new appeal
                                // start.
                                complaint_time_status = orderDetailInfo.getComplaint_time_status(); // -1 表示已超过申诉期限

                                // 服务完成后 订单详情信息
                                tv_done_jiage.setText("¥" + decimalFormat.format(price));
                                tv_jiage.setText("¥" + decimalFormat.format(price));
                                // The coupon row shows the server's coupon text, or a fixed "no
                                // coupon used" message when that text is null or empty.
                                if (TextUtils.isEmpty(orderDetailInfo.getSeriesTypeMsg())) {
                                    tv_done_youhuiquan.setText("未使用优惠券");
                                } else {
                                    tv_done_youhuiquan.setText(orderDetailInfo.getSeriesTypeMsg());
                                }
                                // Shows the capped discount, not the raw value from the server, so
                                // this row always matches the amount used in the total below.
                                tv_done_yiyouhui.setText("-¥" + decimalFormat.format(discounted));
                                tv_done_daifuwkuan.setText("+¥" + decimalFormat.format(orderDetailInfo.getDaiShouKuan()));
                                tv_done_xiaofei.setText("+¥" + decimalFormat.format(orderDetailInfo.getXiaoFei()));
                                // Worked example: with price 100, tip 10, mechanic prepay 20 and
                                // discount 15, the amount due is 115.00. The same value is later
                                // sent to the cashier.
                                needPayPirce = price + xiaoFei + mechPrePay - discounted;
                                tv_done_shifukuan.setText("¥" + decimalFormat.format(needPayPirce));
                            }
                        } catch (Exception e) {
                            // Any failure while reading or showing the reply is printed and
                            // swallowed. The views set before the failure keep their new values,
                            // and the rest keep their old ones.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // On network or server failure only the dialog is closed. The screen keeps
                    // whatever it showed before.
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The switch below only reacts to the ids of this
        // screen.
        super.onClick(v);
        // Every branch except share reads orderDetailInfo, so those taps are ignored until a load
        // has succeeded.
        if (orderDetailInfo == null && v.getId() != R.id.iv_share) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_share:// 分享
                // Sharing needs a bound phone number. Without one the user is offered the
                // bind-phone screen, and cancelling the dialog does nothing.
                if (TextUtils.isEmpty(AppAplication.getInstance().getUserPhoneNum())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewOrderDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("提示");
                    builder.setMessage("该功能需要绑定手机号，是否前去绑定？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(NewOrderDetailActivity.this, BindPhoneActivity.class));
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                } else {
                    Intent intent_share = new Intent(this, WXEntryActivity.class);
                    // The share screen gets the order id from the intent under the key "orderno".
                    intent_share.putExtra("orderno", bid_id);
                    startActivity(intent_share);
                }
                break;
            // Opens the technician's profile with the order, avatar, id and name, marked as coming
            // from the main screen.
            case R.id.rl_technicianinfo:
                intent.setClass(activity, MechanicDetailActivity.class);
                intent.putExtra("bid_id", orderDetailInfo.getBid_id());
                intent.putExtra("pic_url", orderDetailInfo.getPic_url());
                intent.putExtra("mc_id", orderDetailInfo.getMc_id());
                intent.putExtra("mc_name", orderDetailInfo.getMc_name());
                intent.putExtra("fromMainActivity", true);
                startActivity(intent);
                break;
            case R.id.rl_shensuzhuangtai:
                // Appeals are blocked for orders the user cancelled. They are allowed for
                // technician-cancelled orders (-2) and for statuses 4 to 9. All other statuses,
                // such as 2, 3 or 12, count as still in progress and are refused.
                if (bid_status == -1) {
                    DialogUtils.ErrorRemindDialogShow(this, "提示", "您取消的订单不能进行申诉");
                    return;
                } else if (bid_status == -2 || (bid_status > 3 && bid_status < 10)) {// 已取消订单,已完成订单可以申诉
                } else {
                    DialogUtils.ErrorRemindDialogShow(this, "提示", "当前订单还在进行中不能申诉，请取消或完成订单后再试");
                    return;
                }
                // The appeal state picks the target: cancelled or finished appeals open the appeal
                // viewer with a flag, an open appeal opens the same screen to withdraw it, and no
                // appeal opens the new-appeal form.
                if (complaint_status == -1) { // -1:已取消申诉 查看申诉原因
                    complainant = orderDetailInfo.getComplainant();
                    complaint_comment = orderDetailInfo.getComplaint_comment();
                    complaint_time = orderDetailInfo.getComplaint_time();
                    intent.setClass(activity, CancelAppealActivity.class);
                    intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
                    intent.putExtra("flag", complaint_status);
                    // A complainant of "USER" shows the app user's name, and "MECH" shows the
                    // technician's name. Any other value, including empty, adds no complainant
                    // extra.
                    if (!TextUtils.isEmpty(complainant) && complainant.equals("USER")) {
                        intent.putExtra("complainant", AppAplication.getInstance().getUserName());
                    } else if (!TextUtils.isEmpty(complainant) && complainant.equals("MECH")) {
                        intent.putExtra("complainant", orderDetailInfo.getMc_name());
                    }
                    intent.putExtra("complaint_comment", complaint_comment);
                    intent.putExtra("complaint_time", complaint_time);
                    startActivity(intent);
                } else if (complaint_status == 1) { // 1:申诉中 撤销申诉
                    LogUtils.i("点击去 取消申诉", "orderDetailInfo:" + (orderDetailInfo == null ? "null" : orderDetailInfo.toString()));
                    complainant = orderDetailInfo.getComplainant();
                    intent.setClass(activity, CancelAppealActivity.class);
                    intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
                    if (!TextUtils.isEmpty(complainant) && complainant.equals("USER")) {
                        intent.putExtra("complainant", AppAplication.getInstance().getUserName());
                    } else if (!TextUtils.isEmpty(complainant) && complainant.equals("MECH")) {
                        intent.putExtra("complainant", orderDetailInfo.getMc_name());
                        intent.putExtra("role", 2);
                    }
                    intent.putExtra("complaint_comment", orderDetailInfo.getComplaint_comment());
                    intent.putExtra("complaint_time", orderDetailInfo.getComplaint_time());
                    startActivity(intent);
                } else if (complaint_status == 2) { // 2:申诉完成 查看申诉原因
                    complainant = orderDetailInfo.getComplainant();
                    complaint_comment = orderDetailInfo.getComplaint_comment();
                    complaint_time = orderDetailInfo.getComplaint_time();
                    intent.setClass(activity, CancelAppealActivity.class);
                    intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
                    intent.putExtra("flag", complaint_status);
                    if (!TextUtils.isEmpty(complainant) && complainant.equals("USER")) {
                        intent.putExtra("complainant", AppAplication.getInstance().getUserName());
                    } else if (!TextUtils.isEmpty(complainant) && complainant.equals("MECH")) {
                        intent.putExtra("complainant", orderDetailInfo.getMc_name());
                    }
                    intent.putExtra("complaint_comment", complaint_comment);
                    intent.putExtra("complaint_time", complaint_time);
                    startActivity(intent);
                } else if (complaint_status == 0) { // 0：未申诉 去申诉
                    // A new appeal is refused once the server marks the window as closed (-1).
                    // Otherwise the appeal form opens for this order.
                    if (complaint_time_status == -1) {
                        DialogUtils.ErrorRemindDialogShow(this, "提示", "订单超过三十天不能申诉");
                    } else {
                        intent.setClass(activity, AppealActivity.class);
                        intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
                        startActivity(intent);
                    }
                }
                break;
            // Opens the map for this technician. The row is only visible while the order is in
            // service.
            case R.id.rl_chakanweizhi:
                Intent intent3 = new Intent(activity, LocationActivity.class);
                intent3.putExtra("mc_id", orderDetailInfo.getMc_id());
                startActivity(intent3);
                break;
            case R.id.tv_pingjia:
                // The rate button shows in statuses 6 to 9, but only 6 and 7 open the rating
                // screen.
                if (bid_status != 9 && bid_status != 8) {// 已评价的订单不允许重复评价
                    intent.setClass(activity, EvaluateMechanicActivity.class);
                    intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
                    intent.putExtra("mc_name", orderDetailInfo.getMc_name());
                    startActivity(intent);
                }

                break;
            case R.id.tv_quxiaodingdan:
                // Statuses 12 and 2 can still be cancelled, and the cancel screen receives the id
                // from the launching intent.
                if (bid_status == 12 || bid_status == 2) { // 订单可以取消
                    Intent intent2 = new Intent();
                    intent2.setClass(activity, CancelBidActivity.class);
                    intent2.putExtra("bid_id", bid_id);
                    startActivity(intent2);
                } else if (bid_status == 3) {// 完成订单请求
                    nameValuePairs.clear();
                    nameValuePairs.add(new BasicNameValuePair("bid_id", bid_id));
                    nameValuePairs.add(new BasicNameValuePair("is_finished", "1"));
                    nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
                    RequestParams params = new RequestParams();
                    params.addParameter("bid_id", bid_id);
                    params.addParameter("is_finished", "1");
                    params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
                    // Asks for confirmation first, and posts the finish request with is_finished
                    // set to 1 only after the user agrees.
                    AppDialog.alert(activity, new AppDialogWrap("完成订单?") {
                        @Override
                        public void confirm() {
                            HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
                            httpVolleyUtils.sendPostRequest(activity, "https://server.example:8443/yangche3/service/customer/private/V152/bid_finished_user.do", params, new ICallBack() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // The server's message is read before the result check so it
                                    // can be shown when finishing fails.
                                    String describetion = jsonObject.optString("describetion");
                                    JSONObject bid_finished_user_113_response = null;
                                    try {
                                        bid_finished_user_113_response = jsonObject.getJSONObject("bid_finished_user_113_response");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // A missing response object is treated as a failure. If the
                                    // message is also missing, optString returns an empty string
                                    // and the toast shows nothing useful.
                                    if (bid_finished_user_113_response != null && bid_finished_user_113_response.optInt("result") == 1) {
                                        // On success the app-wide order status is reset to "0" and
                                        // the details are fetched again, so the screen moves on to
                                        // its unpaid or finished layout.
                                        AppAplication.getInstance().setOrderStatus("0");
                                        getOrderDetail(bid_id);
                                    } else {
                                        ToastUtil.showLong(activity, describetion);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtil.showLong(activity, "服务器异常请稍后再试");
                                }
                            });
                        }
                    });


                } else if (bid_status == 4) {// 未付款，进行付款
                    // The order id, technician name and order-type flag are stored on the
                    // application object before the cashier opens.
                    AppAplication.getInstance().setBidIdPay("" + orderDetailInfo.getBid_id());
                    AppAplication.getInstance().setMcName(orderDetailInfo.getMc_name());
                    AppAplication.getInstance().setIsYangCheOrder(true);
                    intent.setClass(activity, CashierActivity.class);
                    intent.putExtra("out_trade_no", orderDetailInfo.getTrade_no());
                    intent.putExtra("subject", orderDetailInfo.getRescue_type());
                    intent.putExtra("mc_name", orderDetailInfo.getMc_name());
                    intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
                    LogUtils.i("应付金额", "" + needPayPirce);
                    // The amount due is sent as a string built from the float computed at load
                    // time, for example "115.0" rather than "115.00".
                    intent.putExtra("realPay", "" + needPayPirce);
                    intent.putExtra("xiaoFei", "" + xiaoFei);
                    intent.putExtra("mechPrePay", "" + mechPrePay);
                    intent.putExtra("price", orderDetailInfo.getPrice());
                    intent.putExtra("type", orderDetailInfo.getRescue_type());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }
}
