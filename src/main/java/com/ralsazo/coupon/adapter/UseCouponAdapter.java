/*
 * Adapts a list of MyCoupon objects to coupon_list_item rows captioned 点击使用 (tap to use). Unlike
 * MyCouponAdapter, it checks no status or is_out field: every row shows the expiry date, plus a
 * days-left hint when remainDay is non-empty. getView inflates a row and caches its views in a
 * ViewHolder tag, or reuses the tagged holder. It then sets the value text by series_type, the
 * image through the shared RequestManager loader, the info text and a general or special label.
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
import com.ralsazo.dataprocess.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UseCouponAdapter extends BaseAdapter {

	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String date = sDateFormat.format(new Date());

	private ArrayList<MyCoupon> list;
	private Context context;

	public UseCouponAdapter(Context context, ArrayList<MyCoupon> list) {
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
		MyCoupon coupon = list.get(position);
		String type = coupon.getType();
		String series_type = coupon.getSeries_type();
		String out_date = coupon.getOut_date();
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
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_use_type = (TextView) convertView
					.findViewById(R.id.tv_use_type);
			viewHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.tv_full_reduce = (TextView) convertView
					.findViewById(R.id.tv_full_reduce);
			viewHolder.tv_click = (TextView) convertView
					.findViewById(R.id.tv_click);
			viewHolder.tv_left_time = (TextView) convertView
					.findViewById(R.id.tv_left_time);

			// An empty remainDay clears the hint explicitly rather than leaving it unset, which
			// matters once the row is reused; e.g. "5" shows (5天后过期).
			if (remainDay.equals("")) {
				viewHolder.tv_left_time.setText("");
			} else
				viewHolder.tv_left_time.setText("(" + remainDay + "天后过期)");
			// 控件赋值
			viewHolder.tv_date.setText("有效期至:" + out_date);
			// Set only at inflation; recycled rows keep this caption because the reuse branch
			// never touches it.
			viewHolder.tv_click.setText("点击使用");
			// Hidden first so that only the reduction case shows the threshold line; the discount
			// case keeps it hidden here, unlike in MyCouponAdapter.
			viewHolder.tv_full_reduce.setVisibility(View.INVISIBLE);
			if (series_type.equals("0")) {
				viewHolder.tv_value.setText("¥" + coupon.getValue());
			} else if (series_type.equals("1")) {// 折扣券显示几折而非%
				// discount is parsed as a fraction and scaled by ten, e.g. "0.5" becomes 5.0 and
				// shows 5.0折; a non-numeric value throws NumberFormatException and null throws
				// NullPointerException.
				String discount = coupon.getDiscount();
				Double d = Double.parseDouble(discount);
				Double dis = d * 10;
				viewHolder.tv_value.setText(dis + "折");
			} else {// 返现券则显示减多少
				// Any series_type other than "0" or "1" lands here, e.g. limit 50 and reduce 5
				// show 满50元可用 and 减5.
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
			convertView.setTag(viewHolder);
		} else {
			// The reuse branch repeats the inflation branch's binding apart from the caption, so
			// edits must be made in both places.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			if (remainDay.equals("")) {
				viewHolder.tv_left_time.setText("");
			} else
				viewHolder.tv_left_time.setText("(" + remainDay + "天后过期)");

			viewHolder.tv_date.setText("有效期至:" + out_date);

			// 控件赋值
			viewHolder.tv_full_reduce.setVisibility(View.INVISIBLE);
			if (series_type.equals("0")) {
				viewHolder.tv_value.setText("¥" + coupon.getValue());
			} else if (series_type.equals("1")) {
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
			// Only "0" gives the general label (通用券); any other type string gives special (专用券).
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
