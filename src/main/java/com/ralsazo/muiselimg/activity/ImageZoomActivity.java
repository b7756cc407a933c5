/*
 * Pages through the images named in the ToolUtils.key extra, one full view per page, starting at
 * the EXTRA_CURRENT_IMG_POSITION index; a tap on any image closes the screen.
 */
package com.ralsazo.muiselimg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsazo.chat.R;
import com.ralsazo.muiselimg.utils.ToolUtils;

import java.util.List;

/**
 * 看大图：左右滑动浏览 ToolUtils.key 中的图片（本地路径或网址），从 EXTRA_CURRENT_IMG_POSITION 开始，点击关闭
 */
public class ImageZoomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mui_image_zoom);
		// A missing extra gives an empty list and so an empty pager.
		final List<String> images = ToolUtils.String4List(getIntent().getStringExtra(ToolUtils.key));
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself, so a page and its view match by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImageZoomActivity.this);
				String path = images.get(position);
				// 本地文件加上file://才能由ImageLoader加载
				ImageLoader.getInstance().displayImage(path.startsWith("/") ? "file://" + path : path, imageView, ToolUtils.options);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that leave the pager's kept range are removed from the container.
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the index applies to the loaded list; the default is the first
		// image.
		pager.setCurrentItem(getIntent().getIntExtra("EXTRA_CURRENT_IMG_POSITION", 0));
	}
}
