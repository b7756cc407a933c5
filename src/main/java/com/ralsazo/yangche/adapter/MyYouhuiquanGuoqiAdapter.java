/*
 * Shows used or expired coupons. Each row gets a stamp chosen by status, a value text chosen by
 * series_type, a general or special label chosen by type, and the description and expiry date.
 * Unlike the usable-coupon list, the currency and 折 marks are part of the value text itself.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.yangche.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 我的优惠券界面的adapter
 *
 */
public class MyYouhuiquanGuoqiAdapter extends BaseAdapter {

	private List<MyCoupon> list;
	private Context context;

	public MyYouhuiquanGuoqiAdapter(List<MyCoupon> list, Context context) {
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
		String status = c.getStatus();
		LogUtils.i("status", status);
		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.list_youhuiquan_my_guoqi, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_jiazhi = (TextView) convertView.findViewById(R.id.tv_jiazhi);
			viewHolder.tv_youhuileiixng = (TextView) convertView.findViewById(R.id.tv_youhuileiixng);
			viewHolder.tv_miaoshu = (TextView) convertView.findViewById(R.id.tv_miaoshu);
			viewHolder.tv_shixiaoriqi = (TextView) convertView.findViewById(R.id.tv_shixiaoriqi);
			viewHolder.iv_guoqi = (ImageView) convertView.findViewById(R.id.iv_guoqi);

			convertView.setTag(viewHolder);

		}


		// Status "2" then gets the used stamp and every other status the expired stamp; both
		// branches set the image, so reused rows are always redrawn.
		viewHolder = (ViewHolder) convertView.getTag();

		// 已使用和已过期的券显示不同的图标
		if(status.equals("2")){
			viewHolder.iv_guoqi.setImageResource(R.drawable.yishiyong);
		}else {
			viewHolder.iv_guoqi.setImageResource(R.drawable.youhuiquan_guoqi);
		}

		// series_type "0" and any value other than "1" both show the face value with ￥; only "1"
		// shows a discount.
		if (series_type.equals("0")) {
			viewHolder.tv_jiazhi.setText("￥"+c.getValue());
		} else if(series_type.equals("1")) {
			// BigDecimal shifts the discount one decimal place, so "0.8" becomes 8.0 and is shown
			// as "8.0折".
			viewHolder.tv_jiazhi.setText("" + BigDecimal.valueOf(Double.parseDouble(c.getDiscount())).movePointRight(1).doubleValue()+"折");
		}else{
			viewHolder.tv_jiazhi.setText("￥"+c.getValue());
		}

		// Type "0" is labelled a general coupon; every other type is labelled a special coupon.
		if(type.equals("0")){
			viewHolder.tv_youhuileiixng.setText("通用券");
		}else{
			viewHolder.tv_youhuileiixng.setText("专用券");
		}
		viewHolder.tv_miaoshu.setText(c.getInfo());
		viewHolder.tv_shixiaoriqi.setText(c.getOut_date());

		return convertView;
	}

	public class ViewHolder {
		TextView tv_jiazhi;
		TextView tv_youhuileiixng;
		TextView tv_miaoshu;
		TextView tv_shixiaoriqi;

		ImageView iv_guoqi;
		
		
		
	}

}
