/*
 * An image cache in a folder on external storage. readImage decodes a saved file, and
 * downLoadImage fetches a URL on a new thread into that folder. cleardata recursively deletes the
 * contents of the app's internal cache directory, which is a different location.
 */
package com.ralsazo.dataprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件(保存在 sd卡/ralsazo/pic)
 */
public class FileUtils {

	private static File getDir() {
		return new File(Environment.getExternalStorageDirectory(), "ralsazo/pic");
	}

	/** 读取保存的图片, 没有时返回null */
	public static Bitmap readImage(String fileName) {
		File file = new File(getDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		// decodeFile can still return null when the file is not a decodable image.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** 后台下载图片保存为fileName */
	public static void downLoadImage(final String url, final String fileName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = getDir();
					dir.mkdirs();
					// Writes to a .tmp file and renames it only after the full copy, so readImage
					// does not pick up a half-written image under the final name.
					File tmp = new File(dir, fileName + ".tmp");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					try {
						OutputStream out = new FileOutputStream(tmp);
						try {
							byte[] buffer = new byte[8192];
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					tmp.renameTo(new File(dir, fileName));
				} catch (Exception e) {
					LogUtils.i("FileUtils", "下载图片失败", e);
				}
			}
		}).start();
	}

	/** 清除缓存 */
	public static void cleardata(Context context) {
		deleteFiles(context.getCacheDir());
	}

	private static void deleteFiles(File dir) {
		// listFiles returns null for a missing or unreadable directory, which ends that branch
		// quietly.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Directories are emptied first because File.delete fails on a directory that is not
			// empty.
			if (file.isDirectory()) {
				deleteFiles(file);
			}
			file.delete();
		}
	}
}
