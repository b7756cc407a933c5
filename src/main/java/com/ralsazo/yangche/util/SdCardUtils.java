/*
 * Reports whether external storage is mounted and returns its root directory, or null when it is
 * not mounted; the private constructor leaves only these static methods.
 */
package com.ralsazo.yangche.util;

import android.os.Environment;

import java.io.File;

/**
 * SD卡<br>
 */
public final class SdCardUtils {
    private SdCardUtils() {
    }

    /**
     * 判断SDCard是否存在<br>
     */
    public static boolean exists() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 获取SD卡根目录<br>
     */
    public static File getRootPath() {
        String status = Environment.getExternalStorageState();
        // A read-only mount fails this test.
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        }
        return null;
    }

}
