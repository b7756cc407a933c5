/*
 * Static helpers used across the app: raw file reads and writes on external storage, one progress
 * dialog held in a static field, screen width, time formatting, SHA-1 hex hashing, and reads and
 * writes of login data in the default SharedPreferences. The preference getters return an empty
 * string when their key is absent. Only one progress dialog exists at a time, because
 * showProgressDialog dismisses any earlier one and closeProgressDialog cancels the dialog and
 * clears the field.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.jfinalbbs.demo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {

	/**
	 * Holds the dialog currently shown, or null. It keeps a reference to the Context given to
	 * showProgressDialog until it is closed.
	 */
	private static Dialog progressDialog;

	/**
	 * config file temp file cache for sdcard
	 */
	public static byte[] readFileFromSdcard(String path) {
		byte[] buffer = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(new File(path));
			// The buffer is sized by available() and filled by a single read. If the file cannot
			// be opened, null is returned. An exception after allocation returns the buffer as it
			// stands.
			int length = fin.available();
			buffer = new byte[length];
			fin.read(buffer);
		} catch (Exception e) {
			LogUtils.i("Tools", "测试readFileFromSdcard异常", e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {

				}
			}
		}
		return buffer;
	}

	/**
	 * write File to SdCard
	 */
	public static void writeToSdcard(Context context, String path,
			String fileName, byte[] bs) {
		FileOutputStream fos = null;
		try {
			// 得到sd卡的状态
			String sDStateString = Environment.getExternalStorageState();
			// When external storage is not mounted, nothing is written and no error is reported.
			if (Environment.MEDIA_MOUNTED.equals(sDStateString)) {
				File filePath = new File(path);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				File file = new File(path, fileName);
				// An existing file is deleted first, so the new bytes replace it entirely.
				if (file.exists()) {
					file.delete();
				}
				fos = new FileOutputStream(file);
				fos.write(bs);
				fos.flush();
			}
		} catch (Exception e) {
			LogUtils.i("Tools", "测试writeToSdcard异常", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 获取当前应用的版本名
	 */
	public static String getCurrentVersion(Context context)
			throws PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// Flag 0 asks for no extra package data, and only versionName is used. A
		// NameNotFoundException passes to the caller.
		PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
		// 版本名
		String versionName = packageInfo.versionName;
		return versionName;
	}

	public static void showProgressDialog(Context mContext, String msg,
			boolean isCancel) {
		// The earlier dialog is dismissed first so only one stays on screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new Dialog(mContext, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.f_dialog);
		progressDialog.setCancelable(isCancel);
		// Touching outside never closes the dialog. The back key closes it only when isCancel is
		// true.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The f_dialog layout must contain id_tv_loadingmsg, or findViewById returns null and
		// setText throws.
		TextView tvMsg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(msg);
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			// cancel notifies any cancel listener and dismisses the dialog. Clearing the field
			// makes a second call do nothing.
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	// 获得屏幕的宽度
	public static final int getWindowsWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts pixels to density-independent units, rounded to nearest. For example, 1080 px
		// at density 2.75 gives 392.7, plus 0.5 is 393.2, which truncates to 393.
		int screenWidth = (int) (dm.widthPixels / dm.density + 0.5f);
		return screenWidth;
	}

	// 获得屏幕的宽度
	public static final int getScreenWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Unlike getWindowsWidth, this returns raw pixels, for example 1080.
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	public static String getCurrentTime() {
		// "HH" is the 24-hour hour, so 14:05 formats as 14:05.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date();
		// The formatter uses the device's default locale and time zone.
		String dateString = formatter.format(currentDate);
		return dateString;
	}

	public static String getUserid(Context context) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		// An empty string means no user is stored. isAppLogin tests the same key.
		String userid = pres.getString("user_id", "");
		return userid;
	}

	public static String getPhone(Context context) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		String phone = pres.getString("phone_num", "");
		String auth_phone = pres.getString("auth_phone_num", "");
		// The plain phone number wins. The authenticated number is used only when the plain one is
		// empty, and when both are missing the result is an empty string.
		if (!TextUtils.isEmpty(phone)) {
			return phone;
		} else {
			return auth_phone;
		}
	}

	public static String getPassword(Context context) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		String password = pres.getString("password", "");
		return password;
	}

	public static String getNickName(Context context) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		String nickname = pres.getString("user_name", "");
		return nickname;
	}

	public static String getAvatarUrl(Context context) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		String avatarurl = pres.getString("photo", "");
		return avatarurl;
	}

	public static void setId(Context context, String id) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pres.edit();
		// The id is stored under the key forum_avatar, which getId reads back. commit writes
		// synchronously, and its boolean result is ignored here.
		editor.putString("forum_avatar", id);
		editor.commit();
	}

	public static String getId(Context context) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		String userid = pres.getString("forum_avatar", "");
		return userid;
	}

	public static void setToken(Context context, String token) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pres.edit();
		// The token is stored under forum_token and read back by getToken, which gives an empty
		// string if it was never set.
		editor.putString("forum_token", token);
		editor.commit();
	}

	public static String getToken(Context context) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		String token = pres.getString("forum_token", "");
		return token;
	}

	// 是否登录
	public static boolean isAppLogin(Context mContext) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String userid = pres.getString("user_id", "");
		// Login is judged only by a non-empty user_id. The token is not checked.
		if (TextUtils.isEmpty(userid)) {
			return false;
		} else {
			return true;
		}
	}

	// 是否第三方登录
	public static boolean isThiredLogin(Context context) {
		SharedPreferences pres = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key defaults to "ralsazo". That value and an empty string both count as not
		// third-party.
		String loginType = pres.getString("login_type", "ralsazo");
		if (TextUtils.isEmpty(loginType) || "ralsazo".equals(loginType)) {
			return false;
		} else {
			LogUtils.i("Tools", "第三方登录");
			return true;
		}
	}

	// 获得SHA
	public static String SHA1(String decript) {
		String SHA = "";
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("SHA-1");
			// getBytes uses the platform default charset, so the hash of non-ASCII input depends
			// on that encoding.
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps a signed byte into 0..255, so -1 becomes 255 and prints
				// as ff. Values below 16, such as 10 printing as a, get a leading zero to become
				// 0a, so the 20 digest bytes always yield 40 hex characters.
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			SHA = hexString.toString();
		} catch (NoSuchAlgorithmException e) {

			// If SHA-1 is unavailable, the empty string is returned.
			e.printStackTrace();
		}
		return SHA;
	}

	// 打开登录界面
	public static void openLonginActivity(Context context) {
		try {
			// The class is looked up by name at run time. If it is absent or cannot be started, a
			// toast asks the user to open the login screen by hand.
			Class activityLognin = Class
					.forName("com.ralsazo.chebymall.activity.LoginActivity");
			Intent intentLognin = new Intent(context, activityLognin);
			context.startActivity(intentLognin);
		} catch (Exception e) {
			ToastUtil.showLong(context, "打开登录界面失败,请手动打开登录界面");
			e.printStackTrace();
		}
	}

	// 打开绑定手机号的界面
	public static void openBindPhoneActivity(Context context) {
		try {
			// As with the login screen, a failed lookup or start shows a toast instead of
			// throwing.
			Class activityBindPhone = Class
					.forName("com.ralsazo.chebymall.activity.BindPhoneActivity");
			Intent intentBindPhone = new Intent(context, activityBindPhone);
			context.startActivity(intentBindPhone);
		} catch (Exception e) {
			ToastUtil.showLong(context, "打开绑定手机号界面失败,请前去绑定手机号");
			e.printStackTrace();
		}
	}

}
