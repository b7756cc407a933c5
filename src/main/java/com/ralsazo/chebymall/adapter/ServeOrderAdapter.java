/*
 * Shows service orders as rows built from serve_order_item and reuses recycled rows through a
 * ServeViewHolder kept in the view tag. Each row maps the order's numeric status to a label,
 * formats the price with two decimals, and loads the avatar through the RequestManager image
 * loader.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.ServeOrderItem;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.dataprocess.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ServeOrderAdapter extends BaseAdapter {
	/**
	 * Untyped list; getView casts each element to ServeOrderItem, so every element must be one or
	 * binding that row fails.
	 */
	ArrayList al;
	Context context;
	/**
	 * One formatter per adapter; the pattern always keeps two decimal places, so 12.5 becomes
	 * 12.50.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public ServeOrderAdapter(Context context, ArrayList al) {
		this.al = al;
		this.context = context;
	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ServeViewHolder svh = null;
		if (contentView == null) {
			svh = new ServeViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.serve_order_item, null);
			svh.tv_time = (TextView) contentView.findViewById(R.id.tv_time);
			svh.tv_status = (TextView) contentView.findViewById(R.id.tv_status);
			svh.tv_name = (TextView) contentView.findViewById(R.id.tv_name);
			svh.tv_service = (TextView) contentView
					.findViewById(R.id.tv_service);
			svh.tv_price = (TextView) contentView.findViewById(R.id.tv_price);
			svh.tv_yueyueshijian = (TextView) contentView
					.findViewById(R.id.tv_yueyueshijian);
			svh.iv_avatar = (CircleImageView) contentView
					.findViewById(R.id.iv_avatar);

			contentView.setTag(svh);
		} else {
			svh = (ServeViewHolder) contentView.getTag();
		}

		ServeOrderItem soi = (ServeOrderItem) al.get(position);
		svh.tv_time.setText(soi.getTime());
		// Stays empty for codes the switch does not list, such as 0, 1, 5 or 10, so those rows
		// show no status.
		String orderStatus = "";
		int bid_status = soi.getStatus();
		switch (bid_status) {
		case -2:
			orderStatus = "技工取消";
			break;
		case -1:
			orderStatus = "用户取消";
			break;
		case 2:
			orderStatus = "服务中";
			break;
		case 3:
			orderStatus = "服务完成";
			break;
		// Codes 4 and 11 share one label, as do 6 and 7, and 8 and 9.
		case 4:
			orderStatus = "待付款";
			break;
		case 6:
		case 7:
			orderStatus = "未评论";
			break;
		case 8:
		case 9:
			orderStatus = "已评论";
			break;
		case 11:
			orderStatus = "待付款";
			break;
		case 12:
			orderStatus = "服务未开始";
			break;
		}
		svh.tv_status.setText(orderStatus);
		svh.tv_name.setText(soi.getName());
		svh.tv_service.setText(soi.getService());
		// The currency sign is prepended to the two-decimal text, so a price of 88 shows as
		// ¥88.00.
		svh.tv_price.setText("¥" + decimalFormat.format(soi.getPrice()));
		svh.tv_yueyueshijian.setText(soi.getOrder());
		svh.iv_avatar.setImageUrl(soi.getImage(), RequestManager.getImageLoader());

		return contentView;
	}

	class ServeViewHolder {
		TextView tv_time, tv_status, tv_name, tv_service, tv_price,
				tv_yueyueshijian;
		CircleImageView iv_avatar;
	}
}
