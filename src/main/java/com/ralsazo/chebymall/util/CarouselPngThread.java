/*
 * Downloads one carousel ad image on a background thread and passes it to the UI thread. run opens
 * the URL at urls[position] and decodes the stream downsampled. It wraps the bitmap, position and
 * evaPosition in a BitmapOnPosition and posts that through the handler. An exception thrown before
 * the send means no message is posted, and the stream is closed either way.
 */
package com.ralsazo.chebymall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.ralsazo.chebymall.model.BitmapOnPosition;
import com.ralsazo.dataprocess.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CarouselPngThread extends Thread {

	int position;
	String[] urls;
	Handler handler;
	int evaPosition;

	/**
	 * 
	 *@param position 广告的位置
	 *@param urls 广告图片的地址
	 *@param handler 通知UI线程
	 *@param evaposition 轮播广告的位置
	 */
	public CarouselPngThread(int position, String[] urls, Handler handler,
			int evaposition) {
		this.position = position;
		this.urls = urls;
		this.handler = handler;
		this.evaPosition = evaposition;
	}

	@Override
	public void run() {
		InputStream is = null;
		try {
			is = new URL(urls[position]).openStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A sample size of 4 keeps every fourth pixel in each direction. A 1600x800 source
			// becomes a 400x200 bitmap, about one sixteenth of the memory.
			options.inSampleSize = 4;
			options.inJustDecodeBounds = false;
			Bitmap myBitmap = BitmapFactory.decodeStream(is, null, options);

			// Only obj is filled and what stays 0, so the handler has to cast obj to
			// BitmapOnPosition.
			Message message = new Message();
			BitmapOnPosition bop = new BitmapOnPosition(position, myBitmap,
					evaPosition);
			message.obj = bop;
			handler.sendMessage(message);

		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.e("Exception", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block releases the connection's stream whether decoding succeeded or
			// threw.
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
