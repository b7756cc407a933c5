// A stand-in for AMap's AMapLocation: a location with AMap's error code (0 = located).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private int errorCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** The old SDK's form of the error code. */
	public AMapLocException getAMapException() {
		return new AMapLocException(errorCode);
	}

	/**
	 * The one location the stand-ins deliver, from the system property "amap.location"
	 * ("latitude,longitude"), by default 39.908722,116.397496.
	 */
	static AMapLocation fromSetting(String provider) {
		String[] parts = System.getProperty("amap.location", "39.908722,116.397496").split(",");
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(parts[0].trim()));
		location.setLongitude(Double.parseDouble(parts[1].trim()));
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
