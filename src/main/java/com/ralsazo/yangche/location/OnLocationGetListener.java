/*
 * Callback that is handed a PositionEntity once a location is obtained.
 */
package com.ralsazo.yangche.location;

public interface OnLocationGetListener {
	public void onLocationGet(PositionEntity positionEntity);
}
