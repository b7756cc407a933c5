/*
 * Lists promotion plans, one row per ProPlan, showing the description, the seller name and the
 * time span. The rows come from the ArrayList given at construction; a null list shows no rows.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.ProPlan;

import java.util.ArrayList;

/**
 * 促销方案列表
 */
public class PlanAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ProPlan> planList;

	public PlanAdapter(Context context, ArrayList<ProPlan> planList) {
		this.context = context;
		this.planList = planList;
	}

	@Override
	public int getCount() {
		return planList == null ? 0 : planList.size();
	}

	@Override
	public Object getItem(int position) {
		return planList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plan_item, parent, false);
		}
		// All three texts are written on each bind so a recycled row never keeps the previous
		// plan; the time text is start, a spaced dash, then end, and a null part prints as null.
		ProPlan p = planList.get(position);
		((TextView) convertView.findViewById(R.id.tv_plan_description)).setText(p.getDescription());
		((TextView) convertView.findViewById(R.id.tv_plan_seller)).setText(p.getSellerName());
		((TextView) convertView.findViewById(R.id.tv_plan_time)).setText(p.getStart() + " - " + p.getEnd());
		return convertView;
	}
}
