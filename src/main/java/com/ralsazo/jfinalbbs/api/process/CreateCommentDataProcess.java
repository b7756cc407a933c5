/*
 * Posts a new reply to a topic as form pairs built once in the constructor and parses the answer
 * with CreateCommentReturnParse. The quote pair is optional, and the content is recoded before
 * sending.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.jfinalbbs.api.parse.CreateCommentReturnParse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateCommentDataProcess extends DataProcess {

	private static final String url = "http://bbs.example/api/reply/create";
	private static final HttpRequestType type = HttpRequestType.POST;

	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	private Activity activity;
	private String token;
	private String tid;
	private String content;
	private String quote;

	public CreateCommentDataProcess(Activity activity, String token, String tid, String content, String quote) {
		this.activity = activity;
		this.token = token;
		this.tid = tid;
		this.content = content;
		this.quote = quote;
		addNameValuePair();
	}

	private void addNameValuePair() {
		// Pairs go in the order token, tid, optional quote, content; quote is sent only when
		// non-null and non-empty.
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("tid", tid));
		if (!TextUtils.isEmpty(quote)) {
			nameValuePairs.add(new BasicNameValuePair("quote", quote));
		}
		try {
			// The content is encoded with the platform default charset and each byte is read back
			// as one ISO-8859-1 character; with UTF-8 as default, é becomes the two characters Ã
			// and ©, so the byte values pass through unchanged. If this throws, the content pair
			// is left out.
			String content_iso = new String(content.getBytes(), "ISO-8859-1");
			nameValuePairs.add(new BasicNameValuePair("content", content_iso));
		} catch (UnsupportedEncodingException e) {
			LogUtils.i("CreateCommentDataProcess", "转化iso异常", e);
		}
	}

	@Override
	public void createFetcherAndParser() {
		// Without a network this sets neither fetcher nor parser.
		if (isNetworkAvailable(activity)) {

			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, nameValuePairs);
			parser = new CreateCommentReturnParse();
		}
	}
}
