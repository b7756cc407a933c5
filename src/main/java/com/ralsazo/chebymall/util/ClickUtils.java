/*
 * Reports a click as fast when it comes within 2000 ms of the last accepted click. Fast clicks do
 * not move the timer, so rapid tapping stays blocked until 2 s after the last accepted one.
 */
package com.ralsazo.chebymall.util;

public class ClickUtils {

    private static long lastClickTime;

    //判断是否快速点击，2s内
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
