/*
 * Lists mall orders, one order_cell row per MallOrderItem in an untyped ArrayList. getView reuses
 * rows through a MallViewHolder tag. It writes the order number, a status label, the date and a
 * yuan-prefixed price, and hands the order's images to the row's MyHorizontalScrollView through a
 * new HorizontalScrollViewAdapter.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.MallOrderItem;
import com.ralsazo.chebymall.view.MyHorizontalScrollView;

import java.util.ArrayList;

public class MallOrderAdapter extends BaseAdapter {

	/**
	 * Raw list; each element is cast to MallOrderItem in getView, so an element of any other type
	 * fails there.
	 */
	ArrayList al;
	Context context;

	public MallOrderAdapter(Context context, ArrayList list) {
		al = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MallViewHolder mvh;
		if (view == null) {
			mvh = new MallViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.order_cell, null);
			mvh.orderNo_textview = (TextView) view.findViewById(R.id.orderNo_textview);
			mvh.order_status = (TextView) view.findViewById(R.id.order_status);
			mvh.order_createdate = (TextView) view.findViewById(R.id.order_createdate);
			mvh.order_price = (TextView) view.findViewById(R.id.order_price);
			mvh.myHorizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.id_horizontalScrollView);
			view.setTag(mvh);

		} else {
			mvh = (MallViewHolder) view.getTag();
		}
		MallOrderItem moi = (MallOrderItem) al.get(position);
		mvh.orderNo_textview.setText(moi.getNumber());
		// Status codes map to fixed labels, and codes 0 and 14 share the same label. A code not
		// listed, such as 7, leaves s empty, so the row shows no status.
		String s = "";
		switch (moi.getStatus()) {
		case 0:
			s = "等待付款";
			break;
		case 1:
			s = "等待配货";
			break;
		case 2:
			s = "配货中";
			break;
		case 3:
			s = "等待收货";
			break;
		case 4:
			s = "已完成";
			break;
		case 5:
			s = "退款中";
			break;
		case 6:
			s = "已取消";
			break;
		case 8:
			s = "已删除";
			break;
		case 13:
			s = "支付中";
			break;
		case 14:
			s = "等待付款";
			break;
		case 9:
			s = "退货订单";
			break;
		case 10:
			s = "异常订单";
			break;
		case 11:
			s = "取消订单";
			break;
		case 12:
			s = "换货订单";
			break;
		}
		mvh.order_status.setText(s);
		mvh.order_createdate.setText(moi.getTime());
		mvh.order_price.setText("¥" + moi.getPrice());
		// A new adapter is built on every bind, so a recycled row's strip is set up again with
		// this order's images instead of the previous row's.
		HorizontalScrollViewAdapter mAdapter = new HorizontalScrollViewAdapter(context, moi.getImage());
		// 设置订单商品图片
		mvh.myHorizontalScrollView.initDatas(mAdapter);
		return view;
	}

	class MallViewHolder {
		MyHorizontalScrollView myHorizontalScrollView;
		TextView orderNo_textview;
		TextView order_status;
		TextView order_createdate;
		TextView order_price;
	}

}
