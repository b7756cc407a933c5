/*
 * Supplies drawables for img tags when Html renders into a TextView: getDrawable returns a
 * placeholder wrapper at once, and Universal Image Loader fetches the image in the background.
 * When the bitmap arrives, it is scaled down to fit the TextView's content width, swapped into the
 * wrapper, and the text is set again so the layout picks up the new size.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html 中 img 的图片获取：先显示默认图，网络图片取到后换上并刷新 TextView
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private TextView textView;
	private Drawable defaultDrawable;

	public HtmlImageGetter(TextView textView, Drawable defaultDrawable) {
		this.textView = textView;
		this.defaultDrawable = defaultDrawable;
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable urlDrawable = new UrlDrawable();
		urlDrawable.drawable = defaultDrawable;
		// The wrapper starts at the default image's size, which is the space Html reserves until
		// the real image arrives.
		urlDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// On a null bitmap the placeholder stays.
				if (loadedImage == null) {
					return;
				}
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// 宽于 TextView 的图片按比例缩到 TextView 的宽度
				int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					// Height is scaled before width is overwritten, e.g. a 1000x600 image in a 500
					// px wide view gives 600*500/1000 = 300, so 500x300.
					height = height * maxWidth / width;
					width = maxWidth;
				}
				Drawable drawable = new BitmapDrawable(textView.getResources(), loadedImage);
				drawable.setBounds(0, 0, width, height);
				urlDrawable.drawable = drawable;
				// Both bounds change: the wrapper's bounds set the space the layout reserves, the
				// inner drawable's bounds set where it paints.
				urlDrawable.setBounds(0, 0, width, height);
				// 重新设置文字，让 TextView 按图片的新尺寸重新排版
				textView.setText(textView.getText());
			}
		});
		return urlDrawable;
	}

	private static class UrlDrawable extends BitmapDrawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			// draw delegates to whatever inner drawable is current, so swapping the field changes
			// what is painted.
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
