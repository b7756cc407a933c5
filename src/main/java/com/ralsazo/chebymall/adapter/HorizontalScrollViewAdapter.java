/*
 * Builds image views for a row of product thumbnails from a list of URLs. It has adapter-style
 * methods but is not a platform adapter, so its caller asks for the count and the views itself.
 * The four-argument constructor also sets an order id and an index. When an order id is set, each
 * thumbnail opens OrderDetailActivity for that order.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsazo.chebymall.activity.OrderDetailActivity;
import com.ralsazo.chebymall.util.ImageResolutionUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单中商品图片的横向列表；带订单号时点图片进入订单详情
 */
public class HorizontalScrollViewAdapter {
	private Context mContext;
	private List<String> mUrls;
	private String orderId;
	/**
	 * Passed on as the "index" extra. It is 0 when the two-argument constructor is used.
	 */
	private int index;

	public HorizontalScrollViewAdapter(Context context, List<String> urls) {
		this.mContext = context;
		this.mUrls = urls;
	}

	public HorizontalScrollViewAdapter(Context context, List urls, String orderId, int index) {
		this(context, urls);
		this.orderId = orderId;
		this.index = index;
	}

	public int getCount() {
		// A null list counts as empty.
		return mUrls == null ? 0 : mUrls.size();
	}

	public String getItem(int position) {
		return mUrls.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is created on every call; convertView and parent are ignored.
		ImageView imageView = new ImageView(mContext);
		// Each thumbnail is 70 dp square with a 5 dp gap on its right, converted to pixels for the
		// screen's density.
		int size = ImageResolutionUtil.dip2px(mContext, 70);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = ImageResolutionUtil.dip2px(mContext, 5);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(getItem(position), imageView, VolleyUtil.options);
		// Without an order id the images get no click listener.
		if (orderId != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent orderInfo = new Intent(mContext, OrderDetailActivity.class);
					orderInfo.putExtra("index", index);
					orderInfo.putExtra("orderNum", orderId);
					mContext.startActivity(orderInfo);
				}
			});
		}
		return imageView;
	}
}
