/*
 * Lets the user choose a self-pickup point and returns it to the caller. onCreate binds the views,
 * fetches the pickup points for the warehouse and cart passed in the Intent, and builds the area
 * picker. getStores rebuilds the list on each response: tapping a row opens its detail screen, and
 * tapping its icon marks that row alone and stores its JSON in pickPoint. Choosing an area in the
 * four-level picker calls getStores again for that area, and savePickPoint returns the stored
 * point's fields as the result. initViews must run before getStores, because getStores uses
 * loadingLayout and listViews at once.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.optionpicker.OptionsPickerView;
import com.ralsazo.chebymall.util.AreaUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPickAddress extends BaseActivity{

	private OptionsPickerView pvOptions;
	private TextView searchtext;
	private LinearLayout listViews;
	private String provinceName;
	private String cityName;
	private String areaName;
	private String townid;
	private LatLng[] latLng;
	private String pinjieAddress;
	/**
	 * Starting value for the area code; the first request does not send it, because ifFirstEnter
	 * is still true.
	 */
	private int currentAreaCode = 110101;
	private ArrayList townNameList = new ArrayList();
	private Integer provinceCode;
	private Integer cityCode;
	private Integer areaCode;
	/**
	 * True until the first successful response, so the opening request omits areaid and the server
	 * chooses the list. It turns false only in onSuccess, so after a failed first request the next
	 * one also omits areaid.
	 */
	private boolean ifFirstEnter = true;
	/**
	 * JSON of the row whose icon was last tapped; savePickPoint reads its fields, and null means
	 * nothing has been chosen yet.
	 */
	private JSONObject pickPoint = null;
	private View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectpickaddress);
		// initViews comes first, since getStores shows loadingLayout straight away.
		initViews();
		getStores(String.valueOf(currentAreaCode));
		initAreaOptions();
	}

	private void getStores(String areaid) {
		loadingLayout.setVisibility(View.VISIBLE);
		String url = "http://ios.mobile.mall.example/appAddr/AppAddr!showAllPickPointByWareHouseCode";
		RequestParams params = new RequestParams();
		// areaid is sent only after an area has been picked; the customer, cart and warehouse are
		// sent on every request.
		if (!ifFirstEnter) {
			params.addParameter("areaid", areaid);
		}
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("cartDetailArr",getIntent().getStringExtra("cartDetailArr"));
		params.addParameter("wareHouseCode",getIntent().getStringExtra("wareHouseCode"));
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Removes the previous rows so a new area's points replace them and are not
				// appended.
				listViews.removeAllViews();
				loadingLayout.setVisibility(View.GONE);
				findViewById(R.id.selectstore_none).setVisibility(View.GONE);
				// 加载自提点
				final JSONArray pickPoints = jsonObject.optJSONObject("response").optJSONArray("pickPoints");
				LayoutInflater layoutInflater = getLayoutInflater();
				
				// The tip view is shown only when the response flags isRecommendedAddress as "1",
				// and it is hidden otherwise.
				if ("1".equals(jsonObject.optJSONObject("response").optString("isRecommendedAddress"))) {
					// 显示温馨提示框
					findViewById(R.id.selectpickpoint_null).setVisibility(View.VISIBLE);
				} else {
					// 隐藏温馨提示框
					findViewById(R.id.selectpickpoint_null).setVisibility(View.GONE);
				}
				ifFirstEnter = false;
				// A missing or empty array ends here, after the old rows were cleared, so the list
				// is left empty.
				if (pickPoints == null || pickPoints.length() <= 0) {
					return;
				}
				
				for (int i = 0; i < pickPoints.length(); i++) {
					// 获取单个自提点对象
					View view = layoutInflater.inflate(R.layout.ship_pickaddress, listViews, false);
					// Declared final so both click listeners below capture this row's own JSON.
					final JSONObject data = pickPoints.optJSONObject(i);
					final RelativeLayout select_onepickaddress = (RelativeLayout) view.findViewById(R.id.select_onepickaddress);
					TextView name = (TextView) view.findViewById(R.id.pickstorename);
					TextView address = (TextView) view.findViewById(R.id.pickaddress);
					final ImageView selectaddress = (ImageView) view.findViewById(R.id.select_pickaddress);
					name.setText(data.optString("name"));
					address.setText(data.optString("pickPointAddress"));
					select_onepickaddress.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SelectPickAddress.this,PickPointDetail.class);
							intent.putExtra("pickPointDetail", data.toString());
							startActivity(intent);
						}

					});
					
					selectaddress.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Works like a radio button: it resets the icon of every row, then
							// marks only this one. The cast assumes each row's root view is a
							// RelativeLayout.
							for (int i = 0; i < listViews.getChildCount(); i++) {
								((ImageView)((RelativeLayout) listViews.getChildAt(i)).findViewById(R.id.select_pickaddress)).setImageResource(R.mipmap.wuxuanzhong);
							}
							selectaddress.setImageResource(R.mipmap.xuanzhong);
							pickPoint = data;
						}

						});
					
					listViews.addView(view);
				}
			}

			@Override
			public void onFailure() {
				loadingLayout.setVisibility(View.GONE);
				//连接服务器失败
				findViewById(R.id.selectstore_none).setVisibility(View.VISIBLE);
			}
		});
	}

	public void initViews() {
		searchtext = (TextView) findViewById(R.id.search_layout);
		loadingLayout = findViewById(R.id.pickpoint_loading_layout);
		loadingLayout.setVisibility(View.GONE);
		listViews = (LinearLayout) findViewById(R.id.ship_addrs);
		findViewById(R.id.pickaddress_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	public void savePickPoint(View v) {
		// Without a chosen point it shows a warning toast ("请选择自提点") and stays open.
		if (pickPoint == null || "".equals(pickPoint.toString())) {
			ToastCenterUtil.warningShowShort(this, "请选择自提点");
			return;
		}
		// Copies the point's region codes, name, code, address and phone into the result;
		// optString gives "" for any missing key.
		Intent intent = new Intent();
		intent.putExtra("provinceid", pickPoint.optString("pickPointProvinceCode"));
		intent.putExtra("cityid", pickPoint.optString("pickPointCityCode"));
		intent.putExtra("areaid", pickPoint.optString("pickPointAreaCode"));
		intent.putExtra("townid", pickPoint.optString("pickPointTownCode"));
		intent.putExtra("name", pickPoint.optString("name"));
		intent.putExtra("pickPointCode", pickPoint.optString("pickPointCode"));
		intent.putExtra("addressdetail", pickPoint.optString("pickPointAddress"));
		intent.putExtra("phone", pickPoint.optString("phone"));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void initAreaOptions() {
		// The 4 asks the picker for four linked wheels: province, city, area and town.
		pvOptions = new OptionsPickerView<JSONObject>(this,4);
		pvOptions.setPicker(AreaUtil.getProvinceList("province"),AreaUtil.getProvinceList("city"), AreaUtil.getProvinceList("area"), AreaUtil.getProvinceList("town"),true);
		pvOptions.setTitle("选择地区");
		pvOptions.setCyclic(false,false,false,false);
		pvOptions.setSelectOptions(0);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(JSONObject obj1, JSONObject obj2,JSONObject obj3, JSONObject obj4) {
				provinceName = obj1.optString("name");
				cityName = obj2.optString("name");
				areaName = obj3.optString("name");
				// Falls back to "110101" when the area has no code. A code that is not numeric
				// would make parseInt throw.
				currentAreaCode = Integer.parseInt(obj3.optString("code","110101"));
				
				// Leaves the town out of the label when there is no fourth level or its name is
				// "无".
				if (obj4 == null || "无".equals(obj4.optString("name"))) {
					pinjieAddress = provinceName + "  " + cityName + "  " + areaName;
				} else {
					pinjieAddress = provinceName + "  " + cityName + "  " + areaName + "  " + obj4.optString("name");
				}
				
				searchtext.setText(pinjieAddress);

				// The codes are derived by integer division. For example, 110101 gives
				// provinceCode 11 and cityCode 1101, but only areaCode is sent to getStores.
				provinceCode = currentAreaCode / 10000;
				cityCode = currentAreaCode / 100;
				areaCode = currentAreaCode;
				LogUtils.i("currentAreaCode", String.valueOf(areaCode));
				getStores(String.valueOf(areaCode));
			}
		});
	}
	
	/**
	 * Takes a View so it can act as a click handler; it only opens the area picker.
	 */
	public void search(View view) {
		pvOptions.show();
	}
}
