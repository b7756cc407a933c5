/*
 * Adapts a list of Coupon objects to coupon_list_item rows. getView builds or reuses a row, then
 * sets the value text according to series_type and loads the image through the NetworkImageView
 * with the shared RequestManager loader. It also sets the description and a general or special
 * label taken from type. The fresh branch and the recycled branch run the same binding steps, so a
 * change to one must be mirrored in the other.
 */
package com.ralsazo.coupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.coupon.R;
import com.ralsazo.coupon.coupon.Coupon;
import com.ralsazo.dataprocess.volley.RequestManager;

import java.util.ArrayList;

/**
 * Coupon列表适配器
 * 
 */
public class CouponAdapter extends BaseAdapter {

	private ArrayList<Coupon> list;
	private Context context;

	public CouponAdapter(Context context, ArrayList<Coupon> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 获得每个子项的视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// These fields are read before the branch because both branches bind them for the row at
		// this position.
		Coupon coupon = list.get(position);
		String type = coupon.getType();
		int series_type = coupon.getSeries_type();

		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.coupon_list_item, null);

			viewHolder.iv_coupon = (NetworkImageView) convertView
					.findViewById(R.id.iv_coupon);
			viewHolder.tv_value = (TextView) convertView
					.findViewById(R.id.tv_value);
			viewHolder.tv_use_type = (TextView) convertView
					.findViewById(R.id.tv_use_type);
			viewHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.tv_full_reduce = (TextView) convertView
					.findViewById(R.id.tv_full_reduce);
			viewHolder.tv_click = (TextView) convertView
					.findViewById(R.id.tv_click);
			// The caption is set only when the row is inflated; a recycled row keeps it because
			// neither branch changes it afterwards.
			viewHolder.tv_click.setText("点击兑换");

			// 控件赋值
			viewHolder.tv_full_reduce.setVisibility(View.INVISIBLE);
			// series_type 0 shows an amount, e.g. value 20 gives ¥20; 1 shows a discount, e.g. 8
			// gives 8折; any other value shows the amount plus a threshold line, e.g. useLimit 100
			// gives 满100元可用.
			if (series_type == 0) {
				viewHolder.tv_value.setText("¥" + coupon.getValue());
			} else if (series_type == 1) {
				viewHolder.tv_value.setText(coupon.getValue() + "折");
			} else {
				String fr = "满" + coupon.getUseLimit() + "元可用";
				viewHolder.tv_full_reduce.setText(fr);
				viewHolder.tv_full_reduce.setVisibility(View.VISIBLE);
				viewHolder.tv_value.setText("¥" + coupon.getValue());
			}
			viewHolder.iv_coupon.setImageUrl(coupon.getUrl(),
					RequestManager.getImageLoader());
			viewHolder.tv_use_type.setText(coupon.getDes());
			// Only the exact string "0" counts as general (通用券); anything else, including other
			// digits, is labelled special (专用券).
			if (type.equals("0")) {
				viewHolder.tv_type.setText("通用券");
			} else
				viewHolder.tv_type.setText("专用券");
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			// 控件赋值
			viewHolder.tv_full_reduce.setVisibility(View.INVISIBLE);
			if (series_type == 0) {
				viewHolder.tv_value.setText("¥" + coupon.getValue());
			} else if (series_type == 1) {
				viewHolder.tv_value.setText(coupon.getValue() + "折");
			} else {
				String fr = "满" + coupon.getUseLimit() + "元可用";
				viewHolder.tv_full_reduce.setText(fr);
				viewHolder.tv_full_reduce.setVisibility(View.VISIBLE);
				viewHolder.tv_value.setText("¥" + coupon.getValue());
			}
			viewHolder.iv_coupon.setImageUrl(coupon.getUrl(),
					RequestManager.getImageLoader());
			viewHolder.tv_use_type.setText(coupon.getDes());
			if (type.equals("0")) {
				viewHolder.tv_type.setText("通用券");
			} else
				viewHolder.tv_type.setText("专用券");
		}
		return convertView;
	}

	public class ViewHolder {
		NetworkImageView iv_coupon;
		TextView tv_value;
		TextView tv_use_type;
		TextView tv_date;
		TextView tv_type;
		TextView tv_use_exchange;
		TextView tv_full_reduce;
		TextView tv_click;
	}
}
