/*
 * Runs a fetch and parse in one step. processDataWithHandler has the subclass create a fetcher and
 * parser. It waits for the fetcher's completion callback, feeds the raw result and status into the
 * parser, then passes the parsed result and status to the handler. A null fetcher ends the call
 * without ever invoking the handler.
 */
package com.ralsazo.dataprocess.process;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsazo.dataprocess.fether.CompleteCallback;
import com.ralsazo.dataprocess.fether.FetchBehavior;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 数据处理: 子类在 createFetcherAndParser 里创建获取方式(fetcher)和解析器(parser),
 * 无网络时不创建fetcher, 什么也不做.
 */
public abstract class DataProcess {
	protected FetchBehavior fetcher;
	protected JsonObjectParser parser;
	protected List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	public abstract void createFetcherAndParser();

	/**
	 * Guards against a missing ConnectivityManager; no active network or a network not yet
	 * connected both give false.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * createFetcherAndParser must set parser whenever it sets fetcher, because the callback uses
	 * parser without a null check.
	 */
	public void processDataWithHandler(final DataProcessHandler handler) throws Exception {
		createFetcherAndParser();
		if (fetcher == null) {
			return;
		}
		fetcher.dataFetchedComplete(new CompleteCallback() {
			@Override
			public void onResult(Object result, int requestStatus) {
				// Any result that is not a JSONObject, such as a JSONArray, reaches the parser as
				// null data, while requestStatus still carries the status.
				parser.setData(result instanceof JSONObject ? (JSONObject) result : null);
				parser.setErrorCode(requestStatus);
				parser.parserData();
				handler.process(parser.getResult(), requestStatus);
			}
		});
	}
}
