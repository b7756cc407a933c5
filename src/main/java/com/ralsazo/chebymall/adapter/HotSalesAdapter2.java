/*
 * Fills rows of the view_hot_sales2 layout from product JSONObjects, read with optString so
 * missing keys become empty strings. Each row shows the image, store name and type badge,
 * description, compatible-vehicle label, a split price, sales volume and stock. Unlike
 * HotSalesAdapter, the price is split whatever its value and there is a sales-volume field.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class HotSalesAdapter2 extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;

	public HotSalesAdapter2(Context ct, List<JSONObject> l) {
		context = ct;
		list = l;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_hot_sales2, null);
			viewHolder = new ViewHolder();
			viewHolder.sale_storeName = (TextView) convertView
					.findViewById(R.id.sale_storeName);
			viewHolder.sale_desc = (TextView) convertView
					.findViewById(R.id.sale_desc);
			viewHolder.sale_adapter = (TextView) convertView
					.findViewById(R.id.sale_adapter);
			viewHolder.sale_price_big = (TextView) convertView
					.findViewById(R.id.sale_price_big);
			viewHolder.sale_price_small = (TextView) convertView
					.findViewById(R.id.sale_price_small);
			viewHolder.sale_volume = (TextView) convertView
					.findViewById(R.id.sale_volume);
			viewHolder.store_logo = (ImageView) convertView
					.findViewById(R.id.store_logo);
			viewHolder.sale_img = (ImageView) convertView
					.findViewById(R.id.sale_img);
			viewHolder.sale_inventoryAmount = (TextView) convertView
					.findViewById(R.id.sale_inventoryAmount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject itemData = list.get(position);

		ImageLoader.getInstance().displayImage(
				itemData.optString("chitemPage"), viewHolder.sale_img,
				VolleyUtil.options);
		viewHolder.sale_storeName.setText(itemData.optString("storeName"));
		// An exact "0" selects the ziying badge; anything else, including a missing key, selects
		// disanfang.
		if (itemData.optString("storeType").equals("0")) {
			viewHolder.store_logo.setImageResource(R.drawable.ziying);
		} else {
			viewHolder.store_logo.setImageResource(R.drawable.disanfang);
		}
		viewHolder.sale_desc.setText(itemData.optString("description"));
		// Clearing the label on empty input stops recycled rows from showing the previous
		// product's vehicle text.
		if (!TextUtils.isEmpty(itemData.optString("adapterCar"))) {
			viewHolder.sale_adapter.setText("适配车型:"
					+ itemData.optString("adapterCar"));
		} else {
			viewHolder.sale_adapter.setText("");
		}

		// There is no zero-price branch, so the formatted string must always contain a dot;
		// without one, the [1] index throws during binding.
		String price = StringUtil.formateDouble(itemData
				.optString("chitemPrice"));
		// Splitting "99.00" puts "99." in the big view and "00" in the small one.
		viewHolder.sale_price_big.setText((price.split("\\."))[0] + ".");
		viewHolder.sale_price_small.setText((price.split("\\."))[1]);

		// A missing or empty salesVolume is shown as 0 rather than as a bare label.
		viewHolder.sale_volume.setText(TextUtils.isEmpty(itemData
				.optString("salesVolume")) ? "销量:0" : "销量:"
				+ itemData.optString("salesVolume"));
		// Stock is shown as received after its label, empty when the key is absent.
		viewHolder.sale_inventoryAmount.setText("库存:"
				+ itemData.optString("inventoryAmount"));

		return convertView;
	}

	class ViewHolder {
		TextView sale_storeName;
		TextView sale_desc;
		TextView sale_adapter;
		TextView sale_price_big;
		TextView sale_price_small;
		TextView sale_volume;
		ImageView sale_img;
		TextView sale_inventoryAmount;
		ImageView store_logo;
	}
}
