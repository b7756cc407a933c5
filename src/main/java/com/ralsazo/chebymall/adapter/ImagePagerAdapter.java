/*
 * Backs a ViewPager whose pages are an array of ImageViews, each bound to the URL at the same
 * index. Loads start in the constructor and in setImageURLses, all through one shared listener. A
 * cancelled load, or the first failure of a URL, posts a message whose handler finds that URL's
 * index and loads the view again. To change the images, call setImageViews with the new count
 * before setImageURLses, because the latter indexes imageViews by URL position. onStop clears the
 * context, the listener and any pending retries.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.chebymall.listener.ImageOnClickListener;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Pager over prebuilt ImageViews. An image that is cancelled, or fails for the first time, is
 * loaded again through a handler.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context				mContext;
	private ImageView[]			imageViews;
	private String[]			imageURLses;
	private ImageLoadingListener	imageLoadingListener;
	private ImageOnClickListener imageOnClickListener;
	/**
	 * URLs that have failed once. Entries are never removed, so each URL gets at most one retry
	 * after a failure.
	 */
	private Set<String>			failedURLs	= new HashSet<String>();

	public ImagePagerAdapter(Context context, ImageView[] views, String[] imageURLses) {
		mContext = context;
		imageViews = views;
		this.imageURLses = imageURLses;
		// The cancel callback and the first failure of each URL post the image URL to loadImageFailHandler.
		// The handler calls reloadImage on its own thread.
		imageLoadingListener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// Cancellations are not recorded in failedURLs, so every cancel leads to a reload.
				super.onLoadingCancelled(imageUri, view);
				// 取消加载图片
				LogUtils.e("Cancelled", imageUri);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("imageURL", imageUri);
				message.setData(bundle);
				loadImageFailHandler.sendMessage(message);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				// 显示图片失败
				if (!failedURLs.add(imageUri)) {
					return;
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("imageURL", imageUri);
				message.setData(bundle);
				loadImageFailHandler.sendMessage(message);
			}
		};
		// 加载图片
		for (int i = 0; i < views.length; i++) {
			ImageView imageView = views[i];
			ImageLoader.getInstance().displayImage(imageURLses[i], imageView, VolleyUtil.options, imageLoadingListener);
		}
	}

	@Override
	public int getCount() {
		return imageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = imageViews[position];
		container.addView(view);
		// Overwritten on each page creation; each view keeps its own listener instance.
		imageOnClickListener = new ImageOnClickListener(position, mContext, imageURLses);
		view.setOnClickListener(imageOnClickListener);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; // 强制重绘
	}

	public void setImageViews(int length) {
		// Views are rebuilt only when the count changes, and new views stay blank until
		// setImageURLses loads them. A call with the same count keeps the existing views and their
		// images.
		if (imageViews == null || imageViews.length != length) {
			imageViews = new ImageView[length];
			for (int i = 0; i < length; i++) {
				imageViews[i] = new ImageView(mContext);
			}
		}
	}

	public void setImageURLses(String[] imageURLses) {
		this.imageURLses = imageURLses;
		// 加载图片
		for (int i = 0; i < imageURLses.length; i++) {
			ImageView imageView = imageViews[i];
			ImageLoader.getInstance().displayImage(imageURLses[i], imageView, VolleyUtil.options,
					imageLoadingListener);
		}

	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before the
	 * constructor starts any load. The no-argument Handler binds to the looper of the thread that
	 * creates the adapter.
	 */
	private Handler	loadImageFailHandler	= new Handler() {
												@Override
												public void handleMessage(Message msg) {
													super.handleMessage(msg);
													Bundle bundle = msg.getData();
													// 重新加载
													reloadImage(bundle.getString("imageURL"));

												}
											};

	private void reloadImage(String URL) {
		int i = 0;
		// 找到索引
		for (i = 0; i < imageURLses.length; i++) {
			LogUtils.e("reloadImage", imageURLses[i]);
			if (URL.equals(imageURLses[i])) {
				break;
			}
		}
		if (i >= 0 && i < imageURLses.length) {
			ImageView imageView = imageViews[i];
			ImageLoader.getInstance().displayImage(URL, imageView, VolleyUtil.options, imageLoadingListener);
		}

	}

	public void onStop() {
		mContext = null;
		imageLoadingListener = null;
		// Passing null removes every pending message, so no queued retry runs after stop.
		loadImageFailHandler.removeCallbacksAndMessages(null);
	}

}
