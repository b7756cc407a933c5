/*
 * Shows browsing-history entries, stored as JSONObjects, in reverse list order, so the last
 * element appears at the top. Each row shows an image, title and price read with optString, which
 * yields an empty string for missing keys. A tap opens DetailPageActivity with the entry's
 * "productId". A long press asks for confirmation, then removes the entry from the in-memory list
 * and from HistoryDao and refreshes the list.
 */
package com.ralsazo.chebymall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.model.HistoryDao;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class HistoryAdapter extends BaseAdapter {
	private Activity context;
	private List<JSONObject> list;
	HistoryDao historyDao;

	public HistoryAdapter(Activity ct, List<JSONObject> l) {
		context = ct;
		list = l;
		// Used only for deleting entries by product id when a removal is confirmed.
		historyDao = new HistoryDao(context);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collection_cell, null);
			viewHolder = new ViewHolder();
			// The shared collection_cell layout has a bottom line and reviews area that history
			// rows hide; this is done only at inflation, since the GONE state stays with the
			// recycled view.
			convertView.findViewById(R.id.bottomline).setVisibility(View.GONE);
			convertView.findViewById(R.id.collection_reviews).setVisibility(View.GONE);
			viewHolder.item = convertView;
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.collection_title);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.collection_price);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.collection_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Items are shown newest first
		final JSONObject itemData = list.get(list.size() - position - 1);
		// The reversed index maps, for a list of 5 entries, position 0 to index 4 and position 4
		// to index 0.
		ImageLoader.getInstance().displayImage(itemData.optString("imageUrl"),
				viewHolder.image, VolleyUtil.options);
		viewHolder.name.setText(itemData.optString("title"));
		viewHolder.price.setText(itemData.optString("price"));
		viewHolder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailPageActivity.class);
				intent.putExtra("childItemId", itemData.optString("productId"));
				context.startActivity(intent);
			}
		});
		viewHolder.item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The first listener deletes the entry and the second one, for cancel, does
				// nothing; returning true consumes the long press so the normal click does not
				// also fire.
				DialogUtil.showCustomMsgDialog(context, "确认", "取消", "是否删除记录？",
				        new DialogListener() {

					        @Override
					        public void onClick() {
						        // Uses the same reversed index as the bind, so with 5 entries a
						        // long press on position 1 removes index 3. notifyDataSetChanged
						        // then rebinds rows, so the captured positions are refreshed.
						        list.remove(list.size() - position - 1);
						        historyDao.deleteItem(itemData
						                .optString("productId"));
						        notifyDataSetChanged();
					        }
				        }, new DialogListener() {

					        @Override
					        public void onClick() {
					        }
				        });

				return true;
			}
		});
		return convertView;
	}

	public class ViewHolder {
		View item;
		TextView name;
		TextView price;
		ImageView image;
		String id;
	}
}
