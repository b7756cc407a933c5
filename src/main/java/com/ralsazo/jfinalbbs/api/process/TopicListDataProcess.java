/*
 * Requests one page of the topic list by GET. The constructor stores the page number, section tab
 * and page size and turns them into form parameters. createFetcherAndParser hands those parameters
 * and the base URL to a Volley JSON fetcher and pairs it with TopicListParse. It assigns both only
 * when isNetworkAvailable returns true.
 */
package com.ralsazo.jfinalbbs.api.process;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.jfinalbbs.api.parse.TopicListParse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*** 
 * 主题列表的数据请求
 */
public class TopicListDataProcess extends DataProcess{
	
	private static final HttpRequestType type = HttpRequestType.GET;
	private String url = "http://forum.example/api/index"; // 首页接口地址
	private String tab;
	private String urlQuery;
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
	/**
	 * These defaults of page 1 and 20 per page are overwritten by the constructor.
	 */
	private int p = 1;
	private int size = 20;
	private Activity activity;
	
	/**
	 * @param p 页码
	 * @param tab 文章的section
	 * @param size 每次返回的文章数
	 */
	public TopicListDataProcess(Activity activity, int p, String tab,int size) {
		super();
		this.activity = activity;
		this.p = p;
		this.tab = tab;
		this.size = size;
		addNameValuePair();
	}

	private void addNameValuePair() {
		// Numbers become strings by concatenation; tab+"" turns a null tab into the text "null",
		// so the pair is still added.
		nameValuePairs.add(new BasicNameValuePair("p", p+""));
		nameValuePairs.add(new BasicNameValuePair("tab", tab+""));
		nameValuePairs.add(new BasicNameValuePair("size", size+""));
	}

	// 构造地址
	private void urlAdd() {
		// Builds a query such as ?p=1&tab=<tab>&size=10 and appends it to url. An empty tab is
		// left out, and if the charset conversion throws, the tab is dropped and only logged.
		urlQuery = "?p=" + p;
		if (!TextUtils.isEmpty(tab)) {
			try {
				String strTab_iso = new String(tab.getBytes(), "ISO-8859-1");
				urlQuery = urlQuery + "&tab=" + strTab_iso;
			} catch (UnsupportedEncodingException e) {
				LogUtils.i("TopicListDataProcess", "转化iso异常", e);
			}
		}
		urlQuery = urlQuery + "&size=" + size;
		url = url + urlQuery;
	}
	
	/**构建请求Fetcher和Parser对象*/
	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(activity)){
			// The base URL is passed as it is, with page, tab and size carried in nameValuePairs.
			fetcher = new JsonObjectVolleyNetworkDataFetcher(activity,url,type,nameValuePairs);
			parser = new TopicListParse();
		}
	}

}
