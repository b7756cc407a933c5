/*
 * Feeds a grid of album images to an AdapterView: each cell loads the item's local thumbnail
 * through the shared ImageLoader with VolleyUtil.options, and shows the selected tag only while
 * the item's isSelected flag is set. The list is held by reference, so changes to it appear once
 * the owner calls notifyDataSetChanged.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.ImageItem;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册图片网格，已选的显示勾选标记
 */
public class ImageGridAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, not copied; a null list gives an empty grid.
	 */
	private List<ImageItem> mDataList;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false);
		}
		ImageItem item = mDataList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, image, VolleyUtil.options);
		// Set in both states because a recycled cell keeps the visibility of the item it showed
		// last.
		convertView.findViewById(R.id.selected_tag).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
