/*
 * Runs the login screen, with account-and-password login plus QQ and WeChat sign-in. Account login
 * hashes the password with SHA1, posts it to the mall server and hands the reply to
 * responseListener. On success it saves the account and passes the reply to LoginUtil.AfterLogin;
 * otherwise it counts failures. QQ login is a chain of calls: the Tencent SDK calls
 * BaseUiListener.onComplete, which calls mygetuserinfo, then qqloginListener1, then
 * qqloginListener2. The static isClick flag is shared by handlers and callbacks, and while it is
 * true most buttons do nothing.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.AppConstant;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.ClickUtils;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SHA1;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.publicmodel.ThirdLoginModel;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText name, pwd;
	private Button login, backButton;
	/**
	 * After login() runs, password holds the SHA1 hash rather than the typed text, and userName
	 * keeps the trimmed account for responseListener.
	 */
	private String userName, password;
	private TextView titleMuddleText;
	private ImageView clear_name, clear_pwd;

	// Login with QQ
	private Tencent mTencent;
	private String mAppid;
	private String openidString;
	private JSONObject jsonResponse;

	// Login with WX
	private Bitmap bitmap = null;
	/**
	 * Created in onCreate, so loginweixin depends on onCreate having run first.
	 */
	private static IWXAPI api;

	/**
	 * Filled in stages during QQ login: the openid in onComplete, the access token in
	 * mygetuserinfo, and the profile fields in qqloginListener1.
	 */
	ThirdLoginModel thirdLoginModel = new ThirdLoginModel();

	/**
	 * Points at the newest instance; onDestroy clears it only while it still refers to that same
	 * activity.
	 */
	public static LoginActivity instance = null;

	public static ProgressDialog progressDialog;

	/**
	 * While true, the back, clear, forgot-password, register, QQ and WeChat handlers do nothing
	 * and login() returns at once; failure paths set it back to false.
	 */
	public static boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		instance = this;
		isClick = false;

		// Logs out with false on every creation, before the form is shown.
		AppAplication.getInstance().logout(this, false);

		name = (EditText) findViewById(R.id.phone_num);
		pwd = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login_in);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("登录");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClick) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				}
			}
		});
		// Prefills the last successful account, which responseListener saves under "last_user"; it
		// is empty if no login has succeeded yet.
		name.setText(getSharedPreferences("user", MODE_PRIVATE).getString("last_user", ""));
		name.requestFocus();

		clear_name = (ImageView) findViewById(R.id.clear_name);
		clear_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClick) {
					name.setText("");
				}
			}
		});
		clear_pwd = (ImageView) findViewById(R.id.clear_pwd);
		clear_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClick) {
					pwd.setText("");
				}
			}
		});
		name.addTextChangedListener(new MyTextWatcher(name));
		pwd.addTextChangedListener(new MyTextWatcher(pwd));

		// The prefill on the earlier line runs before the watchers are added, so no watcher fires
		// and the clear icon has to be shown here by hand.
		if (name.getText().length() > 0) {
			clear_name.setVisibility(View.VISIBLE);
		}
		if (pwd.getText().length() > 0) {
			clear_pwd.setVisibility(View.VISIBLE);
		}

		api = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID, true);
		api.registerApp(StringUtil.WX_APP_ID);

		// Shows the form sections and hides the loading layout, which is the starting state.
		onLoadingComplete();

		// A fresh dialog is made each time the activity is created; touching outside it does not
		// dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在获取数据...");
	}

	public void login(View view) {
		if (!SystemUtil.isNetworkConnected(this)) {
			ToastCenterUtil.warningShowShort(activity, "无网络，请检查网络设置");
		} else {
			// Rapid repeat taps, as judged by ClickUtils.isFastClick, are dropped here, as are
			// taps while isClick is true.
			if (ClickUtils.isFastClick() || isClick) {
				return;
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				userName = name.getText().toString().trim();
				password = pwd.getText().toString().trim();
				// Both values are trimmed first, so input made only of spaces counts as empty and
				// shows a warning.
				if (!TextUtils.isEmpty(userName)) {
					if (!TextUtils.isEmpty(password)) {
						// Replaces the typed password with its SHA1 hash; the hash is what gets
						// posted and later passed to AfterLogin.
						password = SHA1.SHA1(password);

						progressDialog.show();

						RequestParams params = new RequestParams();
						params.addParameter("userName", userName);
						params.addParameter("password", password);

						HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
						String url = "https://api.shop.example:8443/" + InterfaceUtil.USERLOGIN;

						// Writes base_url into the "baseurl" preferences on every login attempt,
						// before the request is sent.
						SharedPreferences sp = getSharedPreferences("baseurl", MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						String base_url = "http://api.shop.example/";
						ed.putString("base_url", base_url);
						ed.commit();
						// On a response, success goes to responseListener; on failure the dialog
						// is dismissed, isClick is reset and an error toast is shown.
						httpVolleyChebyUtils.sendMallPostSSLRequest(this, url, params, new ICallBack() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								responseListener(jsonObject);
							}

							@Override
							public void onFailure() {
								progressDialog.dismiss();
								isClick = false;
								ToastCenterUtil.errorShowShort(LoginActivity.this, "登录失败");
							}
						});
					} else {
						ToastCenterUtil.warningShowShort(this, "密码不能为空");
						isClick = false;
					}
				} else {
					ToastCenterUtil.warningShowShort(this, "登录账号不能为空");
					isClick = false;
				}
			}
		}
	}

	public void responseListener(JSONObject response) {
		// optInt returns 0 when "status" is missing, so such a reply takes the success branch.
		int status = response.optInt("status");
		if (status == 0) {
			isClick = true;
			String fengyangtype = "phone";
			if (Utils.checkEmail(userName)) {
				fengyangtype = "mail";
			}
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("ralsazo_type", fengyangtype).commit();
			ed.putString("last_user", userName).commit();

			AppAplication.getInstance().setLoginType("ralsazo");

			// Receives the server reply and the hashed password left in the field by login().
			LoginUtil.AfterLogin(this, response, password);

			isClick = false;
		} else {// 登录失败
			progressDialog.dismiss();
			isClick = false;
			ToastCenterUtil.errorShowShort(this, response.optString("description"));
			// errNum counts failed attempts on this instance: the first two only show a toast, the
			// third also opens the recover-password dialog and resets the count to 0, so the sixth
			// failure opens it again.
			errNum++;
			if (errNum >= 3) {
				final DialogUtil dialogUtil = new DialogUtil();
				// The confirm button opens ForgetPwdActivity and the other button does nothing;
				// the dialogUtil instance then styles both buttons and hides the tip on the dialog
				// just built.
				AlertDialog dialog = DialogUtil.showCustomMsgDialog(this, "找回密码", "确定", "\n账户或密码不正确\n",
						new DialogListener() {

							@Override
							public void onClick() {
								Intent intent = new Intent(context, ForgetPwdActivity.class);
								context.startActivity(intent);
							}
						}, new DialogListener() {

							@Override
							public void onClick() {
							}
						});
				dialogUtil.setNoBackground(getResources().getDrawable(R.drawable.shape_white));
				dialogUtil.setNoTextColor(Color.parseColor("#000000"));
				dialogUtil.setOkBackground(getResources().getDrawable(R.drawable.shape_red));
				dialogUtil.setOkTextColor(Color.parseColor("#ffffff"));
				dialogUtil.setTipVisible(dialog, false);
				errNum = 0;
			}

		}
	}

	public int errNum = 0;

	// 跳转找回密码页面

	public void onFindPass(View view) {
		// Keeps this screen on the back stack, unlike register, which finishes it.
		if (!isClick) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
			startActivity(intent);
		}
	}

	// 跳转注册页面
	public void register(View view) {
		if (!isClick) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			// Finishing here means going back from registration does not return to login.
			finish();
		}
	}

	/**
	 * Shows the progress dialog and starts SDK login with the listed scope; the result reaches
	 * BaseUiListener directly or through onActivityResult.
	 */
	public void loginqq(View view) {
		if (!isClick) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			progressDialog.show();

			mAppid = AppConstant.APP_ID;
			mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());

			BaseUiListener baseuiListener = new BaseUiListener();
			String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends";
			mTencent.login(this, SCOPE, baseuiListener);
		}
	}

	/**
	 * 监听QQ登录回调信息
	 *
	 */
	private class BaseUiListener implements IUiListener {

		public BaseUiListener() {

		}

		@Override
		public void onComplete(Object response) {
			// Any exception is only printed and the progress dialog stays visible.
			isClick = true;

			try {
				JSONObject jsonResponse = (JSONObject) response;
				openidString = jsonResponse.optString("openid");
				thirdLoginModel.setOpenId(openidString);

				// The access token and openid from the SDK response are what mygetuserinfo sends
				// to QQ's user-info API.
				mygetuserinfo(jsonResponse.optString("access_token"), openidString);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(UiError error) {
			// Both error and cancel dismiss the dialog and release the isClick gate.
			isClick = false;
			progressDialog.dismiss();

		}

		@Override
		public void onCancel() {
			progressDialog.dismiss();
			isClick = false;
		}

	}

	/**
	 * Stores the token in thirdLoginModel before the GET request, because qqloginListener1 later
	 * reads it back as accessToken.
	 */
	public void mygetuserinfo(String access_token, String openid) throws Exception {

		thirdLoginModel.setThirdParam(access_token);

		RequestParams params = new RequestParams();
		params.addParameter("access_token", access_token);
		params.addParameter("oauth_consumer_key", AppConstant.APP_ID);
		params.addParameter("openid", openid);

		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		String url = "https://graph.qq.com/user/get_user_info";
		httpVolleyUtils.sendGETRequest(this, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				qqloginListener1(jsonObject);
			}

			@Override
			public void onFailure() {
				// Only the dialog is dismissed on failure; isClick is not reset on this path.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Copies the QQ avatar, gender and nickname into the model, then sends every model field to
	 * the server's third-party login endpoint.
	 */
	public void qqloginListener1(JSONObject jsonObject) {

		thirdLoginModel.setLoginType("qq");
		thirdLoginModel.setAvatar(jsonObject.optString("figureurl_qq_1"));
		thirdLoginModel.setGender(jsonObject.optString("gender"));
		thirdLoginModel.setNickName(jsonObject.optString("nickname"));

		RequestParams params = new RequestParams();
		params.addParameter("loginType", thirdLoginModel.getLoginType());
		params.addParameter("openId", thirdLoginModel.getOpenId());
		params.addParameter("nickName", thirdLoginModel.getNickName());
		params.addParameter("avatar", thirdLoginModel.getAvatar());
		params.addParameter("gender", thirdLoginModel.getGender());
		params.addParameter("birthday", thirdLoginModel.getBirthday());
		params.addParameter("accessToken", thirdLoginModel.getThirdParam());
		params.addParameter("format", "json");

		HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
		String url = "https://api.shop.example:8443/" + InterfaceUtil.USERTHIRDLOGINNEW;

		httpVolleyChebyUtils.sendMallGetSSLRequest(this, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				qqloginListener2(jsonObject);
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
			}
		});
	}

	public void qqloginListener2(JSONObject jsonObject) {
		int status = jsonObject.optInt("status");
		// On status 0 it marks the login type as third_qq and calls AfterLogin with the SHA1 of a
		// fixed string as the password argument; any other status only shows the server's
		// description.
		if (status == 0) {
			AppAplication.getInstance().setLoginType("third_qq");
			LoginUtil.AfterLogin(this, jsonObject, Utils.SHA1("123456"));
			isClick = false;
			progressDialog.dismiss();
		} else {
			ToastCenterUtil.errorShowShort(this, jsonObject.optString("description"));
		}

	}

	/**
	 * 微信登录
	 * 
	 * @param view
	 */
	public void loginweixin(View view) {
		// If WeChat is missing a warning is shown; otherwise the form is swapped for the loading
		// layout and an auth request with userinfo scope is sent. This class only sends the
		// request.
		if (!isClick) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			if (!(api.isWXAppInstalled())) {
				ToastCenterUtil.warningShowShort(this, "您还未安装微信客户端");
				isClick = false;
			} else {
				onPageLoading();
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				api.sendReq(req);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed only when this instance is still the current one.
		if (instance == this) {
			instance = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		LogUtils.i("getArgus-LoginActiviy", "onPause");
		// Runs on every pause, including when the QQ, WeChat or forgot-password screens come to
		// the front: a logged-in app goes to the main activity, otherwise StringUtil.clearArgus is
		// called.
		if (Tools.isAppLogin(getApplicationContext())) {
			StringUtil.startMainActivity(this);
		} else {
			StringUtil.clearArgus();
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// While a login is marked in progress, the input fields stay disabled on return.
		if (isClick) {
			name.setEnabled(false);
			pwd.setEnabled(false);
		}
		String custId = SystemUtil.getCustomerID(this);
		// A non-empty customer ID together with a logged-in app closes this screen; otherwise the
		// form is restored, undoing the loading layout set by loginweixin.
		if (!"".equals(custId) && AppAplication.getInstance().isLogin()) {
			finish();
		} else {
			onLoadingComplete();
		}
	}

	/**
	 * QQ登录回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the QQ SDK's result to a new BaseUiListener, so it is handled the same way as a
		// direct callback.
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
		super.onActivityResult(requestCode, resultCode, data);
	}

	// dynamic view
	private void onPageLoading() {
		// Main Page
		LinearLayout cent = (LinearLayout) findViewById(R.id.cent);
		// onPageLoading and onLoadingComplete toggle the same four sections and the loading layout
		// in opposite ways, so a view added to one must be added to the other.
		cent.setVisibility(View.GONE);
		RelativeLayout operation = (RelativeLayout) findViewById(R.id.operation);
		operation.setVisibility(View.GONE);
		LinearLayout splitLine = (LinearLayout) findViewById(R.id.splitLine);
		splitLine.setVisibility(View.GONE);
		LinearLayout orderLoginWays = (LinearLayout) findViewById(R.id.orderLoginWays);
		orderLoginWays.setVisibility(View.GONE);

		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
	}

	private void onLoadingComplete() {
		LinearLayout cent = (LinearLayout) findViewById(R.id.cent);
		cent.setVisibility(View.VISIBLE);
		RelativeLayout operation = (RelativeLayout) findViewById(R.id.operation);
		operation.setVisibility(View.VISIBLE);
		LinearLayout splitLine = (LinearLayout) findViewById(R.id.splitLine);
		splitLine.setVisibility(View.VISIBLE);
		LinearLayout orderLoginWays = (LinearLayout) findViewById(R.id.orderLoginWays);
		orderLoginWays.setVisibility(View.VISIBLE);

		findViewById(R.id.loading_layout).setVisibility(View.GONE);
	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A timeout gets its own toast; a reply with status 500 shows a server-error
				// toast, other statuses with a reply show no toast, and a failure with no reply
				// shows a generic error.
				progressDialog.dismiss();
				if (volleyError instanceof TimeoutError) {
					ToastCenterUtil.warningShowShort(activity, "网络请求超时");
				} else if (volleyError.networkResponse != null) {
					if (500 == volleyError.networkResponse.statusCode) {
						ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
					}
				} else {
					ToastCenterUtil.warningShowShort(activity, "网络请求出错");
				}
			}
		};
	}

	/**
	 * One class serves both fields; afterTextChanged tells them apart by view id.
	 */
	class MyTextWatcher implements TextWatcher {

		private EditText editText;

		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editText.getId() == R.id.phone_num) {
				if (editText.getText().toString().length() > 0) {
					clear_name.setVisibility(View.VISIBLE);
				} else {
					clear_name.setVisibility(View.GONE);
				}
			} else if (editText.getId() == R.id.password) {
				if (editText.getText().toString().length() > 0) {
					clear_pwd.setVisibility(View.VISIBLE);
				} else {
					clear_pwd.setVisibility(View.GONE);
				}
			}
			// The login button is red and clickable only when both fields hold text: "abc" with an
			// empty password leaves it gray and not clickable.
			if (name.length() > 0 && pwd.length() > 0) {
				login.setBackgroundResource(R.drawable.red_bkg_border);
				login.setClickable(true);
			} else {
				login.setBackgroundResource(R.drawable.gray_bkg_border);
				login.setClickable(false);
			}
		}
	}

}
