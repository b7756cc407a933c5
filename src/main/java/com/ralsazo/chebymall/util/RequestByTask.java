/*
 * Uploads the files in fileMap to url off the UI thread and gives the server's reply string to a
 * callback on the UI thread. onPreExecute cancels the task when no network is available.
 * doInBackground calls UploadUtil.doUpload. onPostExecute logs the reply and passes it to
 * CallBack.parserResult.
 */
package com.ralsazo.chebymall.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.util.Map;

public class RequestByTask extends AsyncTask<String, Integer, String> {

	private android.app.Activity activity;
	private String url;
	private Map<String, File> fileMap;
	private CallBack callBack;

	public RequestByTask(Activity activity, String url,
			Map<String, File> fileMap, CallBack callBack) {
		super();
		this.activity = activity;
		this.url = url;
		this.fileMap = fileMap;
		setCallBack(callBack);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Once an AsyncTask is cancelled, onCancelled runs instead of onPostExecute, so the
		// callback is not invoked while offline.
		if (!SystemUtils.isNetworkAvailable(activity)) {
			this.cancel(true);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtils.i("请求的url", url);
		// If the upload throws, data keeps this initial value, and that is what the callback
		// receives.
		String data = "";
		try {
			data = UploadUtil.doUpload(url, fileMap);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		LogUtils.i("返回的数据", result);
		// A null callback is allowed; the reply is then only logged.
		if (callBack != null)
			callBack.parserResult(result);
	}

	/**
	 * 回调接口
	 */
	public interface CallBack {
		public void parserResult(String result);
	}

	private void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
