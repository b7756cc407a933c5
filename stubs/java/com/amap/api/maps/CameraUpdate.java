// A stand-in for AMap's CameraUpdate: a change of the camera (see CameraUpdateFactory).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
	private final CameraPosition position;
	private final float zoomBy;

	CameraUpdate(CameraPosition position, float zoomBy) {
		this.position = position;
		this.zoomBy = zoomBy;
	}

	CameraPosition applyTo(CameraPosition current) {
		CameraPosition next = position != null ? position
				: new CameraPosition(current.target, current.zoom + zoomBy, current.tilt, current.bearing);
		float zoom = Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, next.zoom));
		return new CameraPosition(next.target, zoom, next.tilt, next.bearing);
	}
}
