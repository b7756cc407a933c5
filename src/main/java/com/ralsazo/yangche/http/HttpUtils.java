/*
 * Performs blocking HTTP calls with HttpURLConnection and returns the body decoded as UTF-8, so it
 * must run off the main thread. GET and POST encode the pairs as UTF-8 form data, in the query
 * string or in the body. An https connection uses VolleySender's client-certificate socket factory
 * when it loads. Each call opens and disconnects its own connection, and a status of 400 or above
 * makes getInputStream throw.
 */
package com.ralsazo.yangche.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.NameValuePair;

import com.ralsazo.request.VolleySender;

/**
 * 同步的HTTP请求, 返回响应文本
 */
public class HttpUtils {

	/**
	 * In milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 10000;

	/**
	 * GET请求, 参数拼接在url后
	 */
	public static String getFromWebByHttpClient(Context context, String url, List<NameValuePair> nameValuePairs) throws Exception {
		String query = format(nameValuePairs);
		if (query.length() > 0) {
			// Example: a url ending a?x=1 with the pair y=2 becomes a?x=1&y=2. A url without ?
			// gets one instead of &. An empty or null list leaves the url unchanged.
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return read(open(url, context));
	}

	/**
	 * POST请求, 表单提交参数
	 */
	public static String PostFromWebByHttpClient(Context context, String url, List<NameValuePair> nameValuePairs) throws Exception {
		// open only configures the connection; nothing goes out until getOutputStream connects.
		HttpURLConnection conn = open(url, context);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		// Uses the same encoding as the GET query. A null list sends an empty body.
		out.write(format(nameValuePairs).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/**
	 * 加密通道的GET请求(参数已在url中)
	 */
	public static String SSLGetData(String url, Context context) throws Exception {
		return read(open(url, context));
	}

	private static HttpURLConnection open(String url, Context context) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection) {// 加密通道: 与 DataProcessApi.TC_CLIENT/KC_CLIENT 同一证书库
			// The factory is rebuilt from the stores on every call, not cached like the Volley
			// queues.
			SSLSocketFactory factory = VolleySender.getSSLSocketFactory(context, "tclient149", "kclient149");
			// A null factory, returned when the stores fail to load, leaves the platform default
			// socket factory in place.
			if (factory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(factory);
			}
		}
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		return conn;
	}

	private static String format(List<NameValuePair> nameValuePairs) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (nameValuePairs != null) {
			for (NameValuePair pair : nameValuePairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: name q with value "a b&c" gives q=a+b%26c.
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The whole body is buffered before decoding, so a multi-byte character split across
			// two reads still decodes intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
			// Runs after the stream is closed, whether reading succeeded or threw, releasing the
			// connection.
			conn.disconnect();
		}
	}
}
