/*
 * Wheel adapter over a fixed array: each item is rendered as a centered TextView showing the
 * element's String.valueOf text, and a passed view is reused only when it is already a TextView.
 */
package com.ralsazo.yangche.ui.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的WheelView适配器
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = (TextView) getEmptyItem(convertView, parent);
		// String.valueOf turns a null element into the text "null".
		textView.setText(String.valueOf(items[index]));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A non-TextView convertView is ignored and a new TextView is made, so callers may pass
		// null, as WheelView does.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// Text is reset so a reused view never keeps an old label.
		textView.setText("");
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
