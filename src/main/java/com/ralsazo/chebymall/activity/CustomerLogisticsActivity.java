/*
 * Shows the tracking steps for one order, identified by the "orderNum" intent extra. logisticsInit
 * shows the loading view, then either requests the data or, when offline, shows the reload button
 * and a toast. getLogisticsByOrdernum fills mLogisticdList in reverse order of the response array
 * and takes the tracking number and company from the array's last element. It then puts in a new
 * adapter. The reload button runs logisticsInit again.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.MyLogisticsAdapter;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单-查看物流
 */
public class CustomerLogisticsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleMuddleText;
	private TextView logisticsNum;
	private TextView logisticsCompany;
	private MyLogisticsAdapter adapter;
	private Button mReloadBtn;
	private ListView mLogisticdListView;
	private View loadingLayout;
	private View nodataLayout;
	private TextView logistics_nodata_text;
	private Button backButton;
	private ProgressBar progressBar;
	private String custid;
	private String orderNum;
	/**
	 * Each row is a map with the keys "logisticsTime" and "logisticsInfo", read by
	 * MyLogisticsAdapter.
	 */
	private LinkedList<Map<String, Object>> mLogisticdList;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customer_logistics);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("订单跟踪");
		logisticsNum = (TextView) this.findViewById(R.id.logistics_num);
		logisticsCompany = (TextView) this.findViewById(R.id.logistics_company);
		loadingLayout = findViewById(R.id.logistics_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		nodataLayout = findViewById(R.id.logistics_nodata_layout);
		logistics_nodata_text = (TextView) findViewById(R.id.logistics_nodata_text);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		mLogisticdListView = (ListView) this.findViewById(R.id.logisice_list);
		mLogisticdList = new LinkedList<Map<String, Object>>();
		adapter = new MyLogisticsAdapter(this, mLogisticdList);
		mLogisticdListView.setAdapter(adapter);

		custid = SystemUtil.getCustomerID(this);
		orderNum = getIntent().getStringExtra("orderNum");
		// 网络连接判断，有网络时加载物流信息
		logisticsInit();
	}

	/**
	 * 物流详情信息加载初始化
	 */
	private void logisticsInit() {
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		if (SystemUtil.isNetworkConnected(CustomerLogisticsActivity.this)) {
			mReloadBtn.setVisibility(View.GONE);
			getLogisticsByOrdernum(orderNum);// 获取物流详情信息
		} else {
			mReloadBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			StringUtil.showToast(CustomerLogisticsActivity.this, getResources()
					.getString(R.string.network_connected_error));
		}
	}

	/**
	 * 根据订单号获取物流详情信息
	 * 
	 * @param ordernum 订单号
	 */
	private void getLogisticsByOrdernum(String ordernum) {
		// The order number and customer id go into the query string and are also added as the
		// params "custid" and "ordernum".
		String url = "http://mall.example/appNewOrder/AppNewOrder!showLogisticsByOrderNum" + "?ordernum="
				+ ordernum + "&oauthId=" + custid;
		RequestParams params = new RequestParams();
		params.addParameter("custid", custid);
		params.addParameter("ordernum", ordernum);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getApplicationContext(), url, params,
				new ICallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							LogUtils.i("我的订单跟踪：", response.toString());
							String status = response.optString("status");
							// Success requires a status that passes StringUtil.isShow and equals
							// "0".
							if (StringUtil.isShow(status)
									&& "0".equals(status)) {
								// The response is parsed again from its string form; a missing
								// "response" array is treated as empty.
								JSONArray resp = new JSONObject(response
										.toString()).optJSONArray("response");
								if (resp == null) {
									resp = new JSONArray();
								}
								// The loop runs backwards so the last array entry becomes the
								// first row; with three entries the order is index 2, then 1, then
								// 0.
								for (int i = resp.length() - 1; i >= 0; i--) {
									Map<String, Object> logisticsInfo = new HashMap<String, Object>();
									JSONObject json = resp.optJSONObject(i);
									// The first element processed, which is the last one in the
									// array, supplies the tracking number and company.
									if (i == resp.length()-1) {
										logisticsNum.setText("快递单号："
												+ json.get("mailNo").toString());
										logisticsCompany.setText("快递公司："
												+ json.get("expTextName")
														.toString());
									}
									// json.get throws JSONException when a key is missing. The
									// catch block then clears every row added so far and shows the
									// reload button.
									logisticsInfo.put("logisticsTime",
											json.get("time"));
									logisticsInfo.put("logisticsInfo",
											json.get("context"));
									mLogisticdList.add(logisticsInfo);
								}

								// An empty result shows the no-data view instead of the list.
								if (mLogisticdList.size() == 0) {
									nodataLayout.setVisibility(View.VISIBLE);
									mLogisticdListView
											.setVisibility(View.GONE);
								} else {
									nodataLayout.setVisibility(View.GONE);
									mLogisticdListView.setVisibility(View.VISIBLE);
								}
								// A new adapter is set over the filled list, and
								// SystemUtil.fixListViewHeight is called on the list view. The
								// loading layout is hidden only on this success path.
								adapter = new MyLogisticsAdapter(
										CustomerLogisticsActivity.this,
										mLogisticdList);
								mLogisticdListView.setAdapter(adapter);
								SystemUtil
										.fixListViewHeight(mLogisticdListView);
								loadingLayout.setVisibility(View.GONE);
							} else {
								// A non-zero status shows the server's description as the no-data
								// text and hides the spinner.
								logistics_nodata_text.setText(response
										.optString("description"));
								nodataLayout.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							mLogisticdList.clear();
							progressBar.setVisibility(View.GONE);
							mReloadBtn.setVisibility(View.VISIBLE);
							LogUtils.i("我的订单跟踪：", e.getMessage());
							StringUtil.showToast(CustomerLogisticsActivity.this,
									getResources().getString(
											R.string.server_error));
						}
					}

					@Override
					public void onFailure() {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						StringUtil.showToast(CustomerLogisticsActivity.this,
								getResources().getString(
										R.string.server_error));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_button:
			logisticsInit();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared ImageLoader when this screen is destroyed.
		ImageLoader.getInstance().stop();
	}
}
