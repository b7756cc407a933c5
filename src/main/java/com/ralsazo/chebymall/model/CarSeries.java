/*
 * Pairs a series name with a list of car names. The constructor stores the list reference it
 * receives, and the getter returns that same list.
 */
package com.ralsazo.chebymall.model;

import java.util.ArrayList;

/**
 * 车系
 */
public class CarSeries {
    String series_name;
    ArrayList<String> car_names;

    public CarSeries(String series_name, ArrayList<String> car_names) {
        this.series_name = series_name;
        this.car_names = car_names;
    }

    public String getSeries_name() {
        return series_name;
    }

    public ArrayList<String> getCar_names() {
        return car_names;
    }
}
