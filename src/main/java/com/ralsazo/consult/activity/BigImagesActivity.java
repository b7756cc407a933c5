/*
 * Displays up to four images in a swipeable pager, starting at the index passed in the intent, and
 * closes when any image is tapped. Pages are built on demand. GIF URLs go to a plain ImageView
 * that Glide loads with loading and error drawables. Other URLs go to a zoomable PhotoView loaded
 * through xUtils BitmapUtils, with a disk cache under external storage.
 */
package com.ralsazo.consult.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralsazo.consult.R;
import com.ralsazo.consult.ui.PhotoView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;

/**
 * 只查看大图的Activity
 *
 */
public class BigImagesActivity extends BaseActivity {
	private ViewPager mPager;
	private PagerAdapter myadapter;
	private String[] urls;
	private int position;
	private String[] four;
	String cachePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		// This cache directory is shared by every BitmapUtils created for a page below.
		cachePath = Environment.getExternalStorageDirectory() + "/chebymall/cacheFileDir";
		urls = (String[]) getIntent().getExtras().get("urls");
		// Arrays longer than three are cut to their first four entries, so getCount never exceeds
		// 4; for example, six URLs give four pages.
		if (urls.length > 3) {
			four = new String[4];
			for (int i = 0; i < 4; i++) {
				four[i] = urls[i];
			}
			urls = four;
		}
		// The start page defaults to 0 when the extra is absent.
		position = getIntent().getIntExtra("position", 0);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 设置page之间间隔的像素距离
		mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
		myadapter = new PagerAdapter() {
			// 销毁
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view mirrors addView in instantiateItem, where the returned page
				// object is the view itself.
				container.removeView((View) object);
			}

			// 初始化
			public Object instantiateItem(ViewGroup container, int position) {
				View v;
				// 判断后缀名并设置不同的控件
				if (!urls[position].endsWith(".gif")) {
					PhotoView mImageView = new PhotoView(BigImagesActivity.this);
					v = mImageView;
					mImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					mImageView.enable();
					mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					final String fileName = new String(urls[position]);
					// A new BitmapUtils is created for every page, and each one points at the same
					// cache directory.
					BitmapUtils bitmapUtils = new BitmapUtils(BigImagesActivity.this, cachePath);
					// Every cache key maps to the full URL string, with characters unsafe in a file name replaced, as its file name.
					bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
						@Override
						public String generate(String data) {
							return fileName.replaceAll("[^A-Za-z0-9._-]", "_");
						}
					});

					// The disk cache is queried with the cache path plus the URL as key. When
					// nothing is found, the image is displayed from the URL; otherwise that same
					// key is passed to display.
					File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" + fileName);

					// 这里加入缓存信息的判断
					if (bitmapFileFromDiskCache == null) {
						bitmapUtils.display(mImageView, urls[position]);
					} else {
						bitmapUtils.display(mImageView, cachePath + "/" + fileName);
					}
					container.addView(mImageView);
				} else {
					v = new ImageView(BigImagesActivity.this);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					Glide.with(BigImagesActivity.this)
							.load(urls[position])
							.placeholder(R.drawable.picloading)
							.error(R.drawable.picerror)
							.into((ImageView) v);
					container.addView(v);
				}
				return v;
			}

			// Returns the number of views available.
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// An identity test is enough because instantiateItem returns the added view as the
				// page object.
				return view == object;
			}

		};
		mPager.setAdapter(myadapter);
		// The start index is applied after the adapter is set, so it selects among the pages the
		// adapter supplies.
		mPager.setCurrentItem(position);
	}
}
