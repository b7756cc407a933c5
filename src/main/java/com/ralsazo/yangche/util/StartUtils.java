package com.ralsazo.yangche.util;

import android.app.Activity;

/**
 * 跳转辅助类
 */
public class StartUtils {

    /**
     * 跳转论坛
     */
    public static void startForum(Activity activity) {
    }

    /**
     * 跳转问答
     */
    public static void startConsult(Activity activity) {
    }

    /**
     * 跳转知识库
     */
    public static void startZhishiku(Activity activity) {
    }
}
