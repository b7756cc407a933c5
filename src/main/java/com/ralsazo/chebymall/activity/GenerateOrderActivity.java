/*
 * Drives the order-confirmation screen from a cart selection passed in as "cartDetailIdArr". On
 * start it loads the customer's default address, then fetches the order details, and showDetail
 * rebuilds every seller cell and the order state from that response. Each choice made in a child
 * screen (delivery, freight, invoice, address, coupon, promotion plan, wallet check) comes back
 * through onActivityResult. The new choice goes into the shared fields, and calculateOrderPrice
 * reposts them all to the pricing endpoint, whose response goes through showDetail again.
 * submitOrderOnClick checks address, service availability, coupon code and referral code in that
 * order before submitOrder sends the order and opens either the payment screen or the zero-price
 * result screen.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.ExpressIdMode;
import com.ralsazo.chebymall.model.FreightWayMode;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are plain strings that are posted as request parameters, so "Y"/"N" flags and money
 * amounts stay in their server text form instead of being parsed.
 */
public class GenerateOrderActivity extends BaseActivity {
	private RequestQueue queue;
	/**
	 * Sent as invoiceid on submit; it keeps "0" until the invoice screen (request 2) returns an
	 * id.
	 */
	private String invoiceId = "0";
	/**
	 * The initial value doubles as the "no invoice" marker. submitOrder maps it to invoice state
	 * "10", and onActivityResult hides the invoice type and title views whenever it comes back
	 * unchanged.
	 */
	private String invoiceContent = "不开发票";
	/**
	 * Raw JSON text of the last successful coupon-list response, stored by getEnableCoupon and
	 * handed to SelectableCouponActivity so that screen can list the coupons without fetching them
	 * again.
	 */
	private String couponJsonData = "";
	/**
	 * Comma-separated ids returned by the coupon screen. An empty string means no coupon is
	 * selected, for example "7,9" counts as two coupons on the label.
	 */
	private String couponId = "";
	/**
	 * Fallback region ids used until an address is loaded. The default area "110101" yields the
	 * prefix "11" in checkCouponCode, which matches the default province id.
	 */
	private String currentProvinceId = "11";
	private String currentCityId = "1101";
	private String currentAreaId = "110101";
	/**
	 * Snapshot of currentAreaId taken when the address picker opens, or "" when there was no
	 * address. Request 3 compares it with the new area to decide whether the promotion plan must
	 * be cleared.
	 */
	String savedCurrentAreaId = "";
	String getCurrentAreaId = "";
	private String custId;
	/**
	 * Empty means no promotion plan; it is sent as promotionIdArr when pricing and as
	 * promotionIdList when submitting.
	 */
	private String promotionPlanId = "";
	/**
	 * Gates both the submit path and the coupon fetch in showDetail, which sets it back to true on
	 * every successful response.
	 */
	private boolean isNormalOrder = true;
	/**
	 * These accumulators are rebuilt by showDetail with a comma after every entry, e.g. two
	 * products give "12,34,". Each consumer strips only the last character, so they must be
	 * non-empty when a consumer runs.
	 */
	String categoryId = "";
	String productNum = "";
	String productId = "";
	String productPrice = "";
	String serviceNum = "";
	String warehouseCode = "";
	String couponCode = "";
	/**
	 * One ExpressIdMode per selected delivery option, in seller order; the seller cell's
	 * itemPosition indexes into this list when a delivery choice returns.
	 */
	ArrayList<ExpressIdMode> eimal = new ArrayList<ExpressIdMode>();
	/**
	 * One FreightWayMode per selected freight option, indexed the same way as eimal by request 6.
	 */
	ArrayList<FreightWayMode> fwmal = new ArrayList<FreightWayMode>();
	RelativeLayout mProgress;
	/**
	 * The current address JSON object. It stays null until the default-address lookup finds one or
	 * the user picks one, and submitOrderOnClick refuses to proceed while it is null.
	 */
	private JSONObject receiver;
	/**
	 * Server explanation from the last showDetail, reused in the error dialog when submitOrder
	 * gets a non-zero status.
	 */
	String reasonParams = "";
	String currentAddressId = "";
	String walletSum = "0.00";
	String walletChangeStatus = "N";
	String walletUserStatus = "N";
	String walletPrice = "0.00";
	/**
	 * Amount passed as tradeTotal to the wallet verification screens. showDetail computes it as
	 * the smaller of walletSum and the payable total while the wallet is off, and uses walletPrice
	 * while it is on.
	 */
	String yueDikou = "";
	String pointCode = "0";
	String pointChangeStatus = "N";
	String pointUseStatus = "N";
	String pointPrice = "0.00";
	String pointDesc = "";
	/**
	 * "0" means the points are not applied; otherwise it carries pointCode into the pricing
	 * request.
	 */
	String pointToSend = "";
	/**
	 * "0" means the wallet is not applied. Both request builders omit walletsum entirely in that
	 * case instead of sending zero.
	 */
	String walletToSend = "";
	TextView tv_jifen;
	TextView tv_yue;
	ImageView iv_jifen;
	ImageView iv_yue;
	EditText et_youhuima;
	TextView tv_youhuima_jiaoyan;
	/**
	 * Turns false when the server rejects the typed coupon code, and then blocks submit until the
	 * field is emptied or a later check passes.
	 */
	boolean isCouponCodeRight = true;
	BitmapUtils bitmapUtils;
	String cachePath;
	/**
	 * Cleared by showDetail when any purchased service with a non-zero amount is unavailable in
	 * the area; submit is refused while false.
	 */
	boolean isServiceEnable = true;
	/**
	 * Set after an address change so that the next coupon-list response also rechecks the typed
	 * coupon code against the new area.
	 */
	boolean isAdressChanged = false;
	private TextView isEnable;
	/**
	 * Province, city and area text handed to MainActivity when the toolbar back button is
	 * confirmed.
	 */
	String backAddress;
	String refCodeStore;
	/**
	 * The first non-empty product referral code found across showDetail runs. hasProductRefeCode
	 * is never reset, so later products and later responses cannot replace it.
	 */
	String productRefeCode;
	boolean hasProductRefeCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_generate_order);
		mProgress = (RelativeLayout) findViewById(R.id.generate_progress);
		// The overlay stays visible until a load path calls onLoadCompleted, which also reveals
		// the page body and bottom bar.
		mProgress.setVisibility(View.VISIBLE);
		// Fallback referral code that showDetail puts into an empty referral field when no product
		// code exists.
		refCodeStore = SystemUtil.getRefeCode(this);

		// getBitmap looks up cached files under this directory using the image URL itself as the
		// file name.
		cachePath = Environment.getExternalStorageDirectory() + "/" + "cacheFileDir";
		bitmapUtils = new BitmapUtils(this, cachePath);

		// 优惠码校验 提示文字
		tv_youhuima_jiaoyan = (TextView) findViewById(R.id.tv_youhuima_jiaoyan);
		tv_youhuima_jiaoyan.setVisibility(View.GONE);
		// 优惠码 编辑框
		et_youhuima = (EditText) findViewById(R.id.et_youhuima);
		// Every edit of the coupon field goes to the server. An emptied field instead drops the
		// applied code and reprices immediately.
		et_youhuima.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so it also clears the code and counts as
				// valid.
				if (s.toString().trim().equals("")) {
					isCouponCodeRight = true;
					couponCode = "";
					tv_youhuima_jiaoyan.setText("");
					tv_youhuima_jiaoyan.setVisibility(View.GONE);
					calculateOrderPrice();
				} else {
					checkCouponCode(s.toString().trim());
				}
			}
		});

		EditText refCode = (EditText) findViewById(R.id.referrerCode);
		isEnable = (TextView) findViewById(R.id.tv_isRefCodeEnable);
		// Verifies the referral code on every change, including the setText done by showDetail.
		// Only a status-0 reply updates the label: blue text when response is "1", red otherwise,
		// each time with the server's description.
		refCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field only blanks the label and sends no request.
				if (s.toString().equals("")) {
					isEnable.setText("");
				} else {
					RequestParams params = new RequestParams();
					params.addParameter("referralcode", s.toString());
					// custId is read when the text changes, and by then onCreate has already
					// assigned it.
					params.addParameter("oauthId", custId);
					HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
					httpUtils.sendGETRequest(GenerateOrderActivity.this, "http://ios.mobile.shop.example/appNewOrder/AppNewOrder!verifyReferralCode", params, new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							LogUtils.i("jsonObject", "" + jsonObject.toString());
							int status = jsonObject.optInt("status");
							if (status == 0) {
								String result = jsonObject.optString("response");
								String description = jsonObject.optString("description");
								// response = 1，推荐码正确，文字为蓝色；否则推荐码错误，文字为红色
								if ("1".equals(result)) {
									isEnable.setTextColor(getResources().getColor(R.color.bg_blue));
								} else {
									isEnable.setTextColor(getResources().getColor(R.color.red));
								}
								isEnable.setText(description);
							}
						}

						@Override
						public void onFailure() {
						}
					});
				}
			}
		});

		// The toolbar back button asks for confirmation and then starts MainActivity with the
		// current area and its text. Unlike the hardware back key handled in onKeyDown, it does
		// not call finish.
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.showCustomMsgDialog(GenerateOrderActivity.this, "取消", "确定", "是否放弃编辑订单？", new DialogListener() {
					@Override
					public void onClick() {
					}
				}, new DialogListener() {
					@Override
					public void onClick() {
						Intent i = new Intent(GenerateOrderActivity.this, MainActivity.class);
						i.putExtra("areaId", currentAreaId);
						i.putExtra("area", backAddress);
						LogUtils.i("返回地址", currentAreaId);
						startActivity(i);
					}
				});
			}
		});
		TextView titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("确认订单");
		Button title_right_button = (Button) findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.GONE);

		// custId is fetched right after this and must be set before getDefaultAddress, which sends
		// it as cid, custid and oauthId.
		queue = Volley.newRequestQueue(this);

		// 获取用户的customerId
		custId = SystemUtil.getCustomerID(this);

		// 默认收货人信息
		getDefaultAddress();

		// Opens the address picker as request 3 with the cart ids, the warehouse codes and the
		// current address id. It records the current area so the result can detect an area change.
		RelativeLayout defaulAddress = (RelativeLayout) findViewById(R.id.defaulAddress);
		defaulAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), SelectAddressActivity.class);
				intent.putExtra("resource", "订单");
				intent.putExtra("cartDetailArr", getIntent().getStringExtra("cartDetailIdArr"));
				// Drops the trailing comma that showDetail appended, so this tap expects
				// showDetail to have filled warehouseCode at least once.
				intent.putExtra("wareHouseCode", warehouseCode.substring(0, warehouseCode.length() - 1));
				if (receiver != null) {
					String addressId = receiver.optString("id");
					intent.putExtra("addressId", addressId);
					savedCurrentAreaId = currentAreaId;
				} else {
					intent.putExtra("addressId", "");
					savedCurrentAreaId = "";
				}
				startActivityForResult(intent, 3);
			}
		});

		// 使用积分
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		iv_jifen = (ImageView) findViewById(R.id.iv_jifen);
		// 积分抵扣的开关
		iv_jifen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pointUseStatus is the server's state from the last showDetail, so a tap sends
				// the opposite choice and reprices. showDetail then sets pointToSend again from
				// the server's reply.
				if (pointUseStatus.equals("N")) {
					pointToSend = pointCode;
				} else {
					pointToSend = "0";
				}
				calculateOrderPrice();
			}
		});

		// 余额抵扣
		tv_yue = (TextView) findViewById(R.id.tv_yue);
		iv_yue = (ImageView) findViewById(R.id.iv_yue);
		// 余额抵扣的开关
		iv_yue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The network check comes before anything else so that no verification screen
				// opens while offline.
				if (!SystemUtil.isNetworkAvailable(GenerateOrderActivity.this)) {
					ToastCenterUtil.warningShowShort(GenerateOrderActivity.this, "无网络，请检查网络设置");
					return;
				}
				// 为N，调用密码或者指纹验证，成功后为walletSum,失败为0
				if (walletUserStatus.equals("N")) {
					// Turning the wallet on needs verification as request 1001, by fingerprint or
					// password screen depending on the stored setting. The result handler only
					// sets walletToSend, and the repricing comes from onResume running after the
					// result.
					boolean fingerPayEnabled = GestureSPUtil.getFingerPayStatus(GenerateOrderActivity.this);
					if (fingerPayEnabled) {
						Intent i = new Intent(GenerateOrderActivity.this, FingerOrPasswordActivity.class);
						i.putExtra("tradeTotal", yueDikou);
						i.putExtra("type", "remainder");
						startActivityForResult(i, 1001);
					} else {
						// 跳转密码输入
						Intent i = new Intent(GenerateOrderActivity.this, WalletEnterPasswordActivity.class);
						i.putExtra("type", "check");
						i.putExtra("tradeTotal", yueDikou);
						startActivityForResult(i, 1001);
					}
				} else {
					// Turning the wallet off needs no verification; the next pricing request
					// simply omits walletsum.
					walletToSend = "0";
					// 取消，为  0
					calculateOrderPrice();
				}
			}
		});

		// invoice info
		TextView invoiceTypeView = (TextView) findViewById(R.id.invoiceTypeView);
		TextView invoiceTitle_ContentView = (TextView) findViewById(R.id.invoiceTitle_ContentView);

		// Until the invoice screen returns, only the default content is shown and the type and
		// title rows stay hidden.
		TextView invoiceTitle_DetailView = (TextView) findViewById(R.id.invoiceTitle_DetailView);
		invoiceTitle_DetailView.setText(invoiceContent);

		// 隐藏发票类型与抬头
		invoiceTypeView.setVisibility(View.GONE);
		invoiceTitle_ContentView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 delivery, 2 invoice, 3 address, 4 coupon, 5 promotion plan, 6 freight,
		// 7 and 1001 wallet checks. onResume also calls calculateOrderPrice after every return, so
		// the cases that reprice here send two pricing requests.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				String expressSelection = data.getStringExtra("expressSelection");
				// itemPosition defaults to 0 and indexes eimal. That matches the seller order only
				// while every seller has exactly one selected delivery option.
				int itemPosition = data.getIntExtra("itemPosition", 0);
				Log.i("返回expressId", expressSelection);
				try {
					JSONObject jo = new JSONObject(expressSelection);
					String expressId = jo.optString("expressId");
					Log.i("expressIdBefore", eimal.get(itemPosition).getExpressId() + ":" + eimal.size());
					// Changes the chosen express id in place so the next pricing request carries
					// it. showDetail then rebuilds the list from the server's selected flags.
					eimal.get(itemPosition).setExpressId(expressId);
					Log.i("expressIdAfter", eimal.get(itemPosition).getExpressId() + ":" + eimal.size());
					calculateOrderPrice();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				String invoiceType = data.getStringExtra("invoiceType");

				TextView invoiceTypeView = (TextView) findViewById(R.id.invoiceTypeView);
				invoiceTypeView.setText(invoiceType);
				invoiceId = data.getStringExtra("invoiceId");

				String invoiceTitle = data.getStringExtra("invoiceTitle");
				invoiceContent = data.getStringExtra("invoiceContent");

				TextView invoiceTitle_ContentView = (TextView) findViewById(R.id.invoiceTitle_ContentView);
				invoiceTitle_ContentView.setText(invoiceTitle);

				invoiceTypeView.setVisibility(View.VISIBLE);
				invoiceTitle_ContentView.setVisibility(View.VISIBLE);

				TextView invoiceTitle_DetailView = (TextView) findViewById(R.id.invoiceTitle_DetailView);
				invoiceTitle_DetailView.setText(invoiceContent);
				// Choosing the default content again hides the type and title rows that were just
				// made visible.
				if (invoiceContent.equals("不开发票")) {
					invoiceTypeView.setVisibility(View.GONE);
					invoiceTitle_ContentView.setVisibility(View.GONE);
				} else {
					invoiceTypeView.setVisibility(View.VISIBLE);
					invoiceTitle_ContentView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// The freight list is cleared before repricing, and showDetail fills it again from
				// the response.
				fwmal.clear();
				// 用户选择地址后 显示安装费用 配置
				RelativeLayout rl_install_price = (RelativeLayout) findViewById(R.id.rl_install_price);
				rl_install_price.setVisibility(View.VISIBLE);

				try {
					// The address JSON replaces receiver and every region id, so later pricing and
					// submission use the new address.
					onLoading();
					String addressData = data.getStringExtra("address");
					LogUtils.i("addressData", addressData);

					JSONObject receiverAddress = new JSONObject(addressData);
					receiver = receiverAddress;

					int foursid = receiverAddress.optInt("foursid");
					RelativeLayout rl_unpersonal = (RelativeLayout) findViewById(R.id.rl_unpersonal);
					ImageView iv_unpersonal = (ImageView) findViewById(R.id.iv_unpersonal);
					TextView tv_unpersonal = (TextView) findViewById(R.id.tv_unpersonal);
					String installName = receiverAddress.optString("installName");
					// -1：仓库图标；0：隐藏；其他：门店图标
					if (foursid == -1) {
						rl_unpersonal.setVisibility(View.VISIBLE);
						iv_unpersonal.setImageResource(R.drawable.cangku);
						tv_unpersonal.setText(installName);
					} else if (foursid == 0) {
						rl_unpersonal.setVisibility(View.GONE);
					} else {
						rl_unpersonal.setVisibility(View.VISIBLE);
						iv_unpersonal.setImageResource(R.drawable.mendian);
						tv_unpersonal.setText(installName);
					}

					// Kept as backAddress and also stored as the default area name below.
					String threeAddress = receiverAddress.optString("province") + " " + receiverAddress.optString("city") + " " + receiverAddress.optString("area");
					backAddress = threeAddress;
					currentProvinceId = receiverAddress.optString("provinceid");
					currentCityId = receiverAddress.optString("cityid");
					currentAreaId = receiverAddress.optString("areaid");
					currentAddressId = receiverAddress.optString("id");
					getCurrentAreaId = currentAreaId;
					// Any change of area drops the promotion plan, for example a snapshot of
					// "110101" against a new "310101", and always on the first pick, because the
					// snapshot is then "".
					if (!(getCurrentAreaId.equals(savedCurrentAreaId))) {
						promotionPlanId = "";
						TextView promotionPlan = (TextView) findViewById(R.id.promotionPlan);
						promotionPlan.setText("未使用");
					}

					TextView receiverName = (TextView) findViewById(R.id.receiverName);
					receiverName.setText(receiverAddress.optString("name"));

					TextView receiverPhone = (TextView) findViewById(R.id.receiverPhone);
					receiverPhone.setText(receiverAddress.optString("phone"));

					TextView receiverDetailAddress = (TextView) findViewById(R.id.receiverAddress);
					String address = receiverAddress.optString("address");
					receiverDetailAddress.setText(address);

					LinearLayout showDefaultAddress = (LinearLayout) findViewById(R.id.showDefaultAddress);
					showDefaultAddress.setVisibility(View.VISIBLE);

					TextView emptyAddress = (TextView) findViewById(R.id.emptyAddress);
					emptyAddress.setVisibility(View.GONE);

					// Saves the chosen area and the raw address JSON as the app's default area in
					// the "defaultArea" preferences.
					SharedPreferences shared = getSharedPreferences("defaultArea", MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("defaultAreaId", currentAreaId);
					editor.putString("defaultAreaName", threeAddress);
					editor.putString("defaultAddressData", addressData);
					editor.apply();

					// The pricing request is asynchronous, so the flag set on the next line is
					// already true when its response reaches getEnableCoupon.
					calculateOrderPrice();
					// 地址变更后重新校验优惠码
					isAdressChanged = true;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				onLoading();
				// An empty id string means the user cleared every coupon.
				couponId = data.getStringExtra("couponId");

				TextView couponInfo = (TextView) findViewById(R.id.couponInfo);
				if (!"".equals(couponId)) {
					int couponNum = 0;
					if (!"".equals(couponId)) {
						// The count is the number of comma-separated ids, for example "3,8,11"
						// shows 3.
						couponNum = couponNum + couponId.split(",").length;
					}
					couponInfo.setText("已选择" + couponNum + "张");
				} else {
					couponInfo.setText("未使用");
				}

				calculateOrderPrice();
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				onLoading();

				TextView promotionPlan = (TextView) findViewById(R.id.promotionPlan);
				// An empty plan id means no plan, and the label falls back to the unused text.
				promotionPlanId = data.getStringExtra("planId");
				if (!"".equals(promotionPlanId)) {
					String promotionContent = data.getStringExtra("promotionContent");
					promotionPlan.setText(promotionContent);
				} else {
					promotionPlan.setText("未使用");
				}

				calculateOrderPrice();
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				String idSelection = data.getStringExtra("idSelection");
				int itemPosition = data.getIntExtra("itemPosition", 0);
				Log.i("返回id", idSelection);
				try {
					JSONObject jo = new JSONObject(idSelection);
					String fs = jo.optString("freightSign");
					// Updates the freight sign for the seller at itemPosition, in the same way as
					// the delivery case does for eimal.
					fwmal.get(itemPosition).setFreightSign(fs);
					calculateOrderPrice();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				// Only "Y" applies the whole walletSum; any other result leaves walletToSend
				// unchanged.
				if (result.equals("Y")) {
					walletToSend = walletSum;
					calculateOrderPrice();
				}
			}
			break;
		case 1001:
			if (resultCode == RESULT_OK) {
				// Anything other than RESULT_OK with "Y", including a cancelled screen, leaves the
				// wallet off.
				String w_result = data.getStringExtra("result");
				if ("Y".equals(w_result)) {
					walletToSend = walletSum;
				} else {
					walletToSend = "0";
				}
			} else {
				walletToSend = "0";
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// This also runs on the first start, in parallel with the default-address chain and still
		// using the default region ids, so either response may be the one that reaches showDetail
		// last.
		super.onResume();
		calculateOrderPrice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this activity's Volley queue and the shared image loader; the page's own requests
		// go through HttpVolleyChebyUtils.
		queue.stop();
		ImageLoader.getInstance().stop();
	}

	public void submitOrderOnClick(View view) {
		// Returns at once when SystemUtil.goAuthPhone reports true, before any other check.
		if (SystemUtil.goAuthPhone(this)) {
			return;
		}
		// An empty coupon field is always treated as valid, even after a rejected code.
		if (et_youhuima.getText().toString().trim().equals("")) {
			isCouponCodeRight = true;
		}
		if (isNormalOrder) {

			// 进入loading
			onLoading();

			// The checks run in a fixed order (address, services, coupon code, referral code).
			// Each failure hides the overlay and shows its own toast.
			if (receiver != null) {
				final EditText referrerCode = (EditText) findViewById(R.id.referrerCode);
				String referrer = referrerCode.getText().toString();

				// 所有服务均可用时才能下单
				if (isServiceEnable) {
					if (isCouponCodeRight) {
						// An empty referral code submits directly. A non-empty one is verified
						// again here, and only response "1" proceeds to submitOrder.
						if ("".equals(referrer)) {
							submitOrder();
						} else {
							RequestParams params = new RequestParams();
							params.addParameter("referralcode", referrer);
							params.addParameter("oauthId", custId);
							HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
							httpUtils.sendGETRequest(GenerateOrderActivity.this, "http://ios.mobile.shop.example/appNewOrder/AppNewOrder!verifyReferralCode", params, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									LogUtils.i("jsonObject", "" + jsonObject.toString());
									int status = jsonObject.optInt("status");
									// A non-zero status shows the server's description instead of
									// the generic invalid-code toast.
									if (status == 0) {
										String result = jsonObject.optString("response");
										// response = 1，推荐码正确
										if ("1".equals(result)) {
											submitOrder();
										} else {
											ToastCenterUtil.errorShowShort(GenerateOrderActivity.this, "无效的邀请码");
											onLoadCompleted();
										}
									} else {
										String description = jsonObject.optString("description");
										ToastCenterUtil.errorShowShort(GenerateOrderActivity.this, description);
										onLoadCompleted();
									}
								}

								@Override
								public void onFailure() {
									onLoadCompleted();
									ToastCenterUtil.errorShowShort(GenerateOrderActivity.this, "提交订单失败，请重试");
								}
							});

						}
					} else {
						onLoadCompleted();
						ToastCenterUtil.errorShowShort(this, "优惠码有误");
					}

				} else {
					onLoadCompleted();
					ToastCenterUtil.errorShowShort(this, "有不支持的服务");
				}

			} else {
				onLoadCompleted();
				ToastCenterUtil.errorShowShort(this, "请选择收货地址");
			}

		} else {

			DialogUtil.showCustomMsgDialog(GenerateOrderActivity.this, "取消", "重新选择", "该地区某些商品不提供安装服务", new DialogListener() {
				@Override
				public void onClick() {
				}
			}, new DialogListener() {
				@Override
				public void onClick() {
					finish();
				}
			});

		}
	}

	private void submitOrder() {
		try {
			// Maps the invoice content to a state code: the default content gives "10", the two
			// named categories give "12" and "13", and any other content gives "11".
			String invoiceState = "11";
			if ("不开发票".equals(invoiceContent)) {
				invoiceState = "10";
			} else if ("办公用品".equals(invoiceContent)) {
				invoiceState = "12";
			} else if ("耗材".equals(invoiceContent)) {
				invoiceState = "13";
			}

			// Joins the toString of every ExpressIdMode; the last character of the joined string
			// is dropped further down.
			String eimsa = "";
			if (eimal.size() > 0) {
				for (int i = 0; i < eimal.size(); i++) {
					String eims = eimal.get(i).toString();
					eimsa = eimsa + eims;
				}
			} else {
				eimsa = "";
			}

			String fwmsa = "";
			if (fwmal.size() > 0) {
				for (int i = 0; i < fwmal.size(); i++) {
					String fwms = fwmal.get(i).toString();
					fwmsa = fwmsa + fwms;
				}
			} else {
				fwmsa = "";
			}
			EditText notes = (EditText) findViewById(R.id.notes);
			EditText referrerCode = (EditText) findViewById(R.id.referrerCode);
			// The cart ids come from the launching intent. Without them the order is not sent, and
			// an error toast asks the user to place the order again.
			String cartdetailarr = getIntent().getStringExtra("cartDetailIdArr");
			if (cartdetailarr != null && !cartdetailarr.equals("")) {
				String eimsaData = "";
				String fwmsaData = "";
				Log.i("eimsa:fwmsa", eimsa.length() + ":" + fwmsa.length());
				if (eimsa.length() == 0) {
					eimsaData = "";
				} else {
					// An empty list is sent as an empty string, while a non-empty one loses only
					// its final character.
					eimsaData = eimsa.substring(0, eimsa.length() - 1);
				}
				if (fwmsa.length() == 0) {
					fwmsaData = "";
				} else {
					fwmsaData = fwmsa.substring(0, fwmsa.length() - 1);
				}

				RequestParams params = new RequestParams();
				params.addParameter("custid", custId);
				params.addParameter("fixphone", receiver.optString("phone"));
				// Name and street address are URL-encoded as UTF-8 before being added, because
				// they can contain non-ASCII text.
				params.addParameter("receiver", URLEncoder.encode(receiver.optString("name"), "UTF-8"));
				params.addParameter("referrercode", referrerCode.getText().toString());
				params.addParameter("province", currentProvinceId);
				params.addParameter("city", currentCityId);
				params.addParameter("addrdetail", URLEncoder.encode(receiver.optString("address"), "UTF-8"));
				params.addParameter("payment_way", "1");
				params.addParameter("invoiceid", invoiceId);
				params.addParameter("invoiceConten", invoiceState);
				params.addParameter("invoicesort", "2");
				params.addParameter("cartdetailarr", cartdetailarr);
				params.addParameter("areaid", currentAreaId);
				params.addParameter("couponIdList", couponId);
				params.addParameter("cashCouponIdList", "");
				params.addParameter("promotionIdList", promotionPlanId);
				// This uses the one-argument URLEncoder.encode, which encodes with the platform
				// default charset instead of naming UTF-8.
				params.addParameter("couponCodeList", URLEncoder.encode(couponCode));
				params.addParameter("expressCodeArr", eimsaData);
				params.addParameter("freightWayArr", fwmsaData);
				params.addParameter("addressid", currentAddressId);
				// As in pricing, walletsum is sent only when the wallet was applied.
				if (!"0".equals(walletToSend)) {
					params.addParameter("walletsum", walletToSend);
				}
				params.addParameter("ordernotes", notes.getText().toString());

				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendGETRequest(GenerateOrderActivity.this, "https://ios.mobile.shop.example/appNewCart/AppNewCart!submitAndSaveOrderByStore", params, new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						LogUtils.i("订单信息", jsonObject.toString());
						int status = jsonObject.optInt("status");
						String des = jsonObject.optString("description");
						if (status == 0) {

							// A response of "1" is an error: the dialog shows the description,
							// cannot be cancelled, and closes the screen. Otherwise response is an
							// object holding orderStatus, orderNum and costPrice.
							if (jsonObject.optString("response").equals("1")) {
								AlertDialog ad = DialogUtil.showCustomMsgDialog(GenerateOrderActivity.this, "订单有误：" + des, new DialogListener() {
									@Override
									public void onClick() {
										finish();
									}
								});
								ad.setCancelable(false);
							} else {
								// 0 元购 订单
								if (jsonObject.optJSONObject("response").optString("orderStatus").equals("zeroOrder")) {
									// A "zeroOrder" status skips payment and goes to the result
									// screen. Every other order goes to online payment with
									// costPrice as the amount to pay.
									Intent intent = new Intent(getApplicationContext(), PayResultActivity.class);
									intent.putExtra("zeroOder", "zeroOder");
									intent.putExtra("orderNum", jsonObject.optJSONObject("response").optString("orderNum"));
									// finish only marks this activity for closing, so the
									// startActivity call that follows still runs.
									finish();

									startActivity(intent);
								} else {
									Intent intent = new Intent(getApplicationContext(), OnlinePaymentActivity.class);
									intent.putExtra("custId", "" + custId);
									intent.putExtra("orderNum", jsonObject.optJSONObject("response").optString("orderNum"));
									intent.putExtra("realPay", jsonObject.optJSONObject("response").optString("costPrice"));
									finish();

									startActivity(intent);
								}

							}

						} else {
							onLoadCompleted();
							// The dialog shows reasonParams from the last showDetail, not any
							// description in this response.
							DialogUtil.showCustomMsgDialog(GenerateOrderActivity.this, "订单有误：" + "\n" + reasonParams + "\n" + "请修改后重新提交");
						}
					}

					@Override
					public void onFailure() {
						onLoadCompleted();
						ToastCenterUtil.errorShowShort(GenerateOrderActivity.this, "提交订单失败，请重试");
					}
				});

			} else {
				ToastCenterUtil.errorShowShort(this, "参数有误,请重新下单");
			}
		} catch (Exception e) {
			// Also catches UnsupportedEncodingException from the UTF-8 encode calls, so a failure
			// here only logs the trace.
			e.printStackTrace();
		}
	}

	private void calculateOrderPrice() {
		// Offline it shows a toast and returns without showing the progress overlay or sending
		// anything.
		if (!SystemUtil.isNetworkAvailable(this)) {
			ToastCenterUtil.warningShowShort(this, "无网络，请检查网络设置");
			return;
		}
		// The overlay is shown here and hidden later by getEnableCoupon once the new details have
		// loaded.
		mProgress.setVisibility(View.VISIBLE);
		String cartdetailarr = getIntent().getStringExtra("cartDetailIdArr");
		if (cartdetailarr != null && !cartdetailarr.equals("")) {
			String eimsa = "";
			if (eimal.size() > 0) {
				for (int i = 0; i < eimal.size(); i++) {
					String eims = eimal.get(i).toString();
					eimsa = eimsa + eims;
				}
			} else {
				// An empty list becomes "," so that stripping the last character below yields ""
				// instead of failing on an empty string.
				eimsa = ",";
			}

			String fwmsa = "";
			if (fwmal.size() > 0) {
				for (int i = 0; i < fwmal.size(); i++) {
					String fwms = fwmal.get(i).toString();
					fwmsa = fwmsa + fwms;
				}
			} else {
				fwmsa = ",";
			}
			RequestParams params = new RequestParams();
			params.addParameter("custId", custId);
			params.addParameter("areaId", currentAreaId);
			params.addParameter("couponIdArr", couponId);
			params.addParameter("cashCouponIdArr", "");
			params.addParameter("couponCode", couponCode);
			// For example two express entries joined as "a,b," are sent as "a,b".
			params.addParameter("expressCodeArr", eimsa.substring(0, eimsa.length() - 1));
			params.addParameter("freightWayArr", fwmsa.substring(0, fwmsa.length() - 1));
			params.addParameter("promotionIdArr", promotionPlanId);
			params.addParameter("cartDetailArr", cartdetailarr);
			params.addParameter("addressid", currentAddressId);
			params.addParameter("pointcode", pointToSend);
			// The pointcode parameter is always sent, but walletsum only when it is not "0".
			if (!"0".equals(walletToSend)) {
				params.addParameter("walletsum", walletToSend);
			}

			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendGETRequest(GenerateOrderActivity.this, "http://ios.mobile.shop.example/appNewCart/AppNewCart!orderMoneyByStore", params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					// The pricing response has the same shape as the order-info response, so
					// showDetail rebuilds the whole page from it.
					showDetail(jsonObject);
				}

				@Override
				public void onFailure() {
				}
			});
		} else {
			ToastCenterUtil.errorShowShort(this, "参数有误,请重新下单");
		}
	}

	public void selectPayMode(View view) {
		Intent intent = new Intent(this, SelectPayModeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open, 0);
	}

	public void selectInvoice(View view) {
		Intent intent = new Intent(this, EditInvoiceActivity.class);
		// Passes the current invoice labels and content so the invoice screen can show the
		// existing choice.
		intent.putExtra("invoiceType", ((TextView) findViewById(R.id.invoiceTypeView)).getText().toString());
		intent.putExtra("invoiceTitle_Content", ((TextView) findViewById(R.id.invoiceTitle_ContentView)).getText().toString());
		intent.putExtra("invoiceContent", invoiceContent);

		startActivityForResult(intent, 2);
	}

	public void selectCoupon(View view) {
		Intent intent = new Intent(this, SelectableCouponActivity.class);
		intent.putExtra("couponData", couponJsonData);
		intent.putExtra("promotionPlanId", promotionPlanId);
		intent.putExtra("couponId", couponId);
		// Tells the coupon screen whether a promotion plan is already selected, and
		// selectPromotionPlan passes the reverse fact about coupons.
		if ("".equals(promotionPlanId)) {
			intent.putExtra("hasSelectedPromotionPlan", false);
		} else {
			intent.putExtra("hasSelectedPromotionPlan", true);
		}
		startActivityForResult(intent, 4);
	}

	public void selectPromotionPlan(View view) {
		Intent intent = new Intent(this, SelectPromotionPlanActivity.class);
		intent.putExtra("areaId", currentAreaId);

		// All five lists lose their trailing comma, so this handler expects showDetail to have
		// filled them.
		intent.putExtra("childItemId", productId.substring(0, productId.length() - 1));
		intent.putExtra("productCategory", categoryId.substring(0, categoryId.length() - 1));
		intent.putExtra("productNum", productNum.substring(0, productNum.length() - 1));
		intent.putExtra("serviceNum", serviceNum.substring(0, serviceNum.length() - 1));
		intent.putExtra("warehouseCode", warehouseCode.substring(0, warehouseCode.length() - 1));

		intent.putExtra("promotionPlanId", promotionPlanId);
		if ("".equals(couponId)) {
			intent.putExtra("hasSelectedCoupon", false);
		} else {
			intent.putExtra("hasSelectedCoupon", true);
		}

		startActivityForResult(intent, 5);
	}

	private void getOrderInfo() {
		// Reads the customer id again instead of using the field. The area is whatever the address
		// lookup left, or the default.
		String custId = SystemUtil.getCustomerID(this);
		String cartDetailIdArr = getIntent().getStringExtra("cartDetailIdArr");

		// send the request
		RequestParams params = new RequestParams();
		params.addParameter("custid", custId);
		// The order info depends on the area, so this call is made only after the default-address
		// lookup has set currentAreaId.
		params.addParameter("areaid", currentAreaId);
		params.addParameter("cartdetailarr", cartDetailIdArr);

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(GenerateOrderActivity.this, "http://ios.mobile.shop.example/appNewCart/AppNewCart!createOrderMByStore", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				showDetail(jsonObject);
			}

			@Override
			public void onFailure() {
			}
		});
	}

	private void getEnableCoupon(String categoryId, String productNum, String productId, String productPrice) {
		String ci = "";
		// Only categoryId is checked for being empty. The other three lists are stripped directly
		// and must hold at least one entry.
		if (categoryId.equals("")) {
			ci = "";
		} else {
			ci = categoryId.substring(0, categoryId.length() - 1);
		}
		RequestParams params = new RequestParams();
		params.addParameter("custId", custId);
		params.addParameter("oauthId", custId);
		params.addParameter("categoryId", ci);
		// For example productNum "2,1," is sent as "2,1", with counts in product order.
		params.addParameter("number", productNum.substring(0, productNum.length() - 1));
		params.addParameter("goodId", productId.substring(0, productId.length() - 1));
		params.addParameter("price", productPrice.substring(0, productPrice.length() - 1));

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(GenerateOrderActivity.this, "http://ios.mobile.shop.example/coupon-couponByOrder", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				LogUtils.i("优惠券", "" + jsonObject.toString());
				int status = jsonObject.optInt("status");
				if (status == 0) {
					couponJsonData = jsonObject.toString();
					// The label counts the entries in listCouM.
					int couponNum = jsonObject.optJSONObject("response").optJSONArray("listCouM").length();
					TextView enableCoupon = (TextView) findViewById(R.id.enableCoupon);
					enableCoupon.setText(couponNum + "张可用");
					// After an address change the typed coupon code is checked again with the new
					// area prefix, and then the flag is cleared.
					if (isAdressChanged) {
						checkCouponCode(et_youhuima.getText().toString().trim());
						isAdressChanged = false;
					}
					onLoadCompleted();
				} else {
					onLoadCompleted();
					String description = jsonObject.optString("description");
					ToastCenterUtil.errorShowShort(GenerateOrderActivity.this, description);
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	private void getDefaultAddress() {

		// Sends the customer id under three parameter names. A status-0 reply with an empty list
		// switches the page to the empty-address view.
		RequestParams params = new RequestParams();
		params.addParameter("cid", custId);
		params.addParameter("custid", custId);
		params.addParameter("oauthId", custId);

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(GenerateOrderActivity.this, "http://ios.mobile.shop.example/ipam-getRecipient", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				int status = jsonObject.optInt("status");
				LogUtils.i("defaultAddress", jsonObject.toString());
				if (status == 0) {
					JSONArray userAddress = jsonObject.optJSONObject("response").optJSONArray("listForm");
					// The first entry of listForm is used as the address, and its region ids
					// replace the defaults.
					if (userAddress.length() > 0) {
						receiver = jsonObject.optJSONObject("response").optJSONArray("listForm").optJSONObject(0);

						// 显示默认安装运输方式
						String installName = receiver.optString("installName");
						// Unlike the foursid handling in the address result, this path always uses
						// the store icon whenever installName is non-empty.
						if (!installName.equals("")) {
							RelativeLayout rl_unpersonal = (RelativeLayout) findViewById(R.id.rl_unpersonal);
							rl_unpersonal.setVisibility(View.VISIBLE);
							ImageView iv_unpersonal = (ImageView) findViewById(R.id.iv_unpersonal);
							iv_unpersonal.setImageResource(R.drawable.mendian);
							TextView tv_unpersonal = (TextView) findViewById(R.id.tv_unpersonal);
							tv_unpersonal.setText(installName);
						}

						currentProvinceId = receiver.optString("provinceid");
						currentCityId = receiver.optString("cityid");
						currentAreaId = receiver.optString("areaid");
						currentAddressId = receiver.optString("id");

						TextView receiverName = (TextView) findViewById(R.id.receiverName);
						receiverName.setText(receiver.optString("name"));

						TextView receiverPhone = (TextView) findViewById(R.id.receiverPhone);
						receiverPhone.setText(receiver.optString("phone"));

						TextView receiverAddress = (TextView) findViewById(R.id.receiverAddress);
						String address = receiver.optString("address");
						backAddress = receiver.optString("province") + " " + receiver.optString("city") + " " + receiver.optString("area");
						receiverAddress.setText(address);
					} else {
						backAddress = "";
						LinearLayout showDefaultAddress = (LinearLayout) findViewById(R.id.showDefaultAddress);
						showDefaultAddress.setVisibility(View.GONE);

						TextView emptyAddress = (TextView) findViewById(R.id.emptyAddress);
						emptyAddress.setVisibility(View.VISIBLE);
					}
				}
				// Runs after every successful reply, whatever its status, so the order info is
				// still loaded when no address exists.
				getOrderInfo();
			}

			@Override
			public void onFailure() {
			}
		});

	}

	private void onLoading() {
		// Only shows the overlay; every path that started loading has to reach onLoadCompleted to
		// hide it.
		mProgress.setVisibility(View.VISIBLE);
	}

	private void onLoadCompleted() {
		// Also makes the page body and bottom bar visible, which stay hidden until the first load
		// completes.
		mProgress.setVisibility(View.GONE);
		View page_body = findViewById(R.id.page_body);
		page_body.setVisibility(View.VISIBLE);
		View page_bottom = findViewById(R.id.page_bottom);

		page_bottom.setVisibility(View.VISIBLE);
	}

	public void getBitmap(View v, String url) {
		// The name generator returns the URL unchanged, so the cached file is looked up as
		// cachePath plus "/" plus the full URL. If it is missing, the image is loaded from the
		// URL; otherwise it is shown from that path.
		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
			@Override
			public String generate(String url) {
				return url;
			}
		});
		File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" + url);
		if (bitmapFileFromDiskCache == null) {
			bitmapUtils.display(v, url);
		} else {
			bitmapUtils.display(v, cachePath + "/" + url);
		}
	}

	/**
	 * 检测优惠码是否正确
	 */
	public void checkCouponCode(String s) {

		// 检测优惠码 提示框 显示
		tv_youhuima_jiaoyan.setVisibility(View.VISIBLE);

		// Only the first two characters of the area id are used, for example "110101" becomes
		// "11". currentAreaId must therefore have at least two characters.
		Log.i("areaid+", currentAreaId.substring(0, 2));

		RequestParams params = new RequestParams();
		params.addParameter("custid", custId);
		params.addParameter("cartdetailarr", getIntent().getStringExtra("cartDetailIdArr"));
		params.addParameter("couponcode", s);
		// The server checks the code against the cart and this area prefix.
		params.addParameter("areaid", currentAreaId.substring(0, 2));

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(GenerateOrderActivity.this, "http://ios.mobile.shop.example/appNewCart/AppNewCart!checkCouponCode", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				LogUtils.i("jsonObject", "" + jsonObject.toString());
				int status = jsonObject.optInt("status");
				if (status == 0) {
					// A result of "1" marks the code as valid. The code is applied only after the
					// user confirms the dialog, which then copies the field into couponCode and
					// reprices.
					JSONObject response = jsonObject.optJSONObject("response");
					// 检查优惠码正确
					if (response.optString("result").equals("1")) {
						isCouponCodeRight = true;
						tv_youhuima_jiaoyan.setVisibility(View.GONE);
						// The field is read again when the user confirms, so a code edited while
						// the dialog was open is the one applied.
						DialogUtil.showCustomMsgDialog(GenerateOrderActivity.this, "确认绑定优惠码？", new DialogListener() {
							@Override
							public void onClick() {
								couponCode = et_youhuima.getText().toString().trim();
								calculateOrderPrice();
							}
						});
						// 检查优惠码错误。
					} else {
						// A rejected code keeps couponCode unchanged, shows the server's desc and
						// blocks submit.
						isCouponCodeRight = false;
						String desc = response.optString("desc");
						tv_youhuima_jiaoyan.setText(desc);

						// The reply may arrive after the user has cleared the field; the hint is
						// then blanked so no stale message remains.
						if (et_youhuima.getText().toString().equals("")) {
							tv_youhuima_jiaoyan.setText("");
						}
					}

				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	public void showDetail(JSONObject jsonObject) {
		// Handles both the order-info reply and every pricing reply. A non-zero status changes
		// nothing except the referral-field defaulting at the end.
		LogUtils.i("确认订单信息", jsonObject.toString());

		int status = jsonObject.optInt("status");
		if (status == 0) {
			// All per-order state is reset before the rebuild, so each response replaces the
			// delivery, freight, product and service lists instead of adding to them.
			isServiceEnable = true;
			eimal.clear();
			fwmal.clear();
			categoryId = "";
			productNum = "";
			productId = "";
			productPrice = "";
			serviceNum = "";
			warehouseCode = "";
			JSONObject response = jsonObject.optJSONObject("response");
			String submitResult = response.optString("submitResult");
			reasonParams = response.optString("reasonParams");
			// A submitResult of "0" shows the server's reasons at once, but the page is still
			// rebuilt below.
			if (submitResult.equals("0")) {
				DialogUtil.showCustomMsgDialog(GenerateOrderActivity.this, "订单有误：" + "\n" + reasonParams + "\n" + "请修改后重新提交");
			}
			isNormalOrder = true;
			String feightPriceAll = response.optString("feightPriceAll");
			String couponPriceAll = response.optString("couponPriceAll");
			String installPriceAll = response.optString("installPriceAll");
			String costPrice = response.optString("costPrice");
			String cheapPriceAll = response.optString("cheapPriceAll");

			TextView goodsPrice = (TextView) findViewById(R.id.goodsPrice);
			goodsPrice.setText("¥ " + costPrice);

			TextView installPrice = (TextView) findViewById(R.id.installPrice);
			installPrice.setText("¥ " + installPriceAll);

			TextView discount = (TextView) findViewById(R.id.discount);
			discount.setText("- ¥ " + couponPriceAll);

			TextView deliverPrice = (TextView) findViewById(R.id.deliverPrice);
			deliverPrice.setText("¥ " + feightPriceAll);

			TextView payment = (TextView) findViewById(R.id.payment);
			payment.setText("实付款:¥ " + cheapPriceAll);

			walletChangeStatus = response.optString("walletChangeStatus");
			walletUserStatus = response.optString("walletUserStatus");
			walletPrice = response.optString("walletPrice");
			walletSum = response.optString("walletSum");

			// An empty walletSum is treated as zero. Otherwise, for example, a walletSum of
			// "50.00" against a payable "30.00" with the wallet off gives yueDikou "30.00", and a
			// walletSum of "20" gives "20".
			if (TextUtils.isEmpty(walletSum)) {
				walletSum = "0";
				yueDikou = "0";
			} else {

				// While the wallet is on, the amount already deducted by the server (walletPrice)
				// is used.
				if (!walletUserStatus.equals("Y")) {
					if (Float.valueOf(walletSum) >= Float.valueOf(cheapPriceAll)) {
						yueDikou = cheapPriceAll;
					} else {
						yueDikou = walletSum;
					}
				} else {
					yueDikou = walletPrice;
				}
			}

			TextView yuePrice = (TextView) findViewById(R.id.yuePrice);
			yuePrice.setText("- ¥ " + walletPrice);
			// 得到积分的数额
			pointCode = response.optString("pointCode");
			if (pointCode == null) {
				pointCode = "0";
			}

			pointUseStatus = response.optString("pointUseStatus");
			pointChangeStatus = response.optString("pointChangeStatus");
			pointDesc = response.optString("pointDesc");
			pointPrice = response.optString("pointPrice");
			TextView jifenPrice = (TextView) findViewById(R.id.jifenPrice);
			jifenPrice.setText("¥ " + pointPrice);

			// 余额是否可用
			if (walletChangeStatus.equals("Y")) {
				iv_yue.setClickable(true);
			} else {
				iv_yue.setClickable(false);
			}

			// 余额状态 根据 默认抵扣开关
			if (walletUserStatus.equals("Y")) {
				// The server's walletUserStatus sets both the toggle image and walletToSend on
				// each response, so a toggle persists only if the server echoes it back.
				walletToSend = walletSum;
				iv_yue.setImageResource(R.mipmap.on);
			} else {
				walletToSend = "0";
				iv_yue.setImageResource(R.mipmap.off);
			}
			// 积分是否可用
			if (pointChangeStatus.equals("Y")) {
				iv_jifen.setClickable(true);
			} else {
				iv_jifen.setClickable(false);
			}
			// 用于判断积分是否够支付 按钮打开，提交积分
			if (pointUseStatus.equals("Y")) {
				// The same rule applies to points: pointToSend follows the server's pointUseStatus
				// after each response.
				iv_jifen.setImageResource(R.mipmap.on);
				pointToSend = pointCode;
			} else {
				iv_jifen.setImageResource(R.mipmap.off);
				pointToSend = "0";
			}

			tv_jifen.setText(pointDesc);
			// 可用余额 显示
			tv_yue.setText("可用余额:¥" + walletSum);

			LinearLayout productInfo = (LinearLayout) findViewById(R.id.productInfo);
			// Every seller cell is inflated again from scratch, so listeners and labels from the
			// previous response are discarded.
			productInfo.removeAllViews();
			LayoutInflater layoutInflater = getLayoutInflater();

			JSONArray allSellerDetail = response.optJSONArray("allSellerDetail");
			// An empty seller list shows a dialog that cannot be cancelled and closes the screen.
			if (allSellerDetail.length() > 0) {
				for (int i = 0; i < allSellerDetail.length(); i++) {
					// The seller index is passed to the delivery and freight screens and returns
					// as itemPosition, to index eimal and fwmal.
					final int itemPosition = i;
					View cell = layoutInflater.inflate(R.layout.check_order_cell, productInfo, false);
					JSONObject sellerDetail = allSellerDetail.optJSONObject(i);
					final String crnoId = sellerDetail.optString("crnoId");
					String couponPrice = sellerDetail.optString("couponPrice");
					String cheapPrice = sellerDetail.optString("cheapPrice");
					TextView tv_cell_totle = (TextView) cell.findViewById(R.id.tv_cell_totle);
					tv_cell_totle.setText("¥ " + cheapPrice);

					TextView tv_cell_coupon = (TextView) cell.findViewById(R.id.tv_cell_coupon);
					tv_cell_coupon.setText("- ¥ " + couponPrice);

					TextView tv_cell_freight = (TextView) cell.findViewById(R.id.tv_cell_freight);
					tv_cell_freight.setText("¥ " + sellerDetail.optString("oneSellerFeight"));

					TextView tv_storeName = (TextView) cell.findViewById(R.id.tv_shop_name);
					tv_storeName.setText(sellerDetail.optString("storeName"));

					int selected;
					final JSONArray wuLiuListParams = sellerDetail.optJSONArray("wuLiuListParams");
					final RelativeLayout rl_deliverMode = (RelativeLayout) cell.findViewById(R.id.wayOfDeliver);
					// The delivery row becomes clickable only once a selected option has been
					// added for this seller.
					rl_deliverMode.setClickable(false);
					for (int j = 0; j < wuLiuListParams.length(); j++) {
						final JSONObject jo = wuLiuListParams.optJSONObject(j);
						selected = jo.optInt("selected");
						if (selected == 1) {
							ExpressIdMode eim = new ExpressIdMode(crnoId, sellerDetail.optString("wareHouseCode"), jo.optString("expressId"));
							eimal.add(eim);
							TextView deliverMode = (TextView) cell.findViewById(R.id.wayOfDeliverView);
							deliverMode.setText(jo.optString("expressOrderName"));
							// This holds when the earlier sellers each added at least one entry.
							// For the third seller (index 2), eimal must already hold three
							// entries.
							if (eimal.size() > itemPosition) {
								rl_deliverMode.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Log.i("expressIdBefore", eimal.get(itemPosition).getExpressId() + ":" + eimal.size());
										Intent intent = new Intent(GenerateOrderActivity.this, SelectDeliverModeActivity.class);
										intent.putExtra("data", wuLiuListParams.toString());
										intent.putExtra("itemPosition", itemPosition);
										intent.putExtra("expressSelection", jo.toString());
										startActivityForResult(intent, 1);
										overridePendingTransition(R.anim.activity_open, 0);
									}
								});
								rl_deliverMode.setClickable(true);
							}
						}
					}
					TextView tv_arrival_time = (TextView) cell.findViewById(R.id.tv_arrival_time);
					tv_arrival_time.setText(sellerDetail.optString("arrivalTime"));

					// 上门安装运输方式
					final JSONArray yunFeiListParams = sellerDetail.optJSONArray("yunFeiListParams");
					for (int j = 0; j < yunFeiListParams.length(); j++) {
						final JSONObject jo = yunFeiListParams.optJSONObject(j);
						selected = jo.optInt("selected");
						if (selected == 1) {

							// Each selected freight option adds its entry together with the
							// seller's crnoId and warehouse code.
							FreightWayMode fwm = new FreightWayMode(crnoId, sellerDetail.optString("wareHouseCode"), jo.optString("freightSign"));
							fwmal.add(fwm);

							TextView deliverPayMode = (TextView) cell.findViewById(R.id.wayOfDeliverPayView);
							deliverPayMode.setText(jo.optString("freightName"));

							// The freight click listener goes on the text view itself, not on a
							// surrounding row.
							deliverPayMode.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(GenerateOrderActivity.this, SelectDeliverPayModeActivity.class);
									intent.putExtra("data", yunFeiListParams.toString());
									intent.putExtra("itemPosition", itemPosition);
									intent.putExtra("idSelection", jo.toString());
									startActivityForResult(intent, 6);
									overridePendingTransition(R.anim.activity_open, 0);
								}
							});
						}
					}

					LinearLayout goodsList = (LinearLayout) cell.findViewById(R.id.ll_goods_in_order);
					goodsList.removeAllViews();

					JSONArray proMsgs = sellerDetail.optJSONArray("proMsgs");
					if (proMsgs.length() > 0) {
						for (int j = 0; j < proMsgs.length(); j++) {
							// The seller's warehouse code is added once per product, so a seller
							// with three products contributes it three times.
							warehouseCode = warehouseCode + sellerDetail.optString("wareHouseCode") + ",";
							View item = layoutInflater.inflate(R.layout.view_order_item, goodsList, false);
							JSONObject proMsg = proMsgs.optJSONObject(j);
							categoryId = categoryId + proMsg.optString("categoryId") + ",";
							productId = productId + proMsg.optString("chitemId") + ",";

							// product 推荐码
							if (!hasProductRefeCode) {
								// Looks up a stored referral code for each product until one is
								// found. After that, the latched flag skips the lookup for the
								// rest of the activity's life.
								productRefeCode = SystemUtil.getProductRefeCode(this, proMsg.optString("chitemId"));
								Log.i("productRefeCode" + j, "productRefeCode:" + productRefeCode);
								if (!productRefeCode.equals("")) {
									hasProductRefeCode = true;
								}

							}

							String arrribute = proMsg.optString("arrribute");
							TextView productColor = (TextView) item.findViewById(R.id.productColor);
							productColor.setText(arrribute);

							TextView name = (TextView) item.findViewById(R.id.productName);
							name.setText(proMsg.optString("name"));

							String imageURL = proMsg.optString("pathAll");
							// Any image URL not containing "http" is replaced with the fixed
							// default image.
							if (!imageURL.contains("http")) {
								imageURL = "http://img.shop.example/default.png";
							}

							ImageView productImage = (ImageView) item.findViewById(R.id.productImage);
							getBitmap(productImage, imageURL);

							TextView price = (TextView) item.findViewById(R.id.itemPrice);
							productPrice = productPrice + proMsg.optString("singlePrice") + ",";
							// The unit price is shown with two decimals, for example "12.5"
							// becomes "￥12.50". The raw text is kept in productPrice.
							DecimalFormat df = new DecimalFormat("0.00");
							double fval = Double.parseDouble(proMsg.optString("singlePrice"));
							String str = "￥" + df.format(fval);
							price.setText(str);

							productNum = productNum + proMsg.optInt("proNum") + ",";
							TextView num = (TextView) item.findViewById(R.id.itemNum);
							str = "×" + proMsg.optInt("proNum");
							num.setText(str);
							// 统计服务数量
							JSONArray servicelist = proMsg.optJSONArray("oneProServiceMapList");
							// serviceNum gets one entry per service, or a single "0" when a
							// product has none. A product with two services therefore adds two
							// entries.
							if (servicelist.length() > 0) {
								for (int k = 0; k < servicelist.length(); k++) {
									JSONObject service = servicelist.optJSONObject(k);
									String bySign = service.optString("buySign");
									String serviceStatus = service.optString("serviceStatus");
									String snum = service.optString("serviceNum");
									serviceNum = serviceNum + snum + ",";
									// Services whose buySign is "N" are counted in serviceNum but
									// not displayed.
									if (!bySign.equals("N")) {
										String sname = service.optString("serviceName");
										String sprice = service.optString("servicePrice");
										String amount = service.optString("serviceNum");
										LinearLayout ll_service = (LinearLayout) layoutInflater.inflate(R.layout.inorder_service, (LinearLayout) item, false);
										TextView tv_service_name = (TextView) ll_service.findViewById(R.id.tv_inorder_service_name);
										tv_service_name.setText("[" + sname + "]");
										TextView tv_service_price = (TextView) ll_service.findViewById(R.id.tv_inorder_service_single_price);
										tv_service_price.setText("¥" + sprice);
										TextView tv_service_amount = (TextView) ll_service.findViewById(R.id.tv_inorder_service_amount);
										tv_service_amount.setText("×" + amount);
										((LinearLayout) item).addView(ll_service);
										// A displayed service that is not "Y" in status and has a
										// non-zero amount shows the out-of-service label and
										// blocks submit.
										if (!serviceStatus.equals("Y") && !amount.equals("0")) {
											isServiceEnable = false;
											TextView tv_outOfServe = (TextView) ll_service.findViewById(R.id.tv_outOfServe);
											tv_outOfServe.setVisibility(View.VISIBLE);
										}

									}

								}
							} else {
								serviceNum = serviceNum + "0" + ",";
							}

							goodsList.addView(item);
						}
					}
					productInfo.addView(cell);
				}

				// The coupon list is fetched only on this branch. Its reply is what hides the
				// loading overlay after a rebuild.
				if (isNormalOrder) {
					getEnableCoupon(categoryId, productNum, productId, productPrice);
				} else {
					TextView enableCoupon = (TextView) findViewById(R.id.enableCoupon);
					enableCoupon.setText("0张可用");

					TextView couponInfo = (TextView) findViewById(R.id.couponInfo);
					couponInfo.setText("未使用");
					couponJsonData = "";
				}
			} else {
				// The dialog cannot be dismissed, so the user must acknowledge it, which closes
				// the screen.
				AlertDialog ad = DialogUtil.showCustomMsgDialog(GenerateOrderActivity.this, "订单信息有误,购物车商品为空", new DialogListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
				ad.setCancelable(false);
			}
		}

		EditText refCode = (EditText) findViewById(R.id.referrerCode);
		// A referral code already typed is kept. Otherwise the product code wins over the stored
		// code, and setting it starts a verification through the field's watcher.
		if (refCode.getText().length() > 0) {
			// 已填写的推荐码保持不变
		} else if (hasProductRefeCode) {
			refCode.setText(productRefeCode);
		} else if (!refCodeStore.equals("")) {
			refCode.setText(refCodeStore);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key asks for confirmation and then only finishes. The key is consumed
		// by returning true, whichever button is chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtil.showCustomMsgDialog(GenerateOrderActivity.this, "取消", "确定", "是否放弃编辑订单？", new DialogListener() {
				@Override
				public void onClick() {
				}
			}, new DialogListener() {
				@Override
				public void onClick() {
					finish();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void processclick(View v) {
	}

}
