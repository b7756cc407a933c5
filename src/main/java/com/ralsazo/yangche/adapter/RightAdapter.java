package com.ralsazo.yangche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.yangche.http.model.SeriesModel;

import java.util.List;

/**
 * 选择车系: 右侧车型列表
 */
public class RightAdapter extends BaseAdapter {
	private Context context;
	private List<SeriesModel> list;

	public RightAdapter(Context context, List<SeriesModel> list, int selectedPosition) {
		this.context = context;
		this.list = list;
	}

	public void notifyData(List<SeriesModel> list) {
		this.list = list;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText(list.get(position).getSeries_name());
		textView.setTextColor(Color.BLACK);
		return convertView;
	}
}
