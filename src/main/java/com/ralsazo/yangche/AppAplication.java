/*
 * Holds the app's session state as a single instance, set in onCreate and reached through
 * getInstance, with its values kept in the default SharedPreferences. String getters return "" for
 * missing keys, and each setter commits synchronously, so the value is on disk before the call
 * returns. logout removes the login keys, and optionally the profile keys, in one commit. Keys
 * outside both lists, such as udid, avatar and notification_close, survive logout. onCreate also
 * initialises the image loader and the Volley request queue.
 */
package com.ralsazo.yangche;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralsazo.dataprocess.AndroidUtils;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.http.model.CarInfo;
import com.ralsazo.yangche.http.model.TokenInfo;

/**
 * 应用的会话数据: 全部保存在默认SharedPreferences里, 键名与其他类(Tools, SystemUtil,
 * SharedPreUtils, 网络请求)读取的相同. 字符串没有保存时返回"".
 */
public class AppAplication extends Application {

	/**
	 * Null until onCreate runs, so any caller that reaches getInstance earlier gets null.
	 */
	private static AppAplication instance;

	// 登录状态(退出登录时清除)
	private static final String[] LOGIN_KEYS = {"is_login", "user_id", "access_token", "refresh_token", "error",
			"error_description", "password", "user_status", "order_status", "task_id", "bid_id", "bid_id_pay", "p_id",
			"call_time", "focuse_id", "now_rescue_type", "mc_name", "trade_no", "is_yangche_order"};
	// 用户资料
	private static final String[] USER_KEYS = {"user_name", "phone_num", "auth_phone_num", "photo", "login_type",
			"email", "real_name", "sex", "birthday", "home_address", "store_id", "recommen_code", "third_avatar",
			"third_nickname", "third_openid", "third_unionid", "forum_avatar", "forum_expiretime", "forum_login_type",
			"forum_mission", "forum_score", "forum_signature", "forum_token", "forum_url", "open_name", "open_pwd",
			"default_car_url", "default_car_nick_name"};

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the initialisers below so that any code they run already sees the
		// instance.
		instance = this;
		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Volley请求队列
		RequestManager.init(this);
	}

	public static AppAplication getInstance() {
		return instance;
	}

	private SharedPreferences getPrefs() {
		// PreferenceManager hands back the process-wide cached preferences object, so fetching it
		// on each access is cheap and all callers share one view of the data.
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	private String getString(String key) {
		// Missing keys read as "". Storing null through putString removes the key, so a null also
		// reads back as "".
		return getPrefs().getString(key, "");
	}

	private void putString(String key, String value) {
		// commit blocks the calling thread until the write reaches disk.
		getPrefs().edit().putString(key, value).commit();
	}

	/**
	 * 退出登录: 清除登录状态(用户ID、令牌、密码、呼叫状态);
	 * isClearUserInfo 为 true 时也清除用户资料
	 */
	public void logout(Context context, boolean isClearUserInfo) {
		// One editor collects every removal, so the whole logout lands in a single commit.
		SharedPreferences.Editor editor = getPrefs().edit();
		for (String key : LOGIN_KEYS) {
			editor.remove(key);
		}
		// With false, profile fields such as phone_num stay saved, so getUserPhoneNum still has a
		// value after logout.
		if (isClearUserInfo) {
			for (String key : USER_KEYS) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	// ------登录------

	public boolean isLogin() {
		// Defaults to false, so a fresh install reads as not logged in, and so does the state
		// after logout, which removes is_login.
		return getPrefs().getBoolean("is_login", false);
	}

	public void setIsLogin(boolean isLogin) {
		getPrefs().edit().putBoolean("is_login", isLogin).commit();
	}

	/**
	 * Reads user_id, the key that setUserId writes. It reads "" after logout, which makes
	 * SharePreUtils skip the oauthId parameter.
	 */
	public String getUserId_2() {
		return getString("user_id");
	}

	public void setUserId(String userId) {
		putString("user_id", userId);
	}

	/**
	 * Built fresh on each call from four keys. After logout all four read as "", and the request
	 * classes check the access token with TextUtils.isEmpty before sending it.
	 */
	public TokenInfo getToken() {
		SharedPreferences sp = getPrefs();
		return new TokenInfo(sp.getString("access_token", ""), sp.getString("refresh_token", ""),
				sp.getString("error", ""), sp.getString("error_description", ""));
	}

	public void setToken(TokenInfo tokenInfo) {
		// All four token fields go in one commit, so a reader never sees a new access token next
		// to an old refresh token.
		getPrefs().edit().putString("access_token", tokenInfo.getAccess_token())
				.putString("refresh_token", tokenInfo.getRefresh_token())
				.putString("error", tokenInfo.getError())
				.putString("error_description", tokenInfo.getError_description())
				.commit();
	}

	/** 本机udid(第一次使用时生成) */
	public String getUdid() {
		return AndroidUtils.getUdid(this);
	}

	public void setUdid(String udid) {
		putString("udid", udid);
	}

	/** SHA1后的密码 */
	public String getPassword() {
		return getString("password");
	}

	public void setPassword(String password) {
		putString("password", password);
	}

	public String getLoginType() {
		// Unlike the other strings, a missing login_type defaults to a fixed type rather than "".
		return getPrefs().getString("login_type", "ralsazo");
	}

	public void setLoginType(String loginType) {
		putString("login_type", loginType);
	}

	// ------用户资料------

	public String getUserName() {
		return getString("user_name");
	}

	public void setUserName(String userName) {
		putString("user_name", userName);
	}

	public String getPhoneNum() {
		return getString("phone_num");
	}

	public void setPhoneNum(String phoneNum) {
		putString("phone_num", phoneNum);
	}

	public String getAuthPhoneNum() {
		return getString("auth_phone_num");
	}

	public void setAuthPhoneNum(String authPhoneNum) {
		putString("auth_phone_num", authPhoneNum);
	}

	/** 用户的手机号: 没有时为认证的手机号 */
	public String getUserPhoneNum() {
		String phone = getPhoneNum();
		// Falls back to auth_phone_num only when phone_num is empty. When both are empty the
		// result is "".
		return TextUtils.isEmpty(phone) ? getAuthPhoneNum() : phone;
	}

	public String getPhoto() {
		return getString("photo");
	}

	public void setPhoto(String photo) {
		putString("photo", photo);
	}

	/** 本地头像路径 */
	public String getAvatar() {
		// avatar is in neither logout list, so it survives logout.
		return getString("avatar");
	}

	public String getEmail() {
		return getString("email");
	}

	public void setEmail(String email) {
		putString("email", email);
	}

	public String getRealName() {
		return getString("real_name");
	}

	public void setRealName(String realName) {
		putString("real_name", realName);
	}

	/** "0"男 "1"女 */
	public String getSex() {
		return getString("sex");
	}

	public void setSex(String sex) {
		putString("sex", sex);
	}

	public String getBirthday() {
		return getString("birthday");
	}

	public void setBirthday(String birthday) {
		putString("birthday", birthday);
	}

	public void setHomeAddress(String homeAddress) {
		putString("home_address", homeAddress);
	}

	public String getStoreId() {
		return getString("store_id");
	}

	public void setStoreId(String storeId) {
		putString("store_id", storeId);
	}

	public String getRecommenCode() {
		return getString("recommen_code");
	}

	public void setRecommenCode(String recommenCode) {
		putString("recommen_code", recommenCode);
	}

	public void setOpenName(String openName) {
		putString("open_name", openName);
	}

	public void setOpenPwd(String openPwd) {
		putString("open_pwd", openPwd);
	}

	// ------第三方登录------

	public String getThirdAvatar() {
		return getString("third_avatar");
	}

	public void setThirdAvatar(String thirdAvatar) {
		putString("third_avatar", thirdAvatar);
	}

	public String getThirdNickname() {
		return getString("third_nickname");
	}

	public void setThirdNickname(String thirdNickname) {
		putString("third_nickname", thirdNickname);
	}

	public String getThirdOpenid() {
		return getString("third_openid");
	}

	public void setThirdOpenid(String thirdOpenid) {
		putString("third_openid", thirdOpenid);
	}

	public String getThirdUnionid() {
		return getString("third_unionid");
	}

	public void setThirdUnionid(String thirdUnionid) {
		putString("third_unionid", thirdUnionid);
	}

	// ------论坛------

	/** 论坛用户ID(Tools.getId读取的键) */
	public void setForumId(String forumId) {
		putString("forum_avatar", forumId);
	}

	public void setForumExpiretime(String forumExpiretime) {
		putString("forum_expiretime", forumExpiretime);
	}

	public void setForumLoginType(String forumLoginType) {
		putString("forum_login_type", forumLoginType);
	}

	public void setForumMission(String forumMission) {
		putString("forum_mission", forumMission);
	}

	public void setForumScore(String forumScore) {
		putString("forum_score", forumScore);
	}

	public void setForumSignature(String forumSignature) {
		putString("forum_signature", forumSignature);
	}

	/** 论坛令牌(Tools.getToken读取的键) */
	public void setForumToken(String forumToken) {
		putString("forum_token", forumToken);
	}

	public void setForumUrl(String forumUrl) {
		putString("forum_url", forumUrl);
	}

	// ------设置------

	/** 1: 不再提示打开通知 */
	public int getNotificationClose() {
		// Reads 0 when never set, so the prompt is not suppressed by default.
		return getPrefs().getInt("notification_close", 0);
	}

	public void setNotificationClose(int notificationClose) {
		getPrefs().edit().putInt("notification_close", notificationClose).commit();
	}

	// ------养车呼叫状态------

	public void setUserStatus(int userStatus) {
		// user_status is stored as an int, so reading it with getString would throw
		// ClassCastException.
		getPrefs().edit().putInt("user_status", userStatus).commit();
	}

	public String getOrderStatus() {
		return getString("order_status");
	}

	public void setOrderStatus(String orderStatus) {
		putString("order_status", orderStatus);
	}

	public String getTaskId() {
		return getString("task_id");
	}

	public void setTaskId(String taskId) {
		putString("task_id", taskId);
	}

	public String getBidId() {
		return getString("bid_id");
	}

	public void setBidId(String bidId) {
		putString("bid_id", bidId);
	}

	/** 正在支付的订单 */
	public String getBidIdPay() {
		return getString("bid_id_pay");
	}

	public void setBidIdPay(String bidIdPay) {
		putString("bid_id_pay", bidIdPay);
	}

	public String getPId() {
		return getString("p_id");
	}

	public void setPId(String pId) {
		putString("p_id", pId);
	}

	public String getCallTime() {
		return getString("call_time");
	}

	public void setCallTime(String callTime) {
		putString("call_time", callTime);
	}

	public int getFocuseId() {
		// Reads -1 when unset, which keeps "no focus" apart from id 0.
		return getPrefs().getInt("focuse_id", -1);
	}

	public void setFocuseId(int focuseId) {
		getPrefs().edit().putInt("focuse_id", focuseId).commit();
	}

	public String getNowRescueType() {
		return getString("now_rescue_type");
	}

	public void setNowRescueType(String nowRescueType) {
		putString("now_rescue_type", nowRescueType);
	}

	public String getMcName() {
		return getString("mc_name");
	}

	public void setMcName(String mcName) {
		putString("mc_name", mcName);
	}

	public String getTradeNo() {
		return getString("trade_no");
	}

	public void setTradeNo(String tradeNo) {
		putString("trade_no", tradeNo);
	}

	/** 正在支付的是养车订单(微信支付回调区分) */
	public boolean getIsYangCheOrder() {
		// Reads false when unset. logout removes the key, so it also reads false after logout.
		return getPrefs().getBoolean("is_yangche_order", false);
	}

	public void setIsYangCheOrder(boolean isYangCheOrder) {
		getPrefs().edit().putBoolean("is_yangche_order", isYangCheOrder).commit();
	}

	/** 默认车(车辆列表读到时保存), null 为没有默认车 */
	public void setDefaultCar(CarInfo car) {
		// A null car writes "" to both keys, which the getters report the same as never set. A
		// null picture url or nickname on a real car removes that key, with the same result.
		putString("default_car_url", car == null ? "" : car.getPic_url());
		putString("default_car_nick_name", car == null ? "" : car.getNick_name());
	}

	public String getDefaultCarUrl() {
		return getString("default_car_url");
	}

	public String getDefaultCarNickName() {
		return getString("default_car_nick_name");
	}
}
