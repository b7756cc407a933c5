/*
 * Reads the screen size in pixels from the resources' display metrics and converts dp to px.
 */
package com.ralsazo.chebymall.util;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class ImageResolutionUtil {

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // plus 0.5 gives 28px.
        return (int) (dpValue * scale + 0.5f);
    }
}
