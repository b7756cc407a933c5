/*
 * Posts text fields and files to one URL as a multipart/form-data body on a background thread,
 * then hands the response body to the callback on the main thread. doInBackground writes one part
 * per params entry, then one part per files entry, each opened by a random boundary, and finishes
 * with the closing boundary. The reply is read only on HTTP 200. Any other status or any exception
 * leaves the result as the empty string, which the callback receives the same way as an empty
 * reply.
 */
package com.ralsazo.jfinalbbs.api.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ralsazo.dataprocess.LogUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传文字字段和文件，字段名和文件名取 map 的键；
 * 返回的正文在主线程交给 CallBack，失败时为 ""
 */
public class UploadImageTask extends AsyncTask<String, Integer, String> {
	/**
	 * Multipart headers and boundaries must end with CRLF.
	 */
	private static final String LINE_END = "\r\n";
	private String url;
	private Map<String, String> params;
	private Map<String, File> files;
	private CallBack callBack;

	public UploadImageTask(Context context, String url, Map<String, String> params, Map<String, File> files, CallBack callBack) {
		this.url = url;
		this.params = params;
		this.files = files;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... args) {
		LogUtils.i("UploadImageTask", url);
		String result = "";
		HttpURLConnection conn = null;
		try {
			// A random UUID as boundary makes it unlikely to appear inside file bytes, where it
			// would cut a part short.
			String boundary = UUID.randomUUID().toString();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.writeBytes("--" + boundary + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					// Written as UTF-8 bytes because writeBytes keeps only the low byte of each
					// char; a null value becomes an empty part.
					out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					out.writeBytes("--" + boundary + LINE_END);
					// This header goes through getBytes for the same reason, so non-ASCII keys and
					// file names keep their characters.
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
					out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
					InputStream in = new FileInputStream(file);
					try {
						// Copies the file in 8 KB chunks; the finally closes the file stream even
						// when a write fails.
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.writeBytes(LINE_END);
				}
			}
			// The boundary followed by -- closes the body; without it the server cannot tell the
			// last part ended.
			out.writeBytes("--" + boundary + "--" + LINE_END);
			out.flush();
			out.close();
			// Any status other than 200, other 2xx codes included, leaves result empty.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				in.close();
				result = body.toString("UTF-8");
			}
		} catch (Exception e) {
			LogUtils.e("UploadImageTask", e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread; with a null callback the result is dropped.
		if (callBack != null) {
			callBack.parserResult(result);
		}
	}

	/**
	 * 上传结果回调
	 */
	public interface CallBack {
		void parserResult(String result);
	}
}
