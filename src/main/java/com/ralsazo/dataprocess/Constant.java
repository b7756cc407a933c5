/*
 * Two fixed map coordinates as AMap LatLng values, latitude first.
 */
package com.ralsazo.dataprocess;

import com.amap.api.maps.model.LatLng;

/**
 * 地图的默认中心点
 */
public class Constant {
	public static final LatLng ZHONGGUANCUN = new LatLng(39.983456, 116.3154950);// 北京市中关村经纬度
	public static final LatLng TIANANMEN = new LatLng(39.90923, 116.397428);// 北京市天安门经纬度
}
