/*
 * Shows one mechanic's position on an AMap map alongside the user's own live location. onCreate
 * reads mc_id from the launching intent and posts it to the bid-info service. The returned
 * mechanic becomes a marker that carries its MechanicInfo as the marker object. The custom info
 * window and its click-through to MechanicDetailActivity read that object back, and a map tap
 * hides the window of the last clicked marker. Enabling the location layer makes the map call the
 * LocationSource, which starts a high-accuracy AMapLocationClient; each good fix is drawn, saved
 * through SpUtils and centred on. The MapView gets each lifecycle call forwarded to it below.
 */
package com.ralsazo.yangche.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.Constant;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.MechanicInfo;
import com.ralsazo.yangche.ui.BaseActivity;
import com.ralsazo.yangche.ui.MechanicDetailActivity;

import org.json.JSONObject;

public class LocationActivity extends BaseActivity implements
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
        AMap.OnMarkerClickListener {

    /**
     * Receives the forwarded lifecycle callbacks; the map it hosts is cached in aMap by init.
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * Latest successful fix, also written to SpUtils under last_know_lat and last_know_lng.
     */
    private double geoLat;
    private double geoLng;
    /**
     * Marker last clicked, kept so a tap on empty map can hide its info window; null until the
     * first marker click.
     */
    private Marker mMarker;
    /**
     * Created only in activate when null and set back to null in deactivate and onDestroy, so at
     * most one client is running.
     */
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    /**
     * Callback the map hands over in activate; fixes are forwarded only while it is non-null, so
     * after deactivate they are dropped.
     */
    LocationSource.OnLocationChangedListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_location);
        setTitle(this, "技工位置");
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before init calls getMap.
        mapView.onCreate(savedInstanceState);
        findViewById(R.id.tv_reback).setOnClickListener(this);

        // The request starts before init assigns aMap, so addMarkerToMap relies on the response
        // arriving after init has run.
        initData();
        init();
    }

    private void initData() {
        // Defaults to 0 when the extra is absent, and that 0 is still sent to the server.
        int mc_id = getIntent().getIntExtra("mc_id", 0);
        getMechanicInfo(mc_id);
    }

    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();

        }
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Fixes with a non-zero error code are ignored, so the stored position and camera
                // keep the last good fix.
                if (mListener != null && aMapLocation != null) {
                    if (aMapLocation != null
                            && aMapLocation.getErrorCode() == 0) {
                        mListener.onLocationChanged(aMapLocation);
                        geoLng = aMapLocation.getLongitude();
                        geoLat = aMapLocation.getLatitude();
                        SpUtils.put(activity, "last_know_lat",
                                geoLat);
                        SpUtils.put(activity, "last_know_lng",
                                geoLng);

                        // Re-centres at zoom 15 with no tilt or bearing on every fix, so with the
                        // 5000 ms interval below the view returns to the user about every five
                        // seconds.
                        changeCamera(
                                CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                        new LatLng(geoLat, geoLng), 15, 0, 0)),
                                null);
                    }
                }
            }
        };
        // The map calls activate once the location layer is enabled below, and deactivate when the
        // layer is turned off.
        aMap.setLocationSource(new LocationSource() {

            @Override
            public void activate(OnLocationChangedListener listener) {

                mListener = listener;
                // The null check keeps a repeated activate from starting a second client.
                if (mlocationClient == null) {
                    mlocationClient = new AMapLocationClient(
                            LocationActivity.this);
                    mLocationOption = new AMapLocationClientOption();

                    //设置定位监听
                    mlocationClient.setLocationListener(locationListener);
                    //设置为高精度定位模式
                    mLocationOption.setInterval(5000);
                    mLocationOption
                            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                    // Starts periodic fixes, delivered to locationListener.
                    mlocationClient.startLocation();
                }

            }

            @Override
            public void deactivate() {
                mListener = null;
                if (mlocationClient != null) {
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                }
                // Nulling here lets the next activate build a fresh client.
                mlocationClient = null;
            }
        });
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // Enabling the layer is what makes the map call activate on the LocationSource set above.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到地图中心点。
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        // A tap on empty map closes the open info window of the last clicked marker.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                if (mMarker != null)
                    mMarker.hideInfoWindow();
            }
        });
        aMap.getUiSettings().setCompassEnabled(true);// 设置默认指南针是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式

        // last_know_lng is parsed without its own check, so both values must be numeric strings
        // whenever last_know_lat passes these tests; a stored "0.0" fails the second test and the
        // camera goes to Constant.ZHONGGUANCUN.
        if (!"".equals(last_know_lat) && !"0.0".equals(last_know_lat)) // 有上次定位
            changeCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            new LatLng(Double.parseDouble(last_know_lat),
                                    Double.parseDouble(last_know_lng)), 15, 0, 0)),
                    null);
        else
            // 默认中关村
            changeCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            Constant.ZHONGGUANCUN, 15, 0, 0)), null);

    }

    /**
     * 以动画方式移动地图视角
     *
     * @param update
     * @param callback
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {

        boolean b_moveByAnimation = true;
        if (b_moveByAnimation) {
            // 200 is the animation length in milliseconds; callback may be null when nothing needs
            // to run on completion.
            aMap.animateCamera(update, 200, callback);
        } else {
            aMap.moveCamera(update);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener first makes any late fix fall through the null check in
        // locationListener.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView keep its own state for the next onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Ids other than the back button go to BaseActivity's handler.
        if (viewId == R.id.tv_reback) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Fills the inflated custom_info_window view; the marker must carry a MechanicInfo object, as
     * addMarkerToMap sets.
     */
    public void render(Marker marker, View view) {
        MechanicInfo mechanic = (MechanicInfo) marker.getObject();
        // 头像
        NetworkImageView marker_avatar = (NetworkImageView) view
                .findViewById(R.id.marker_avatar);
        // The default avatar shows while the image loads and also when the request fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(marker_avatar,
                R.drawable.avatar, R.drawable.avatar);
        RequestManager.getImageLoader().get(mechanic.getPic_url(), listener);

        // 订单量
        TextView tv_numbers = (TextView) view.findViewById(R.id.tv_numbers);
        String numbersStr = mechanic.getNumbers() + " 单";
        if (!TextUtils.isEmpty(numbersStr)) {
            SpannableString numberText = new SpannableString(numbersStr);
            // Colours the whole string red, from index 0 to its length.
            numberText.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    numberText.length(), 0);
            tv_numbers.setTextSize(15);
            tv_numbers.setText(numberText);
        } else {
            tv_numbers.setText("");
        }

        // 技工名称
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        // The title is the mechanic name set in addMarkerToMap.
        String title = marker.getTitle();
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    titleText.length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }

        RatingBar star = (RatingBar) view.findViewById(R.id.star);

        // 星多少颗
        star.setRating((float) (mechanic.getStar() / 1.0));
        // Disabled so the bar only displays the rating and ignores touches.
        star.setEnabled(false);

    }

    /**
     * 获取技工信息
     */
    private void getMechanicInfo(int mc_id) {
        // Without a network there is no request, dialog, toast or marker.
        if (!isNetworkConnected(activity))
            return;

        showDialog("正在获取数据...");
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("mc_id", mc_id + "");
        requestParams.addParameter("user_id", this.user_id);
        httpVolleyUtils.sendPostRequest(this,
                "http://api.example:8080/yangche3/service/customer/get_bid_info.do",
                requestParams, new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Both callbacks dismiss the dialog opened above.
                        dialog.dismiss();

                        if (jsonObject.optJSONObject("get_bid_info_response") != null) {
                            JSONObject mechanic = jsonObject.optJSONObject(
                                    "get_bid_info_response")
                                    .optJSONObject("mechanic");

                            // A response object without "mechanic" yields null, which
                            // addMarkerToMap ignores with no toast.
                            MechanicInfo mechanicInfo = mechanic == null ? null : JSON.parseObject(
                                    mechanic.toString(), MechanicInfo.class);

                            addMarkerToMap(mechanicInfo);
                        } else {
                            ToastUtil.showShort(activity, "服务器异常,请稍后再试");
                        }

                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();

                        ToastUtil.showShort(activity, "服务器异常,请稍后再试");
                    }
                });

    }


    private void addMarkerToMap(MechanicInfo mechanicInfo) {
        if (mechanicInfo != null) {
            Marker marker = aMap
                    .addMarker(new MarkerOptions()
                            .position(
                                    new LatLng(mechanicInfo.getLatitude(),
                                            mechanicInfo.getLongitude()))
                            .title(mechanicInfo.getMc_name())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.rescue_marker))
                            .perspective(true));

            // Attaching the model lets render and onInfoWindowClick read the mechanic back from
            // the marker.
            marker.setObject(mechanicInfo);

        }

    }

    @Override
    public View getInfoContents(Marker marker) {

        // getInfoWindow always returns a complete custom view, so this content hook only returns
        // null.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);
        render(marker, infoWindow);

        return infoWindow;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Passes the picture URL, id and name on, with fromMainActivity set to true.
        MechanicInfo m = (MechanicInfo) marker.getObject();
        Intent intent = new Intent(activity, MechanicDetailActivity.class);
        intent.putExtra("pic_url", m.getPic_url());
        intent.putExtra("mc_id", m.getMc_id());
        intent.putExtra("mc_name", m.getMc_name());
        intent.putExtra("fromMainActivity", true);
        startActivity(intent);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default marker handling is skipped and
        // the window is shown here instead.
        mMarker = marker;
        mMarker.showInfoWindow();
        return true;
    }

}
