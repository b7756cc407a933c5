/*
 * Sends a report about a topic, or a reply in it, as a POST of form pairs and yields the server's
 * description text. The reply id and reason are optional and sent only when non-empty; contents
 * and reason are recoded to ISO-8859-1 characters before sending. The pairs are built once in the
 * constructor.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForumReport extends DataProcess {
	private Activity activity;
	private String contents;
	private String tid;
	private String rid;// 可选参数
	private String touid;
	private String fromuid;
	private String reason;// 可选参数

	private static final HttpRequestType type = HttpRequestType.POST;
	private String url = "http://bbs.example/api/topic/report";

	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	public ForumReport(Activity activity, String contents, String tid, String rid, String touid, String fromuid, String reason) {
		this.activity = activity;
		this.contents = contents;
		this.tid = tid;
		this.rid = rid;
		this.touid = touid;
		this.fromuid = fromuid;
		this.reason = reason;
		addNameValuePair();
	}

	private void addNameValuePair() {
		// tid, touid and fromuid are always added, even when null or empty; rid goes between tid
		// and touid only when present.
		nameValuePairs.add(new BasicNameValuePair("tid", tid));

		if (!TextUtils.isEmpty(rid)) {
			nameValuePairs.add(new BasicNameValuePair("rid", rid));
		}
		nameValuePairs.add(new BasicNameValuePair("touid", touid));
		nameValuePairs.add(new BasicNameValuePair("fromuid", fromuid));
		
		try {
			// Contents is encoded in the default charset and read back one byte per character; if
			// this throws, contents is left out but reason is still tried.
			String contents_iso = new String(contents.getBytes(), "ISO-8859-1");
			nameValuePairs.add(new BasicNameValuePair("contents", contents_iso));
		} catch (UnsupportedEncodingException e) {
			LogUtils.i("ForumReport", "contents转成iso异常", e);
		}

		// 举报理由，如果存在就传递
		if (!TextUtils.isEmpty(reason)) {
			try {
				// Same recoding as contents, in its own try so a failure here drops only the
				// reason.
				String reason_iso = new String(reason.getBytes(), "ISO-8859-1");
				nameValuePairs.add(new BasicNameValuePair("reason", reason_iso));
			} catch (UnsupportedEncodingException e) {
				LogUtils.i("ForumReport", "reason转成iso异常", e);
			}
		}
	}

	@Override
	public void createFetcherAndParser() {
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, nameValuePairs);
			
			parser = new JsonObjectParser() {
				// This parser does not check getErrorCode(); it reads description from whatever
				// data arrived, and on an exception it only logs, leaving no result.
				@Override
				public void parserData() {
					try {
						String result = getData().getString("description");
						super.setResult(result);                          
					} catch (Exception e) {
						LogUtils.i("ForumReport", "测试createFetcherAndParser异常", e);
					}
				}
			};
		}
	}
}
