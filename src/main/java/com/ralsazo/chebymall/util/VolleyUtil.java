package com.ralsazo.chebymall.util;

import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Volley 请求及图片加载的公共配置
 */
public class VolleyUtil {
    // 商品图片
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // 头像、图标
    public static DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    // 10 秒超时，不重发（避免重复提交）
    public static RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
}
