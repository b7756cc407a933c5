/*
 * Sorts a list of mechanic price offers in place by price, star rating or distance from the last
 * stored location, then tells the adapter showing that list to redraw. orderByField maps an
 * integer code to a direction. sort then builds a fresh OrderFieldComparator and runs
 * Collections.sort. The comparator pulls one numeric value per offer and compares the two as
 * doubles. Distance values come from calculateLineDistance, which reads the stored position
 * through the given Activity on every comparison.
 */
package com.ralsazo.yangche.util;

import android.app.Activity;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.yangche.adapter.CommonAdapter;
import com.ralsazo.yangche.http.model.AlreadyOfferPriceMech;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorUtil {
    public static enum OrderField {
        Price, Star, Distance
    }

    public static enum Order {
        Desc, Asce
    }

    /**
     * value1 and value2 are overwritten on every call and only hold the pair being compared. Don't
     * share one instance between sorts running at the same time.
     */
    static class OrderFieldComparator implements Comparator<AlreadyOfferPriceMech> {
        boolean desc = false;
        OrderField field;
        double value1;
        double value2;
        Activity activity;

        public OrderFieldComparator(Activity activity, OrderField field, boolean desc) {
            this.activity = activity;
            this.field = field;
            this.desc = desc;
        }

        @Override
        public int compare(AlreadyOfferPriceMech one, AlreadyOfferPriceMech two) {
            // Price, star and distance values all go into value1 and value2. Each becomes a double
            // before the comparison.
            if (field.equals(OrderField.Price)) {
                value1 = one.getPrice();
                value2 = two.getPrice();
            } else if (field.equals(OrderField.Star)) {
                value1 = one.getStar();
                value2 = two.getStar();
            } else if (field.equals(OrderField.Distance)) {
                value1 = calculateLineDistance(activity, one);
                value2 = calculateLineDistance(activity, two);
            }
            // When desc is true, value1 is compared against value2, so smaller values come first.
            // When it is false the operands swap, so larger values come first.
            if (desc) {
                return Double.compare(value1, value2);
            } else {
                return Double.compare(value2, value1);
            }
        }
    }

    /**
     * 根据指定字段排序
     */
    public static void orderByField(Activity activity, CommonAdapter<AlreadyOfferPriceMech> simpleAdapter, List<AlreadyOfferPriceMech> listMechanics, OrderField field, int desc) {
        // Codes 0, 3 and 5 pass false, and codes 1, 4 and 6 pass true; for example, code 4 with
        // Price sorts the lowest price first. Any other code, such as 2, leaves both the list and
        // the adapter untouched.
        switch (desc) {
            case 0:
                sort(activity, simpleAdapter, listMechanics, field, false);
                break;
            case 1:
                sort(activity, simpleAdapter, listMechanics, field, true);
                break;
            case 3:
                sort(activity, simpleAdapter, listMechanics, field, false);
                break;
            case 4:
                sort(activity, simpleAdapter, listMechanics, field, true);
                break;
            case 5:
                sort(activity, simpleAdapter, listMechanics, field, false);
                break;
            case 6:
                sort(activity, simpleAdapter, listMechanics, field, true);
                break;
        }
    }

    private static void sort(Activity activity, CommonAdapter<AlreadyOfferPriceMech> simpleAdapter, List<AlreadyOfferPriceMech> listMechanics, OrderField field, boolean flag) {
        Comparator<AlreadyOfferPriceMech> comparator = new OrderFieldComparator(activity, field, flag);
        // Collections.sort is stable, so offers with equal values keep their earlier relative
        // order.
        Collections.sort(listMechanics, comparator);
        // The adapter is notified only after sorting, so the new order shows only if the adapter
        // displays this same list object.
        simpleAdapter.notifyDataSetChanged();
    }

    private static double calculateLineDistance(Activity activity, AlreadyOfferPriceMech one) {
        double latitude = one.getLatitude();
        double longitude = one.getLongitude();
        // The position is stored as strings, and the defaults apply when nothing has been saved. A
        // stored value that does not parse as a number makes parseDouble throw.
        String last_know_lat = (String) SpUtils.get(activity, "last_know_lat", "39.984092");
        String last_know_lng = (String) SpUtils.get(activity, "last_know_lng", "116.314483");
        LatLng latLng1 = new LatLng(Double.parseDouble(last_know_lat), Double.parseDouble(last_know_lng));
        LatLng latLng = new LatLng(latitude, longitude);
        // This is the straight-line distance from the AMap utility between the stored position and
        // the offer's coordinates. The Float is unboxed to double on return.
        Float distance = AMapUtils.calculateLineDistance(latLng1, latLng);
        return distance;
    }
}
