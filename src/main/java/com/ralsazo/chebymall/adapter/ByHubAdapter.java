/*
 * Fills hub product rows from JSON objects: store name, title, car title, stock, sales, price, a
 * store-type icon and a picture. No holder is kept, so every child view is looked up again on each
 * bind. Each optional field is either set or cleared, so a recycled row keeps nothing from an
 * earlier product. Tapping the message area opens DetailPageActivity with the product's productId.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 轮毂商品列表的适配器
 */
public class ByHubAdapter extends BaseAdapter{
	private Context context;
	private List<JSONObject> list;

	public ByHubAdapter(Context context, List<JSONObject> list){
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject hub = list.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Passing the parent with attachToRoot false applies the list's layout params without
			// adding the row to it.
			convertView = inflater.inflate(R.layout.view_hub_tyre, parent, false);
		}
		TextView item_storename = (TextView) convertView.findViewById(R.id.item_storename);
		item_storename.setText(hub.optString("storeName"));

		TextView chitemTitle = (TextView) convertView.findViewById(R.id.chitem_title);
		chitemTitle.setText(hub.optString("name"));

		TextView catType = (TextView) convertView.findViewById(R.id.chitem_cartype);
		// optString never returns null, so the emptiness check decides; a missing car title clears
		// the text.
		if (hub.optString("productCarTitle")!=null&&!"".equals(hub.optString("productCarTitle"))) {
			catType.setText(hub.optString("productCarTitle"));
		}else{
			catType.setText("");
		}

		TextView inventoryAmount = (TextView) convertView.findViewById(R.id.chitem_sales_inventoryAmount);
		// The stock line appears only when inventoryAmount is non-empty; a value of 12 gives
		// "库存:12".
		if (hub.optString("inventoryAmount")!=null&&!"".equals(hub.optString("inventoryAmount"))) {
			inventoryAmount.setText("库存:"+hub.optString("inventoryAmount"));
		}else{
			inventoryAmount.setText("");
		}
		TextView volume = (TextView) convertView.findViewById(R.id.chitem_sales_count);
		if (hub.optString("sales")!=null&&!"".equals(hub.optString("sales"))) {
			volume.setText("销量:"+hub.optString("sales"));
		}else{
			volume.setText("");
		}

		TextView chitemPrice = (TextView) convertView.findViewById(R.id.chitem_price);
		// The placeholder covers both the literal no-quote text and an empty or missing price.
		if ("暂无报价".equals(hub.optString("price")) || TextUtils.isEmpty(hub.optString("price"))) {
			chitemPrice.setText("¥暂无报价");
		}else{
			Spannable wordtoSpan = new SpannableString("¥" + StringUtil.formateDouble(hub.optString("price")));
			// The span enlarges everything after the ¥ except the last two characters. If the
			// formatted value were "128.00", the text "¥128.00" has length 7, so indices 1 to 5
			// ("128.") are enlarged and "00" stays normal size.
			wordtoSpan.setSpan(new RelativeSizeSpan(1.5f), 1 , wordtoSpan.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			chitemPrice.setText(wordtoSpan);
		}

		ImageView item_sellericon = (ImageView) convertView.findViewById(R.id.item_sellericon);
		// Only storeType "0" gets the ziying icon; any other value, missing included, gets the
		// disanfang icon.
		if ("0".equals(hub.optString("storeType"))) {
			item_sellericon.setImageResource(R.mipmap.ziying);
		} else {
			item_sellericon.setImageResource(R.mipmap.disanfang);
		}

		ImageView item_chitemicon = (ImageView) convertView.findViewById(R.id.item_chitemicon);
		ImageLoader.getInstance().displayImage(hub.optString("colorImage"), item_chitemicon, VolleyUtil.options);
		LogUtils.i("tupian",  hub.optString("colorImage"));

		RelativeLayout item_msg_layout = (RelativeLayout) convertView.findViewById(R.id.item_msg_layout);
		// The listener sits on the message area rather than the whole row, and captures the JSON
		// object bound at this call.
		item_msg_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailPageActivity.class);
				intent.putExtra("childItemId", hub.optString("productId"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
