// A stand-in for AMap's Marker: a point on the map with a title, an attached object and an info
// window, which the map's InfoWindowAdapter draws when it is shown.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private final MarkerOptions options;
	private Object object;
	private boolean infoWindowShown;
	private View infoWindow;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null) {
			infoWindow = adapter.getInfoWindow(this);
			if (infoWindow == null) {
				infoWindow = adapter.getInfoContents(this);
			}
		}
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** The view the InfoWindowAdapter gave for the shown info window, or null. */
	public View getInfoWindow() {
		return infoWindow;
	}
}
