/*
 * Lets the user pick one of their orders and returns its number to the caller as the "orderNum"
 * extra with RESULT_OK. Two tabs switch between mall orders and service orders. Both adapters wrap
 * the same list al, so a tab switch clears al, swaps the adapter and fetches page 1 again.
 * getOrderList sends a paged request for the current tab, parses the reply into item objects and
 * appends them to al. A scroll listener asks for the next page when the list comes to rest at its
 * bottom, and the fields page, isLoading, noMore and requestSeq carry the paging state between
 * these calls.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.MallOrderAdapter;
import com.ralsazo.chebymall.adapter.ServeOrderAdapter;
import com.ralsazo.chebymall.model.MallOrderItem;
import com.ralsazo.chebymall.model.ServeOrderItem;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择订单
 *
 */
public class SelectOrderForOpinionActivity extends BaseActivity {

	ListView lv_order_list;  
	/**
	 * Backing list shared by both adapters: it holds MallOrderItem objects while isMall is true
	 * and ServeOrderItem objects otherwise, which the item click relies on when it casts.
	 */
	ArrayList<Object> al = new ArrayList();
	ImageView image_back;
	TextView title_muddle_text, tv_mall_order,tv_serve_order,tv_no_orders,load;
	ServeOrderAdapter soa;
	MallOrderAdapter moa;
	RelativeLayout loading_layout;
	/**
	 * Selects which tab's request, parser and cast are used; it starts on the mall tab to match
	 * the adapter set in onCreate.
	 */
	boolean isMall = true;
	boolean isNew = true;
	/**
	 * 1-based page number sent with each request; a tab switch resets it to 1 and it is raised by
	 * one before each load-more request.
	 */
	int page = 1;
	/**
	 * Counter raised by each getOrderList call; a callback whose captured value no longer matches
	 * it belongs to an older request and is dropped.
	 */
	int requestSeq = 0;
	/**
	 * isLoading blocks a second load-more while a request is out; noMore is set once a page comes
	 * back empty and stops further paging until a tab switch clears it.
	 */
	boolean isLoading = false, noMore = false;
	Activity activity;

	/**
	 * Text colours for the selected tab (red) and the unselected tab (black).
	 */
	ColorStateList  red,black;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_order_num);
		activity = SelectOrderForOpinionActivity.this;
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

		red = getResources().getColorStateList(R.color.red);
		black = getResources().getColorStateList(R.color.black);

		tv_no_orders = (TextView) findViewById(R.id.tv_no_orders);
		tv_no_orders.setVisibility(View.GONE);
		lv_order_list = (ListView) findViewById(R.id.lv_order_list); // 订单列表

		// 添加脚布局

		View footer = LayoutInflater.from(this).inflate(R.layout.consult_footer,
				null);
		// The footer counts as a list row, so with 10 orders getCount() is 11 and the bottom is
		// reached when getLastVisiblePosition() is 10.
		lv_order_list.addFooterView(footer);
		load = (TextView) footer.findViewById(R.id.tv_footer);
		load.setVisibility(View.GONE);
		load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		soa = new ServeOrderAdapter(this, al);
		moa = new MallOrderAdapter(this, al);

		lv_order_list.setAdapter(moa);
		lv_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String num = "";
					if (isMall) {
						// The position indexes al directly because the footer is added after all
						// data rows.
						MallOrderItem moi = (MallOrderItem) al.get(position);
						num = moi.getNumber();

					} else {
						ServeOrderItem soi = (ServeOrderItem) al
								.get(position);
						num = soi.getNumber();

					}
				// The chosen order number goes back to the caller under the key "orderNum".
				Intent i = new Intent();
				i.putExtra("orderNum",num);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		lv_order_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						// Loads the next page only when the list stops scrolling with its last row
						// (the footer) in view, no request is pending and paging has not ended.
						if (!isLoading && !noMore && view.getLastVisiblePosition() == view.getCount() - 1&&scrollState==SCROLL_STATE_IDLE	) {
							page++;
							getOrderList();
						}
						break;
					case SCROLL_STATE_FLING:
						break;

					default:
						break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				lv_order_list.getLastVisiblePosition();
			}
		});


		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("选择订单");

		tv_mall_order = (TextView) findViewById(R.id.tv_mall_order);
		tv_serve_order = (TextView) findViewById(R.id.tv_serve_order);

		tv_mall_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets paging and empties al before swapping in the mall adapter, so the fresh
				// page 1 is not appended to the service rows.
				loading_layout.setVisibility(View.VISIBLE);
				tv_no_orders.setVisibility(View.GONE);
				page = 1;
				noMore = false;
				load.setVisibility(View.GONE);
				// Disabling the active tab keeps a second tap from restarting the same list.
				tv_mall_order.setClickable(false);
				tv_serve_order.setClickable(true);
				tv_mall_order.setTextColor(red);
				tv_serve_order.setTextColor(black);
				isMall = true;
				isNew = true;
				al.clear();
				lv_order_list.setAdapter(moa);
				getOrderList();
			}
		});
		// The mall tab starts out selected, so it starts out unclickable.
		tv_mall_order.setClickable(false);
		tv_serve_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading_layout.setVisibility(View.VISIBLE);
				tv_no_orders.setVisibility(View.GONE);
				page = 1;
				noMore = false;
				load.setVisibility(View.GONE);
				tv_serve_order.setClickable(false);
				tv_mall_order.setClickable(true);
				tv_serve_order.setTextColor(red);
				tv_mall_order.setTextColor(black);
				isMall = false;
				isNew = true;
				al.clear();
				lv_order_list.setAdapter(soa);
				getOrderList();
			}
		});


		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// First load: mall orders, page 1.
		getOrderList();
	}

	Response.Listener<JSONObject> responseListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {




			}
		};
	}

	public void onClick(View v) {
		finish();
	}



	/**
	 * Each call takes a new sequence number seq, marks a request as in flight, and sends either
	 * the mall request or the service request for the current page. Both callbacks return early
	 * when seq is stale, so a reply that lands after a tab switch never writes into the new list.
	 */
	private void getOrderList() {
		// 从服务器获取订单列表的数据
		final int seq = ++requestSeq;
		isLoading = true;
		if (isMall) {
			RequestParams params = new RequestParams();
			// Mall orders are requested by customer ID and page.
			params.addParameter("custid", SystemUtil.getCustomerID(this));
			params.addParameter("page", "" + page);
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendPostRequest(
					context,
					"http://mobile.shop.example/appNewOrder/AppNewOrder!showAllFeedBackOrderByCustId",
					params, new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							Log.i("jsonObject",jsonObject.toString());
							if (seq != requestSeq) return;
							isLoading = false;
							// The mall service reports success with status 0; any other status
							// shows its description as a toast and hides the loading view.
							int status = jsonObject.optInt("status");
							if (status == 0) {
								JSONObject response = jsonObject
										.optJSONObject("response");
								JSONArray rjo = response
										.optJSONArray("orderLists");
								// An empty page ends paging: on page 1 the "no orders" label
								// appears, and on later pages the footer text appears.
								if (rjo.length() == 0) {
									noMore = true;
									if (page == 1) {
										tv_no_orders.setVisibility(View.VISIBLE);
										loading_layout
												.setVisibility(View.GONE);
									} else {
										load.setVisibility(View.VISIBLE);
									}
								} else {
									// Rows collect in ral and join al in one addAll, followed by a
									// single adapter refresh.
									ArrayList<Object> ral = new ArrayList<Object>();
									for (int i = 0; i < rjo.length(); i++) {
										JSONObject jt = rjo.optJSONObject(i);
										JSONArray injt = jt
												.optJSONArray("singleOrderDetailList");

										// Image URLs of the order's detail lines, in server order;
										// an order with no lines gets an empty list.
										List<String> image = new ArrayList<String>();
										if (injt.length() != 0) {
											for (int j = 0; j < injt.length(); j++) {
												image.add(injt.optJSONObject(
														j
												).optString("imageUrl"));
											}
										}
										JSONObject jp = jt
												.optJSONObject("orderPriceparams");
										MallOrderItem moi = new MallOrderItem(
												jt.optString("storeName"),
												jt.optString("orderNum"), jt
												.optString("orderBorn"), jt
												.optInt("orderState"), jp
												.optString("cheapPrice"),
												image);
										// Orders in state 6 or 11 are parsed but not added, so a
										// page made only of such orders adds no rows while paging
										// continues.
										if (jt.optInt("orderState") != 6
												&& jt.optInt("orderState") != 11){
											ral.add(moi);
										}

									}
									al.addAll(ral);
									moa.notifyDataSetChanged();
									loading_layout.setVisibility(View.GONE);
								}
							} else {
								String description = jsonObject
										.optString("description");
								ToastUtil.showShort(SelectOrderForOpinionActivity.this, description);
								loading_layout.setVisibility(View.GONE);
							}
						}
						@Override
						public void onFailure() {
							// A failure for the current request ends the loading state and shows a
							// centred error toast; failures of stale requests are ignored, like
							// stale replies.
							if (seq != requestSeq) return;
							isLoading = false;
							loading_layout.setVisibility(View.GONE);
							ToastCenterUtil.errorShowShort(activity,"服务器出现异常");
						}
					});
		} else {
			// Service orders come from a separate GET request keyed by user ID, device udid and
			// page_num.
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			RequestParams params_ssl = new RequestParams();
			params_ssl.addParameter("user_id", AppAplication.getInstance()
					.getUserId_2());
			params_ssl.addParameter("udid", AppAplication.getInstance()
					.getUdid());
			params_ssl.addParameter("page_num", "" + page);
			params_ssl.addParameter("task_type", "1");
			httpUtils
					.sendGetSSLRequest(
							context,
							"https://secure.service.example:8443/yangche3/service/customer/private/get_cust_bids_new_121.do",
							params_ssl, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									Log.i("parserResult",jsonObject.toString());
									if (seq != requestSeq) return;
									isLoading = false;
									// The reply is rebuilt from its string form; if that parse
									// throws, resultJSON stays an empty object.
									JSONObject resultJSON = new JSONObject();
									try {
										 resultJSON = new JSONObject(String.valueOf(jsonObject));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									JSONObject response = resultJSON
											.optJSONObject("get_cust_bids_response");
									int result = response.optInt("result");
									// This service reports success with result 1 and puts the rows
									// under userInfo; its error text is read from the key
									// "describetion".
									if (result == 1) {
										JSONArray rjo = response
												.optJSONArray("userInfo");
										ArrayList<Object> ral = new ArrayList<Object>();
										// An empty page sets noMore and shows the footer text,
										// whatever the page number.
										if (rjo.length() == 0) {
											noMore = true;
											load.setVisibility(View.VISIBLE);
										} else {

											for (int i = 0; i < rjo.length(); i++) {
												JSONObject jt = rjo.optJSONObject(i);
												ServeOrderItem soi = new ServeOrderItem(
														jt.optString("trade_no"),
														jt.optString("call_time"),
														jt.optInt("bid_status"),
														jt.optString("mc_name"),
														jt.optString("rescue_type"),
														jt.optDouble("price"),
														jt.optString("reserveTime"),
														jt.optString("pic_url"));
												ral.add(soi);
											}
										}
										// Adding an empty ral leaves al unchanged, so this refresh
										// and hiding the loading view run for both empty and full
										// pages.
										al.addAll(ral);
										soa.notifyDataSetChanged();
										loading_layout.setVisibility(View.GONE);
									} else {
										String description = resultJSON
												.optString("describetion");
										ToastUtil.showShort(SelectOrderForOpinionActivity.this, description);
										loading_layout.setVisibility(View.GONE);
									}

								}
								@Override
								public void onFailure() {
									if (seq != requestSeq) return;
									isLoading = false;
									loading_layout.setVisibility(View.GONE);
									ToastCenterUtil.errorShowShort(activity,"服务器出现异常");
								}
							});
		}
	}
}
