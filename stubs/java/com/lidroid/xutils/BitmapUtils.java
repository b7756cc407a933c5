// A small replacement for xUtils 2's BitmapUtils: shows a URL or a local file in a view,
// handing the loading on to Universal Image Loader.
package com.lidroid.xutils;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.cache.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

	private final Context context;
	private final String diskCachePath;
	private int loadingImage;
	private int loadFailedImage;
	private FileNameGenerator fileNameGenerator;

	public BitmapUtils(Context context) {
		this(context, null);
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.diskCachePath = diskCachePath != null ? diskCachePath
				: new File(this.context.getCacheDir(), "xBitmapCache").getPath();
		// xUtils 不需要初始化, 图片加载交给 Universal Image Loader
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.context));
		}
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDiskCacheFileNameGenerator(FileNameGenerator generator) {
		fileNameGenerator = generator;
		return this;
	}

	/** 缓存目录下按文件名生成器命名的文件, 不存在时为 null */
	public File getBitmapFileFromDiskCache(String uri) {
		if (uri == null) {
			return null;
		}
		String name = fileNameGenerator != null ? fileNameGenerator.generate(uri)
				: String.valueOf(uri.hashCode());
		// Display never hands diskCachePath or the generator to Universal Image Loader, so files
		// appear here only if other code writes them; xUtils caches there.
		File file = new File(diskCachePath, name);
		return file.isFile() ? file : null;
	}

	/** uri 为网址或本地文件路径; ImageView 显示为图片, 其他 View 设为背景 */
	public void display(final View container, String uri) {
		if (container == null) {
			return;
		}
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage).showImageForEmptyUri(loadFailedImage)
				.showImageOnFail(loadFailedImage).cacheInMemory(true).cacheOnDisk(true).build();
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container, options);
		} else {
			// Only a loaded bitmap reaches a non-ImageView's background; xUtils also sets the
			// loading and failure images there.
			ImageLoader.getInstance().loadImage(uri, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), loadedImage));
				}
			});
		}
	}
}
