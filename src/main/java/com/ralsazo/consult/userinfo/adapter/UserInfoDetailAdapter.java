/*
 * Adapter that shows one user's profile from the first element of the given list as a single row
 * in the consult_user_information_ui layout. Whatever the list length, exactly one row is
 * reported. That row is inflated once and then reused through a ViewHolder kept in the view's tag.
 */
package com.ralsazo.consult.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.consult.R;
import com.ralsazo.consult.javabean.MyInfoDetailResponse;

import java.util.ArrayList;

public class UserInfoDetailAdapter extends BaseAdapter {

	private ArrayList<MyInfoDetailResponse> myInfoDetailResponseList;

	private Context context;

	public UserInfoDetailAdapter(Context context,
			ArrayList<MyInfoDetailResponse> myInfoDetailResponseList) {
		super();
		this.myInfoDetailResponseList = myInfoDetailResponseList;
		this.context = context;

	}

	@Override
	public int getCount() {
		// Fixed at one row, so getView only sees position 0. The list must hold at least one
		// element, or get(0) throws.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, so callers of getItem get null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyInfoDetailResponse contentInfoDetailResponse = myInfoDetailResponseList
				.get(0);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflate the view from the layout resource
			convertView = LayoutInflater.from(context).inflate(
					R.layout.consult_user_information_ui, null);
			// Set up the ViewHolder
			viewHolder.tv_rank = (TextView) convertView
					.findViewById(R.id.user_her_consultant_class);
			viewHolder.tv_fans = (TextView) convertView
					.findViewById(R.id.user_her_consultant_fans);
			viewHolder.tv_nick_name = (TextView) convertView
					.findViewById(R.id.user_her_consultant_name);
			viewHolder.tv_care = (TextView) convertView
					.findViewById(R.id.user_her_consultant_care);
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.user_her_consultant_adress);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only rank, nick name and area are written. The fans and care views are looked up but
		// keep whatever text the layout gives them.
		viewHolder.tv_rank.setText(contentInfoDetailResponse.getRank());
		viewHolder.tv_nick_name.setText(contentInfoDetailResponse
				.getNick_name());
		viewHolder.tv_address.setText(contentInfoDetailResponse.getArea());

		return convertView;
	}

	static final class ViewHolder {
		TextView tv_rank;
		TextView tv_fans;
		TextView tv_nick_name;
		TextView tv_care;
		TextView tv_address;

	}
}
