/*
 * Sums and deletes three folders: the app's internal cache, its external cache and the folder in
 * FileService.openZipDir. getTotalCacheSize adds up the recursive sizes and formats the total, and
 * clearAllCache removes each tree depth-first. Both helpers accept a null or missing folder, so an
 * unavailable external cache adds 0 bytes and is skipped.
 */
package com.ralsazo.chebymall.util;

import android.content.Context;

import com.ralsazo.chebymall.offline.FileService;

import java.io.File;

/**
 * 缓存大小的统计与清除：内部缓存、外部缓存及离线图片目录
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        cacheSize += getFolderSize(context.getExternalCacheDir());
        cacheSize += getFolderSize(FileService.openZipDir);
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
        deleteDir(FileService.openZipDir);
    }

    /**
     * Children go before the folder itself because File.delete fails on a non-empty directory; the
     * root folder is removed as well.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir.delete();
    }

    /**
     * A plain file adds its length; listFiles returns null on an I/O error, which adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** 如 0K、12.50KB、3.20MB */
    private static String getFormatSize(double size) {
        // For example 2,621,440 bytes is 2560 KB, then 2.5 MB, which is below 1 GB, so the result
        // is "2.50MB"; anything under 1024 bytes gives "0K".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return StringUtil.formateDouble(kiloByte + "") + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return StringUtil.formateDouble(megaByte + "") + "MB";
        }
        return StringUtil.formateDouble(gigaByte + "") + "GB";
    }
}
