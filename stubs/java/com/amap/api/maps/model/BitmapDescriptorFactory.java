// A stand-in for AMap's BitmapDescriptorFactory: makes marker icons.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;

	private BitmapDescriptorFactory() {
	}

	/**
	 * Keeps the id; AMap decodes its bitmap.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, HUE_RED);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
