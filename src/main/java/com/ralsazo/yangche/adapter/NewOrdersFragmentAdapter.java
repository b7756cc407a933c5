/*
 * Binds an order record to a new-orders row: avatar, mechanic name, service type, a price with two
 * decimals, a status label from the bid status code, the call time, and a booking-time line shown
 * only when focus is "3".
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.FinishedOrderInfo;

import java.text.DecimalFormat;

/**
 * 新订单界面的adapter
 *
 */
public class NewOrdersFragmentAdapter extends CommonAdapter<FinishedOrderInfo> {
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public NewOrdersFragmentAdapter(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
		
	}
	

	@Override
	public void convert(CommonViewHolder viewHolder, FinishedOrderInfo item, int position) {
		viewHolder.setAvatar(R.id.iv_avatar, item.getPic_url());
		viewHolder.setText(R.id.tv_name, item.getMc_name());
		viewHolder.setText(R.id.tv_service, item.getRescue_type());
		viewHolder.setText(R.id.tv_price, "¥" + decimalFormat.format(item.getPrice()));
		int bid_status = item.getBid_status();
		// Codes 4 and 11 share "awaiting payment", 6 and 7 share "not rated", 8 and 9 share
		// "rated", and 12 reads "not started".
		switch (bid_status) {
		case -2:
			viewHolder.setText(R.id.tv_status, "技工取消");
			break;
		case -1:
			viewHolder.setText(R.id.tv_status, "用户取消");
			break;
		case 2:
			viewHolder.setText(R.id.tv_status, "进行中");
			break;
		case 3:
			viewHolder.setText(R.id.tv_status, "服务完成,请确认");
			break;
		case 4:
			viewHolder.setText(R.id.tv_status, "待付款");
			break;
		case 12:
			viewHolder.setText(R.id.tv_status, "未开始");
			break;
		case 11:
			viewHolder.setText(R.id.tv_status, "待付款");
			break;
		case 6:
		case 7:
			viewHolder.setText(R.id.tv_status, "未评价");
			break;
		case 8:
		case 9:
			viewHolder.setText(R.id.tv_status, "已评价");
			break;

		default:
			break;
		}
		viewHolder.setText(R.id.tv_time, item.getCall_time());
		// Only the string "3" shows the booking time; every other value sets empty text, so the
		// line is cleared.
		if(item.getFocuse().equals("3")){
			viewHolder.setText(R.id.tv_yueyueshijian,"预约时间:"+item.getReserveTime());
		}else{
			viewHolder.setText(R.id.tv_yueyueshijian,"");
		}
		
	}

}
