/*
 * Renders hot-selling product rows from JSONObjects, read with optString so missing keys become
 * empty strings. Each row shows the product image, store name and store-type badge, description,
 * compatible-vehicle label, stock, and a price split into an integer part and a fractional part.
 * Every field is rewritten on each bind so recycled rows keep nothing from earlier items.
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

public class HotSalesAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;

	public HotSalesAdapter(Context ct, List<JSONObject> l) {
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
					R.layout.view_hot_sales, null);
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
			viewHolder.sale_inventoryAmount = (TextView) convertView
					.findViewById(R.id.sale_inventoryAmount);
			viewHolder.sale_img = (ImageView) convertView
					.findViewById(R.id.sale_img);
			viewHolder.store_logo = (ImageView) convertView
					.findViewById(R.id.store_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject itemData = list.get(position);

		ImageLoader.getInstance().displayImage(
				itemData.optString("chitemPage"), viewHolder.sale_img,
				VolleyUtil.options);
		viewHolder.sale_storeName.setText(itemData.optString("storeName"));
		// A "0" store type selects ziying; any other value, including the empty string for a
		// missing key, selects disanfang.
		if (itemData.optString("storeType").equals("0")) {
			viewHolder.store_logo.setImageResource(R.drawable.ziying);
		} else {
			viewHolder.store_logo.setImageResource(R.drawable.disanfang);
		}
		viewHolder.sale_desc.setText(itemData.optString("description"));
		// The label and prefix are shown only when adapterCar is non-empty; otherwise the text is
		// cleared so a reused row does not show another product's vehicle.
		if (!TextUtils.isEmpty(itemData.optString("adapterCar"))) {
			viewHolder.sale_adapter.setText("适配车型:"
					+ itemData.optString("adapterCar"));
		} else {
			viewHolder.sale_adapter.setText("");
		}
		// The formatted string must parse as a double, and positive prices must contain a dot;
		// otherwise the parse or the [1] index throws while the row is bound.
		String price = StringUtil.formateDouble(itemData
				.optString("chitemPrice"));
		if (Double.parseDouble(price) > 0) {
			// For a formatted price of "128.50", the big view shows "128." and the small view
			// shows "50".
			viewHolder.sale_price_big.setText((price.split("\\."))[0] + ".");
			viewHolder.sale_price_small.setText((price.split("\\."))[1]);
		} else {
			// Zero or negative prices clear the big view and put the no-quote label in the small
			// view.
			viewHolder.sale_price_big.setText("");
			viewHolder.sale_price_small.setText("暂无报价");
		}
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
		TextView sale_inventoryAmount;
		ImageView sale_img;
		ImageView store_logo;
	}
}
