/*
 * Posts a new topic with token, section id, title, content and an optional original_url as form
 * pairs, and parses the reply with CreateTopicParse. The pairs are built once in the constructor
 * and the same list is handed to the fetcher on every call to createFetcherAndParser.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.jfinalbbs.api.parse.CreateTopicParse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateTopicDataProcess extends DataProcess {

	private static final String url = "http://bbs.example/api/topic/create";
	private static final HttpRequestType type = HttpRequestType.POST;

	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	private Activity activity;
	private String token;
	private String title;
	private String sid;
	private String content;
	private String original_url;

	public CreateTopicDataProcess(Activity activity, String token, String title, String sid, String content, String original_url) {
		this.activity = activity;
		this.token = token;
		this.title = title;
		this.sid = sid;
		this.content = content;
		this.original_url = original_url;
		addNameValuePair();
	}

	private void addNameValuePair() {
		// token and sid are always added; original_url only when non-null and non-empty.
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("sid", sid));
		
		if (!TextUtils.isEmpty(original_url)) {
			nameValuePairs.add(new BasicNameValuePair("original_url", original_url));
		}

		try {
			// Title and content are recoded the same way as elsewhere: default-charset bytes read
			// back one byte per ISO-8859-1 character. Both conversions share one try, so if either
			// throws, neither title nor content is added.
			String title_iso = new String(title.getBytes(), "ISO-8859-1");
			String content_iso = new String(content.getBytes(), "ISO-8859-1");
			nameValuePairs.add(new BasicNameValuePair("title", title_iso));
			nameValuePairs.add(new BasicNameValuePair("content", content_iso));

		} catch (UnsupportedEncodingException e) {
			LogUtils.i("CreateTopicDataProcess", "转化iso异常", e);
		}

	}

	@Override
	public void createFetcherAndParser() {
		// Fetcher and parser exist only after a call made while the network is available.
		if (isNetworkAvailable(activity)) {

			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, nameValuePairs);
			parser = new CreateTopicParse();
		}
	}
}
