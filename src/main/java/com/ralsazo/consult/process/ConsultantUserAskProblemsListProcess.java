/*
 * Prepares a GET request against a fixed endpoint. The constructor keeps the activity and the
 * query parameters. Only when the activity reports a usable network, createFetcherAndParser builds
 * a Volley JSON-object fetcher from them and pairs it with
 * ConsultantUserAskProblemsListObjectParser.
 */
package com.ralsazo.consult.process;

import android.app.Activity;

import com.ralsazo.consult.parse.ConsultantUserAskProblemsListObjectParser;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;

public class ConsultantUserAskProblemsListProcess extends DataProcess {
	private static final String url = "http://api.carcare.example:8080/yangche3/service/customer/private/user_ask_question_list";
	private static final HttpRequestType type = HttpRequestType.GET;
	private List<NameValuePair> nameValuePairs;
	private Activity activity;

	public ConsultantUserAskProblemsListProcess(Activity activity,
			List<NameValuePair> nameValuePairs) {
		this.activity = activity;
		// The list is kept as given, not copied, so entries the caller adds before
		// createFetcherAndParser still go into the request.
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, url,
					type, nameValuePairs);
			parser = new ConsultantUserAskProblemsListObjectParser();
		}
	}
}
