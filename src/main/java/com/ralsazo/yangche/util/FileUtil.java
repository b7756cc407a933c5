/*
 * Writes bitmaps to files, checks for files under an app folder on external storage, and copies
 * files. getRalsazoDirectory creates the ralsazo folder under the storage root on demand and
 * returns null when storage is not mounted. Save and existence checks depend on external storage
 * being mounted. Failures are logged or printed and then swallowed, so callers get no signal that
 * a save or copy did not happen.
 */
package com.ralsazo.yangche.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {
    //结构 SD卡中有fengyang文件夹

    private final static String TAG = FileUtil.class.getSimpleName();

    /**
     * 保存图片
     */
    public static void saveBitmap(String filename, Bitmap bitmap) {
        if (!isExternalStorageWritable()) {
            LogUtils.i(TAG, "SD卡不可用，保存失败");
            return;
        }

        if (bitmap != null) {
            try {
                File file = new File(filename);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream outputstream = new FileOutputStream(file);
                try {
                // The format comes from a substring test anywhere in the path, so a path such as
                // dir/png/a.jpg is written as PNG. The quality value of 100 only affects JPEG.
                if (filename.indexOf("png") != -1 || filename.indexOf("PNG") != -1) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputstream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
                }
                outputstream.flush();
                } finally {
                    // Closing in finally releases the stream even when compress or flush throws.
                    // The exception then reaches the catch blocks below.
                    outputstream.close();
                }
            } catch (FileNotFoundException e) {
                LogUtils.i(TAG, e.getMessage());
            } catch (IOException e) {
                LogUtils.i(TAG, e.getMessage());
            }
        }

    }

    /**
     * 是否存在位图
     */
    @SuppressLint("SdCardPath")
    public static boolean isBitmapExists(String filename) {
        // When storage is unavailable, getRalsazoDirectory returns null. The File is then built
        // from filename alone and resolved against the working directory.
        File file = new File(getRalsazoDirectory(), filename);
        // Here filename is taken relative to the ralsazo folder, while saveBitmap takes its
        // filename as a full path.
        return file.exists();
    }

    /**
     * 复制文件
     *
     * @param srcFile
     * @param desFile
     */
    public static void copy(File srcFile, File desFile) {
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
            OutputStream out = new FileOutputStream(desFile);
            try {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, and each pass writes only the bytes filled in that
            // pass, so a last partial block is copied exactly. An existing destination is
            // truncated and overwritten.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            } finally {
                out.close();
            }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制文件
     *
     * @param srcPath
     * @param desPath
     */
    public static void copy(String srcPath, String desPath) {
        File srcFile = new File(srcPath);
        File desFile = new File(desPath);
        copy(srcFile, desFile);
    }


    /**
     * 创建fengyang路径
     */
    public static File getRalsazoDirectory() {
        File file = null;
        File directory = Environment.getExternalStorageDirectory();
        String ralsazo = "ralsazo";
        if (isExternalStorageWritable()) {
            file = new File(directory, ralsazo);
            if (!file.exists()) {
                // mkdir creates only this one level beneath the storage root.
                file.mkdir();
            }
        }
        return file;
    }

    /**
     * 是否可写
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
