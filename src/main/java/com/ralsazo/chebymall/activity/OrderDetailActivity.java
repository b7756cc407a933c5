/*
 * Loads one order from the server and fills a detail screen with it: order number, notes,
 * consignee, prices, invoice, item list and split-order summary. onCreate binds the views and
 * reads the customer id, order number and index from the launch intent. onResume calls init, which
 * checks the network and either starts a request through the inner GetOrderDetailInfo or shows the
 * reload button. The index chooses the endpoint, the order-number parameter key and the status
 * field to read. The success callback writes every section and hides the loading layout. A failed
 * request or a missing field shows the reload button, and its click runs init again.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.OrderDetailChitemAdapter;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private Button backButton;
	private Button rightButton;
	private TextView orderdetailNum;
	private Button orderTracking;
	private TextView orderConsigneeName;
	private TextView orderConsigneePhone;
	private TextView orderConsigneeAddress;
	private Button customerService;
	private ListView orderdetailChitemListView;//商品信息 清单
	private OrderDetailChitemAdapter adapter;
	/**
	 * Reused across reloads; it is cleared before each refill so repeated loads do not stack
	 * duplicate rows.
	 */
	private List<JSONObject> orderdetailChitemList;
	private TextView costPrice;
	private TextView freightPrice;
	private TextView installPrice;
	private TextView delPrice;//配送费
	private TextView balance_price;//余额抵扣
	private TextView cheapPayPrice;
	private TextView payType;
	private TextView orderdetail_since_address;
	private TextView invoiceType;//发票信息 发票类型
	private TextView invoiceTitle;//发票抬头
	private TextView invoiceDetail;//发票详细内容
	private TextView orderRemarkInfo;//订单备注 信息
	private TextView orderdetailCreatedate;
	private Button thirdShare;
	private Button mReloadBtn;
	private ProgressBar progressBar;
	private View loadingLayout;
	private String custId;
	private static final int THUMB_SIZE = 150;
	private String orderNum;
	/**
	 * 1 selects the customer-order endpoint, parameter key and status field; any other value
	 * selects the store-order ones. It is also handed to the item adapter.
	 */
	private int index;
	private TextView titleMuddleText;
	private ScrollView sv;

	private RelativeLayout dummyLayout;
	private TextView splitDesc;//订单拆分的详细描述
	private TextView splitDetail;//拆单详情

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customer_orderdetail);
		custId = SystemUtil.getCustomerID(this);
		// Defaults to 0 when the extra is absent, which takes the non-1 branch everywhere.
		index=getIntent().getIntExtra("index",0);
		orderNum=getIntent().getStringExtra("orderNum");
		if(index==1){
			LogUtils.i("订单详情","客户订单");
		}else{
			LogUtils.i("订单详情","商家订单");
		}
		sv=(ScrollView)findViewById(R.id.orderdetail_scroll);
		sv.smoothScrollTo(0, 0);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("订单详情");
		loadingLayout = findViewById(R.id.orderdetail_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		orderdetailCreatedate = (TextView) findViewById(R.id.orderdetail_createdate);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.title_right_button);
		rightButton.setOnClickListener(this);
		thirdShare=(Button) findViewById(R.id.title_right_button);
		thirdShare.setOnClickListener(this);
		
		findViewById(R.id.share_img).setVisibility(View.VISIBLE);
		findViewById(R.id.share_img).setOnClickListener(this);
		
		orderdetailNum = (TextView) findViewById(R.id.orderdetail_num);
		orderTracking = (Button) findViewById(R.id.orderdetail_order_tracking);
		orderTracking.setOnClickListener(this);
		orderConsigneeName = (TextView) findViewById(R.id.orderdetail_consignee_name);
		orderConsigneePhone = (TextView) findViewById(R.id.orderdetail_consignee_phone);
		orderConsigneeAddress = (TextView) findViewById(R.id.orderdetail_consignee_address);
		customerService = (Button) findViewById(R.id.customer_service);
		customerService.setOnClickListener(this);
		costPrice = (TextView) findViewById(R.id.orderdetail_cost_price);
		freightPrice = (TextView) findViewById(R.id.orderdetail_freight_price);
		installPrice = (TextView) findViewById(R.id.orderdetail_install_price);
		delPrice = (TextView) findViewById(R.id.orderdetail_del_price);
		balance_price = (TextView) findViewById(R.id.orderdetail_balance_price);
		cheapPayPrice = (TextView) findViewById(R.id.orderdetail_cheap_price);
		payType = (TextView) findViewById(R.id.orderdetail_payment_type);
		orderdetail_since_address = (TextView) findViewById(R.id.orderdetail_since_address);
		invoiceType = (TextView) findViewById(R.id.orderdetail_invoice_type);
		invoiceTitle = (TextView) findViewById(R.id.orderdetail_invoice_title);//发票抬头
		invoiceDetail= (TextView) findViewById(R.id.orderdetail_invoice_detail);
		orderRemarkInfo = (TextView) findViewById(R.id.orderdetail_remark_info);

		orderdetailChitemListView=(ListView) findViewById(R.id.orderdetail_chitems);
		// The list sits inside the page scroll view; after each load its height is handled by
		// SystemUtil.fixListViewHeight.
		orderdetailChitemListView.setFocusable(false);
		orderdetailChitemList=new ArrayList<JSONObject>();

		dummyLayout = (RelativeLayout) findViewById(R.id.dummyLayout);
		splitDesc = (TextView) findViewById(R.id.splitDesc);
		splitDetail = (TextView) findViewById(R.id.splitDetail);
	}

	//重新加载按钮初始化方法 页面初始化方法
	private void init() {
		// Shown on every call, including each onResume; it is hidden only at the end of a fully
		// parsed response.
		loadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.isNetworkConnected(this)) {
			// 获取订单详情
			mReloadBtn.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			GetOrderDetailInfo getOrderDetailInfo = new GetOrderDetailInfo(
					custId, orderNum);
			// Asynchronous: the views are filled later in the callback, not here.
			getOrderDetailInfo.getOrdersDetailByCustid();
		}else {
			mReloadBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// When offline, no request is sent; the user retries with the reload button, which
			// calls init again.
			ToastCenterUtil.warningShowLong(this, this.getResources().getString(R.string.network_connected_error));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_button:
			// 重新加载按钮
			init();
			break;
		case R.id.back:
			//返回 按钮
			finish();
			break;
		case R.id.orderdetail_order_tracking:
			// 订单跟踪
			Intent I=new Intent(this,CustomerLogisticsActivity.class);
			I.putExtra("orderNum", orderNum);
			startActivity(I);
			break;
		case R.id.customer_service:
			// 客服 提交问题 功能按钮
			Intent serviceIntent=new Intent(this,CustomerOpinionActivity.class);
			serviceIntent.putExtra("orderNum",orderNum);
			startActivity(serviceIntent);
			break;
		case R.id.orderdetail_since_address:
			// 自提地址
			StringUtil.showToast(getApplicationContext(), "自提仓库地址");
			break;
		case R.id.share_img:
			// 点击分享按钮即可分享
			Intent i=new Intent(this,ThirdShareActivity.class);
			i.putExtra("shareType", "order");
			i.putExtra("orderNum", orderNum);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order is fetched again each time the screen returns to the foreground, e.g. after
		// the tracking, service or share screens opened from onClick.
		init();
	}

	/**
	 * Carries the customer id and order number for one request, while reading the outer index and
	 * writing the outer views directly.
	 */
	private class GetOrderDetailInfo {
		private String custid;
		private String ordernum;

		public GetOrderDetailInfo(String custid, String ordernum) {
			this.custid = custid;
			this.ordernum = ordernum;
		}

		private String getUrl(){

			String URL;
			if(index==1) {
				URL = "https://ios.mobile.mall.example/appNewOrder/AppNewOrder!showSigleOrderByOrderNum";
			}else{
				URL = "https://ios.mobile.mall.example/appStore/AppStoreOrder!findOrderDetailByOrderNum";
			}

			LogUtils.i("URL",URL);
			return URL;
		}
		//app端 获取订单详细信息
		private void getOrdersDetailByCustid() {
			RequestParams params = new RequestParams();
			params.addParameter("custid", custid);
			// The two endpoints spell the key differently: "ordernum" when index is 1, "orderNum"
			// otherwise.
			if(index==1) {
				params.addParameter("ordernum", ordernum);
			}else{
				params.addParameter("orderNum", ordernum);
			}
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendGETRequest(getApplicationContext(), getUrl(), params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						LogUtils.i("我的订单详情：", response.toString());
						String status;
						// The outcome code sits under "status" for index 1 and under "result"
						// otherwise.
						if(index==1) {
							status = response.optString("status");
						}else{
							status = response.optString("result");
						}
						// Continues only when the code passes StringUtil.isShow and equals "0".
						// For example, a result of "1" toasts the description, also puts it on the
						// reload button and leaves the loading layout up.
						if(!StringUtil.isShow(status)||!"0".equals(status)){
							ToastCenterUtil.warningShowLong(getApplicationContext(),response.optString("description"));
							progressBar.setVisibility(View.GONE);
							mReloadBtn.setVisibility(View.VISIBLE);
							mReloadBtn.setText(response.optString("description"));
							return;
						}
						// Parsing the text builds a fresh object tree; the item objects later
						// stamped with orderNum and orderState belong to this tree.
						JSONObject jsonObject = new JSONObject(response.toString());
						JSONObject resp = jsonObject.optJSONObject("response");
                        // opt(...).toString() throws NullPointerException when the key is absent,
                        // which lands in the NullPointerException handler below and shows the
                        // reload button.
                        final String orderNum = resp.opt("orderNum").toString();
                        final String orderState = resp.opt("orderState").toString();
						orderdetailNum.setText(orderNum);
                        String orderNotes=resp.optString("orderNotes");
                        // Empty or absent notes (optString gives "") are shown as "无".
                        if(!StringUtil.isEmpty(orderNotes)) {
                            orderRemarkInfo.setText(orderNotes);
                        }else{
							orderRemarkInfo.setText("无");
						}
						String createDate = resp.opt("orderBorn").toString();//订单信息
						orderdetailCreatedate.setText(createDate);
						//收货人信息 JSON object
						JSONObject customerInfo = resp.optJSONObject("recparams");
						//收货人姓名
						String receiver=customerInfo.optString("receiver");
						if(!TextUtils.isEmpty(receiver)) {
							orderConsigneeName.setText(receiver);
						}else{
							orderConsigneeName.setText("匿名");
						}

						//收货人手机号
						orderConsigneePhone.setText(customerInfo.optString("phone"));
						//收货地址
						orderConsigneeAddress.setText(customerInfo.optString("addrDetail"));

						//商品金额计算
						JSONObject orderPriceJson=resp.optJSONObject("orderPriceparams");
						// Unlike the optString reads below, which turn a missing key into "", a
						// missing installPrice throws NullPointerException here.
						String install=orderPriceJson.opt("installPrice").toString();//安装费
						String cost=orderPriceJson.optString("costPrice");//原价
						String orderSum=resp.optString("orderSum");//实际应付金额
						String freight=orderPriceJson.optString("freightprice");//运费
						String del=orderPriceJson.optString("delPrice");//配送费
						// Each amount gets a leading ¥ sign before the formatted value.
						costPrice.setText("\u00a5" + StringUtil.formateDouble(cost));
						freightPrice.setText("\u00a5" + StringUtil.formateDouble(freight));
						installPrice.setText("\u00a5" + StringUtil.formateDouble(install));
						delPrice.setText("\u00a5" + StringUtil.formateDouble(del));
						balance_price.setText("\u00a5"+StringUtil.formateDouble(orderPriceJson.optString("balanceDeductionPrice")));
						//总计
						cheapPayPrice.setText("\u00a5"+ StringUtil.formateDouble(orderSum));
						orderdetail_since_address.setText("显示自提仓库地址");
						//发票信息  发票类型与发票内容为 JSON object
						JSONObject invoiceContent=resp.optJSONObject("contents");
						String iTitle = invoiceContent.optString("invoiceTitle");//发票抬头
						// An empty invoice title is taken to mean no invoice: the type line says
						// so and the title and detail lines are hidden. Otherwise type 1 and 2 set
						// their labels, and any other type leaves the type text unchanged.
						if (TextUtils.isEmpty(iTitle)) {
							invoiceType.setText("无发票信息");
							invoiceTitle.setVisibility(View.GONE);
							invoiceDetail.setVisibility(View.GONE);

						}else {
							int iTtype = invoiceContent.optInt("invoiceType");
							if ( iTtype== 1)
								invoiceType.setText("增值税发票");
							else if(iTtype==2){
								invoiceType.setText("普通发票");
							}
							invoiceTitle.setText("发票抬头：" + iTitle);
							invoiceDetail.setText("发票内容：" + invoiceContent.optString("invoiceContent"));
						}
						// A missing array gives null, and the log call then throws
						// NullPointerException.
						JSONArray orderList = resp.optJSONArray("singleOrderDetailList");
						LogUtils.i("orderList",orderList.toString());
						if(orderdetailChitemList.size()>0){
							orderdetailChitemList.clear();
						}
						for (int i = 0; i < orderList.length(); i++) {
							JSONObject json = orderList.optJSONObject(i);
							// Stamped onto each item so every row object passed to
							// OrderDetailChitemAdapter carries the order number and state.
							json.put("orderNum",orderNum);
							json.put("orderState",orderState);
							orderdetailChitemList.add(json);
						}
						// A new adapter is built on each load over the refilled list.
						adapter = new OrderDetailChitemAdapter(OrderDetailActivity.this, orderdetailChitemList,index);
						orderdetailChitemListView.setAdapter(adapter);
						// Called after setAdapter so it works on the rows just loaded.
						SystemUtil.fixListViewHeight(orderdetailChitemListView);
						final JSONArray dummyOrderList = resp.optJSONArray("dummyOrderList");//拆分订单信息
						// The split section stays hidden unless the array is present and
						// non-empty.
						if (dummyOrderList != null && dummyOrderList.length() > 0) {
							LogUtils.i("dummyOrderList",dummyOrderList.toString());
							dummyLayout.setVisibility(View.VISIBLE);
							// Shows the split count and the last entry's surplusOrderSum. For
							// example, three entries whose last has 120.5 gives "已经拆分了3次，还剩¥"
							// followed by the formatted "120.5". A missing surplusOrderSum makes
							// optDouble return NaN, so "NaN" is formatted.
							splitDesc.setText("已经拆分了" + dummyOrderList.length() + "次，还剩\u00a5" + StringUtil.formateDouble(dummyOrderList.optJSONObject(dummyOrderList.length() - 1).optDouble("surplusOrderSum")+""));
							final String parentOrderNum = resp.optString("parentOrderNum");
							splitDetail.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getApplicationContext(), SplitDetailActivity.class);
									// parentOrderNum is added only when non-empty; the other three
									// extras are always sent.
									if (!TextUtils.isEmpty(parentOrderNum)) {
										LogUtils.i("parentOrderNum---",parentOrderNum);
										intent.putExtra("parentOrderNum",parentOrderNum);
									}
									intent.putExtra("orderNum", orderNum);
									intent.putExtra("orderSum",orderSum);
									// The splits travel as JSON text, since an Intent extra cannot
									// hold a JSONArray directly.
									intent.putExtra("splits", dummyOrderList.toString());
									startActivity(intent);
								}
							});
						}
						// Reached only when every step above succeeded.
						loadingLayout.setVisibility(View.GONE);
					} catch (JSONException e) {
						// Thrown by the re-parse or json.put; the spinner stays and reload is
						// hidden, so the next attempt comes from onResume.
						progressBar.setVisibility(View.VISIBLE);
						mReloadBtn.setVisibility(View.GONE);
						LogUtils.i("我的订单详情：",e.getMessage());
					} catch (NullPointerException e) {
						// Missing fields end here: the spinner is replaced by the reload button.
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						LogUtils.i("我的订单详情：",String.valueOf(e.getMessage()));
					}
				}

				@Override
				public void onFailure() {
					// Request-level failure: the reload button is offered along with a
					// server-error toast.
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
					ToastCenterUtil.warningShowLong(getApplicationContext(), getResources().getString(R.string.server_error));
				}
			});
		}
	}

}
