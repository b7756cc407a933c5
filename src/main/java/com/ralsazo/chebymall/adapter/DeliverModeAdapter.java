/*
 * Adapts a JSON array of delivery options to rows that show each option's name and freight, with a
 * check mark on the selected one. Rows are recycled through convertView. The array is read by
 * position on every call, so changes to it show after notifyDataSetChanged.
 */
package com.ralsazo.chebymall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配送方式列表：名称、运费，已选的打勾
 */
public class DeliverModeAdapter extends BaseAdapter {
	private Activity activity;
	private JSONArray data;

	public DeliverModeAdapter(Activity activity, JSONArray data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.deliver_mode_item, parent, false);
		}
		JSONObject jo = data.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_deliver_name)).setText(jo.optString("expressOrderName"));
		((TextView) convertView.findViewById(R.id.tv_deliver_cost)).setText("¥ " + jo.optString("freight"));
		((ImageView) convertView.findViewById(R.id.iv_check)).setImageResource(
				"1".equals(jo.optString("selected")) ? R.mipmap.common_checked_box : R.mipmap.common_check_box);
		return convertView;
	}
}
