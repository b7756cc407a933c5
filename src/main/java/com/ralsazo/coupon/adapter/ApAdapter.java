/*
 * Binds a list of ApRecord entries to list rows, sorting them once with ApCompare when the adapter
 * is built. For a fresh row, getView inflates coupon_ap_list_item and caches its text views in a
 * ViewHolder tag. It then fills the score, date, expiry and origin text from the record at that
 * position.
 */
package com.ralsazo.coupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.coupon.ApCompare;
import com.ralsazo.coupon.ApRecord;
import com.ralsazo.coupon.R;
import com.ralsazo.dataprocess.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Ap列表适配器
 * 
 */
public class ApAdapter extends BaseAdapter {
	private ArrayList<ApRecord> list;
	private Context context;

	public ApAdapter(Context context, ArrayList<ApRecord> list) {
		// Sorts the caller's list in place, so the caller sees the new order too; later changes to
		// that list are not re-sorted here.
		ApCompare apc = new ApCompare();
		Collections.sort(list, apc);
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
		// The id is just the position, so it follows the sorted order rather than the record
		// itself.
		return position;
	}

	// 获得每个子项的视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.coupon_ap_list_item, null);

			// 控件赋值
			viewHolder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_ori = (TextView) convertView.findViewById(R.id.tv_ori);
			viewHolder.tv_outdate = (TextView) convertView
					.findViewById(R.id.tv_outdate);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 控件赋值
		viewHolder.tv_score.setText(list.get(position).getScore());
		viewHolder.tv_date.setText(list.get(position).getDate());
				LogUtils.i("outdate", list.get(position).getOut_date());
		viewHolder.tv_outdate.setText(list.get(position).getOut_date());
		viewHolder.tv_ori.setText(list.get(position).getOrigin());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_score;
		TextView tv_ori;
		TextView tv_date;
		TextView tv_type;
		TextView tv_outdate;
	}
}
