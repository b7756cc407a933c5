/*
 * Feeds store promotion images to a list or grid, one image view per Store. A recycled convertView
 * is reused as it is, and only its image is replaced.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsazo.chebymall.model.Store;
import com.ralsazo.chebymall.util.ImageResolutionUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页第三方店铺推广图
 */
public class ImageAdapter extends BaseAdapter {
	private List<Store> stores;
	private Context context;

	public ImageAdapter(List<Store> stores, Context context) {
		this.stores = stores;
		this.context = context;
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Fills the width at a fixed height of 60 dp. FIT_CENTER keeps the whole picture
			// visible inside that box.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					ImageResolutionUtil.dip2px(context, 60)));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// The image is loaded on every bind, including for recycled views, so a reused view picks
		// up this store's image.
		ImageLoader.getInstance().displayImage(stores.get(position).getStoreImg(), imageView, VolleyUtil.options);
		return imageView;
	}
}
