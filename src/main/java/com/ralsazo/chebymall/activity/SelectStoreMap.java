/*
 * Lets the user pick an installation store on a map and returns that store to the caller. A region
 * code is sent to the store list request. At first this is a fixed default; later it is whatever
 * the four-level area picker yields. The returned stores go into foursArray, and whichStore
 * indexes the one on screen. changeStore redraws the map marker and info fields from that index,
 * and beforeStore and afterStore move the index cyclically. confirmStore packs the current store,
 * plus province, city, area and town codes split from the region code, into the result intent.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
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
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择门店
 *
 */
public class SelectStoreMap extends Activity {

    private MapView mMapView = null;
    private AMap aMap;
    private LatLng[] latLng;
    private TextView store_name;
    private TextView store_phone;
    private TextView store_address;
    private RatingBar store_star;
    private String address;
    private String service;//所属门店名称
    private String people;
    private String phone;
    private String provinceName;
    private String cityName;
    private String areaName;
    private String townid;
    /**
     * Region code sent as areaid: a nine-digit town code by default, or a six-digit area code when
     * the picker yields no town.
     */
    private int currentAreaCode = 110101001;
    private String pinjieAddress;
    private OptionsPickerView pvOptions;
    private TextView searchtext;
    private ArrayList townNameList = new ArrayList();
    private View loadingLayout;
    private JSONArray foursArray;
    /**
     * Index of the store on screen in foursArray; the navigation methods keep it within
     * 0..length-1, and each successful load resets it to 0.
     */
    private int whichStore = 0;
    private Integer provinceCode;
    private Integer cityCode;
    private Integer areaCode;
    private Integer townCode = 0;
    JSONArray jsonArray1,jsonArray2,jsonArray3,jsonArray4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectstore_map);
        loadingLayout = findViewById(R.id.storemap_loading_layout);
        loadingLayout.setVisibility(View.GONE);
        store_name = (TextView)findViewById(R.id.store_name);
        store_phone = (TextView)findViewById(R.id.store_phone);
        store_address = (TextView)findViewById(R.id.store_address);
        store_star = (RatingBar) findViewById(R.id.store_star);
        searchtext = (TextView) findViewById(R.id.search_layout);
        findViewById(R.id.storemap_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mMapView = (MapView)findViewById(R.id.map);
        // The map view gets the saved state before use; its onResume, onPause, onDestroy and
        // onSaveInstanceState are forwarded from the activity's own callbacks below.
        mMapView.onCreate(savedInstanceState);
        // initStores runs first so the codes and the address label are set even if the user
        // confirms without ever opening the picker.
        initStores();
        getStores(String.valueOf(currentAreaCode));
        initAreaOptions();
    }

    public void initStores() {
        // Splits the nine-digit code by integer division: 110101001 gives province 11, city 1101,
        // area 110101 and town 110101001.
        provinceCode = currentAreaCode/10000000;
        cityCode = currentAreaCode/100000;
        areaCode = currentAreaCode/1000;
        townCode = currentAreaCode;
        // Label returned as addressdetail until a picker selection replaces it.
        pinjieAddress = "北京市 市辖区 东城区 景山街道";
    }

    private void getStores(String ID) {
        // The loading overlay stays up while the request is out; both callbacks hide it again.
        loadingLayout.setVisibility(View.VISIBLE);
        String url = "http://api.shop.example/appAddr/AppAddr!showAllInstallAddress";
        RequestParams params = new RequestParams();
        params.addParameter("areaid", ID);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                loadingLayout.setVisibility(View.GONE);
                // Only status "0" counts as success; any other status shows the server's
                // description and leaves foursArray as it was.
                if("0".equals(jsonObject.optString("status"))){
                    foursArray = jsonObject.optJSONObject("response").optJSONArray("fours");
                    // new store list: start from its first entry
                    whichStore = 0;
                    changeStore();
                }else {
                    ToastCenterUtil.errorShowShort(SelectStoreMap.this, jsonObject.optString("description"));
                }

            }

            @Override
            public void onFailure() {
                loadingLayout.setVisibility(View.GONE);
                // A failed request shows the no-store view but leaves foursArray and the info
                // fields unchanged.
                findViewById(R.id.selectstore_none).setVisibility(View.VISIBLE);
            }
        });
    }

    public void changeStore() {
        // A null or empty list switches to the no-store state, shows a warning and blanks the info
        // fields.
        if (foursArray != null && foursArray.length() > 0) {
            findViewById(R.id.selectstore_none).setVisibility(View.GONE);
            // Sized to the store count; only the entry at whichStore is passed to initMap.
            latLng = new LatLng[foursArray.length()];
            for (int i = 0; i < latLng.length; i++) {
                latLng[i] = new LatLng(foursArray.optJSONObject(whichStore).optDouble("lat"),
                        foursArray.optJSONObject(whichStore).optDouble("lng"));
            }
            initMap(latLng[whichStore]);
            store_name.setText(foursArray.optJSONObject(whichStore).optString("fullname"));
            store_phone.setText("联系电话: " + foursArray.optJSONObject(whichStore).optString("phoneNum"));
            store_address.setText(foursArray.optJSONObject(whichStore).optString("address"));
            // optLong drops any fraction, so a star value of 4.5 shows as 4.
            store_star.setRating(foursArray.optJSONObject(whichStore).optLong("star"));
        } else {
            findViewById(R.id.selectstore_none).setVisibility(View.VISIBLE);
            ToastCenterUtil.warningShowShort(this, "此区域暂无安装门店");
            store_name.setText("");
            store_phone.setText("联系电话: ");
            store_address.setText("");
            store_star.setRating(0f);
        }

    }
    /**
     * Opens the area picker; a selection there triggers a new store load.
     */
    public void search(View view) {
        pvOptions.show();
    }

    public void initMap(LatLng latLng) {
        // The map object is fetched once and reused on later redraws.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));
        // Clearing after the camera move removes the previous store's marker, so one red marker
        // marks the current store.
        aMap.clear();
        aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }


    private void initAreaOptions() {
        // Four columns (province, city, area, town), none of which wrap around.
        pvOptions = new OptionsPickerView(this, 4);
        pvOptions.setPicker(AreaUtil.getProvinceList("province"), AreaUtil.getProvinceList("city"), AreaUtil.getProvinceList("area"), AreaUtil.getProvinceList("town"), true);
        pvOptions.setTitle("选择地区");
        pvOptions.setCyclic(false, false, false, false);
        pvOptions.setSelectOptions(0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(JSONObject province, JSONObject city, JSONObject area, JSONObject town) {
                provinceName = province.optString("name");
                cityName = city.optString("name");
                areaName = area.optString("name");
                // A real town gives a nine-digit code, split as in initStores. Otherwise the
                // six-digit area code is split two digits shorter: 110101 gives province 11, city
                // 1101, and both area and town 110101.
                if (town!=null && !"无".equals(town.optString("name"))) {
                    pinjieAddress = provinceName + "  " + cityName + "  " + areaName + "  " + town.optString("name");
                    // Falls back to the default code when the town entry has no code.
                    currentAreaCode = Integer.parseInt(town.optString("code","110101001"));
                    provinceCode = currentAreaCode/10000000;
                    cityCode = currentAreaCode/100000;
                    areaCode = currentAreaCode/1000;
                    townCode = currentAreaCode;
                }else {
                    pinjieAddress = provinceName + "  " + cityName + "  " + areaName;
                    currentAreaCode = Integer.parseInt(area.optString("code", "110101"));
                    provinceCode = currentAreaCode/10000;
                    cityCode = currentAreaCode/100;
                    areaCode = currentAreaCode;
                    townCode = currentAreaCode;
                }
                searchtext.setText(pinjieAddress);
                LogUtils.i("currentAreaCode",String.valueOf(currentAreaCode));
                // Each selection reloads stores, which on success resets whichStore to 0.
                getStores(String.valueOf(currentAreaCode));
            }
        });
    }

    public void beforeStore(View view) {
        // With one store there is nothing to move to; with none, changeStore just redraws the
        // empty state.
        if(foursArray!=null&&foursArray.length()==1){
            ToastCenterUtil.warningShowShort(this, "此地区只有一个安装门店");
        }else {
            if (foursArray != null && foursArray.length() > 0) {
                // Wraps around: with three stores, index 0 moves to 2.
                if (whichStore == 0) {
                    whichStore = foursArray.length() - 1;
                } else {
                    whichStore--;
                }
            }
            changeStore();
        }
    }

    public void afterStore(View view) {
        if(foursArray!=null&&foursArray.length()==1){
            ToastCenterUtil.warningShowShort(this, "此地区只有一个安装门店");
        }else {
            if (foursArray != null && foursArray.length() > 0) {
                // Wraps around: with three stores, index 2 moves to 0.
                if (whichStore == foursArray.length() - 1) {
                    whichStore = 0;
                } else {
                    whichStore++;
                }
            }
            changeStore();
        }
    }

    public void confirmStore(View view) {
        // Without a store nothing is returned and the activity stays open.
        if (foursArray != null && foursArray.length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("address",foursArray.optJSONObject(whichStore).optString("address"));
            intent.putExtra("service",foursArray.optJSONObject(whichStore).optString("fullname"));
            intent.putExtra("fours_id",foursArray.optJSONObject(whichStore).optString("fours_id"));
            intent.putExtra("installstoreid",foursArray.optJSONObject(whichStore).optString("installStoreId"));

            // Codes go out as decimal strings, e.g. provinceCode 11 becomes "11".
            intent.putExtra("provinceid", "" + provinceCode);
            intent.putExtra("cityid", "" + cityCode);
            intent.putExtra("areaid", "" + areaCode);
            intent.putExtra("townid","" + townCode);
            intent.putExtra("addressdetail",pinjieAddress);
            intent.putExtra("foursphone",foursArray.optJSONObject(whichStore).optString("phoneNum"));

            // This is the only path that hands a store back; leaving via the back view finishes
            // without setting a result.
            setResult(RESULT_OK, intent);

            finish();
        }else {
            ToastCenterUtil.warningShowShort(this, "此区域暂无安装门店");
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
