/*
 * Fetches data with HttpClient on an AsyncTask worker thread, then parses the text on the UI
 * thread as a JSON object or array and reports it through the callback. The constructor fixes the
 * method, URL, parameters and expected JSON shape. dataFetchedComplete starts one task that reads
 * those fields and writes the shared result field.
 */
package com.ralsazo.dataprocess.fether;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ralsazo.dataprocess.CustomHttpClient;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.dataprocess.type.JsonType;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据处理类（基于HttpClient）
 */
public abstract class NetworkDataFetcher implements FetchBehavior
{
	private HttpRequestType typeOfHttp = HttpRequestType.GET;
	private List<NameValuePair> nameValuePairs;
	/**
	 * Starts empty; the failure branch reports only while it is still empty, so a value left from
	 * an earlier fetch on this instance suppresses the failure callback.
	 */
	private String result = "";
	private String url;
	private Activity activity;
	private JsonType type;
	private static String TAG = "NetworkDataFetcher";

	public NetworkDataFetcher(Activity activity, String url, HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs)
	{
		this(activity, url, typeOfHttp, nameValuePairs, null);
	}

	public NetworkDataFetcher(Activity activity, String url, HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs, JsonType jsonType)
	{
		this.activity = activity;
		this.url = url;
		this.typeOfHttp = typeOfHttp;
		this.nameValuePairs = nameValuePairs;
		// A null jsonType means the response is parsed as a JSON object.
		type = jsonType == null ? JsonType.JSONObect : jsonType;
	}

	@Override
	public void dataFetchedComplete(final CompleteCallback callback) throws Exception
	{
		try
		{
			new AsyncTask<Void, Void, String>()
			{

				protected String doInBackground(Void[] params)
				{
					// 运行在线程中
					Log.i(TAG, typeOfHttp + "");
					try
					{
						// Any method other than GET or POST leaves result empty, so onPostExecute
						// sends no callback.
						if (typeOfHttp == HttpRequestType.GET)
						{
							result = CustomHttpClient.getFromWebByHttpClient(activity, url, nameValuePairs);
						}
						else if (typeOfHttp == HttpRequestType.POST)
						{
							result = CustomHttpClient.PostFromWebByHttpClient(activity, url, nameValuePairs);
						}
					}
					catch (Exception e)
					{
						if ("".equals(result))
						{
							if(callback != null)
							{// 取网络数据错误后回调为null
								// doInBackground runs off the main thread, so both the callback
								// and the toast are posted to the UI thread.
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										callback.onResult(null, FAIL_CODE);
									}
								});
							}
							Log.i("获取数据失败", "获取数据失败");
							activity.runOnUiThread(new Thread(new Runnable()
							{
								
								@Override
								public void run()
								{
									Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
								}
							}));
						}
						e.printStackTrace();
					}
					return result;
				}

				protected void onPostExecute(String response)
				{
					// A null or empty body, or a missing callback, ends the fetch silently;
					// failures already reported from the background thread arrive here as empty
					// strings.
					if(response != null && !"".equals(response) && callback != null)
					{
						Log.i(TAG, response);
						try
						{
							if (type == JsonType.JSONObect)
								callback.onResult(new org.json.JSONObject(response), SUCCESS_CODE);
							else if (type == JsonType.JSONArray)
								callback.onResult(new org.json.JSONArray(response), SUCCESS_CODE);
						}
						catch (JSONException e)
						{
							callback.onResult(null, FAIL_CODE);
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
