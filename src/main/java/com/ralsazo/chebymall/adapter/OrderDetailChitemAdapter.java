/*
 * Lists an order's line items, showing each JSON object in an orderdetail_chitem_detail row with
 * its image, title, price, fitting car and quantity. Rows are recycled through a ViewHolder tag,
 * and every view is rewritten on each bind. Tapping a row opens the item's detail page through
 * StringUtil.skipDetailPage. A push button appears only for orderState "4" when the adapter was
 * built with index 1, and it opens AfterMarketPushActivity with the item's JSON. Binding errors
 * are caught and logged, and the row is returned as far as it was filled.
 */
package com.ralsazo.chebymall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.AfterMarketPushActivity;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 订单 chitem 适配器
 */
public class OrderDetailChitemAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Activity activity;
	/**
	 * Mode chosen by the caller; the code only checks it against 1, which enables the push button.
	 */
	private int index;
	private ViewHolder viewHolder;
	/**
	 * Holds the object of the row bound last. The click listeners read list.get(position) instead,
	 * because this field is overwritten on every bind.
	 */
	private JSONObject item;

	public OrderDetailChitemAdapter(Activity activity, List<JSONObject> list,
			int index) {
		this.activity = activity;
		this.list = list;
		this.index = index;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < list.size()) {
			return list.get(position);

		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.orderdetail_chitem_detail, null);
				viewHolder = new ViewHolder();
				viewHolder.chitemDetailImg = (ImageView) convertView
						.findViewById(R.id.orderdetail_chitemicon_img);
				viewHolder.orderdetailItemInfo = (TextView) convertView
						.findViewById(R.id.orderdetail_item_info);
				viewHolder.orderdetaiItemlPrice = (TextView) convertView
						.findViewById(R.id.orderdetail_item_price);
				viewHolder.orderdetaiItemladapterCar = (TextView) convertView
						.findViewById(R.id.orderdetail_item_adapter);
				viewHolder.orderdetaiItemSize = (TextView) convertView
						.findViewById(R.id.orderdetail_item_size);
				viewHolder.orderdetaiItemlCount = (TextView) convertView
						.findViewById(R.id.orderdetail_item_count);
				viewHolder.push = (Button) convertView
						.findViewById(R.id.goto_push);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			item = list.get(position);

			String imageURL = item.optString("imageUrl").toString();
			// With no image URL, the pending load for this view is cancelled and its drawable
			// cleared, so a recycled row neither keeps the old picture nor receives a late one.
			if (!TextUtils.isEmpty(imageURL)) {
				ImageLoader.getInstance().displayImage(imageURL,
						viewHolder.chitemDetailImg, VolleyUtil.options);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.chitemDetailImg);
				viewHolder.chitemDetailImg.setImageDrawable(null);
			}

			viewHolder.orderdetailItemInfo.setText(item.optString("title"));
			viewHolder.orderdetaiItemlPrice.setText("¥"
					+ StringUtil.formateDouble(item.optString("price")));
			viewHolder.orderdetaiItemladapterCar.setText(item.optString("adapterCar"));
			// The size line is hidden for every row.
			viewHolder.orderdetaiItemSize.setVisibility(View.GONE);
			viewHolder.orderdetaiItemlCount.setText("X"
					+ item.optString("amount"));
			// A missing orderState gives "" and hides the button. The else branch matters because
			// a recycled row may have had the button shown.
			if (item.optString("orderState").toString().equals("4")
					&& index == 1) {
				viewHolder.push.setVisibility(View.VISIBLE);
				viewHolder.push.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								AfterMarketPushActivity.class);
						// The target receives index 0 and the whole item serialised as a JSON
						// string under the key data.
						intent.putExtra("index", 0);
						intent.putExtra("data", list.get(position).toString());
						LogUtils.i("data", list.get(position).toString());
						activity.startActivity(intent);
					}
				});
			} else {
				viewHolder.push.setVisibility(View.GONE);
			}
			// A new listener replaces the recycled row's old one, so each tap uses this row's
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StringUtil.skipDetailPage(activity, list.get(position)
							.optString("chitemCode"));
				}
			});
		} catch (Exception e) {
			LogUtils.i("订单详情适配器异常：", e.getMessage());
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView chitemDetailImg;
		TextView orderdetailItemInfo;
		TextView orderdetaiItemlPrice;
		TextView orderdetaiItemladapterCar;
		TextView orderdetaiItemSize;
		TextView orderdetaiItemlCount;
		Button push;

	}
}
