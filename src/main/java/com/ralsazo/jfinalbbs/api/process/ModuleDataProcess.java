/*
 * Fetches the section list with a GET and parses it with ModuleParse, passing the caller's pairs
 * through to the fetcher. When Const.user holds a user with a non-empty id at construction time, a
 * uid query parameter is added to the url.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.jfinalbbs.api.parse.ModuleParse;
import com.ralsazo.jfinalbbs.api.util.Const;

import java.util.List;

import org.apache.http.NameValuePair;

public class ModuleDataProcess extends DataProcess {

	private String url = "http://bbs.example/api/section";
	private static final HttpRequestType type = HttpRequestType.GET;

	private Activity activity;
	private List<NameValuePair> nameValuePairs;

	public ModuleDataProcess(Activity activity, List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		this.nameValuePairs = nameValuePairs;
		addUrl();
	}

	private void addUrl() {
		// Checked once in the constructor, so signing in or out afterwards does not change this
		// instance's url; e.g. id 42 gives …/api/section?uid=42.
		if (Const.user != null && !TextUtils.isEmpty(Const.user.getId())) {
			url = url + "?uid=" + Const.user.getId();
		}
	}

	@Override
	public void createFetcherAndParser() {
		// With no network, no fetcher or parser is created.
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url, type, nameValuePairs);
			parser = new ModuleParse();
		}
	}

}
