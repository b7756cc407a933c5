/*
 * Volley fetcher that adds udid and access_token to each request and recovers from authorization
 * failures. errorListener sorts a failure by whether it has a message and a network response, and
 * then by HTTP status. A 401 triggers a refresh-token request; if that fails, a password-grant
 * token request follows, using the saved username and password. Any new token is stored with
 * setToken, and executeLogicRequest rebuilds and resends the original request using the method,
 * parameter list and originUrl inherited from VolleyNetworkDataFetcher. Each stage reports to the
 * same callback, so it may be called more than once for one fetch, for example NEED_LOGIN_CODE
 * followed by the replayed result.
 */
package com.ralsazo.dataprocess.fether;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsazo.dataprocess.TokenResult;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.dataprocess.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据处理类,加入刷新token逻辑，udid和access_token校验的逻辑（基于Volley）
 */
public abstract class OAuthUDIDNetworkDataFetcher extends VolleyNetworkDataFetcher {
	
	/**
	 * Prefix of the refresh request URL; the refresh token is appended directly after it, followed
	 * by the username and udid.
	 */
	public final static String KREFRESHTOKENURL = "Api.KREFRESHTOKENURL";
	
	/**
	 * Context kept for toasts, preference reads and queueing follow-up requests.
	 */
	private Context activity;
	
	public OAuthUDIDNetworkDataFetcher(Context activity, String url, HttpRequestType typeOfHttp, List<NameValuePair> nameValuePairs) {
		super(activity, url, typeOfHttp, nameValuePairs);
        this.activity = activity;
	}
	
	public OAuthUDIDNetworkDataFetcher(Context activity, String url, List<NameValuePair> nameValuePairs) {
		super(activity, url, HttpRequestType.GET, nameValuePairs);
        this.activity = activity;
	}

	/**
	 * Changes and returns the caller's list: udid is always added, and access_token only when the
	 * stored token is non-empty, so each call appends another udid pair to the same list.
	 */
	@Override
	protected List<NameValuePair> getParams(Context activity, List<NameValuePair> nameValuePairs) {
		nameValuePairs.add(new BasicNameValuePair("udid", getUdid(activity)));
		if(!TextUtils.isEmpty(getAccessToken(activity).getAccess_token())){
			nameValuePairs.add(new BasicNameValuePair("access_token", getAccessToken(activity).getAccess_token()));
		}
		return nameValuePairs;
	}
	
	@Override
	protected Response.ErrorListener errorListener(final CompleteCallback callback) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Branch order matters: a message takes precedence, then a missing network
				// response; only a response with a status code reaches the switch.
				if(error.getMessage() != null) {//若出现连接异常错误
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
					callback.onResult(null, FAIL_CODE);
				}else if(error.networkResponse == null){//若出现网络异常


					Log.i("出现的问题", error.networkResponse + "");
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
					callback.onResult(null, FAIL_CODE);
				}else {
					String terror = new String(error.networkResponse.data);// Volley的NetworkResponse没有statusText, 用响应内容
					int errorCode = error.networkResponse.statusCode;
					Log.i("出现异常的描述:", terror + " 错误码：" + errorCode);
					// Example: a 401 refreshes the token and replays the request, while a 503
					// shows a toast and passes 503 itself as the requestStatus.
					switch (errorCode) {
					case 400:
						// 账号错误或 refreshtoken无效
						Log.i("账号错误或 refreshtoken无效或过期", errorCode + "");
						callback.onResult(null, NEED_LOGIN_CODE);
						break;
					case 401:// access_token过期或无效
						Log.i("access_token过期或无效", errorCode + "");

						// 刷新token, 拿到新token执行相应的逻辑请求
						String refresh_token = getAccessToken(activity).getRefresh_token();
						// The logged URL leaves out the refresh token that the real request
						// carries.
						Log.e("刷新token的url", KREFRESHTOKENURL + "&username=" + getUsername(activity) + "&udid=" + getUdid(activity));
						// The refresh request is a GET with the token, username and udid
						// concatenated into the URL without encoding; on success it stores the new
						// pair and replays the original request.
						CustomJsonObjectRequest refreshTokenRequest = new CustomJsonObjectRequest(Request.Method.GET, KREFRESHTOKENURL + refresh_token + "&username=" + getUsername(activity) + "&udid=" + getUdid(activity), new Response.Listener<JSONObject>() {


							@Override
							public void onResponse(JSONObject response) {
								Log.e("刷新成功返回的token", response.toString());
								String access_token = (String) response.opt("access_token");
								String refresh_token = (String) response.opt("refresh_token");
								TokenResult tokenResult = new TokenResult(access_token, refresh_token, "", "");
								setToken(tokenResult);
								executeLogicRequest(callback, tokenResult);
							}
						}, refreshTokenRequestError(callback), null);
						// Queued asynchronously; the break below returns without calling the
						// callback, which is notified only by the refresh or replay listeners.
						RequestManager.addRequest(refreshTokenRequest, activity);

						break;

					// Status 701 is matched as an HTTP status and forwarded as OTHER_LOGIN_CODE.
					case OTHER_LOGIN_CODE:
						callback.onResult(null, OTHER_LOGIN_CODE);
						break;
					default:
						Toast.makeText(activity, "服务器异常", Toast.LENGTH_SHORT).show();
						callback.onResult(null, errorCode);
						break;
					}
				}
				
			}
		};
	}
	
	/**
	 * 刷新token请求失败的情况，通知需要登录并重新获取token
	 */
	private Response.ErrorListener refreshTokenRequestError(final CompleteCallback callback) {
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("刷新token失败，需要重新获取token", error.networkResponse == null ? String.valueOf(error) : new String(error.networkResponse.data));
				// Reports NEED_LOGIN_CODE first and then still tries a password grant, so the
				// callback may fire again with the replayed result.
				callback.onResult(null, NEED_LOGIN_CODE);
				getToken(callback);
				
			}
		};
	}
	
	/**
	 * 获取token
	 */
	private void getToken(final CompleteCallback callback) {
		String url = "https://172.16.0.209:8443/yangche3/oauth/token";
		// Password grant built from the saved username and password; both default to empty strings
		// when nothing is stored.
		List<NameValuePair> tokenParams = new ArrayList<NameValuePair>();
		tokenParams.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		tokenParams.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		tokenParams.add(new BasicNameValuePair("grant_type", "password"));
		tokenParams.add(new BasicNameValuePair("scope", "read,write"));
		tokenParams.add(new BasicNameValuePair("username", getUsername(activity)));//已保存用户的用户名
		tokenParams.add(new BasicNameValuePair("password", getPassword(activity)));//已保存用户的密码
		tokenParams.add(new BasicNameValuePair("udid", getUdid(activity)));
		if(method == Request.Method.GET) {
			url = url + "?" + URLEncodedUtils.format(tokenParams, "UTF-8");
		}
		CustomJsonObjectRequest getTokenRequest = new CustomJsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("重新获取token成功", response.toString());
				String access_token = (String) response.opt("access_token");
				String refresh_token = (String) response.opt("refresh_token");
				//更新本地token
				TokenResult tokenResult = new TokenResult(access_token, refresh_token, "", "");
				setToken(tokenResult);
				//执行逻辑请求
				executeLogicRequest(callback, tokenResult);
			}
		}, getTokenError(callback), null);
		RequestManager.addRequest(getTokenRequest, activity);
	}
	
	/**
	 * 获取token请求失败的情况，账号错误时提示并通知需要登录
	 */
	private Response.ErrorListener getTokenError(final CompleteCallback callback) {
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Without a network response, the failure is only logged and the callback gets
				// nothing.
				if(error.networkResponse == null) {
					Log.i("重新获取token失败，需要重新登录", String.valueOf(error));
					return;
				}
				Log.i("重新获取token失败，需要重新登录", new String(error.networkResponse.data).toString());
				String result = new String(error.networkResponse.data);
				
				try {
					JSONObject json = new JSONObject(result);
					String errorStr = (String) json.opt("error");
					
					// Only an invalid_grant error reaches the callback; other error strings and
					// unparsable bodies are only logged.
					if(!TextUtils.isEmpty(errorStr)) {
						if(errorStr.equals("invalid_grant")) {
							//账号错误
						    Toast.makeText(activity, "账号错误", Toast.LENGTH_LONG).show();
						    callback.onResult(null, NEED_LOGIN_CODE);
					    }
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		};
	}
	
	/**
	 * 获取新的access_token成功之后执行之前的请求
	 * @param callback
	 * @param tokenResult
	 */
	private void executeLogicRequest(final CompleteCallback callback, TokenResult tokenResult) {
        Log.i("删除access_token之前", nameValuePairs.toString());
        // Scans from the end and removes only the last access_token pair, then appends the new
        // one. Example: [udid=u, access_token=old] becomes [udid=u, access_token=new].
        for (int i = nameValuePairs.size() - 1; i >= 0; i--) {
        	if ("access_token".equals(nameValuePairs.get(i).getName())) {
        		nameValuePairs.remove(i);
        		break;
        	}
        }
        Log.i("删除access_token之后", nameValuePairs.toString());
        nameValuePairs.add(new BasicNameValuePair("access_token", tokenResult.getAccess_token()));
        Log.i("添加新的access_token之后", nameValuePairs.toString());
        // For GET the parameters are appended to originUrl as a query string and the result is
        // stored back into that field, e.g. base?udid=u&access_token=new.
        if(method == Request.Method.GET) {
        	originUrl = (nameValuePairs == null) ? originUrl : (originUrl + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"));
        }
        
        Map<String, String> params = new HashMap<String, String>();
		// For POST the pairs become the body map; a repeated name keeps its last value, since
		// HashMap.put overwrites.
		if(method == Request.Method.POST && nameValuePairs != null) {
			for (int i = 0; i < nameValuePairs.size(); i++) {
				params.put(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
			}
			Log.i("params", params.toString());
		}
		Log.i("新的url", originUrl.toString());
		//重新请求获取数据
		CustomJsonObjectRequest againRequest = new CustomJsonObjectRequest(method, originUrl, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("执行新的url返回的结果" + (response == null ? "null" : response.toString()));
						callback.onResult(response, SUCCESS_CODE);
					}
				},
				againRequestError(callback),
				params);
		// The replay uses againRequestError, so a second failure reports FAIL_CODE instead of
		// entering the 401 refresh path again.
		RequestManager.addRequest(againRequest, activity);
	}
	
	/**
	 * 刷新token成功之后，再次执行之前的访问请求失败
	 * @param callback
	 */
	private Response.ErrorListener againRequestError(final CompleteCallback callback) {
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("刷新token成功之后, 再次请求失败", error.networkResponse == null ? String.valueOf(error) : new String(error.networkResponse.data));
				callback.onResult(null, FAIL_CODE);
				
			}
		};
	}
	
	/**
	 * 获取存储的password
	 * @param context
	 */
	private String getPassword(Context context) {
		// Reads the default shared preferences, the same store that getUsername and getUdid use.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String password = sp.getString("password", "");
    	return password;
    }
	
	
	/**
     * 获取存储的username
     * @param context
     */
    private String getUsername(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	String username = sp.getString("username", "");
    	return username;
    }

	
	/**
	 * 获取udid
	 * @param context
	 */
	private String getUdid(Context context) {
		String udid;
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	// A stored udid is reused; only a missing key falls back to the telephony device ID, which
    	// is then saved so later calls skip the lookup.
    	udid = sp.getString("udid", null);//取不到值则返回null
    
    	if(udid == null) {
    		// Reading the device ID needs the READ_PHONE_STATE permission.
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			udid = tm.getDeviceId();
			setUdid(context, udid);//保存这个值到SharedPreferences
    	}

    	return udid;
    }
	
	/**
	 * 保存udid到SharedPreferences
	 * @param context
	 * @param udid
	 */
	public void setUdid(Context context, String udid) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes to storage synchronously on the calling thread.
		sp.edit().putString("udid", udid).commit();
	}
	
}
