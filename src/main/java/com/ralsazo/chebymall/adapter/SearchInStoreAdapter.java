/*
 * Binds a list of product JSON objects to rows of the view_hot_sales2 layout for one store. The
 * store's name and type are fixed for the adapter and shown on every row. getView inflates a row
 * only when no recycled view is passed, caches the row's child views in a ViewHolder kept in the
 * view's tag, and then fills each field from the item at that position. Each product image is
 * loaded by the universal image loader with the shared VolleyUtil options.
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
import com.ralsazo.dataprocess.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class SearchInStoreAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so later edits to the caller's list change what getCount and
	 * getView report.
	 */
	private List<JSONObject> list;
	private Context context;
	private String storeName;
	private String storeType;

	public SearchInStoreAdapter(Context context, String storeName,
			String storeType, List<JSONObject> list) {
		super();
		this.context = context;
		this.storeName = storeName;
		this.storeType = storeType;
		this.list = list;
		// Logs the whole list at creation, so list must be non-null here.
		LogUtils.i("SearchInStoreAdapter", list.toString());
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
		ViewHolder holder = null;
		// Only a freshly inflated row runs the findViewById lookups; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_hot_sales2, null);
			holder = new ViewHolder();

			holder.sale_storeName = (TextView) convertView
					.findViewById(R.id.sale_storeName);
			holder.sale_desc = (TextView) convertView
					.findViewById(R.id.sale_desc);
			holder.sale_adapter = (TextView) convertView
					.findViewById(R.id.sale_adapter);
			holder.sale_price_big = (TextView) convertView
					.findViewById(R.id.sale_price_big);
			holder.sale_price_small = (TextView) convertView
					.findViewById(R.id.sale_price_small);
			holder.sale_volume = (TextView) convertView
					.findViewById(R.id.sale_volume);
			holder.sale_inventoryAmount = (TextView) convertView
					.findViewById(R.id.sale_inventoryAmount);

			holder.store_logo = (ImageView) convertView
					.findViewById(R.id.store_logo);
			holder.sale_img = (ImageView) convertView
					.findViewById(R.id.sale_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject childItems = list.get(position);
		ImageLoader.getInstance().displayImage(
				childItems.optString("colorImage"), holder.sale_img,
				VolleyUtil.options);
		holder.sale_storeName.setText(storeName);
		// Store type "0" selects the ziying logo and any other value selects disanfang; storeType
		// must be non-null for equals to be called on it.
		if (storeType.equals("0")) {
			holder.store_logo.setImageResource(R.drawable.ziying);
		} else {
			holder.store_logo.setImageResource(R.drawable.disanfang);
		}
		holder.sale_desc.setText(childItems.optString("title"));
		holder.sale_adapter.setText("适配车型:"
				+ childItems.optString("productCarTitle"));
		// The formatted price is split at its dot: the integer part plus a trailing dot goes to
		// the big view and the fraction to the small one, so a price formatted as 12.50 shows as
		// 12. and 50.
		String price = StringUtil.formateDouble(childItems.optString("price"));
		holder.sale_price_big.setText(price.split("\\.")[0] + ".");
		holder.sale_price_small.setText(price.split("\\.")[1]);
		// A missing or empty salesVolume shows a count of 0 rather than a bare label, since
		// optString gives an empty string for an absent key.
		holder.sale_volume
				.setText(TextUtils.isEmpty(childItems.optString("salesVolume")) ? "销量:0"
						: "销量:" + childItems.optString("salesVolume"));
		holder.sale_inventoryAmount.setText("库存:"
				+ childItems.optString("inventoryAmount"));
		return convertView;
	}

	/**
	 * Caches a row's views so rebinding a recycled row skips the lookups.
	 */
	class ViewHolder {
		TextView sale_storeName, sale_desc, sale_adapter, sale_price_big,
				sale_price_small, sale_volume, sale_inventoryAmount;
		ImageView store_logo, sale_img;
	}

}
