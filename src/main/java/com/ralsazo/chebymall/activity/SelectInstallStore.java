/*
 * Shows install stores for a chosen area on a map, one at a time, and returns the chosen store to
 * the caller. onCreate sets up the map and either loads the cached store list (view-only mode) or
 * fetches stores for a default area. Picking an area in the picker fetches that area's stores.
 * storeList, whichStore and isLocal are shared by every step: changeStore reads them to draw the
 * current store and sets oneInstallStore. beforeStore and afterStore cycle through the list, and
 * confirmStore sends the shown store back.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.optionpicker.OptionsPickerView;
import com.ralsazo.chebymall.util.AreaUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectInstallStore extends Activity {
	private MapView mMapView = null;
	private AMap aMap;

	private TextView searchtext;
	private TextView store_name;
	private TextView store_address;
	private TextView store_phone;

	private JSONArray storeList;
	private LatLng latLng;
	/**
	 * Area queried on first open. The picker overwrites it, and confirmStore returns its first six
	 * digits.
	 */
	private int currentAreaCode = 110101001;
	/**
	 * Index of the shown store. It stays in range through the wrap-around in beforeStore and
	 * afterStore and is reset to 0 on each successful fetch.
	 */
	private int whichStore = 0;

	private JSONObject oneInstallStore = null;

	private OptionsPickerView pvOptions;

	private String pinjieAddress;
	private String provinceName;
	private String cityName;// 市
	private String areaName;

	/**
	 * Sets the shape of storeList entries. Cached entries are store objects; fetched entries hold
	 * the store under "oneInstallStore".
	 */
	private boolean isLocal = false;

	private View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectstore_map);

		loadingLayout = findViewById(R.id.storemap_loading_layout);
		loadingLayout.setVisibility(View.GONE);

		findViewById(R.id.store_star).setVisibility(View.GONE);
		store_name = (TextView) findViewById(R.id.store_name);
		store_phone = (TextView) findViewById(R.id.store_phone);
		store_address = (TextView) findViewById(R.id.store_address);

		searchtext = (TextView) findViewById(R.id.search_layout);

		findViewById(R.id.storemap_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 在加载地图之前
		mMapView = (MapView) findViewById(R.id.map);
		// Passes the saved bundle so map state stored in onSaveInstanceState is restored.
		mMapView.onCreate(savedInstanceState);

		initStores();

		isLocal = getIntent().getBooleanExtra("isLocal", false);
		if (isLocal) {
			((TextView) findViewById(R.id.store_islocal)).setText("查看安装门店");
			findViewById(R.id.store_confirm).setVisibility(View.GONE);
		}

		// The cache is used only in view-only mode; otherwise, or with no cache, the default area
		// is fetched.
		if (isLocal && SystemUtil.getStoreJson(this) != null) {
			loadingLayout.setVisibility(View.GONE);
			storeList = SystemUtil.getStoreJson(this);
			changeStore();
		} else {
			getStores(String.valueOf(currentAreaCode));
		}
		initAreaOptions();

	}

	public void initStores() {
		// 北京
		pinjieAddress = "北京市 市辖区 东城区 景山街道";
	}

	/**
	 * Shows the loading overlay, then queries by area id, adding pid and amount only when the
	 * intent carries them. Status "0" swaps in the new list, switches to the fetched shape and
	 * shows its first store. Other statuses toast the server description and keep the old list. A
	 * failure clears the list and shows the empty view.
	 */
	private void getStores(String areaid) {
		loadingLayout.setVisibility(View.VISIBLE);
		String url;

		url = "http://api.mall.example/appAddr/AppAddr!getAllInstallAddrByAreaid";

		RequestParams params = new RequestParams();
		params.addParameter("areaid", areaid);

		if (getIntent().getStringExtra("pid") != null) {
			params.addParameter("pid", getIntent().getStringExtra("pid"));
		}

		if (getIntent().getStringExtra("amount") != null) {
			params.addParameter("amount", getIntent().getStringExtra("amount"));
		}

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();

		httpUtils.sendGETRequest(getApplicationContext(), url, params,
				new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						loadingLayout.setVisibility(View.GONE);
						if ("0".equals(jsonObject.optString("status"))) {
							storeList = jsonObject.optJSONArray("response");
							isLocal = false;
							// 新列表可能比之前的短
							whichStore = 0;
							changeStore();
						} else {
							ToastCenterUtil.errorShowShort(
									SelectInstallStore.this,
									jsonObject.optString("description"));
						}
					}

					@Override
					public void onFailure() {
						loadingLayout.setVisibility(View.GONE);
						storeList = null;
						findViewById(R.id.selectstore_none).setVisibility(
								View.VISIBLE);
					}
				});
	}

	/**
	 * Draws the entry at whichStore: centres the map and fills name, phone and address. A null or
	 * empty list shows the empty view, a toast and blank fields instead.
	 */
	public void changeStore() {
		if (storeList != null && storeList.length() > 0) {
			findViewById(R.id.selectstore_none).setVisibility(View.GONE);
			if (isLocal) {
				oneInstallStore = storeList.optJSONObject(whichStore);
			} else {
				oneInstallStore = storeList.optJSONObject(whichStore)
						.optJSONObject("oneInstallStore");
			}
			latLng = new LatLng(oneInstallStore.optDouble("latitude"),
					oneInstallStore.optDouble("longitude"));
			initMap(latLng);
			store_name.setText(oneInstallStore.optString("storeName"));
			store_phone.setText("联系电话: "
					+ oneInstallStore.optString("storePhone"));
			store_address.setText(oneInstallStore.optString("storeAddr"));
		} else {
			// 此区域暂无安装门店
			findViewById(R.id.selectstore_none).setVisibility(View.VISIBLE);
			ToastCenterUtil.warningShowShort(this, "此区域暂无安装门店");
			store_name.setText("");
			store_phone.setText("联系电话: ");
			store_address.setText("");
		}

	}

	public void search(View v) {
		pvOptions.show();
	}

	/**
	 * 初始化地图
	 */
	public void initMap(LatLng latLng) {

		if (aMap == null) {
			aMap = mMapView.getMap();
		}

		// Zoom 18 with no tilt or bearing. Clearing before adding leaves one marker, on the
		// current store.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				latLng, 18, 0, 0)));
		aMap.clear();// 清掉之前的点
		aMap.addMarker(new MarkerOptions().position(latLng).icon(
				BitmapDescriptorFactory.defaultMarker(0.0f)));
	}

	/**
	 * 初始化安装地点选择数据
	 */
	private void initAreaOptions() {
		// 选项选择器
		pvOptions = new OptionsPickerView<JSONObject>(this, 4);
		pvOptions.setPicker(AreaUtil.getProvinceList("province"),
				AreaUtil.getProvinceList("city"),
				AreaUtil.getProvinceList("area"),
				AreaUtil.getProvinceList("town"), true);
		pvOptions.setTitle("选择地区");
		pvOptions.setCyclic(false, false, false, false);
		pvOptions.setSelectOptions(0);

		// 监听确定选择按钮
		pvOptions
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(JSONObject option1,
							JSONObject option2, JSONObject option3,
							JSONObject option4) {
						provinceName = option1.optString("name");
						cityName = option2.optString("name");
						areaName = option3.optString("name");
						// A missing fourth level or one named "无" falls back to the third-level
						// code. Otherwise the town's own code is used, with its default if the
						// code is absent.
						if (option4 == null
								|| "无".equals(option4.optString("name"))) {
							pinjieAddress = provinceName + "  " + cityName + "  "
									+ areaName;
							currentAreaCode = Integer.parseInt(option3
									.optString("code", "110101"));
						} else {
							pinjieAddress = provinceName + "  " + cityName + "  "
									+ areaName + "  " + option4.optString("name");
							currentAreaCode = Integer.parseInt(option4
									.optString("code", "110101001"));

						}
						searchtext.setText(pinjieAddress);
						LogUtils.i("currentAreaCode",
								String.valueOf(currentAreaCode));
						// Every pick triggers a new fetch, which replaces the list.
						getStores(String.valueOf(currentAreaCode));

					}
				});
	}

	/**
	 * Steps back with wrap-around: with 3 stores and whichStore 0 it moves to 2. A one-store list
	 * only shows a toast. A null or empty list keeps the index, and changeStore shows the empty
	 * state.
	 */
	public void beforeStore(View v) {
		if (storeList != null && storeList.length() == 1) {
			ToastCenterUtil.warningShowShort(this, "此地区只有一个安装门店");
		} else {
			if (storeList != null && storeList.length() > 0) {
				if (whichStore == 0) {
					whichStore = storeList.length() - 1;
				} else {
					whichStore--;
				}
			}
			changeStore();
		}
	}

	/**
	 * Mirror of beforeStore: with 3 stores and whichStore 2 it wraps to 0.
	 */
	public void afterStore(View v) {
		if (storeList != null && storeList.length() == 1) {
			ToastCenterUtil.warningShowShort(this, "此地区只有一个安装门店");
		} else {
			if (storeList != null && storeList.length() > 0) {
				if (whichStore == storeList.length() - 1) {
					whichStore = 0;
				} else {
					whichStore++;
				}
			}
			changeStore();
		}
	}

	/**
	 * Returns the store drawn by changeStore. The time list and install price come from the outer
	 * list entry, not from oneInstallStore. The area id keeps six digits, so 110101001 becomes
	 * "110101".
	 */
	public void confirmStore(View v) {
		if (storeList != null && storeList.length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("oneInstallStore", oneInstallStore.toString());
			intent.putExtra("areaid", String.valueOf(currentAreaCode)
					.substring(0, 6));
			intent.putExtra("timeMapList", storeList.optJSONObject(whichStore)
					.optJSONArray("timeMapList").toString());
			intent.putExtra("proOneInstallPrice", storeList
					.optJSONObject(whichStore).optString("proOneInstallPrice"));
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ToastCenterUtil.warningShowShort(this, "此区域暂无安装门店");
		}

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This call, and the resume, pause and save calls below, keep the map view in step with
		// the activity.
		mMapView.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

}
