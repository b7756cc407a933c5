/*
 * Lists the optional services of a product, one row per MySubService with its name, price and
 * explanation. The price string gets the yuan sign in front, so a price of 50 shows as ¥50; a null
 * list gives zero rows.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.MySubService;

import java.util.ArrayList;

/**
 * 商品可选服务的说明列表
 */
public class ServiceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MySubService> serviceList;

	public ServiceAdapter(Context context, ArrayList<MySubService> serviceList) {
		this.context = context;
		this.serviceList = serviceList;
	}

	@Override
	public int getCount() {
		return serviceList == null ? 0 : serviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return serviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.service_item, parent, false);
		}
		// All three text views are set on every bind because convertView may come from another
		// service's row.
		MySubService s = serviceList.get(position);
		((TextView) convertView.findViewById(R.id.tv_service_name)).setText(s.getName());
		((TextView) convertView.findViewById(R.id.tv_service_price)).setText("¥" + s.getPrice());
		((TextView) convertView.findViewById(R.id.tv_service_explain)).setText(s.getExplain());
		return convertView;
	}
}
