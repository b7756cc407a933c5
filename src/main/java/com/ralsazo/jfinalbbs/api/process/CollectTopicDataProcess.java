/*
 * Adds a topic to the user's collection with a GET request, sending token and tid as query
 * parameters, and returns the server's description text as the result.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

public class CollectTopicDataProcess extends DataProcess {

	private String url = "http://bbs.example/api/collect";
	private static final HttpRequestType type = HttpRequestType.GET;

	private Activity activity;
	private String token;
	private String tid;

	public CollectTopicDataProcess(Activity activity, String token, String tid) {
		this.activity = activity;
		this.token = token;
		this.tid = tid;
		addUrl();
	}

	private void addUrl() {
		// Called once from the constructor after the fields are set; a second call would append
		// the query again.
		url = url + "?token=" + token + "&tid=" + tid;
	}

	@Override
	public void createFetcherAndParser() {
		// The fetcher and parser are created only when the network is available.
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, null);
			parser = new JsonObjectParser() {

				@Override
				public void parserData() {
					// Only code 200 sets a result: the description text, or empty text if reading
					// it fails.
					if (getErrorCode() == 200) {
						try {
							String description = getData().getString("description");
							super.setResult(description);
						} catch (Exception e) {
							e.printStackTrace();
							super.setResult("");
						}
					}
				}
			};
		}
	}
}
