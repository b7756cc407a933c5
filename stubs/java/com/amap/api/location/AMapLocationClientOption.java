// A stand-in for AMap's AMapLocationClientOption: keeps the options set on it.
package com.amap.api.location;

public class AMapLocationClientOption {

	private long interval = 2000;
	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}

	/**
	 * Only Hight_Accuracy here; AMap also has Battery_Saving and Device_Sensors.
	 */
	public enum AMapLocationMode {
		Hight_Accuracy
	}
}
