/*
 * Pages through a fixed array of ImageViews, one per URL, loading each picture with xUtils
 * BitmapUtils over a disk cache in the external storage directory. instantiateItem loads the
 * page's image, adds the prebuilt view and attaches a click listener. destroyItem only detaches
 * the view, so the same view object returns with its page. getCount follows urls, so the views
 * array must be at least as long.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.chebymall.listener.ImageOnClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;

/**
 * 商品图片集PagerAdapter
 */
public class ImagePageAdapter extends PagerAdapter {

	Context context;
	ImageView imageViews[];
	String[] urls;
	String cachePath;
	BitmapUtils bitmapUtils;

	public ImagePageAdapter(Context context, ImageView[] views, String[] urls) {
		this.context = context;
		this.imageViews = views;
		this.urls = urls;
		/**
		 * 实例化BitmapUtils 并设定缓存文件位置
		 */
		cachePath = Environment.getExternalStorageDirectory() + "/cacheFileDir";
		bitmapUtils = new BitmapUtils(context, cachePath);
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page whenever the data set
		// changes.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 获取当前的View
		ImageView iv = imageViews[position];
		// 获取当前的路径
		String currentURL = urls[position];
		// 加载图片
		getBitmap(iv, currentURL);
		// 导入imageView
		container.addView(iv);

		imageOnClickListener = new ImageOnClickListener(position, context, urls);
		iv.setOnClickListener(imageOnClickListener);
		return iv;
	}

	/**
	 * Holds only the listener of the page instantiated last; each view keeps its own instance.
	 */
	private ImageOnClickListener imageOnClickListener;

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 根据路径 加载网络或是本地图片
	 */
	public void getBitmap(final View v, String url) {
		// The generator strips the cache directory prefix, so the key cachePath + "/" + url maps
		// to the file name url. With url "a.jpg", the lookup below checks for a cached file named
		// "a.jpg".
		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
			public String generate(String imageUri) {
				String prefix = cachePath + "/";
				return imageUri.startsWith(prefix) ? imageUri.substring(prefix.length()) : imageUri;
			}
		});
		File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" + url);
		// With no cached file the URL itself is loaded; otherwise the cache-prefixed path is
		// displayed.
		if (bitmapFileFromDiskCache == null) {
			bitmapUtils.display(v, url);
		} else {
			bitmapUtils.display(v, cachePath + "/" + url);
		}
	}

}
