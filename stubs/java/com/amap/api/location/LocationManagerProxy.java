// A stand-in for the old AMap location SDK's LocationManagerProxy (a device): requestLocationData
// delivers one location, taken from the system property "amap.location" ("latitude,longitude", by
// default 39.908722,116.397496), to the listener on the main thread, unless removed first.
package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(AMapLocation.fromSetting(provider));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
	}
}
