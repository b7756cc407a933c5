/*
 * Shows a tracking history as rows of time and description, each read from a map under the keys
 * logisticsTime and logisticsInfo. Rows are recycled through a ViewHolder tag. Any exception while
 * binding is logged, and the row is returned as far as it was filled.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.dataprocess.LogUtils;

import java.util.LinkedList;
import java.util.Map;

public class MyLogisticsAdapter extends BaseAdapter {

	private LinkedList<Map<String, Object>> list;
	private Context mContext;
	/**
	 * Scratch holder shared across calls; it is reset at the start of each getView and means
	 * nothing between calls.
	 */
	private ViewHolder viewHolder;

	public MyLogisticsAdapter(Context context, LinkedList<Map<String, Object>> logisticsList) {
		this.mContext = context;
		this.list = logisticsList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		if (position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			viewHolder = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_logistics, null);
				viewHolder = new ViewHolder();
				viewHolder.logisticsTime = (TextView) convertView.findViewById(R.id.customer_logistics_time);

				viewHolder.logisticsInfo = (TextView) convertView.findViewById(R.id.customer_logistics_info);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Values are cast to String, so a value of another type raises ClassCastException,
			// which the catch below logs.
			viewHolder.logisticsTime.setText(((String) list.get(position).get("logisticsTime")));
			viewHolder.logisticsInfo.setText(((String) list.get(position).get("logisticsInfo")));
		} catch (Exception e) {
			LogUtils.i("物流跟踪数据适配异常！", e.getMessage());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView logisticsTime;
		TextView logisticsInfo;
	}

}
