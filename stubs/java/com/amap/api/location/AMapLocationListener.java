// A stand-in for AMap's AMapLocationListener: receives an AMapLocation. It is also a platform
// LocationListener, as in the old SDK, whose callbacks here default to doing nothing.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);

	@Override
	default void onLocationChanged(Location location) {
	}
}
