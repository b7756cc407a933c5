/*
 * Immutable pairing of a numeric series id with its display name, set once by the constructor.
 */
package com.ralsazo.yangche.http.model;

/**
 * 车系
 */
public class Car {
	private int series_id;
	private String series_name;

	public Car(int series_id, String series_name) {
		this.series_id = series_id;
		this.series_name = series_name;
	}
}
