/*
 * Shows one order, named by the bid_id extra, by fetching its details from the server and
 * spreading the result over many views, then turns taps on those views into the next step for that
 * order. onResume starts getOrderDetail, whose handler fills the shared fields orderDetailInfo,
 * bid_status, complaint_status and the money values. onClick reads those same fields to open the
 * payment, evaluation, appeal, cancellation, location or share screens. confirmBid posts
 * completion after a yes/no dialog and, on success, fetches the order again. Both requests reuse
 * the inherited nameValuePairs list, and each clears it before adding its own parameters.
 */
package com.ralsazo.yangche.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.OrderDetailInfo;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.ConfirmOrderProcess;
import com.ralsazo.yangche.http.process.GetOrderDetailDataProcess;
import com.ralsazo.yangche.ui.fragment.LocationActivity;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.wxapi.WXEntryActivity;

import java.text.DecimalFormat;

import org.apache.http.message.BasicNameValuePair;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * View references bound once in initView and written by the response handler; they must be
	 * bound before the first request returns, which onCreate ensures by calling initView before
	 * onResume can run.
	 */
	TextView tv_mc_name, user_name, user_comment, comment_date, detail_car,
			detail_rescueType, detail_finishTime, tv_appeal,
			tv_complaintName, tv_mechCancleType, tv_mechDescription,
			tv_complaintTime, tv_totalPrice, tv_realPaymentLabel, tv_label,
			tv_coupon, tv_couponed, tv_needPayment, tv_cancelBid, tv_location,
			tv_detail_no, tv_xiaofei, tv_unPay;

	NetworkImageView avatar, user_avatar;
	RatingBar user_star;
	LinearLayout ll_orderStatus, ll_cancelLayout, ll_appeal_label,
			ll_cancelReason;
	RelativeLayout rl_comment;
	String bid_id, complainant, complaint_comment, complaint_time;
	/**
	 * Copied from the latest response; onClick branches on them, so before the first response both
	 * are 0 and no status branch in onClick matches a real order state.
	 */
	int complaint_status, bid_status;
	/**
	 * Null until the first response arrives; only the mechanic_info tap checks for that before
	 * use.
	 */
	OrderDetailInfo orderDetailInfo;
	/**
	 * Money values from the last response; needPayPirce is derived from the other four and is the
	 * amount both displayed and sent to the cashier screen.
	 */
	float price, needPayPirce, mechPrePay = 0.0f, xiaoFei = 0.0f, discounted = 0.0f;
	ImageView iv_share;
	private Bundle bundle;
	private AlertDialog alertDialog;
	String youhuiMoney = "0.0";
	private String type;
	String series_type = "", couponId = "";
	/**
	 * Two fixed decimals for every amount shown or sent, e.g. 3.5 becomes "3.50" and 115 becomes
	 * "115.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// The order key for this screen; reused for the detail request, completion confirmation,
		// cancellation and sharing, so it is read only once here.
		bid_id = getIntent().getStringExtra("bid_id");
		bundle = new Bundle();
		bundle.putString("orderno", bid_id);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate reloads the order each time the screen returns
		// to the front, including after the payment, evaluation, appeal or cancel screens it
		// opens.
		getOrderDetail(bid_id);
	}

	private void getOrderDetail(String bid_id) {
		// With no connection nothing is requested and no loading dialog is shown, so the views
		// keep their previous contents.
		if (isNetworkConnected(activity)) {
			showDialog("正在获取数据...");
			// The list is shared with confirmBid, so it is emptied first to keep stale parameters
			// out of this request.
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("bid_id", bid_id));
			nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication
					.getInstance().getUserId_2()));
			DataProcess dataProcess = new GetOrderDetailDataProcess(activity,
					nameValuePairs);
			try {
				dataProcess.processDataWithHandler(new DataProcessHandler() {
					@Override
					public void process(Object data, int errorCode) {
						// 请求成功后返回得到详细订单信息
						orderDetailInfo = (OrderDetailInfo) data;
						LogUtils.i(TAG, orderDetailInfo.toString());
						price = orderDetailInfo.getPrice();
						mechPrePay = orderDetailInfo.getDaiShouKuan();
						xiaoFei = orderDetailInfo.getXiaoFei();
						discounted = orderDetailInfo.getDiscount();
						// When the discount covers the whole price it is lowered by one cent, so
						// price minus discount stays positive. Example: price 50 and discount 50
						// give discounted 49.99, and with no extras the amount due is 0.01.
						if (price <= discounted) {
							discounted -= 0.01;
						}
						avatar.setImageUrl(orderDetailInfo.getPic_url(),
								RequestManager.getImageLoader());
						// 技师名称
						tv_mc_name.setText(orderDetailInfo.getMc_name());
						// 车型
						detail_car.setText(orderDetailInfo.getCar_model());
						// 抢修类型
						detail_rescueType.setText(orderDetailInfo
								.getRescue_type());
						// 订单号
						tv_detail_no.setText(orderDetailInfo.getTrade_no());
						// 抢修成功时间
						if (!TextUtils.isEmpty(orderDetailInfo
								.getReserveTime())) {
							// A reservation time, when present, is shown in place of the finish
							// time.
							detail_finishTime.setText(orderDetailInfo
									.getReserveTime());
						} else {
							detail_finishTime.setText(orderDetailInfo
									.getFinish_time());
						}
						// 用户名称
						user_name.setText(AppAplication.getInstance()
								.getUserName());
						// 返回用户对技师的评分
						user_star.setRating(orderDetailInfo.getBid_star());
						// 返回用户对技师的评论
						user_comment.setText(orderDetailInfo.getComments());
						// 评论时间
						comment_date.setText(orderDetailInfo.getDate());
						// 显示用户头像图标
						user_avatar.setImageUrl(
								AppAplication.getInstance().getPhoto(),
								RequestManager.getImageLoader());
						// An empty series message means no coupon was applied, so a fixed text
						// replaces it.
						if (TextUtils.isEmpty(orderDetailInfo
								.getSeriesTypeMsg())) {
							tv_coupon.setText("未使用优惠券");
						} else {
							tv_coupon
									.setText(orderDetailInfo.getSeriesTypeMsg());
						}
						bid_status = orderDetailInfo.getBid_status();

						// Each status picks which blocks are visible and what the action label
						// says; statuses not listed leave the layout as it already is.
						switch (bid_status) {
						case 2:// 服务中
							ll_cancelLayout.setVisibility(View.GONE);
							ll_orderStatus.setVisibility(View.VISIBLE);
							tv_label.setText("服务中");
							tv_label.setCompoundDrawables(null, null, null, null);
							tv_cancelBid.setVisibility(View.VISIBLE);
							tv_location.setVisibility(View.VISIBLE);
							break;
						case 3:// 确认服务完成
							ll_cancelLayout.setVisibility(View.GONE);
							ll_orderStatus.setVisibility(View.VISIBLE);
							tv_label.setText("服务完成,请确认 ");
							tv_cancelBid.setVisibility(View.GONE);
							tv_location.setVisibility(View.GONE);
							break;
						case 4:// 应付款
						case 11:
							// Status 11 is stored as 4, so onClick's payment branch, which only
							// tests 4, handles both codes.
							bid_status = 4;
							tv_realPaymentLabel.setText("应付金额");
							rl_comment.setVisibility(View.GONE);
							ll_orderStatus.setVisibility(View.VISIBLE);
							tv_label.setText("去支付");
							ll_cancelLayout.setVisibility(View.GONE);
							break;
						case 6:// 去评论
						case 7:
							tv_label.setText("去评论");
							rl_comment.setVisibility(View.GONE);
							ll_orderStatus.setVisibility(View.VISIBLE);
							iv_share.setVisibility(View.VISIBLE);
							findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
							break;
						// Reviewed orders show the stored comment block instead of the action bar,
						// plus the share icon and its text.
						case 8:// 已评价, 显示评论
						case 9:
							rl_comment.setVisibility(View.VISIBLE);
							ll_orderStatus.setVisibility(View.GONE);
							iv_share.setVisibility(View.VISIBLE);
							findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
							break;
						// A user cancellation names the logged-in user as canceller and hides the
						// action bar and the cancel and location buttons.
						case -1: // 用户取消
							ll_cancelLayout.setVisibility(View.GONE);
							ll_cancelReason.setVisibility(View.VISIBLE);
							tv_label.setCompoundDrawables(null, null, null,
									null);
							tv_complaintName
									.setText("取消人:  "
											+ AppAplication.getInstance()
													.getUserName());
							tv_mechCancleType
									.setText("取消类型:  "
											+ (orderDetailInfo
													.getUser_cancle_type() == null ? ""
													: orderDetailInfo
															.getUser_cancle_type()));
							// Only an exactly empty description is replaced with the fixed
							// fallback text; any other value is shown unchanged.
							tv_mechDescription
									.setText(!""
											.equals(orderDetailInfo
													.getUser_description()) ? orderDetailInfo
											.getUser_description() : "无");
							tv_complaintTime.setText(orderDetailInfo
									.getFinish_time());

							ll_orderStatus.setVisibility(View.GONE);
							tv_cancelBid.setVisibility(View.GONE);
							tv_location.setVisibility(View.GONE);

							break;
						// A mechanic cancellation names the mechanic and reads the mechanic's own
						// cancel type and description instead of the user's.
						case -2: // 技师取消
							ll_cancelLayout.setVisibility(View.GONE);
							ll_cancelReason.setVisibility(View.VISIBLE);
							tv_complaintName.setText("取消人:  "
									+ orderDetailInfo.getMc_name());
							tv_mechCancleType
									.setText("取消类型:  "
											+ (orderDetailInfo
													.getMech_cancle_type() == null ? ""
													: orderDetailInfo
															.getMech_cancle_type()));
							tv_mechDescription
									.setText(!""
											.equals(orderDetailInfo
													.getMech_description()) ? orderDetailInfo
											.getMech_description() : "无");
							tv_complaintTime.setText(orderDetailInfo
									.getFinish_time());
							break;
						// Status 12 shows the same cancel and location buttons as status 2 but
						// with a different label.
						case 12:
							ll_cancelLayout.setVisibility(View.GONE);
							ll_orderStatus.setVisibility(View.VISIBLE);
							tv_label.setText("服务未开始");
							tv_cancelBid.setVisibility(View.VISIBLE);
							tv_location.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
						complaint_status = orderDetailInfo
								.getComplaint_status();
						// Appeal state is applied after the order status because status 0 checks
						// bid_status, and status 2 clears the label drawable again.
						switch (complaint_status) {

						case -1:
							tv_appeal.setText("已取消申诉");
							break;
						case 0:
							// 初始状态
							if (bid_status == -1) {
								tv_appeal.setText("未申诉");
							} else {
								tv_appeal.setClickable(true);
								tv_appeal.setText("未申诉");
								tv_appeal.setVisibility(View.VISIBLE);
							}
							break;
						case 1:
							tv_appeal.setText("申诉中");
							break;
						case 2:
							tv_appeal.setText("申诉完成");
							tv_appeal.setClickable(false);
							tv_label.setCompoundDrawables(null, null, null,
									null);
							break;
						default:
							break;
						}

						// 消费总金额
						tv_totalPrice.setText(decimalFormat.format(price) + "元");
						// 优惠金额
						tv_couponed.setText(decimalFormat.format(discounted)
								+ "元");
						// 计算待付金额
						needPayPirce = price + xiaoFei + mechPrePay - discounted;
						// needPayPirce is price + xiaoFei + mechPrePay - discounted. For example,
						// 100 + 10 + 20 - 15 = 115, shown as "115.00元". This same two-decimal text
						// is passed as realPay when the user taps to pay.
						LogUtils.i("应付金额", "" + needPayPirce);
						// 需要付款的金额
						tv_needPayment
								.setText(decimalFormat.format(needPayPirce)
										+ "元");
						// 待收款
						tv_unPay.setText(decimalFormat
								.format(orderDetailInfo.getDaiShouKuan()));
						// 消费
						tv_xiaofei.setText(decimalFormat.format(orderDetailInfo
								.getXiaoFei()) + "元");
						// The loading dialog is closed only after every view is filled; if the
						// handler throws first, it stays open.
						dialog.dismiss();
					}
				});
			} catch (Exception e) {
				// Failures raised while starting the request are only printed; the screen keeps
				// its previous state.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds every view once and sets image fallbacks; runs from onCreate, before any response can
	 * use these fields.
	 */
	@Override
	public void initView() {
		super.initView();

		tv_mc_name = (TextView) findViewById(R.id.mc_name);
		detail_car = (TextView) findViewById(R.id.detail_car);
		detail_rescueType = (TextView) findViewById(R.id.detail_rescueType);
		detail_finishTime = (TextView) findViewById(R.id.detail_finishTime);
		user_name = (TextView) findViewById(R.id.tv_username);
		user_star = (RatingBar) findViewById(R.id.rb_userstar);
		user_comment = (TextView) findViewById(R.id.tv_comment);
		comment_date = (TextView) findViewById(R.id.tv_commentdate);
		ll_orderStatus = (LinearLayout) findViewById(R.id.ll_orderStatus);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		avatar = (NetworkImageView) findViewById(R.id.avatar);
		user_avatar = (NetworkImageView) findViewById(R.id.user_avatar);
		tv_appeal = (TextView) findViewById(R.id.tv_appeal);
		ll_appeal_label = (LinearLayout) findViewById(R.id.ll_appeal_label);
		tv_detail_no = (TextView) findViewById(R.id.tv_detail_no);
		ll_cancelReason = (LinearLayout) findViewById(R.id.ll_cancelReason);
		tv_complaintName = (TextView) findViewById(R.id.tv_complaintName);
		tv_mechCancleType = (TextView) findViewById(R.id.tv_mechCancleType);
		tv_mechDescription = (TextView) findViewById(R.id.tv_mechDescription);
		tv_complaintTime = (TextView) findViewById(R.id.tv_complaintTime);
		tv_totalPrice = (TextView) findViewById(R.id.tv_total_price);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_couponed = (TextView) findViewById(R.id.tv_couponed);
		tv_needPayment = (TextView) findViewById(R.id.tv_needPayment);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_realPaymentLabel = (TextView) findViewById(R.id.tv_realPaymentLabel);
		ll_cancelLayout = (LinearLayout) findViewById(R.id.ll_cancelLayout);
		tv_cancelBid = (TextView) findViewById(R.id.tv_cancelBid);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_xiaofei = (TextView) findViewById(R.id.tv_xiaofei);
		tv_unPay = (TextView) findViewById(R.id.et_unPay);
		iv_share = (ImageView) findViewById(R.id.iv_share);

		// The default avatar is shown while loading and on failure, for both the mechanic and user
		// images.
		avatar.setDefaultImageResId(R.drawable.avatar);
		avatar.setErrorImageResId(R.drawable.avatar);
		// The rating bar only displays the stored score, so user input is turned off.
		user_star.setEnabled(false);

		user_avatar.setDefaultImageResId(R.drawable.avatar);
		user_avatar.setErrorImageResId(R.drawable.avatar);

	}

	@Override
	public void onClick(View v) {
		// One Intent is created up front and filled only by the branches that navigate.
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.ll_orderStatus) {
			// The action bar's meaning follows the stored status: 3 confirms completion, 4 (also
			// standing for 11) pays, 6 and 7 evaluate; other statuses do nothing.
			switch (bid_status) {
			case 3:
				LogUtils.i("预约服务完成, 请确认", "预约服务完成, 请确认");
				confirmBid();
				break;
			case 4:
				// 应付款
				intent.setClass(activity, CashierActivity.class);
				// The cashier screen gets the trade number, coupon, mechanic, bid id and the
				// amounts computed in the response handler.
				intent.putExtra("out_trade_no", orderDetailInfo.getTrade_no());
				intent.putExtra("coupon_id", couponId);
				LogUtils.i("优惠券Id", "" + couponId);
				intent.putExtra("subject", orderDetailInfo.getRescue_type());
				intent.putExtra("mc_name", orderDetailInfo.getMc_name());
				intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
				LogUtils.i("应付金额", "" + needPayPirce);
				// The amount due is sent as the same two-decimal string shown on screen, while
				// xiaoFei and mechPrePay are sent as raw float text.
				intent.putExtra("realPay", decimalFormat.format(needPayPirce));
				intent.putExtra("xiaoFei", "" + xiaoFei);
				intent.putExtra("mechPrePay", "" + mechPrePay);
				intent.putExtra("price", orderDetailInfo.getPrice());
				// The rescue type text is turned into a numeric code string by getType.
				intent.putExtra("type", getType(orderDetailInfo.getRescue_type()));
				startActivity(intent);
				break;
			case 6:
			case 7:
				// 去评论
				intent.setClass(activity, EvaluateMechanicActivity.class);
				intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
				intent.putExtra("mc_name", orderDetailInfo.getMc_name());
				startActivity(intent);
				break;
			default:
				break;
			}
		} else if (id == R.id.mechanic_info) {
			// 关于技师的详细信息
			if (orderDetailInfo == null) {
				return;
			}
			intent.setClass(activity, MechanicDetailActivity.class);
			intent.putExtra("bid_id", orderDetailInfo.getBid_id());
			intent.putExtra("pic_url", orderDetailInfo.getPic_url());
			intent.putExtra("mc_id", orderDetailInfo.getMc_id());
			intent.putExtra("mc_name", orderDetailInfo.getMc_name());
			intent.putExtra("fromMainActivity", true);
			startActivity(intent);
		} else if (id == R.id.tv_appeal) {
			// 申诉系统
			if (bid_status == -1) {
				// Orders the user cancelled can never be appealed; only a notice is shown.
				alertDialogShow("您取消的订单不能进行申诉");
			}

			else if (bid_status == -2 || (bid_status > 3 && bid_status < 10)) {

				// Reached for mechanic cancellation (-2) or statuses 4 to 9; complaint status 0
				// opens a new appeal, 1 opens the running appeal and -1 opens the cancelled one.
				if (complaint_status == 0) {
					intent.setClass(activity, AppealActivity.class);
					intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
					startActivity(intent);
				}

				else if (complaint_status == 1) {
					LogUtils.i("点击去 取消申诉", "orderDetailInfo:"
							+ (orderDetailInfo == null ? "null"
							: orderDetailInfo.toString()));
					// The complainant code picks who is shown as the appellant: "USER" gives the
					// logged-in user with role 1, "MECH" gives the mechanic with role 2, and any
					// other value adds neither extra.
					complainant = orderDetailInfo.getComplainant();

					intent.setClass(activity, CancelAppealActivity.class);
					intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
					if (!TextUtils.isEmpty(complainant)
							&& complainant.equals("USER")) {
						intent.putExtra("complainant", AppAplication
								.getInstance().getUserName());
						intent.putExtra("role", 1);
					} else if (!TextUtils.isEmpty(complainant)
							&& complainant.equals("MECH")) {
						intent.putExtra("complainant",
								orderDetailInfo.getMc_name());
						intent.putExtra("role", 2);
					}
					intent.putExtra("complaint_comment",
							orderDetailInfo.getComplaint_comment());
					intent.putExtra("complaint_time",
							orderDetailInfo.getComplaint_time());
					startActivity(intent);
				}

				else if(complaint_status == -1){
					// The cancelled appeal is sent with flag set to -1 and the saved comment and
					// time, but without a role extra.
					complainant = orderDetailInfo.getComplainant();
					complaint_comment = orderDetailInfo.getComplaint_comment();
					complaint_time = orderDetailInfo.getComplaint_time();
					
					intent.setClass(activity, CancelAppealActivity.class);
					intent.putExtra("bid_id", "" + orderDetailInfo.getBid_id());
					intent.putExtra("flag", complaint_status);
					if (!TextUtils.isEmpty(complainant)
							&& complainant.equals("USER")) {
						intent.putExtra("complainant", AppAplication
								.getInstance().getUserName());
					} else if (!TextUtils.isEmpty(complainant)
							&& complainant.equals("MECH")) {
						intent.putExtra("complainant",
								orderDetailInfo.getMc_name());
					}
					intent.putExtra("complaint_comment", complaint_comment);
					intent.putExtra("complaint_time", complaint_time);
					startActivity(intent);
				}
			} else {
				// Statuses 2, 3, 12 and any other unlisted code mean the order is still open, so
				// appeals are refused with a notice.
				alertDialogShow("当前订单还在进行中不能申诉，请取消或完成订单后再试");
			}
		} else if (id == R.id.tv_cancelBid) {
			// 取消订单
			LogUtils.i("取消订单", "取消订单");
			// Cancellation uses the bid_id from the launching intent, not the one in the response.
			Intent intent2 = new Intent();
			intent2.setClass(activity, CancelBidActivity.class);
			intent2.putExtra("bid_id", bid_id);
			startActivity(intent2);
		} else if (id == R.id.tv_location) {
			//查看当前的位置
			Intent intent3 = new Intent(activity, LocationActivity.class);
			// The location screen is keyed by mechanic id from the loaded order.
			intent3.putExtra("mc_id", orderDetailInfo.getMc_id());
			startActivity(intent3);
		} else if (id == R.id.iv_share) {
			// 分享
			Intent intent4 = new Intent(this, WXEntryActivity.class);
			// Sharing passes the same bid_id under the "orderno" key.
			intent4.putExtra("orderno", bid_id);
			startActivity(intent4);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Only one notice is on screen at a time: an earlier one still showing is dismissed before the
	 * new one is built.
	 */
	private void alertDialogShow(String message) {
		if (alertDialog != null) {
			if (alertDialog.isShowing())
				alertDialog.dismiss();
		}
		// The dialog cannot be dismissed by back or outside touch; only its single button, which
		// has no listener, closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setCancelable(false);
		builder.setMessage(message).setTitle("提示");
		builder.setPositiveButton("确定", null);
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Lists two share choices; picking one only shows that choice's text in a long toast.
	 */
	private void showShareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请选出分享的方式");
		final String[] items = { "微信", "朋友圈" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ToastUtil.showLong(activity, items[which]);
			}
		});
		builder.create().show();
	}

	/**
	 * Turns a rescue type name into a code string from "1" to "6"; any name not listed gives an
	 * empty string.
	 */
	private String getType(String rescue_type) {
		String type = "";
		switch (rescue_type) {
		case "安装轮毂":
			type = "1";
			break;
		case "协助维修":
			type = "2";
			break;
		case "道路救援":
			type = "3";
			break;
		case "保养维护":
			type = "4";
			break;
		case "代加油洗车":
			type = "5";
			break;
		case "协助事故处理":
			type = "6";
			break;
		}
		return type;
	}
	
	/**
	 * Fills the shared parameter list with bid_id and is_finished=1 at once, but the request is
	 * only sent when the user confirms the dialog.
	 */
	private void confirmBid(){
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("bid_id", bid_id));
		nameValuePairs.add(new BasicNameValuePair("is_finished", "1"));
		AppDialog.alert(activity, new AppDialogWrap("完成订单?") {
			@Override
			public void confirm() {
				ConfirmOrderProcess confirmOrderProcess = new ConfirmOrderProcess(activity, nameValuePairs);
				try {
					confirmOrderProcess.processDataWithHandler(new DataProcessHandler() {
						@Override
						public void process(Object response, int errorCode) {
							LogUtils.i("errorCode", errorCode+"");
							// The view changes run only when the HTTP code is 200 and the Result
							// value is 1; any other outcome leaves the screen as it is.
							if(errorCode == 200){
								if(((Result)response).getResult() == 1){
									// Resets the app-wide order status to "0" before the layout
									// changes.
									AppAplication.getInstance().setOrderStatus("0");
									LogUtils.i(TAG, "确认服务完成成功");
									// The layout is set toward the payment state first, then
									// getOrderDetail reloads the order so the status switch lays
									// out the screen again.
									ll_cancelLayout.setVisibility(View.VISIBLE);
									tv_realPaymentLabel.setText("应付金额");
									rl_comment.setVisibility(View.GONE);
									ll_orderStatus.setVisibility(View.VISIBLE);
									// 重新加载订单详情
									getOrderDetail(bid_id);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
