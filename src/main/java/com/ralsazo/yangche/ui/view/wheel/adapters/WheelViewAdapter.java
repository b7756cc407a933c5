/*
 * Declares what a wheel's adapter provides: an item count, a view for each index, a view for empty
 * slots, and registration of DataSetObserver instances for change notices.
 */
package com.ralsazo.yangche.ui.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	 int getItemsCount();
	 View getItem(int index, View convertView, ViewGroup parent);
	 View getEmptyItem(View convertView, ViewGroup parent);
    
     void registerDataSetObserver(DataSetObserver observer);

     void unregisterDataSetObserver(DataSetObserver observer);
}
