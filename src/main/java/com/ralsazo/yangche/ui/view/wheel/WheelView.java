/*
 * Puts the wheel API on top of the platform NumberPicker: adapter items become text labels, the
 * selected index is the picker's value, and both user scrolls and setCurrentItem notify the
 * registered listeners.
 */
package com.ralsazo.yangche.ui.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralsazo.yangche.ui.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 以系统NumberPicker显示适配器的每一项
 */
public class WheelView extends NumberPicker {

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChangingListeners(oldVal, newVal);
			}
		});
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * 显示的行数(系统控件固定显示3行)
	 */
	public void setVisibleItems(int count) {
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		int count = viewAdapter.getItemsCount();
		// Keeps at least one slot so min and max stay valid; an empty adapter shows a single blank
		// entry.
		String[] values = new String[Math.max(count, 1)];
		values[0] = "";
		for (int i = 0; i < count; i++) {
			values[i] = ((TextView) viewAdapter.getItem(i, null, this)).getText().toString();
		}
		// Clearing the labels first lets the range change without the old array, which may be a
		// different length.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(values.length - 1);
		setDisplayedValues(values);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		// Compared after setValue, which may adjust an out-of-range index, so listeners hear only
		// real changes.
		if (old != getValue()) {
			notifyChangingListeners(old, getValue());
		}
	}
}
