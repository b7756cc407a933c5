/*
 * Shows the user's usable coupons. The value shown depends on series_type: "0" gives the amount
 * with a ¥ label, "1" gives the discount times ten with a 折 label, and anything else gives the
 * reduce amount with a 减 label. Each row also shows the coupon's origin, description, expiry date,
 * remaining days in parentheses and limit text.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.yangche.R;

import java.util.List;

/**
 * 我的优惠券的adapter
 *
 */
public class MyYouhuiquanAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the count and rows reflect the list's contents at the time of the
	 * call.
	 */
	private List<MyCoupon> list;
	private Context context;

	public MyYouhuiquanAdapter(List<MyCoupon> list, Context context) {
		super();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		MyCoupon c = list.get(position);
		String type = c.getType();
		String series_type = c.getSeries_type();
		ViewHolder viewHolder = null;
		// Views are looked up only for a new row; the holder is kept in the tag so reused rows
		// skip the lookups.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.list_youhuiquan_my, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_jiazhi = (TextView) convertView.findViewById(R.id.tv_jiazhi);
			viewHolder.tv_youhuileiixng = (TextView) convertView.findViewById(R.id.tv_youhuileiixng);
			viewHolder.tv_miaoshu = (TextView) convertView.findViewById(R.id.tv_miaoshu);
			viewHolder.tv_shixiaoriqi = (TextView) convertView.findViewById(R.id.tv_shixiaoriqi);
			viewHolder.tv_shengyutianshu = (TextView) convertView.findViewById(R.id.tv_shengyutianshu);
			viewHolder.before = (TextView) convertView.findViewById(R.id.tv_before);
			viewHolder.after = (TextView) convertView.findViewById(R.id.tv_after);
			viewHolder.limit = (TextView) convertView.findViewById(R.id.tv_limit);
			
			
			convertView.setTag(viewHolder);

		}


		viewHolder = (ViewHolder) convertView.getTag();

		// Every branch makes the before label visible and hides the after label, so a reused row
		// shows the right prefix whatever coupon it showed last.
		if (series_type.equals("0")) {
			viewHolder.before.setVisibility(View.VISIBLE);
			viewHolder.before.setText("¥");
			viewHolder.after.setVisibility(View.INVISIBLE);
			viewHolder.tv_jiazhi.setText(c.getValue());
		} else if(series_type.equals("1")) {

			viewHolder.before.setVisibility(View.VISIBLE);
			viewHolder.before.setText("折");
			viewHolder.after.setVisibility(View.INVISIBLE);
			// The discount string is parsed and scaled by ten, so "0.8" is shown as 8.0.
			viewHolder.tv_jiazhi.setText("" + Double.parseDouble(c.getDiscount())*10);

		}else{
			viewHolder.before.setVisibility(View.VISIBLE);
			viewHolder.before.setText("减");
			viewHolder.after.setVisibility(View.INVISIBLE);
			viewHolder.tv_jiazhi.setText("" + c.getReduce());

		}


		viewHolder.tv_youhuileiixng.setText(c.getOri());
		viewHolder.tv_miaoshu.setText(c.getInfo());
		viewHolder.tv_shixiaoriqi.setText(c.getOut_date());
		// An empty remaining-day value clears the text, so a reused row does not keep another
		// coupon's days.
		if(!c.getRemainDay().equals("")){
			viewHolder.tv_shengyutianshu.setText("(" + c.getRemainDay() + ")");
		}else{
			viewHolder.tv_shengyutianshu.setText("");
		}

		viewHolder.limit.setText(c.getLimit());

		return convertView;
	}

	public class ViewHolder {
		TextView tv_jiazhi;
		TextView tv_youhuileiixng;
		TextView tv_miaoshu;
		TextView tv_shixiaoriqi;
		TextView tv_shengyutianshu;
		TextView before;
		TextView after;
		TextView limit;
		
		
	}

}
