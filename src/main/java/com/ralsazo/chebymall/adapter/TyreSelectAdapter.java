/*
 * Fills tyre grid cells using the hub selection grid layout and overwrites its label views with
 * labels for the treadWidth, flatRatio, size and inventoryAmount values. Every getView call looks
 * up the child views again and rebinds the click listener that opens DetailPageActivity for the
 * tapped tyre. It then starts the image load with the shared VolleyUtil options.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class TyreSelectAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;

	public TyreSelectAdapter(Context context, List<JSONObject> list) {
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
		// Final so the click handler opens the item bound at this position, not one bound later to
		// a recycled cell.
		final JSONObject childItems = list.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_hub_select_gridview, null);
		}
		TextView title = (TextView) view
				.findViewById(R.id.hub_select_show_title);
		title.setText(childItems.optString("title"));
		TextView color = (TextView) view
				.findViewById(R.id.hub_select_show_color);
		// The label is written even when color is missing, in which case optString supplies an
		// empty value after it.
		color.setText("颜色:" + childItems.optString("color"));
		TextView pcd_title = (TextView) view
				.findViewById(R.id.hub_select_show_pcd_title);
		// Label texts are rewritten on every bind instead of being taken from the layout as
		// inflated.
		pcd_title.setText("胎面宽:");
		TextView pcd = (TextView) view.findViewById(R.id.hub_select_show_pcd);
		pcd.setText(childItems.optString("treadWidth"));

		TextView et_title = (TextView) view
				.findViewById(R.id.hub_select_show_et_title);
		et_title.setText("扁平比:");
		TextView et = (TextView) view.findViewById(R.id.hub_select_show_et);
		et.setText(childItems.optString("flatRatio"));

		TextView cb_title = (TextView) view
				.findViewById(R.id.hub_select_show_cb_title);
		// The title view and the value view each hold two lines joined by a newline, so the first
		// label pairs with size and the second with inventoryAmount.
		cb_title.setText("直径:\n库存:");
		TextView cb = (TextView) view.findViewById(R.id.hub_select_show_cb);
		cb.setText(childItems.optString("size") + "\n"
				+ childItems.optString("inventoryAmount"));

		TextView price = (TextView) view
				.findViewById(R.id.hub_select_show_price);
		price.setText(childItems.optString("price"));
		ImageView hub_select_show_pic = (ImageView) view
				.findViewById(R.id.hub_select_show_pic);
		View select = view.findViewById(R.id.id_select);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DetailPageActivity.class);
				// The detail screen gets the item's id field under the childItemId key;
				// SearchShowAdapter sends productId under that same key.
				intent.putExtra("childItemId", childItems.optString("id"));
				context.startActivity(intent);
			}
		});

		ImageLoader.getInstance().displayImage(childItems.optString("colorImage"),
				hub_select_show_pic, VolleyUtil.options);
		return view;
	}

}
