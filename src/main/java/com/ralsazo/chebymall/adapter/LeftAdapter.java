/*
 * Supplies the brand list on the left. Each row shows a CarModel's brand name, and the row at
 * selectedPosition gets a white background and red text while other rows get light grey and dark
 * grey. The owner swaps the data with notifyData and marks a row with setSelectedPosition.
 * setSelectedPosition does not redraw, so the highlight moves only after a later
 * notifyDataSetChanged.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.CarModel;

import java.util.List;

/**
 * 左侧品牌列表，选中项高亮
 */
public class LeftAdapter extends BaseAdapter {
	private Context context;
	private List<CarModel> list;
	/**
	 * Starts on the first row; no value is checked against the list size, so an out-of-range value
	 * highlights no row.
	 */
	private int selectedPosition = 0;

	public LeftAdapter(Context context, List<CarModel> list) {
		this.context = context;
		this.list = list;
	}

	public void notifyData(List<CarModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.left_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_left_name);
		name.setText(list.get(position).getBrand_name());
		// Both colours are reset on every bind because convertView may come from a row that was
		// highlighted before.
		convertView.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.parseColor("#EEEEEE"));
		name.setTextColor(position == selectedPosition ? Color.RED : Color.DKGRAY);
		return convertView;
	}
}
