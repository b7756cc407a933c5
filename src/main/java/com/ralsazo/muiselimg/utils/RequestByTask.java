/*
 * Uploads a map of files to a URL on a background thread, optionally shrinking each image first,
 * and hands the response string to a callback on the main thread.
 */
package com.ralsazo.muiselimg.utils;

import android.os.AsyncTask;

import com.ralsazo.chebymall.util.UploadUtil;
import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.util.Map;

/**
 * 后台上传图片，完成后在主线程把返回内容交给回调
 */
public class RequestByTask extends AsyncTask<String, Integer, String> {
	/** 上传前是否先压缩图片（见 ToolUtils.ratio） */
	private boolean isRatio;
	private String url;
	private Map<String, File> fileMap;
	private CallBack callBack;

	public RequestByTask(String url, Map<String, File> fileMap, CallBack callBack) {
		this(false, url, fileMap, callBack);
	}

	public RequestByTask(boolean isRatio, String url, Map<String, File> fileMap, CallBack callBack) {
		this.isRatio = isRatio;
		this.url = url;
		this.fileMap = fileMap;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		// Arguments passed to execute are ignored; url and fileMap come from the constructor.
		LogUtils.i("请求的url", url);
		// 上传出错时回调收到空串
		String data = "";
		try {
			if (isRatio) {
				// Replaces each file in the caller's map in place with its shrunk copy; ratio
				// returns the original file when it cannot shrink it.
				for (Map.Entry<String, File> entry : fileMap.entrySet()) {
					entry.setValue(ToolUtils.ratio(entry.getValue().getPath()));
				}
			}
			data = UploadUtil.doUpload(url, fileMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		LogUtils.i("返回的数据", result);
		if (callBack != null) {
			callBack.parserResult(result);
		}
	}

	/**
	 * 回调接口
	 */
	public interface CallBack {
		public void parserResult(String result);
	}
}
