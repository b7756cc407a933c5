/*
 * Uploads a map of files to one URL on a background thread through UploadUtil.doUpload and hands
 * the response string to a CallBack on the main thread. onPreExecute checks the network first and
 * cancels the task when none is connected. isNetworkAvailable also shows a warning toast whenever
 * it returns false.
 */
package com.ralsazo.consult.javabean;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.ralsazo.chebymall.util.UploadUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;

import java.io.File;
import java.util.Map;

/**
 * 通过AsyncTask来请求网络
 * 
 * */
public class RequestByTask extends AsyncTask<String, Integer, String> {
	private String url;
	private Map<String, File> fileMap;
	private CallBack callBack;
	private Activity activity;

	/**
	 * 上传文件
	 */
	public RequestByTask(Activity activity, String url,
			Map<String, File> fileMap, CallBack callBack) {
		this.activity = activity;
		this.url = url;
		this.fileMap = fileMap;
		setCallBack(callBack);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 网络不可用时取消任务
		if (!isNetworkAvailable(activity)) {
			// Once cancelled, AsyncTask runs onCancelled instead of onPostExecute, so the CallBack
			// is not called.
			cancel(true);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtils.i("请求的url", url);
		String result = "";
		// Any exception from the upload is printed and the initial empty result is returned, so
		// onPostExecute still runs.
		try {
			result = UploadUtil.doUpload(url, fileMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		LogUtils.i("返回的数据", result);
		if (callBack != null) {
			callBack.parserResult(result);
		}
	}

	private void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		public void parserResult(String result);
	}

	/**
	 * 判断网络连接
	 * 
	 * @param context
	 * @return boolean
	 */

	public boolean isNetworkAvailable(Context context) {
		// Returns true at the first network entry in the CONNECTED state; otherwise it shows the
		// warning and returns false. The toast uses the activity field, not the context argument.
		boolean flag = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			ToastCenterUtil.warningShowShort(activity, "无网络，请检查网络设置");
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						flag = true;
						return flag;
					}
				}
			}
			ToastCenterUtil.warningShowShort(activity, "无网络，请检查网络设置");
		}
		return flag;
	}
}
