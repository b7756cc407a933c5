/*
 * Fills a grid of hub variants from JSON objects, one layout_hub_select_gridview cell per object.
 * There is no view holder: each getView call looks up every child view again with findViewById and
 * sets both the fixed labels and the item's values. It then attaches a fresh click listener to the
 * id_select view, which opens DetailPageActivity for that item. The picture is loaded through the
 * Universal Image Loader singleton with the shared VolleyUtil options.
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

public class HubSelectAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> list;

	public HubSelectAdapter(Context context, List<JSONObject> list) {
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
	public View getView(int position, View v, ViewGroup parent) {
		// Declared final so that the click listener created below can capture it.
		final JSONObject childItems = list.get(position);
		// A recycled v is bound again, so its text, image and click target are this position's.
		if(v==null){
			v = LayoutInflater.from(context).inflate(R.layout.layout_hub_select_gridview, null);
		}
		TextView title = (TextView) v.findViewById(R.id.hub_select_show_title);
		title.setText(childItems.optString("title"));
		TextView color = (TextView) v.findViewById(R.id.hub_select_show_color);
		// optString never returns null, so this test only tells an empty color, which shows no
		// text, as in the layout.
		if(childItems.optString("color")!=null&&!"".equals(childItems.optString("color"))){
			color.setText("颜色:"+childItems.optString("color"));
		}else{
			color.setText("");
		}
		TextView pcd_title = (TextView) v.findViewById(R.id.hub_select_show_pcd_title);
		// The label views get their text on every bind; that text is the same for every item.
		pcd_title.setText("PCD:");
		TextView pcd = (TextView) v.findViewById(R.id.hub_select_show_pcd);
		pcd.setText(childItems.optString("pcd"));
		TextView et_title = (TextView) v.findViewById(R.id.hub_select_show_et_title);
		et_title.setText("幅数：");
		TextView et = (TextView) v.findViewById(R.id.hub_select_show_et);
		// The et view shows the banner field, under the label set just above it.
		et.setText(childItems.optString("banner"));
		TextView cb_title = (TextView) v.findViewById(R.id.hub_select_show_cb_title);
		cb_title.setText("CB:\n库存:");
		TextView cb = (TextView) v.findViewById(R.id.hub_select_show_cb);
		// Two lines, the cb value and then the inventory count, matching the two-line label set on
		// cb_title. A missing key leaves its line empty.
		cb.setText(childItems.optString("cb") + "\n" + childItems.optString("inventoryAmount") );
		TextView price = (TextView) v.findViewById(R.id.hub_select_show_price);
		price.setText(childItems.optString("price"));
		ImageView pic = (ImageView) v.findViewById(R.id.hub_select_show_pic);
		View ls=v.findViewById(R.id.id_select);
		// The listener captures this position's childItems, so a click opens the item the cell
		// shows. The id travels under the key childItemId.
		ls.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailPageActivity.class);
				intent.putExtra("childItemId", childItems.optString("id"));
				context.startActivity(intent);
			}
		});
		// The loader is asked for this cell's colorImage on every bind, so a recycled cell is
		// pointed at its new picture.
		ImageLoader.getInstance().displayImage(childItems.optString("colorImage"), pic, VolleyUtil.options);
		return v;
	}
}
