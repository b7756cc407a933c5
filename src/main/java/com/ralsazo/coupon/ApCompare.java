/*
 * Orders ApRecord items by their date string in descending lexicographic order. This gives
 * newest-first only for fixed-width, year-first date strings.
 */
package com.ralsazo.coupon;

import java.util.Comparator;

public class ApCompare implements Comparator<ApRecord> {   
  
    // newest date first
    @Override  
    public int compare(ApRecord arg0, ApRecord arg1) {  
        return arg1.date.compareTo(arg0.date);  
    }  
  
}
