// A stand-in for the old AMap location SDK's LocationProviderProxy: the provider names.
package com.amap.api.location;

public final class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
