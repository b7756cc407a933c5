/*
 * Shared helpers for the image picker: the intent key and request code, image loader display
 * options, splitting joined paths and shrinking an image file before upload.
 */
package com.ralsazo.muiselimg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsazo.muiselimg.activity.ImageSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 多选图片工具：相册选图、路径拼接与拆分、图片压缩、图片显示参数
 */
public class ToolUtils {
	/** 选图结果、看大图时传递图片路径的键，多个路径以";"连接 */
	public static String key = "images";
	/** 选图的请求码 */
	public static final int REQUEST_GALLERY = 0x2;

	/**
	 * Caches in memory and on disk, honors EXIF rotation, downsamples by powers of two and decodes
	 * to RGB_565, two bytes per pixel without alpha.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打开相册选图，最多选 max 张；结果以 RESULT_OK 返回，路径在 key 中
	 */
	public static void selectFromGallery(Activity activity, int max) {
		Intent intent = new Intent(activity, ImageSelectActivity.class);
		intent.putExtra("MAX_IMAGE_SIZE", max);
		// The result arrives in the caller's onActivityResult with REQUEST_GALLERY.
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/** 把";"连接的路径拆成列表，空串得到空列表 */
	public static List<String> String4List(String str) {
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(str)) {
			// split drops trailing empty pieces, so a;b; gives two paths while a;;b keeps an empty
			// middle one.
			for (String path : str.split(";")) {
				list.add(path);
			}
		}
		return list;
	}

	/**
	 * 按比例缩小图片（长边约320像素），写到缓存目录中的新文件并返回它；原图不变。
	 * 图片无法读取或写入时返回原文件。
	 */
	public static File ratio(String filePath) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			// Integer division of the longer side by 320, e.g. 4000x3000 gives 12; the decoder
			// rounds this down to 8, giving about 500x375.
			int sampleSize = Math.max(opts.outWidth, opts.outHeight) / 320;
			opts.inJustDecodeBounds = false;
			// Sides under 320 give 0, which becomes 1 so the image decodes at full size.
			opts.inSampleSize = sampleSize <= 0 ? 1 : sampleSize;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
			if (bitmap == null) {
				return new File(filePath);
			}
			// Written to the system temp directory as PNG; the quality value is ignored for PNG.
			File copy = File.createTempFile("ratio", ".png");
			FileOutputStream out = new FileOutputStream(copy);
			bitmap.compress(CompressFormat.PNG, 100, out);
			out.close();
			bitmap.recycle();
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new File(filePath);
	}
}
