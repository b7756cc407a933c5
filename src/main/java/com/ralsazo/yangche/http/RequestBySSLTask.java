/*
 * Runs an HTTPS GET off the UI thread with the current access token appended, shows an optional
 * progress dialog, and hands the raw response string to a CallBack on the UI thread. An empty
 * response is treated as an expired token. refreshToken logs in again with stored credentials or a
 * third-party open id, stores the new token in the application object, and starts a fresh task for
 * the same URL. That retry task is built with isGetTokenAgin set, so a second empty response goes
 * to the callback instead of starting another refresh. This limits each request to one retry.
 */
package com.ralsazo.yangche.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralsazo.dataprocess.GetUserUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SharedPreUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.http.model.LoginNewResult;
import com.ralsazo.yangche.http.model.TokenInfo;
import com.ralsazo.yangche.http.parser.LoginNewParser;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 带上Token请求的SSL
 *
 */

public class RequestBySSLTask extends AsyncTask<String, Integer, String> {
    /**
     * Full request URL including the token parameter. The token is joined with '&', so the given
     * url is expected to already carry a query string.
     */
    private String url;
    /**
     * URL without the token. A retry uses it so the new token can be appended, and logging uses it
     * so the token is not written out.
     */
    private String noTokenUrl;
    private CallBack callBack;
    private Activity activity;
    private ProgressDialog progressDialog;
    private String message = "正在获取数据...";
    private boolean isShowDialog = true;
    private boolean isGetTokenAgin = false;//为true时数据为空也不再刷新token
    public RequestBySSLTask(Activity activity, String url, CallBack callBack) {
        this.activity = activity;
        this.noTokenUrl = url;
        // The token is read once at construction, so a task built before a refresh keeps the old
        // token.
        this.url = url + "&access_token=" + AppAplication.getInstance().getToken().getAccess_token();
        setCallBack(callBack);
        progressDialog = new ProgressDialog(activity);
    }

    public RequestBySSLTask(Activity activity, String url, CallBack callBack, boolean isShowDialog) {
        this.activity = activity;
        this.noTokenUrl = url;
        this.url = url + "&access_token=" + AppAplication.getInstance().getToken().getAccess_token();
        setCallBack(callBack);
        progressDialog = new ProgressDialog(activity);
        this.isShowDialog = isShowDialog;
    }

    public RequestBySSLTask(Activity activity, String url, CallBack callBack, String message) {
        // Delegates to the three-argument constructor, so both message variants keep isShowDialog
        // true and always show the dialog.
        this(activity, url, callBack);
        this.message = message;
    }

    public RequestBySSLTask(Activity activity, String url, CallBack callBack, String message, boolean isGetTokenAgin) {
        this(activity, url, callBack);
        this.message = message;
        this.isGetTokenAgin = isGetTokenAgin;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Utils.isNetworkAvailable(activity)) {
            // A task cancelled before it runs gets onCancelled instead of onPostExecute, so the
            // callback is never called when there is no network.
            cancel(true);
        } else {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
            }
            progressDialog.setMessage(message);
            if (isShowDialog) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected String doInBackground(String... arg0) {
        LogUtils.i("加密请求的url", noTokenUrl);
        String json = "";
        try {
            // Any exception leaves json empty, and onPostExecute treats that the same as an
            // expired token.
            json = HttpUtils.SSLGetData(url, activity);
        } catch (Exception e) {
            LogUtils.i("加密请求异常", String.valueOf(e));
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onPostExecute(String result) {
        if (null != progressDialog) {
            // Dismissed before the callback runs, and also on the retry path, where the new task
            // shows its own dialog.
            progressDialog.dismiss();
        }
        LogUtils.i("加密返回的数据", "数据：" + result + "!");
        // While isGetTokenAgin is false, an empty result never reaches the callback, because the
        // retry task delivers instead. TextUtils.isEmpty already covers the null case.
        if ((result == null || TextUtils.isEmpty(result)) && !isGetTokenAgin) {//如果不是多次刷新token，就刷新一次
            LogUtils.i("数据为空", "重新获取token");
            refreshToken();
        } else {
            if (callBack != null) {
                try {
                    // Exceptions thrown while the callback parses are caught and reported with a
                    // toast, so they do not propagate out of onPostExecute on the UI thread.
                    callBack.parserResult(result);
                } catch (Exception e) {
                    LogUtils.i("解析返回数据异常", String.valueOf(e));
                    e.printStackTrace();
                    ToastUtil.showShort(activity, "数据解析异常");
                }
            }
        }

    }

    // ------Setters & Getters------
    private void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
    // ------Inner classes------

    public interface CallBack {
        public void parserResult(String result);
    }

    // ------Private methods------

    /**
     * 刷新token
     */
    private void refreshToken() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String loginType = AppAplication.getInstance().getLoginType();
        // An unset login type falls back to the user-name and password login.
        if (TextUtils.isEmpty(loginType)) {
            loginType = "ralsazo";
        }
        String getTokeUrl = "";
        if ("ralsazo".equals(loginType)) {
            getTokeUrl = "https://api.example:8443/yangche3/user/V152/user_login_new.do";
            // The user name is the first non-empty value among the stored phone number, email and
            // nickname. If all are empty, the nickname lookup's value is sent as it is.
            String userName = SharedPreUtils.getPhoneNumber(activity);
            if (TextUtils.isEmpty(userName)) {
                userName = GetUserUtil.getUserEmail(activity);
            }
            if (TextUtils.isEmpty(userName)) {
                userName = GetUserUtil.getUserNickname(activity);
            }
            params.add(new BasicNameValuePair("userName", userName));
            params.add(new BasicNameValuePair("password", SharedPreUtils.getPassword(activity)));
        } else {
            getTokeUrl = "https://api.example:8443/yangche3/user/thirdLogin";
            // A login type other than the two handled here leaves params empty but still posts to
            // the third-party endpoint.
            if ("third_qq".equals(loginType)) {
                params.add(new BasicNameValuePair("loginType", "qq"));
                params.add(new BasicNameValuePair("openId", GetUserUtil.getUserQQopenid(activity)));
            } else if ("third_wx".equals(loginType)) {
                params.add(new BasicNameValuePair("loginType", "wechat"));
                params.add(new BasicNameValuePair("openId", GetUserUtil.getUserWXopenid(activity)));
            }
        }
        // Copied into a final local because the anonymous DataProcess below captures it.
        final String finalGetTokeUrl = getTokeUrl;
        DataProcess dataProcess = new DataProcess() {
            @Override
            public void createFetcherAndParser() {
                fetcher = new JsonObjectVolleyNetworkDataFetcher(activity, finalGetTokeUrl, params);
                parser = new JsonObjectParser() {
                    @Override
                    public void parserData() {
                        // The parser passes the fetched JSON through unchanged as its result.
                        super.setResult(getData());
                    }
                };
            }
        };
        try {
            dataProcess.processDataWithHandler(new DataProcessHandler() {

                @Override
                public void process(Object data, int errorCode) {
                    // A failed refresh only shows a toast, and the original callback is never
                    // called.
                    if (data == null) {
                        ToastUtil.showShort(activity, "服务器异常请稍候再试");
                    } else {
                        LoginNewResult loginNewResult = new LoginNewParser().parserData(data.toString());
                        String result = loginNewResult.getResult();
                        if (TextUtils.isEmpty(result)) {
                            ToastUtil.showShort(activity, "服务器异常请稍候再试");
                        } else if (result.equals("1")) {
                            AppAplication.getInstance().setToken(
                                    new TokenInfo(loginNewResult.getAccess_token(), loginNewResult.getRefresh_token(), "", ""));
                            // Passes noTokenUrl so the constructor appends the new token instead
                            // of adding it after the old one.
                            new RequestBySSLTask(activity, noTokenUrl, callBack, message, true).execute();
                        } else {// 自动后台登录失败
                            ToastUtil.showShort(activity, loginNewResult.getDescription() + "");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
