/*
 * Holds one process-wide Volley request queue and an image loader backed by an in-memory LRU
 * bitmap cache. init must run before any other call, since the getters throw until it has.
 * Requests can be tagged on add so they can later be cancelled together by tag.
 */
package com.ralsazo.dataprocess.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求队列和图片加载器(整个应用一份)
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private RequestManager() {
	}

	/** 多次调用只初始化一次 */
	public static synchronized void init(Context context) {
		// A second init call returns here and keeps the first queue and cache.
		if (mRequestQueue != null) {
			return;
		}
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// 图片内存缓存: 可用内存的1/8
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Row bytes times height gives each bitmap's size in bytes, the same unit as
					// cacheSize, so eviction starts once the cached bitmaps exceed that total.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};

			@Override
			public Bitmap getBitmap(String url) {
				// Keyed by url: a miss returns null and makes the loader fetch the image.
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		}
		return mRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves the request untagged, so cancelAll with any tag will not reach it.
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	public static void cancelAll(Object tag) {
		// Volley rejects a null tag here with IllegalArgumentException.
		getRequestQueue().cancelAll(tag);
	}

	public static ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			throw new IllegalStateException("ImageLoader not initialized");
		}
		return mImageLoader;
	}
}
