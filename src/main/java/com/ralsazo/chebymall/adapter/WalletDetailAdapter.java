/*
 * Lists wallet transactions in wallet_detail_item rows and caches the four text views of each
 * inflated row in a ViewHolder stored in the row's tag. Each row shows the description, trade time
 * and status text. It also shows the sum with a sign that comes from the trade's overall type.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.WalletDetail;

import java.util.ArrayList;

public class WalletDetailAdapter extends BaseAdapter {

	ArrayList<WalletDetail> wdlist;
	private Context context;

	public WalletDetailAdapter(Context context, ArrayList<WalletDetail> list) {
		this.context = context;
		this.wdlist = list;

	}

	@Override
	public int getCount() {
		return wdlist.size();
	}

	@Override
	public Object getItem(int position) {
		return wdlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a new row is inflated and looked up; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wallet_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_detail_wd = (TextView) convertView.findViewById(R.id.tv_detail_wd);
			viewHolder.tv_detail_time = (TextView) convertView.findViewById(R.id.tv_detail_time);
			viewHolder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
			viewHolder.tv_detail_status = (TextView) convertView.findViewById(R.id.tv_detail_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WalletDetail wd = wdlist.get(position);
		viewHolder.tv_detail_wd.setText(wd.getDescription());
		viewHolder.tv_detail_time.setText(wd.getTradeTime());
		// The sign defaults to + and becomes - when the overall type contains expend anywhere. For
		// example, a sum of 20 on an expend-type trade shows as -20. getTradeOverallType must not
		// return null.
		String plass = "+";
		if(wd.getTradeOverallType().contains("expend")){
			plass = "-";
		}
		viewHolder.tv_sum.setText(plass+wd.getSum());
		viewHolder.tv_detail_status.setText(wd.getStatusDesc());
		return convertView;
	}

	class ViewHolder {
		TextView tv_detail_wd, tv_detail_time, tv_sum,tv_detail_status;
	}

}
