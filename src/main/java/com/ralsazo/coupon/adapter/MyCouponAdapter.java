/*
 * Adapts the user's own MyCoupon list to coupon_list_item rows, adding validity state and
 * days-left text to the coupon display. getView reads the coupon's string fields first. It then
 * either inflates a row and caches its views in a ViewHolder tag, or reuses the tagged holder, and
 * runs the same binding in both branches. The status and is_out strings decide whether a row reads
 * as valid, used or expired. series_type picks between the amount, discount and reduction
 * displays.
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
import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Coupon列表适配器
 * 
 */
public class MyCouponAdapter extends BaseAdapter {

	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String date = sDateFormat.format(new Date());
	private ArrayList<MyCoupon> list;
	private Context context;

	public MyCouponAdapter(Context context, ArrayList<MyCoupon> list) {
		this.list = list;
		LogUtils.i("size", "" + list.size());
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
		MyCoupon coupon = list.get(position);
		String type = coupon.getType();
		String series_type = coupon.getSeries_type();
		String out = coupon.getIs_out();
		String out_date = coupon.getOut_date();
		String status = coupon.getStatus();
		String reduce = coupon.getReduce();
		String remainDay = coupon.getRemainDay();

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
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_left_time = (TextView) convertView
					.findViewById(R.id.tv_left_time);

			// The days-left hint appears only for a coupon whose is_out is "N" and whose status is
			// "1", and only when remainDay is non-empty, e.g. remainDay "3" gives (3天后过期).
			if (out.equals("N") && status.equals("1")) {
				if (remainDay.equals("")) {
					viewHolder.tv_left_time.setText("");
				} else
					viewHolder.tv_left_time.setText("(" + remainDay + "天后过期)");
			} else
				viewHolder.tv_left_time.setText("");
			// Three cases: is_out "N" with status "1" shows the expiry date; any status other than
			// "1" shows used (已使用) whatever is_out says; status "1" with is_out not "N" shows
			// expired (已过期).
			if (out.equals("N") && status.equals("1"))
				viewHolder.tv_date.setText("有效期至:" + out_date);
			else if (!status.equals("1")) {
				viewHolder.tv_date.setText("已使用");
			} else
				viewHolder.tv_date.setText("已过期");
			// 控件赋值
			viewHolder.tv_click.setText("");
			// Each branch sets the threshold line's visibility itself, so a recycled row never
			// keeps a stale state; series_type "0" hides it, while "1" and any other value show it
			// using getLimit.
			if (series_type.equals("0")) {
				viewHolder.tv_value.setText("¥" + coupon.getValue());
				viewHolder.tv_full_reduce.setVisibility(View.INVISIBLE);
			} else if (series_type.equals("1")) {
				String fr = "满" + coupon.getLimit() + "元可用";
				viewHolder.tv_full_reduce.setText(fr);
				viewHolder.tv_full_reduce.setVisibility(View.VISIBLE);
				String discount = coupon.getDiscount();
				// discount is a fraction string scaled by ten for the 折 label, e.g. "0.5" gives
				// 5.0 and shows 5.0折; a non-numeric string throws NumberFormatException.
				Double d = Double.parseDouble(discount);
				Double dis = d * 10;
				viewHolder.tv_value.setText(dis + "折");
			} else {
				String fr = "满" + coupon.getLimit() + "元可用";
				viewHolder.tv_full_reduce.setText(fr);
				viewHolder.tv_full_reduce.setVisibility(View.VISIBLE);
				// Any series_type other than "0" or "1" shows the reduction amount, e.g. reduce
				// "10" gives 减10.
				viewHolder.tv_value.setText("减" + reduce);
			}
			viewHolder.iv_coupon.setImageUrl(coupon.getUrl(),
					RequestManager.getImageLoader());
			viewHolder.tv_use_type.setText(coupon.getInfo());
			// Only the exact string "0" is labelled general (通用券); every other type is labelled
			// special (专用券).
			if (type.equals("0")) {
				viewHolder.tv_type.setText("通用券");
			} else
				viewHolder.tv_type.setText("专用券");
			convertView.setTag(viewHolder);
		} else {
			// A reused row reruns every binding except the caption, which keeps the blank set at
			// inflation.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			if (out.equals("N") && status.equals("1")) {
				if (remainDay.equals("")) {
					viewHolder.tv_left_time.setText("");
				} else
					viewHolder.tv_left_time.setText("(" + remainDay + "天后过期)");
			} else
				viewHolder.tv_left_time.setText("");

			if (out.equals("N") && status.equals("1"))
				viewHolder.tv_date.setText("有效期至:" + out_date);
			else if (!status.equals("1")) {
				viewHolder.tv_date.setText("已使用");
			} else
				viewHolder.tv_date.setText("已过期");

			// 控件赋值
			if (series_type.equals("0")) {
				viewHolder.tv_value.setText("¥" + coupon.getValue());
				viewHolder.tv_full_reduce.setVisibility(View.INVISIBLE);
			} else if (series_type.equals("1")) {
				String fr = "满" + coupon.getLimit() + "元可用";
				viewHolder.tv_full_reduce.setText(fr);
				viewHolder.tv_full_reduce.setVisibility(View.VISIBLE);
				String discount = coupon.getDiscount();
				Double d = Double.parseDouble(discount);
				Double dis = d * 10;
				viewHolder.tv_value.setText(dis + "折");
			} else {
				String fr = "满" + coupon.getLimit() + "元可用";
				viewHolder.tv_full_reduce.setText(fr);
				viewHolder.tv_full_reduce.setVisibility(View.VISIBLE);
				viewHolder.tv_value.setText("减" + reduce);
			}
			viewHolder.iv_coupon.setImageUrl(coupon.getUrl(),
					RequestManager.getImageLoader());
			viewHolder.tv_use_type.setText(coupon.getInfo());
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
		TextView tv_left_time;
	}
}
