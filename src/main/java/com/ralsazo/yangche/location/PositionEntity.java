/*
 * Mutable holder for a position's latitude, longitude, address text and city, with public fields
 * filled directly or through the full constructor.
 */
package com.ralsazo.yangche.location;

public class PositionEntity {
	public double latitue;
	public double longitude;
	public String address;
	public String city;

	public PositionEntity() {
	}

	public PositionEntity(double latitue, double longtitude, String address,
                          String city) {
		super();
		this.latitue = latitue;
		this.longitude = longtitude;
		this.address = address;
		this.city = city;
	}

}
