/*
 * Binds a finished-order record to a row, formatting the price to two decimals and turning two
 * numeric codes, complaint status and bid status, into text labels.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.FinishedOrderInfo;

import java.text.DecimalFormat;

/**
 * 完成的订单界面的adapter
 *
 */
public class FinishedOrderFragmentAdapter extends CommonAdapter<FinishedOrderInfo> {
	/**
	 * The "0.00" pattern always prints two decimals, so a price of 12.5 is shown as "¥12.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public FinishedOrderFragmentAdapter(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, FinishedOrderInfo item, int position) {
		viewHolder.setText(R.id.tv_name, item.getMc_name());
		viewHolder.setText(R.id.tv_price, "¥" + decimalFormat.format(item.getPrice()));
		viewHolder.setText(R.id.tv_time, "呼叫时间: " + item.getCall_time());
		viewHolder.setText(R.id.tv_type, item.getRescue_type());
		// Starts empty so a complaint code outside 0, 1, 2 and -1 shows an empty label.
		String complaintStatus = "";
		int complaint_status = item.getComplaint_status();
		switch (complaint_status) {
		case 0:
			complaintStatus = "未申诉";
			break;
		case 1:
			complaintStatus = "申诉中";
			break;
		case 2:
			complaintStatus = "申诉完成";
			break;
		case -1:
			complaintStatus = "已取消申诉";
			break;

		default:
			break;
		}
		viewHolder.setText(R.id.tv_complaint_status, complaintStatus);
		
		int bid_status = item.getBid_status();
		String orderStatus = "";
		// Several codes share a label: 4 and 11 both read "awaiting payment", 6 and 7 "not
		// reviewed", 8 and 9 "reviewed". Codes not listed, such as 5 or 10, leave the label empty.
		switch (bid_status) {
		case -2:
			orderStatus = "技工已取消订单";
			break;
		case -1:
			orderStatus = "用户已取消订单";
			break;
		case 2:
			orderStatus = "服务中";
			break;
		case 3:
			orderStatus = "服务完成,请确认";
			break;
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
		case 12:
			orderStatus = "服务未开始";
			break;
		case 11:
			orderStatus = "待付款";
			break;

		default:
			break;
		}
		viewHolder.setText(R.id.tv_status, orderStatus);
	}

}
