/*
 * Binds payment orders to rows of dummy_order_cell, showing the serial number, creation time, paid
 * amount, payment status and remaining amount, with rows recycled through a ViewHolder.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.DummyOrder;

import java.util.List;

public class DummyOrderAdapter extends BaseAdapter {

	Context context;
	List<DummyOrder> list;
	/**
	 * Holds only the order most recently bound by getView; it is overwritten on every call.
	 */
	DummyOrder dummy;
	
	public DummyOrderAdapter(Context context, List<DummyOrder> list){
		this.context = context;
		this.list = list;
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
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.dummy_order_cell, null);
			viewHolder = new ViewHolder();
			viewHolder.serialNum = (TextView) convertView.findViewById(R.id.serialNum);
			viewHolder.creatTime = (TextView) convertView.findViewById(R.id.creatTime);
			viewHolder.dummySum = (TextView) convertView.findViewById(R.id.dummySum);
			viewHolder.payPlatform = (TextView) convertView.findViewById(R.id.payPlatform);
			viewHolder.surplusSum = (TextView) convertView.findViewById(R.id.surplusSum);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		dummy = list.get(position);
		viewHolder.serialNum.setText(dummy.getSerialNumber());
		viewHolder.creatTime.setText("创建时间：" + dummy.getCreateTime());
		viewHolder.dummySum.setText("支付金额：" + "\u00A5" + dummy.getDummyOrderSum());
		// An unpaid status ("未支付") is shown alone in red, and any other value is shown as a
		// payment method in black. Both branches set the color because a recycled row may still
		// carry the other one. getpayPlatform must not return null here.
		if(dummy.getpayPlatform().equals("未支付")){
			viewHolder.payPlatform.setTextColor(Color.RED);
			viewHolder.payPlatform.setText(dummy.getpayPlatform());
		}else{
			viewHolder.payPlatform.setTextColor(Color.BLACK);
			viewHolder.payPlatform.setText("支付方式：" + dummy.getpayPlatform());
		}
		viewHolder.surplusSum.setText("剩余金额：" + "\u00A5" + dummy.getSurplusOrderSum());
		return convertView;
	}

	class ViewHolder{
		TextView serialNum;
		TextView creatTime;
		TextView dummySum;
		TextView payPlatform;
		TextView surplusSum;
	}
}
