/*
 * Lists each JSON object in the array as a row with its term_name as title and its theme wrapped
 * in 【】 brackets. Rows are reused, but views are looked up again on every bind.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.demo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 荣誉墙：已结束的活动，每行显示期数和主题
 */
public class HonorWallAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;

	public HonorWallAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an out-of-range index or a non-object entry.
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.f_item_honor_wall, null);
		}
		// Each entry must be an object; an empty or missing theme still shows the bare brackets
		// 【】.
		JSONObject activity = jsonArray.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.title)).setText(activity.optString("term_name"));
		((TextView) convertView.findViewById(R.id.theme_title)).setText("【" + activity.optString("theme") + "】");
		return convertView;
	}
}
