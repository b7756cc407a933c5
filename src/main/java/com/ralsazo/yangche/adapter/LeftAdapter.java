package com.ralsazo.yangche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.yangche.http.model.CarModel;

import java.util.List;

/**
 * 选择车系: 左侧品牌列表
 */
public class LeftAdapter extends BaseAdapter {
	private Context context;
	private List<CarModel> list;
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
		selectedPosition = position;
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
		textView.setText(list.get(position).getBrand_name());
		textView.setTextColor(Color.BLACK);
		// 选中的品牌白底，其余灰底
		convertView.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.LTGRAY);
		return convertView;
	}
}
