// A small replacement for xUtils 2's HttpUtils: downloads a URL to a file on a worker thread and
// reports the end to its RequestCallBack on the main thread.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns no handle to cancel with and reports no progress, while xUtils returns an
	 * HttpHandler and calls onStart and onLoading.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					final int code = conn.getResponseCode();
					if (code >= 300) {
						fail(callBack, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
						return;
					}
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					final ResponseInfo<File> info = new ResponseInfo<File>(code, file);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (Exception e) {
					file.delete();
					fail(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void fail(final RequestCallBack<File> callBack, final HttpException error, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
