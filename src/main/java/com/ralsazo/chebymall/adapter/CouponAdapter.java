/*
 * Binds a list of coupons to rows of coupon_cell, reusing inflated rows through a ViewHolder kept
 * in each row's tag. Each row shows the coupon's name, spend threshold, end date and a value with
 * a unit marker chosen by the coupon type. Tapping a row returns the coupon id to the calling
 * activity as its result and finishes it, so the context passed in must be an Activity.
 */
package com.ralsazo.chebymall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.model.Coupon;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
	Context context;
	ArrayList<Coupon> couponList;
	
	public CouponAdapter(Context c, ArrayList<Coupon> couponList) {
		super();
		this.context = c;
		this.couponList = couponList;
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only once per inflated row.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_cell, null);
			vh.name = (TextView) convertView.findViewById(R.id.coupon_type);
			vh.coupon_afford = (TextView) convertView.findViewById(R.id.coupon_afford);
			vh.time = (TextView) convertView.findViewById(R.id.coupon_date);
			vh.value = (TextView) convertView.findViewById(R.id.coupon_price);
			vh.discount = (TextView) convertView.findViewById(R.id.coupon_discount);
			vh.rl_coupon = (RelativeLayout) convertView.findViewById(R.id.coupon_bkg);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Coupon c = couponList.get(position);
		final String id = c.getId();
		vh.name.setText(c.getName());
		vh.coupon_afford.setText("· 满" + c.getLimit() + "元可以使用");
		vh.time.setText("· 有效期至" + c.getEnd());
		
		String value = c.getValue();
		// For "discount" coupons the stored value is a fraction; moving the point one place gives
		// the tenths figure, e.g. "0.85" becomes 8.5 and shows as "8.5" beside 折.
		if(c.getType().equals("discount")){
			vh.discount.setText("折");
			value = "" + BigDecimal.valueOf(Double.parseDouble(value)).movePointRight(1).doubleValue();
		}else if(c.getType().equals("satisfy")){
			vh.discount.setText("减");
		}else if(c.getType().equals("cash")){
			vh.discount.setText("¥");
		}
		
		vh.value.setText(value);
		
		// The listener is set again on every bind so that the captured id belongs to the row's
		// current coupon and not to the one it showed before recycling.
		vh.rl_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, DetailPageActivity.class);
				i.putExtra("id", id);
				((Activity)context).setResult(0, i);
				((Activity)context).finish();
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		TextView coupon_afford;
		TextView time;
		TextView value;
		TextView discount;
		RelativeLayout rl_coupon;
	}

}
