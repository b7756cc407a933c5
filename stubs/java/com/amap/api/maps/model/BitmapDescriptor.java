// A stand-in for AMap's BitmapDescriptor: a marker's icon, a drawable resource or a hue.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int resourceId;
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}

	public int getResourceId() {
		return resourceId;
	}
}
