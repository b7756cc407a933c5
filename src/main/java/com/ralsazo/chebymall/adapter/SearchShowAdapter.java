/*
 * Fills grid cells of layout_hub_select_gridview from product JSON objects and opens
 * DetailPageActivity for the tapped product. No view holder is used, so every getView call looks
 * up its child views again, writes each text field, rebinds the click listener and starts the
 * image load for that position. Empty optional fields are left blank rather than showing a label
 * with no value.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class SearchShowAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;

	public SearchShowAdapter(Context context, List<JSONObject> list) {
		super();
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
	public View getView(int position, View view, ViewGroup parent) {
		// Final so the click listener below captures the item bound at this position.
		final JSONObject childItems = list.get(position);
		if (view == null) {
			// Passing parent with attachToRoot false gives the root its layout parameters from the
			// grid without adding it; the grid adds the returned view itself.
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_hub_select_gridview, parent,false);
		}
		TextView name = (TextView) view.findViewById(R.id.hub_select_name);
		name.setText(childItems.optString("name"));
		TextView title = (TextView) view.findViewById(R.id.hub_select_show_title);
		// optString yields an empty string for a missing key, so absent fields take the blank
		// branch.
		title.setText(TextUtils.isEmpty(childItems.optString("productCarTitle")) ? "" : "适配车型:" + childItems.optString("productCarTitle"));
		TextView color = (TextView) view.findViewById(R.id.hub_select_show_color);
		color.setText(TextUtils.isEmpty(childItems.optString("color")) ? "" : "颜色:" + childItems.optString("color"));
		TextView price = (TextView) view.findViewById(R.id.hub_select_show_price);
		price.setText(childItems.optString("price"));

		TextView shipei = (TextView) view.findViewById(R.id.hub_select_show_pcd);
		shipei.setText(TextUtils.isEmpty(childItems.optString("size")) ? "" : "尺寸:" + childItems.optString("size"));
		TextView kucun = (TextView) view.findViewById(R.id.hub_select_show_et);
		kucun.setText(TextUtils.isEmpty(childItems.optString("inventoryAmount")) ? "" : "库存:" + childItems.optString("inventoryAmount"));
		ImageView hub_select_show_pic = (ImageView) view
				.findViewById(R.id.hub_select_show_pic);
		RelativeLayout select = (RelativeLayout) view
				.findViewById(R.id.id_select);
		// The listener is set on every bind and replaces the one left on a recycled cell, so a tap
		// opens the item currently shown. The product id travels under the extra key childItemId.
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailPageActivity.class);
				intent.putExtra("childItemId",
						childItems.optString("productId"));
				context.startActivity(intent);
			}
		});

		ImageLoader.getInstance().displayImage(childItems.optString("colorImage"),
				hub_select_show_pic, VolleyUtil.options);
		return view;
	}

}
