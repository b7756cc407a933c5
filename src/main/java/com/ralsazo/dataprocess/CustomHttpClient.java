/*
 * Blocking HTTP helpers built on HttpURLConnection that return the whole response body as a UTF-8
 * string. The GET variant appends form-encoded pairs to the URL, and the POST variant writes them
 * as an x-www-form-urlencoded body. Both end in read, which buffers the stream and disconnects
 * before rethrowing on failure.
 */
package com.ralsazo.dataprocess;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 同步的HTTP请求, 返回响应文本
 */
public class CustomHttpClient {

	public static String getFromWebByHttpClient(Activity activity, String url, List<NameValuePair> nameValuePairs) throws Exception {
		if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
			// Pairs are form-encoded and joined with &, so a=1 and b="x y" become a=1&b=x+y.
			url = url + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return read(conn);
	}

	public static String PostFromWebByHttpClient(Activity activity, String url, List<NameValuePair> nameValuePairs) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		// setDoOutput must come before getOutputStream; the response is read only after the body
		// is written and the stream is closed.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = null;
		try {
			out = conn.getOutputStream();
			if (nameValuePairs != null) {
				out.write(URLEncodedUtils.format(nameValuePairs, "UTF-8").getBytes("UTF-8"));
			}
		} catch (Exception e) {
			conn.disconnect();
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws Exception {
		InputStream in = null;
		try {
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decodes as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			conn.disconnect();
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
}
