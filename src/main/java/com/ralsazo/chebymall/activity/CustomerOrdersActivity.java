/*
 * Shows the signed-in customer's orders in a pull-to-refresh list with four status tabs, and lets
 * each row pay, cancel, confirm receipt, review, delete or open its details. A tab click, or
 * onCreate simulating one, sets orderStatus and pageNo and calls taskInit, whose getOrdersByCustid
 * replaces mOrderList with page 1. Pulling up calls getMoreOrdersByCustidMore, which appends the
 * next page. mOrderList is one list shared by the activity and OrderListAdapter, so the adapter's
 * cancel, confirm and delete helpers edit the same rows the loaders fill. FinishRefresh closes the
 * pull indicator after each load attempt, and isAll, derived from the server's totalPage, stops
 * further page requests.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.HorizontalScrollViewAdapter;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.MyHorizontalScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的订单
 *
 */
public class CustomerOrdersActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
	private Button backButton;
	/**
	 * One button and one underline per status tab; each tab branch in onClick makes its own
	 * underline visible and hides the other three.
	 */
	private Button allButton, paidButton, unpaidButton, completeButton;
	private View allUnderLine, paidUnderLine, unpaidUnderLine, completeUnderLine;
	private TextView titleMuddleText;
	/**
	 * Resource id of the selected tab; the initial 0 matches no tab, so the first performClick
	 * from onCreate passes the re-selection guard in onClick and loads data.
	 */
	private int mSelectedId = 0;
	private PullToRefreshListView refreshListView;

	/**
	 * One map per order row with keys storeName, isStoreEvaluate, storeType, orderType, orderId,
	 * orderSta, orderPrice, orderCreateDate, dummySign, storeId and url (a list of image URL
	 * strings); this same list object is handed to every OrderListAdapter built here.
	 */
	private LinkedList<Map<String, Object>> mOrderList;
	private View nodataLayout;

	/**
	 * Overlay shown while a first page loads or a cancel request runs; it holds progressBar and
	 * mReloadBtn, which the code toggles so that one of them shows.
	 */
	private View loadingLayout;

	private Button mReloadBtn;

	private ProgressBar progressBar;

	private OrderListAdapter adapter;

	/**
	 * Read in onCreate; an empty value sends the user to login, otherwise it is sent as custid
	 * (and as oauthId in the paged and row requests).
	 */
	private String custid;

	/**
	 * orderStatus is 1 for the all tab, 2 unpaid, 3 paid and 4 complete, as set by the tab
	 * branches; it picks the endpoint in getUrl and is copied into each row as orderType. pageNo
	 * is the 1-based page last requested.
	 */
	private int orderStatus = 1, pageNo = 1;

	/**
	 * Becomes true when the page just loaded equals the server's totalPage; onPullUpToRefresh then
	 * skips the request and only completes the refresh. Each tab switch resets it to false.
	 */
	private boolean isAll = false;

	/**
	 * Static flag read by onResume; while it is set and the current tab is all or unpaid, resuming
	 * switches to the all tab and reloads page 1, then the flag is cleared.
	 */
	public static boolean showAll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_customer_order);
		titleMuddleText = (TextView) this.findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("我的订单");
		backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		allButton = (Button) this.findViewById(R.id.orderlist_all_button);
		allUnderLine = this.findViewById(R.id.orderlist_all_underline);

		paidButton = (Button) this.findViewById(R.id.orderlist_paid_button);
		paidUnderLine = this.findViewById(R.id.orderlist_paid_underline);

		unpaidButton = (Button) this.findViewById(R.id.orderlist_unpaid_button);
		unpaidUnderLine = this.findViewById(R.id.orderlist_unpaid_underline);
		
		completeButton = (Button) this.findViewById(R.id.orderlist_complete_button);
		completeUnderLine = this.findViewById(R.id.orderlist_complete_underline);

		allButton.setOnClickListener(this);
		paidButton.setOnClickListener(this);
		unpaidButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		
		nodataLayout = this.findViewById(R.id.order_nodata_layout);
		mOrderList = new LinkedList<Map<String, Object>>();
		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.orders_integral);
		// Mode BOTH enables both gestures: pulling down reaches onPullDownToRefresh (page 1
		// again), pulling up reaches onPullUpToRefresh (next page).
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		loadingLayout = this.findViewById(R.id.order_loading_layout);
		progressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
		mReloadBtn = (Button) this.findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);

		// The adapter receives mOrderList itself, so rows added or cleared by the loaders are what
		// it displays; index 1 is forwarded to each row's image strip and to the detail screen.
		adapter = new OrderListAdapter(this, mOrderList, 1);
		refreshListView.setAdapter(adapter);

		refreshListView.setOnRefreshListener(this);
		// Starts the footer in the not-everything-loaded state; FinishRefresh repeats this call
		// with the current isAll after every load.
		SystemUtil.getFooterView(activity, refreshListView, false);
		custid = SystemUtil.getCustomerID(this);
		// Without a customer id nothing is loaded: the login screen opens, this activity finishes
		// and no tab is clicked.
		if (TextUtils.isEmpty(custid)) {
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		} else {
			// An optional string extra picks the starting tab; when StringUtil.isShow rejects it,
			// orderStatus keeps its default of 1.
			if (StringUtil.isShow(this.getIntent().getStringExtra("orderStatus"))){
				this.orderStatus = Integer.valueOf(this.getIntent().getStringExtra("orderStatus"));
			}
			// performClick goes through onClick, so the start tab is styled and loaded exactly
			// like a user tap; for example extra "3" clicks the paid button, which sets
			// orderStatus to 3 and fetches page 1. Any value other than 2, 3 or 4 opens the all
			// tab.
			if (orderStatus == 2) {
				unpaidButton.performClick();
			} else if (orderStatus == 3) {
				paidButton.performClick();
			} else if (orderStatus == 4) {
				completeButton.performClick();
			} else {
				allButton.performClick();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Colour list for the three unselected tab labels; the selected label is set to red, from
		// a colour resource for the all tab and from an opaque red literal for the others.
		ColorStateList csl = getResources().getColorStateList(
				R.color.orderlist_toolbar);
		switch (v.getId()) {
		case R.id.reload_button:
			// The reload button only retries when a network is reported; otherwise a toast appears
			// and the button stays visible.
			if (!SystemUtil.isNetworkConnected(this)) {
				ToastCenterUtil.warningShowLong(
						this,
						getResources().getString(
								R.string.network_connected_error));
			} else {
				taskInit();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.orderlist_all_button:
			// Each tab branch is guarded by mSelectedId, so tapping the current tab does nothing;
			// a new tab resets isAll and pageNo so paging restarts at 1. Offline, the tab is still
			// marked selected without loading, so tapping it again stays a no-op until reload or
			// pull-down.
			if (mSelectedId != R.id.orderlist_all_button) {
				isAll = false;
				mSelectedId = R.id.orderlist_all_button;
				allButton.setTextColor(getResources().getColorStateList(
						R.color.orderlist_red));
				paidButton.setTextColor(csl);
				unpaidButton.setTextColor(csl);
				completeButton.setTextColor(csl);
				allUnderLine.setVisibility(View.VISIBLE);
				paidUnderLine.setVisibility(View.GONE);
				unpaidUnderLine.setVisibility(View.GONE);
				completeUnderLine.setVisibility(View.GONE);
				pageNo = 1;
				orderStatus = 1;
				if (!SystemUtil.isNetworkConnected(this)) {
					ToastCenterUtil.warningShowLong(
							this,
							getResources().getString(
									R.string.network_connected_error));
				} else {
					taskInit();
				}
			}
			break;
		case R.id.orderlist_unpaid_button:
			// Same steps as the all tab, selecting the unpaid endpoint with orderStatus 2.
			if (mSelectedId != R.id.orderlist_unpaid_button) {
				isAll = false;
				mSelectedId = R.id.orderlist_unpaid_button;
				allButton.setTextColor(csl);
				paidButton.setTextColor(csl);
				unpaidButton.setTextColor(0xFFFF0000);
				completeButton.setTextColor(csl);
				unpaidUnderLine.setVisibility(View.VISIBLE);
				paidUnderLine.setVisibility(View.GONE);
				allUnderLine.setVisibility(View.GONE);
				completeUnderLine.setVisibility(View.GONE);
				pageNo = 1;
				orderStatus = 2;
				if (!SystemUtil.isNetworkConnected(this)) {
					ToastCenterUtil.warningShowLong(
							this,
							getResources().getString(
									R.string.network_connected_error));
				} else {
					taskInit();
				}
			}
			break;
		case R.id.orderlist_paid_button:
			// Same steps for the paid tab with orderStatus 3.
			if (mSelectedId != R.id.orderlist_paid_button) {
				isAll = false;
				mSelectedId = R.id.orderlist_paid_button;
				allButton.setTextColor(csl);
				paidButton.setTextColor(0xFFFF0000);
				unpaidButton.setTextColor(csl);
				completeButton.setTextColor(csl);
				paidUnderLine.setVisibility(View.VISIBLE);
				allUnderLine.setVisibility(View.GONE);
				unpaidUnderLine.setVisibility(View.GONE);
				completeUnderLine.setVisibility(View.GONE);
				pageNo = 1;
				orderStatus = 3;
				if (!SystemUtil.isNetworkConnected(this)) {
					ToastCenterUtil.warningShowLong(
							this,
							getResources().getString(
									R.string.network_connected_error));
				} else {
					taskInit();
				}
			}
			break;
		case R.id.orderlist_complete_button:
			// Same steps for the complete tab with orderStatus 4; ConfirmOrder also clicks this
			// button after a successful receipt confirmation.
			if (mSelectedId != R.id.orderlist_complete_button) {
				isAll = false;
				mSelectedId = R.id.orderlist_complete_button;
				allButton.setTextColor(csl);
				paidButton.setTextColor(csl);
				unpaidButton.setTextColor(csl);
				completeButton.setTextColor(0xFFFF0000);
				completeUnderLine.setVisibility(View.VISIBLE);
				unpaidUnderLine.setVisibility(View.GONE);
				paidUnderLine.setVisibility(View.GONE);
				allUnderLine.setVisibility(View.GONE);
				pageNo = 1;
				orderStatus = 4;
				if (!SystemUtil.isNetworkConnected(this)) {
					ToastCenterUtil.warningShowLong(
							this,
							getResources().getString(
									R.string.network_connected_error));
				} else {
					taskInit();
				}
			}
			break;
		default:
			break;
		}
	}

	// 根据不同类型设置不同的URL
	private String getUrl(int orderStatus) {
		// Appends a path per orderStatus to a fixed base; 1 and any unknown value share the
		// all-orders path, so orderStatus 7 would list all orders. Customer and page are passed
		// separately as RequestParams.
		String url = "http://mobile.shop.example/";
		switch (orderStatus) {
		case 1:
			url = url + "appNewOrder/AppNewOrder!showAllOrderByCustIdThree";
			break;
		case 2:
			url = url
					+ "appNewOrder/AppNewOrder!showAllOrderBeforePayThree";
			break;
		case 3:
			url = url + "appNewOrder/AppNewOrder!showAllOrderBeforeGet";
			break;
		case 4:
			url = url + "appNewOrder/AppNewOrder!showAllOrderCompleteThree";
			break;
		default:
			url = url + "appNewOrder/AppNewOrder!showAllOrderByCustIdThree";
			break;
		}
		return url;
	}

	private void taskInit() {
		// Shows the overlay first; with a network it swaps the reload button for the progress bar
		// and fetches, without one it shows the reload button so the user can retry through
		// onClick.
		loadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.isNetworkConnected(this)) {
			mReloadBtn.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			getOrdersByCustid();
		} else {
			mReloadBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Restarts at page 1; getOrdersByCustid clears mOrderList only after a successful status
		// "0" reply, so a failed refresh keeps the old rows. Offline, FinishRefresh still has to
		// run so the pull indicator is dismissed.
		if (SystemUtil.isNetworkConnected(this)) {
			pageNo = 1;
			getOrdersByCustid();
		} else {
			new FinishRefresh().execute();
			ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (SystemUtil.isNetworkConnected(this)) {
			// The footer helper gets isAll before deciding. pageNo is incremented before the
			// request and rolled back by getMoreOrdersByCustidMore on failure; for example 2
			// becomes 3, and a failed load returns it to 2 so the next pull retries page 3.
			SystemUtil.getFooterView(activity, refreshListView, isAll);
			if (!isAll) {
				pageNo++;
				getMoreOrdersByCustidMore();
			} else {
				new FinishRefresh().execute();
			}
		} else {
			new FinishRefresh().execute();
			ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
		}

	}

	// ========================================数据拉取==========================================
	private void getOrdersByCustid() {
		// A first page always starts with the footer in the not-everything-loaded state; only
		// custid and page are sent.
		SystemUtil.getFooterView(activity, refreshListView, false);
		RequestParams params = new RequestParams();
		params.addParameter("custid", custid);
		params.addParameter("page", "" + pageNo);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		// Every outcome of this request ends in FinishRefresh, through the finally block or
		// onFailure, so the pull gesture never stays open.
		httpUtils.sendGETRequest(getApplicationContext(), getUrl(orderStatus), params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				LogUtils.i("订单URL", getUrl(orderStatus));
				try {
					LogUtils.i("我的订单：", response.toString());

					// Only status "0" counts as success; any other status hides the progress bar
					// and shows the reload button, leaving existing rows in place.
					String status = response.optString("status");
					if (StringUtil.isShow(status) && "0".equals(status)) {
						// Clearing before parsing makes a first-page load replace the list rather
						// than append to it; because the adapter holds this same list, its rows go
						// too.
						mOrderList.clear();
						JSONObject resp = new JSONObject(response.toString()).optJSONObject("response"); // 数据有变化，可能为null
						// A missing "response" object or "orderLists" array shows the no-data
						// layout and returns early; the finally block still runs FinishRefresh.
						if (resp == null) {
							nodataLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							return;
						}
						JSONArray orders = resp.optJSONArray("orderLists");
						if(orders==null){
							nodataLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							return;
						}
						// totalPage arrives as a string and is parsed to an Integer; the
						// comparison with int pageNo unboxes it, so values are compared. For
						// example totalPage "3" with pageNo 1 leaves isAll false, and with pageNo
						// 3 sets it true.
						if (orders != null && orders.length() > 0) {
							Integer totalPage = Integer.valueOf("" + resp.optString("totalPage"));
							if (totalPage == pageNo) {
								isAll = true;
							} else {
								isAll = false;
							}
							// Each order becomes a new map; orderType records the tab it was
							// loaded under, which CancelOrder and ConfirmOrder later read to
							// decide whether the row leaves the list.
							for (int i = 0; i < orders.length(); i++) {
								JSONObject orderInfo = orders.optJSONObject(i);
								Map<String, Object> orderInfoMap = new HashMap<String, Object>();
								// 昵称
								orderInfo.put("nickName", resp.optString("nickName"));
								// 商家名称
								orderInfoMap.put("storeName", orderInfo.optString("storeName"));
								//商家是否已评价
								orderInfoMap.put("isStoreEvaluate", orderInfo.opt("isStoreEvaluate"));
								//商家类型
								orderInfoMap.put("storeType", orderInfo.optString("storeType"));
								// 订单类型
								orderInfoMap.put("orderType", "" + orderStatus);
								// 订单号
								orderInfoMap.put("orderId", orderInfo.opt("orderNum"));
								// 订单状态
								orderInfoMap.put("orderSta", orderInfo.opt("orderState"));
								// 订单总金额
								orderInfoMap.put("orderPrice", orderInfo.optString("orderSum"));
								// 订单创建日期
								orderInfoMap.put("orderCreateDate", orderInfo.optString("orderBorn"));
								//订单类型 是否分批
								orderInfoMap.put("dummySign", orderInfo.optString("dummySign"));
								//商店Id
								orderInfoMap.put("storeId", orderInfo.optString("storeId"));
								
								
								// 订单详情商品Url
								JSONArray orderDeatil = orderInfo.optJSONArray("singleOrderDetailList");
								// Collects each detail entry's imageUrl in order into the row's
								// "url" list for the horizontal image strip; optString gives an
								// empty string when an entry has no imageUrl.
								List<String> imageUrls = new ArrayList<String>();
								for (int j = 0; j < orderDeatil.length(); j++) {
									JSONObject orderDeatilJson = orderDeatil.optJSONObject(j);
									LogUtils.i("imageUrl", orderDeatilJson.optString("imageUrl").toString());
									String imgurl = orderDeatilJson.optString("imageUrl").toString();
									imageUrls.add(imgurl);
								}
								orderInfoMap.put("url", imageUrls);
								mOrderList.add(orderInfoMap);
							}
							// Shows either the list or the no-data layout depending on the rebuilt
							// rows.
							if (mOrderList.size() == 0) {
								nodataLayout.setVisibility(View.VISIBLE);
								refreshListView.setVisibility(View.GONE);
							} else {
								nodataLayout.setVisibility(View.GONE);
								refreshListView.setVisibility(View.VISIBLE);
							}
							// A new adapter is attached for every first page; it wraps the same
							// mOrderList, and the field now points at it, so later
							// notifyDataSetChanged calls from the page loader reach this instance.
							adapter = new OrderListAdapter(CustomerOrdersActivity.this, mOrderList, 1);
							refreshListView.setAdapter(adapter);
							loadingLayout.setVisibility(View.GONE);
						} else {
							// An empty orderLists array follows the clear above, so mOrderList is
							// empty here and the no-data layout is shown.
							if (mOrderList.size() == 0) {
								nodataLayout.setVisibility(View.VISIBLE);
							}
							loadingLayout.setVisibility(View.GONE);
						}
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A JSON parse error is treated like a non-zero status: progress hidden,
					// reload shown, message logged.
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
					LogUtils.i("我的订单列表：", e.getMessage());
				} finally {
					new FinishRefresh().execute();
				}
			}

			@Override
			public void onFailure() {
				// Network or server failure leaves mOrderList untouched and offers the reload
				// button plus a server-error toast.
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				new FinishRefresh().execute();
				ToastCenterUtil.warningShowLong(CustomerOrdersActivity.this, getResources().getString(R.string.server_error));
			}
		});
	}

	private void getMoreOrdersByCustidMore() {
		// Requests page pageNo, already incremented by onPullUpToRefresh, and appends the rows
		// without clearing; unlike the first page it also sends oauthId and oauth_token.
		RequestParams params = new RequestParams();
		params.addParameter("custid", custid);
		params.addParameter("oauthId", custid);
		params.addParameter("page", "" + pageNo);
		params.addParameter("oauth_token", SystemUtil.getOauthToken(this));
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getApplicationContext(), getUrl(orderStatus), params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					LogUtils.i("我的订单加载：", response.toString());
					String status = response.optString("status");
					if (StringUtil.isShow(status) && "0".equals(status)) {
						JSONObject resp = new JSONObject(response.toString())
								.optJSONObject("response");
						JSONArray orders = resp.optJSONArray("orderLists");
						Integer totalPage = Integer.valueOf("" + resp.optString("totalPage"));
						// This is the only place here where paging can mark the end, for example
						// totalPage 4 with pageNo 4. Rows are appended while totalPage >= pageNo;
						// once pageNo has passed it, for example totalPage 2 with pageNo 3,
						// nothing is added and a no-more toast appears instead.
						if (totalPage == pageNo) {
							isAll = true;
						}
						if (totalPage >= pageNo) {
							for (int i = 0; i < orders.length(); i++) {
								JSONObject orderInfo = orders.optJSONObject(i);
								// Unlike the first page, orderId and orderSta are stored with
								// optString, so these rows always hold strings for them.
								Map<String, Object> orderInfoMap = new HashMap<String, Object>();
								// 商家名称
								orderInfoMap.put("storeName", orderInfo.optString("storeName"));
								//商家是否已评价
								orderInfoMap.put("isStoreEvaluate", orderInfo.opt("isStoreEvaluate"));
								//商家类型
								orderInfoMap.put("storeType", orderInfo.optString("storeType"));
								// 订单类型
								orderInfoMap.put("orderType", "" + orderStatus);
								// 订单号
								orderInfoMap.put("orderId", orderInfo.optString("orderNum"));
								// 订单状态
								orderInfoMap.put("orderSta", orderInfo.optString("orderState"));
								// 订单总金额
								orderInfoMap.put("orderPrice", orderInfo.optString("orderSum"));
								// 订单创建日期
								orderInfoMap.put("orderCreateDate", orderInfo.optString("orderBorn"));
								//订单类型 是否分批
								orderInfoMap.put("dummySign", orderInfo.optString("dummySign"));
								//商店Id
								orderInfoMap.put("storeId", orderInfo.optString("storeId"));

								// 订单详情商品Url
								JSONArray orderDeatil = orderInfo.optJSONArray("singleOrderDetailList");
								List<String> imageUrls = new ArrayList<String>();
								for (int j = 0; j < orderDeatil.length(); j++) {
									JSONObject orderDeatilJson = orderDeatil.optJSONObject(j);
									LogUtils.i("imageUrl", orderDeatilJson.optString("imageUrl").toString());
									String imgurl = orderDeatilJson.optString("imageUrl").toString();
									imageUrls.add(imgurl);
								}

								orderInfoMap.put("url", imageUrls);
								mOrderList.add(orderInfoMap);
							}
						} else {
							StringUtil.showToast(CustomerOrdersActivity.this, "没有更多了");
						}
						// Refreshes the current adapter in place after appending; no new adapter
						// is created for later pages.
						adapter.notifyDataSetChanged();
					}else{
						// A non-zero status rolls back the increment so the same page is requested
						// on the next pull up.
						pageNo--;
					}
				} catch (Exception e) {
					// Any exception, such as a missing response object or a non-numeric totalPage,
					// also rolls pageNo back.
					pageNo--;
					LogUtils.i("我的订单加载：", e.getMessage());
				} finally {
					new FinishRefresh().execute();
				}
			}

			@Override
			public void onFailure() {
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				// Failure rolls pageNo back too, so the page number again names the last page that
				// actually loaded.
				pageNo--;
				new FinishRefresh().execute();
				ToastCenterUtil.warningShowLong(CustomerOrdersActivity.this,
						getResources().getString(R.string.server_error));
			}
		});
	}

	// =======================================异步处理=============================================
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The half-second pause runs off the main thread; onPostExecute then runs on the
				// main thread, so the indicator closes after the pause even when the load ended at
				// once.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Ends the pull state first, then hands the footer helper the isAll value the load may
			// just have changed.
			refreshListView.onRefreshComplete();
			SystemUtil.getFooterView(activity, refreshListView, isAll);
		}
	}

	// ========================================适配=================================================

	class OrderListAdapter extends BaseAdapter {
		/**
		 * Refreshed from SystemUtil.getCustomerID on every getView call and copied into each
		 * MyOnClickListener made during that call.
		 */
		private String custid;
		public String getCustid() {
			return custid;
		}

		public void setCustid(String custid) {
			this.custid = custid;
		}


		/**
		 * The activity's mOrderList; the loaders fill it and the Delete, Confirm and Cancel
		 * helpers below change or remove its entries.
		 */
		private LinkedList<Map<String, Object>> list;
		private Context mContext;
		/**
		 * One holder field reused by every getView call; it is reset to null at the start of each
		 * call and then filled from a new row or the recycled row's tag.
		 */
		private ViewHolder viewHolder;
		/**
		 * Passed to each row's HorizontalScrollViewAdapter and to OrderDetailActivity as "index";
		 * the activity builds this adapter with 1 in both places.
		 */
		private int index;

		public OrderListAdapter(Context context,
				LinkedList<Map<String, Object>> orderList, int index) {
			mContext = context;
			list = orderList;
			this.index = index;
		}

            /**
             * Caches a row's child views; it is stored as the row's tag at inflation so recycled
             * rows skip the findViewById lookups.
             */
            class ViewHolder {
                ImageView storeLogo;
                TextView storeName;
                TextView orderNo;
                TextView orderStatus;
                TextView orderPrice;
                TextView payStatus;
                TextView delOrder;
                TextView operatStatus;
                TextView orderCreateDate;
                MyHorizontalScrollView myHorizontalScrollView;
            }

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for positions past the end instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The whole bind is inside a try; an exception at any step is logged and the partly
			// bound row is still returned.
			try {
				viewHolder = null;
				if (convertView == null) {
					// A new row is built only when no recycled view is offered; the holder is then
					// attached as its tag.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.order_cell, null);// 加载.xml文件
					convertView.setFocusable(true);
					viewHolder = new ViewHolder();
					viewHolder.storeLogo = (ImageView) convertView.findViewById(R.id.storeLogo);
					viewHolder.storeName = (TextView) convertView.findViewById(R.id.storeName);
					viewHolder.orderNo = (TextView) convertView.findViewById(R.id.orderNo_textview);
					viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
					viewHolder.orderPrice = (TextView) convertView.findViewById(R.id.order_price);
					viewHolder.payStatus = (TextView) convertView.findViewById(R.id.order_pay_status);
					viewHolder.delOrder = (TextView) convertView.findViewById(R.id.order_delete);
					viewHolder.operatStatus = (TextView) convertView.findViewById(R.id.order_peration);
					viewHolder.orderCreateDate = (TextView) convertView.findViewById(R.id.order_createdate);
					viewHolder.myHorizontalScrollView = ((MyHorizontalScrollView) convertView.findViewById(R.id.id_horizontalScrollView));
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.storeName.setText((String) list.get(position).get("storeName"));
				// storeType "1" selects one logo and any other value the other.
				if(list.get(position).get("storeType").toString().equals("1")){
					viewHolder.storeLogo.setImageResource(R.drawable.disanfang);
				}else{
					viewHolder.storeLogo.setImageResource(R.drawable.ziying);
				}
				viewHolder.orderNo.setText((String) list.get(position).get("orderId"));
				// The stored price string goes through StringUtil.formateDouble and gets a yuan
				// sign prefix.
				viewHolder.orderPrice.setText("¥"+ StringUtil.formateDouble((String) list.get(position).get("orderPrice")));
				viewHolder.orderCreateDate.setText((String) list.get(position).get("orderCreateDate"));

				// orderSta picks the status label, the text and style of the two buttons and which
				// of them get a MyOnClickListener; operatStatus (order_peration) is the primary
				// action and delOrder (order_delete) the secondary one, which the listener tells
				// apart by view id. Every branch sets the visibility of both buttons, which
				// matters because a recycled row keeps what the previous order set.
				String orderState = list.get(position).get("orderSta").toString();
						custid = SystemUtil.getCustomerID(mContext);
						viewHolder.orderStatus.setVisibility(View.VISIBLE);
						// States "0" and "14" bind the same way: a pay button and a cancel button;
						// dummySign "YES" switches the label to the batch-payment text.
						if ("0".equals(orderState)) {//待付款 0
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.orderStatus.setText("等待付款");
							if(list.get(position).get("dummySign").toString().equals("YES")){
								viewHolder.orderStatus.setText("分批支付中");
							}
							viewHolder.operatStatus.setText("付款");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.red));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
							viewHolder.delOrder.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setText("取消订单");
							
							
							viewHolder.operatStatus.setOnClickListener( new MyOnClickListener(custid, orderState, position));
							viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							
							viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);
						} else if ("1".equals(orderState)) {//确认待配货 1
							// State "1": only the primary button shows, and it cancels.
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.orderStatus.setText("等待配货");
							viewHolder.operatStatus.setText("取消订单");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
							
							
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							
						}else if ("2".equals(orderState)){//配送中 2
							// State "2": status label only, no action buttons.
							viewHolder.operatStatus.setVisibility(View.GONE);
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.orderStatus.setText("配货中");
							
						} else if ("3".equals(orderState)) {// 等待收货 3

							// State "3": the primary button confirms receipt through ConfirmOrder.
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.orderStatus.setText("等待收货");
							viewHolder.operatStatus.setText("确认收货");
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.red));
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
						} else if ("4".equals(orderState)) {//已完成 4
							// States "4", "9" and "12" bind the same way: the primary button opens
							// reviews and the secondary one deletes.
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setVisibility(View.VISIBLE);
							viewHolder.orderStatus.setText("已完成");
							viewHolder.operatStatus.setText("评价");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.red));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
							viewHolder.delOrder.setText("删除订单");
							viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
						} else if ("5".equals(orderState)) {//取消中，退款中 5
							// States "5" and "13" show only a label; both buttons are hidden.
							viewHolder.orderStatus.setText("退款中");
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.operatStatus.setVisibility(View.GONE);
						} else if ("6".equals(orderState)) {//取消完成 6
							// State "6": the primary button deletes the order.
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.orderStatus.setText("已取消");
							viewHolder.operatStatus.setText("删除订单");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
							
							
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							
						} else if("8".equals(orderState)){ //已删除 8
							// States "8" and "10" show buttons with empty text; their listeners
							// fall into the no-action cases of MyOnClickListener.
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.orderStatus.setText("已删除");
							viewHolder.operatStatus.setText("");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
							
							
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							
						}else if("9".equals(orderState)){ // 退货订单   9
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setVisibility(View.VISIBLE);
							viewHolder.orderStatus.setText("退货订单");
							viewHolder.operatStatus.setText("评价");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.red));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
							viewHolder.delOrder.setText("删除订单");
							viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);
						
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
						}else if("10".equals(orderState)){//异常订单  10
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.orderStatus.setText("异常订单");
							viewHolder.operatStatus.setVisibility(View.GONE);
							viewHolder.delOrder.setVisibility(View.VISIBLE);
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setVisibility(View.VISIBLE);
							viewHolder.operatStatus.setText("");
							viewHolder.delOrder.setText("");
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
						} else if ("11".equals(orderState)) {// 待处理订单  11
							// States "11" and "15": only the primary button shows, and it cancels.
							viewHolder.orderStatus.setText("待处理订单");
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.operatStatus.setText("取消订单");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
							
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
						} else if ("12".equals(orderState)){ // 换货订单 12
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setVisibility(View.VISIBLE);
							viewHolder.orderStatus.setText("换货订单");
							viewHolder.operatStatus.setText("评价");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.red));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
							viewHolder.delOrder.setText("删除订单");
							viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);
							
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
						}else if ("13".equals(orderState)) {// 分批支付中    13
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.orderStatus.setText("支付中");
							viewHolder.operatStatus.setVisibility(View.GONE);
							viewHolder.delOrder.setVisibility(View.GONE);
						} else if ("14".equals(orderState)) {// 等待付款    14
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.orderStatus.setText("等待付款");
							if(list.get(position).get("dummySign").toString().equals("YES")){
								viewHolder.orderStatus.setText("分批支付中");
							}
							viewHolder.operatStatus.setText("付款");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.red));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
							viewHolder.delOrder.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setText("取消订单");
							viewHolder.operatStatus.setOnClickListener( new MyOnClickListener(custid, orderState, position));
							viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
							viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border); 
						} else if ("15".equals(orderState)) {// 订单修改中   15
							viewHolder.operatStatus.setVisibility(View.VISIBLE);
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.orderStatus.setText("订单修改中");
							viewHolder.operatStatus.setText("取消订单");
							viewHolder.operatStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
							viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
							
							viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
						}else {
							// Unknown states hide the status label as well; the VISIBLE call
							// before the branches shows it again when the view is reused for a
							// known state.
							viewHolder.operatStatus.setVisibility(View.GONE);
							viewHolder.delOrder.setVisibility(View.GONE);
							viewHolder.orderStatus.setVisibility(View.GONE);
						}

				// The "url" entry is the List of strings built by the loaders; each bind creates a
				// new strip adapter from it, the order id and index.
				List<String> urls = (List<String>) list.get(position).get("url");
				LogUtils.i("urls:", urls.size() + ";urls:"
						+ urls.toString());
				HorizontalScrollViewAdapter mAdapter = new HorizontalScrollViewAdapter(mContext, urls, list.get(position).get("orderId").toString(), index);
				viewHolder.myHorizontalScrollView.initDatas(mAdapter);
				// The whole-row listener uses state "-1", which lands in the default branch of
				// MyOnClickListener; that branch never reads custid, so null is passed.
				convertView.setOnClickListener(new MyOnClickListener(null, "-1", position));
			} catch (Exception e) {
				LogUtils.i("订单列表数据适配异常！", e.getMessage());
			}
			return convertView;

		}

		// 按订单状态处理各按钮的点击事件，状态 7 8 10 无事件；整行点击（"-1"）进入订单详情
		class MyOnClickListener implements View.OnClickListener {
			/**
			 * custid, orderState and position are captured when the row is bound; position is used
			 * at click time to read the current entry of list.
			 */
			private String custid; // 用户标识

			private String orderState;

			private int position;

			public MyOnClickListener(String custid, String orderState, int position) {
				this.custid = custid;
				this.orderState = orderState;
				this.position = position;
			}

			@Override
			public void onClick(View view) {
				// Switches on the captured state string; cases with two buttons then branch on the
				// clicked view's id.
				switch (orderState) {
				case "0": // 待付款
					if (view.getId() == R.id.order_peration) {
						// The payment screen gets orderNum and realPay; the boolean dummySign
						// extra is added only when dummySign is "YES".
						Intent orderInfo = new Intent(mContext, OnlinePaymentActivity.class);
						orderInfo.putExtra("orderNum", list.get(position).get("orderId").toString());
						orderInfo.putExtra("realPay", list.get(position).get("orderPrice").toString());
						LogUtils.i("realpay", list.get(position).get("orderPrice").toString());
						if(list.get(position).get("dummySign").toString().equals("YES")){
							orderInfo.putExtra("dummySign", true);
						}
						mContext.startActivity(orderInfo);
					}
					if (view.getId() == R.id.order_delete) {
						// Destructive actions first ask for confirmation through DialogUtil; the
						// request is built only when the dialog's confirm callback runs.
						DialogUtil.showCustomMsgDialog(activity, "确定", "确定取消订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new CancelOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.cancelOrderByCustid();
									}
								});
					}
					break;
				case "1": //待配货
					if (view.getId() == R.id.order_peration) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "确定取消订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new CancelOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.cancelOrderByCustid();
									}
								});
					}
					break;
				case "3"://待收货
					if (view.getId() == R.id.order_peration) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "是否确认收货？",
								new DialogListener() {

									@Override
									public void onClick() {
										// Confirmation builds a ConfirmOrder with the captured
										// custid and position and the order id read at that
										// moment.
										new ConfirmOrder(MyOnClickListener.this.custid,
												list.get(position).get("orderId").toString(),
												MyOnClickListener.this.position).confirmGoodsByOrderNum();
									}
								});
					}
					break;
				case "4": //已完成
					if (view.getId() == R.id.order_delete) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "是否删除订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new DeleteOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.deleteOrderByOrderNum();
									}
								});
					}
					if (view.getId() == R.id.order_peration) {					   
						// The review screen receives orderId, isStoreEvaluate and storeId, each
						// converted with toString.
						Intent orderInfo = new Intent(mContext, EvaluateListActivity.class);
						orderInfo.putExtra("orderId", list.get(position).get("orderId").toString());
						orderInfo.putExtra("isStoreEvaluate", list.get(position).get("isStoreEvaluate").toString());
						orderInfo.putExtra("storeId", list.get(position).get("storeId").toString());
						LogUtils.i("order-", list.get(position).get("orderId").toString() + list.get(position).get("isStoreEvaluate").toString());
						mContext.startActivity(orderInfo);				
					}
					break;

				case "6": // 取消完成
					if (view.getId() == R.id.order_peration) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "是否删除订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new DeleteOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.deleteOrderByOrderNum();
									}
								});
					}
					break;
					
				
					
					
				case "11": // 待处理订单
					if (view.getId() == R.id.order_peration) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "确定取消订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new CancelOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.cancelOrderByCustid();
									}
								});
					}
					break;
				
				// Cases "13" and "14" repeat case "0": pay through the primary button, cancel
				// through the secondary one.
				case "13": // 分批支付中
					if (view.getId() == R.id.order_peration) {
						Intent orderInfo = new Intent(mContext, OnlinePaymentActivity.class);
						orderInfo.putExtra("orderNum", list.get(position).get("orderId").toString());
						orderInfo.putExtra("realPay", list.get(position).get("orderPrice").toString());
						LogUtils.i("realpay", list.get(position).get("orderPrice").toString());
						if(list.get(position).get("dummySign").toString().equals("YES")){
							orderInfo.putExtra("dummySign", true);
						}
						mContext.startActivity(orderInfo);
					}
					if (view.getId() == R.id.order_delete) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "确定取消订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new CancelOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.cancelOrderByCustid();
									}
								});
					}
					break;
				case "14": // 等待付款
					if (view.getId() == R.id.order_peration) {
						Intent orderInfo = new Intent(mContext, OnlinePaymentActivity.class);
						orderInfo.putExtra("orderNum", list.get(position).get("orderId").toString());
						orderInfo.putExtra("realPay", list.get(position).get("orderPrice").toString());
						LogUtils.i("realpay", list.get(position).get("orderPrice").toString());
						if(list.get(position).get("dummySign").toString().equals("YES")){
							orderInfo.putExtra("dummySign", true);
						}
						mContext.startActivity(orderInfo);
					}
					if (view.getId() == R.id.order_delete) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "确定取消订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new CancelOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.cancelOrderByCustid();
									}
								});
					}
					break;
				case "15": // 订单修改中
					if (view.getId() == R.id.order_peration) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "确定取消订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new CancelOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.cancelOrderByCustid();
									}
								});
					}
					break;
                // Case "12" has no break, so it runs the "9" code: delete through order_delete and
                // reviews through order_peration, the same as case "4".
                case "12": // 换货订单
                	
                case "9":  // 退货订单	
                if (view.getId() == R.id.order_delete) {
						DialogUtil.showCustomMsgDialog(activity, "确定", "是否删除订单？",
								new DialogListener() {

									@Override
									public void onClick() {
										new DeleteOrder(MyOnClickListener.this.custid, list
												.get(MyOnClickListener.this.position)
												.get("orderId").toString(),
												MyOnClickListener.this.position)
												.deleteOrderByOrderNum();
									}
								});
					}
					if (view.getId() == R.id.order_peration) {
						Intent orderInfo = new Intent(mContext, EvaluateListActivity.class);
						orderInfo.putExtra("orderId", list.get(position).get("orderId").toString());
						orderInfo.putExtra("isStoreEvaluate", list.get(position).get("isStoreEvaluate").toString());
						orderInfo.putExtra("storeId", list.get(position).get("storeId").toString());
						LogUtils.i("order-", list.get(position).get("orderId").toString() + list.get(position).get("isStoreEvaluate").toString());
						mContext.startActivity(orderInfo);	
					}
					break;
				case "7":
				case "8":
				case "10":
					// 暂未添加事件
					break;
				// Reached by the row listener's "-1" and by any state without its own case, such
				// as "2" or "5".
				default:
					String orderId = list.get(position).get("orderId").toString();

					// 从意见反馈进入时，把选中的订单号广播回去
					if(!TextUtils.isEmpty(CustomerOrdersActivity.this.getIntent().getStringExtra("from")) && CustomerOrdersActivity.this.getIntent().getStringExtra("from").equals("opinion")){

						// In selection mode the order number goes back in an "opinion" broadcast
						// and this screen closes instead of opening details.
						Intent intent = new Intent();
						intent.setAction("opinion");
						intent.putExtra("orderNum", orderId);
						CustomerOrdersActivity.this.sendBroadcast(intent);
						CustomerOrdersActivity.this.finish();

					}else {

						// Normal mode opens OrderDetailActivity with the adapter's index and the
						// order number.
						Intent orderInfo = new Intent(mContext, OrderDetailActivity.class);
						orderInfo.putExtra("index", index);
						orderInfo.putExtra("orderNum", orderId);
						mContext.startActivity(orderInfo);
					}
					break;
				}
			}

			public String getCustid() {
				return custid;
			}

			public void setCustid(String custid) {
				this.custid = custid;
			}

			public String getOrderState() {
				return orderState;
			}

			public void setOrderState(String orderState) {
				this.orderState = orderState;
			}

			public int getPosition() {
				return position;
			}

			public void setPosition(int position) {
				this.position = position;
			}

		}

		/**
		 * 删除订单，成功后从列表移除；列表为空时重新拉取
		 */
		private class DeleteOrder {
			/**
			 * The customer id copied from the listener that created this helper.
			 */
			private String custid; // 用户标识
			/**
			 * Read once when the helper is created; the cast needs mContext to be an Activity,
			 * which holds for the adapters built in this class because they pass
			 * CustomerOrdersActivity.this.
			 */
			String oauthToken = SystemUtil.getOauthToken((Activity)mContext);
			private int position;
			private String ordernum;

			public DeleteOrder(String custid, String ordernum,
					int position) {
				this.custid = custid;
				this.ordernum = ordernum;
				this.position = position;
			}

			private void deleteOrderByOrderNum() {
				RequestParams params = new RequestParams();
				params.addParameter("custid", custid);
				params.addParameter("oauthId", custid);
				params.addParameter("ordernum", "" + ordernum);
				params.addParameter("oauth_token", oauthToken);
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendGETRequest(getApplicationContext(),
						"https://mobile.shop.example/appNewOrder/AppNewOrder!orderDelete",
						params, new ICallBack() {
							@Override
							public void onSuccess(JSONObject response) {
								try {
									LogUtils.i("删除订单：", response.toString());
									// getString throws JSONException when status is missing; the
									// catch below logs it and skips notifyDataSetChanged.
									String status = response.getString("status");
									if (StringUtil.isShow(status)
											&& "0".equals(status)) {
										// Removes by the captured position; deleting row 2 of 5
										// moves rows 3 and 4 up, and notifyDataSetChanged rebinds
										// them with listeners holding their new positions.
										list.remove(position);
										ToastCenterUtil.sucessShowLong(
												(Activity) mContext, "用户删除订单成功");
										// When the last row is gone, page 1 is fetched again;
										// offline, only the refresh is finished and a warning is
										// shown.
										if(list.size()==0){
											if (!SystemUtil.isNetworkConnected(CustomerOrdersActivity.this)) {
												new FinishRefresh().execute();
												ToastCenterUtil.warningShowLong(
														CustomerOrdersActivity.this,
														getResources().getString(
																R.string.network_connected_error));
											} else {
												pageNo = 1;
												getOrdersByCustid();
											}									
										}
									} else {
										DialogUtil.showCustomMsgDialog(
												CustomerOrdersActivity.this,
												"删除订单失败！请稍后再试");
									}
									// Runs on success and on a refused delete alike, so the list
									// always redraws from the current data.
									OrderListAdapter.this.notifyDataSetChanged();
								} catch (JSONException e) {
									LogUtils.i("orderListAdapter删除订单：", e.getMessage());
								}
							}

							@Override
							public void onFailure() {
								ToastCenterUtil.warningShowLong((Activity) mContext,
										mContext.getResources().getString(R.string.server_error));
							}
						});
			}
		}

		/**
		 * 确认收货，成功后订单状态置为已完成并切换到“已完成”列表
		 */
		private class ConfirmOrder {
			private String custid; // 用户标识
			private String ordernum;
			private int position;
			String oauthToken = SystemUtil.getOauthToken((Activity)mContext);

			public ConfirmOrder(String custid, String ordernum,
					int position) {
				this.custid = custid;
				this.ordernum = ordernum;
				this.position = position;
			}

			private void confirmGoodsByOrderNum() {
				RequestParams params = new RequestParams();
				// Unlike delete and cancel, no custid parameter is sent, only oauthId, ordernum
				// and oauth_token.
				params.addParameter("oauthId", custid);
				params.addParameter("ordernum", "" + ordernum);
				params.addParameter("oauth_token", oauthToken);
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendGETRequest(getApplicationContext(),
						"https://mobile.shop.example/appNewOrder/AppNewOrder!confirmGoods",
						params, new ICallBack() {
							@Override
							public void onSuccess(JSONObject response) {
								try {
									LogUtils.i("确认收货：", response.toString());
									String status = response.getString("status");
									if (StringUtil.isShow(status) && "0".equals(status)) {
										// The row is first marked "4"; on the all tab (orderType
										// "1") it stays and rebinds with the completed-order
										// buttons, on any other tab it is removed, and an emptied
										// list reloads page 1.
										Map<String, Object> itemInfo = list.get(position);
										itemInfo.put("orderSta", "4");
										String orderType = itemInfo.get("orderType").toString();
										if (!StringUtil.isEmpty(orderType) && !"1".equals(orderType)) {
											list.remove(position);
											if(list.size()==0){
												if (!SystemUtil.isNetworkConnected(CustomerOrdersActivity.this)) {
													new FinishRefresh().execute();
													ToastCenterUtil.warningShowLong(
															CustomerOrdersActivity.this,
															getResources().getString(
																	R.string.network_connected_error));
												} else {
													pageNo = 1;
													getOrdersByCustid();
												}										
											}
										}
										 ToastCenterUtil.sucessShowLong(
												(Activity) mContext, "用户确认收货成功");
										 ((Activity) mContext).findViewById(R.id.orderlist_complete_button).performClick();
									} else {
										DialogUtil.showCustomMsgDialog(
												CustomerOrdersActivity.this,
												"确认收货失败！请稍后再试");
									}
									OrderListAdapter.this.notifyDataSetChanged();
								} catch (JSONException e) {
									LogUtils.i("orderListAdapter确认收货", e.getMessage());
								}
							}

							@Override
							public void onFailure() {
								ToastCenterUtil.warningShowLong((Activity) mContext,
										mContext.getResources().getString(R.string.server_error));
							}
						});
			}
		}

		/**
		 * 取消订单，待配货的订单进入退款中，其余置为已取消
		 */
		private class CancelOrder {
			private String custid; // 用户标识
			private String ordernum;
			private int position;
			String oauthToken = SystemUtil.getOauthToken((Activity)mContext);

			public CancelOrder(String custid, String ordernum,
					int position) {
				this.custid = custid;
				this.ordernum = ordernum;
				this.position = position;
			}

			private void cancelOrderByCustid() {
				// The overlay covers the list while the cancel request runs and is hidden again in
				// both callbacks.
				loadingLayout.setVisibility(View.VISIBLE);
				RequestParams params = new RequestParams();
				params.addParameter("custid", custid);
				params.addParameter("oauthId", custid);
				params.addParameter("ordernum", "" + ordernum);
				params.addParameter("oauth_token", oauthToken);
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendGETRequest(getApplicationContext(), "https://mobile.shop.example/appNewOrder/AppNewOrder!orderCanceled", params, new ICallBack() {
							@Override
							public void onSuccess(JSONObject response) {
								loadingLayout.setVisibility(View.GONE);
								try {
									LogUtils.i("取消订单：", response.toString());
									String status = response.optString("status");
									if (StringUtil.isShow(status)
											&& "0".equals(status)) {
										// A row in state "1" moves to "5" and any other state to
										// "6"; for example a state "0" row cancelled on the all
										// tab rebinds showing a delete button.
										Map<String, Object> itemInfo = list
												.get(position);
										String ordersSta = itemInfo.get("orderSta")
												.toString();
										if (!StringUtil.isEmpty(ordersSta)
												&& ordersSta.equals("1")) {
											itemInfo.put("orderSta", "5");
										} else {
											itemInfo.put("orderSta", "6");
										}
										String orderType = itemInfo.get("orderType")
												.toString();
										// Rows loaded under a specific tab are removed after
										// cancelling, and an emptied list reloads page 1 or,
										// offline, finishes the refresh with a warning.
										if (!StringUtil.isEmpty(orderType)
												&& !"1".equals(orderType)) { // 非全部订单
											list.remove(position);										
											if(list.size()==0){
												if (!SystemUtil.isNetworkConnected(CustomerOrdersActivity.this)) {
													new FinishRefresh().execute();
													ToastCenterUtil.warningShowLong(
															CustomerOrdersActivity.this,
															getResources().getString(
																	R.string.network_connected_error));
												} else {
													pageNo = 1;
													getOrdersByCustid();
												}										
											}
										}
										ToastCenterUtil.sucessShowLong(
												(Activity) mContext, "用户取消订单成功");
									} else {
										DialogUtil.showCustomMsgDialog(
												CustomerOrdersActivity.this,
												"取消订单失败！请稍后再试");
									}
									OrderListAdapter.this.notifyDataSetChanged();
								} catch (Exception e) {
									LogUtils.i("orderListAdapter取消订单", e.getMessage());
								}

							}

							@Override
							public void onFailure() {
								// Failure hides the overlay and shows the reload button with a
								// server-error toast; the row keeps its state.
								loadingLayout.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								mReloadBtn.setVisibility(View.VISIBLE);
								ToastCenterUtil.warningShowLong(CustomerOrdersActivity.this,
										getResources().getString(R.string.server_error));
							}
						});
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate. performClick switches to the all tab, but when
		// that tab is already selected the guard in onClick skips loading, so page 1 is fetched
		// here as well; clearing showAll makes this happen once per setting.
		if (showAll && (orderStatus == 1 || orderStatus == 2)) {
			allButton.performClick();
			if (!SystemUtil.isNetworkConnected(this)) {
				ToastCenterUtil.warningShowLong(
						this,
						getResources().getString(
								R.string.network_connected_error));
			} else {
				pageNo = 1;
				getOrdersByCustid();
			}
			showAll = false;
		}
	}
}
