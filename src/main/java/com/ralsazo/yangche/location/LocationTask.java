/*
 * Singleton wrapper around the AMap location client for one-shot positioning. startSingleLocate
 * starts high-accuracy positioning. The first fix with error code 0 stops the client and goes to
 * the listener as a PositionEntity built from latitude, longitude and two empty strings. Set the
 * listener before starting. onDestroy releases the client and clears the singleton, so the next
 * getInstance builds a new client.
 */
package com.ralsazo.yangche.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 单次定位: 定位成功后停止定位，把位置交给监听
 */
public class LocationTask implements AMapLocationListener {

	private static LocationTask mLocationTask;

	private AMapLocationClient mLocationClient;

	private OnLocationGetListener mOnLocationGetListener;

	private LocationTask(Context context) {
		mLocationClient = new AMapLocationClient(context);
		mLocationClient.setLocationListener(this);
	}

	/**
	 * Not synchronized; only the context passed on the first call reaches the client.
	 */
	public static LocationTask getInstance(Context context) {
		if (mLocationTask == null) {
			mLocationTask = new LocationTask(context);
		}
		return mLocationTask;
	}

	public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener) {
		mOnLocationGetListener = onGetLocationListener;
	}

	/**
	 * 开启单次定位
	 */
	public void startSingleLocate() {
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationClient.setLocationOption(option);
		mLocationClient.startLocation();
	}

	public void onDestroy() {
		mLocationClient.stopLocation();
		mLocationClient.onDestroy();
		mLocationTask = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null or failed fix is ignored and the client keeps running until a good one arrives.
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			mLocationClient.stopLocation();
			PositionEntity entity = new PositionEntity(amapLocation.getLatitude(), amapLocation.getLongitude(), "", "");
			if (mOnLocationGetListener != null) {
				mOnLocationGetListener.onLocationGet(entity);
			}
		}
	}
}
