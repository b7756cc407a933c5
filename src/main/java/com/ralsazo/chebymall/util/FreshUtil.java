/*
 * Holds process-wide static state that any class can read or replace: a re-created flag (starts
 * true), a resume countdown, and the shopping cart data.
 */
package com.ralsazo.chebymall.util;

import org.json.JSONObject;

public class FreshUtil {

    static boolean isReCreated = true;
    static int leftResumeTime = 0;// Fragment的距离激活的resume时间
    /**
     * 购物车的数据缓存
     */
    static JSONObject shoppingData = new JSONObject();

    public static boolean isReCreated() {
        return isReCreated;
    }

    public static void setIsReCreated(boolean isReCreated) {
        FreshUtil.isReCreated = isReCreated;
    }

    public static int getLeftResumeTime() {
        return leftResumeTime;
    }

    public static void setLeftResumeTime(int leftResumeTime) {
        // Negative values are clamped, so setLeftResumeTime(-3) stores 0, and the stored value is
        // never below zero.
        FreshUtil.leftResumeTime = leftResumeTime < 0 ? 0 : leftResumeTime;
    }

    public static JSONObject getShoppingData() {
        return shoppingData;
    }

    public static void setShoppingData(JSONObject shoppingData) {
        // Replaces the shared cart object; callers holding the old reference keep the stale copy.
        FreshUtil.shoppingData = shoppingData;
    }
}
