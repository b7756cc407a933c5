/*
 * Keeps the chat account's settings and a few shared values in one place: server naming strings, a
 * shared image-loading configuration, an in-memory group list, and the logged-in user's profile.
 * The profile lives in one private SharedPreferences file. Each save method writes through an
 * editor and commits it before returning, and each getter reads the stored value with a default.
 * getUser builds an OpenFireUser from those stored values plus XmppUtils.userType. setGroups and
 * getGroupNick share the static gList, so group nicknames are only found after setGroups has run
 * with a non-empty list.
 */
package com.ralsazo.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralsazo.chat.R;
import com.ralsazo.chat.model.Group;
import com.ralsazo.chat.model.OpenFireUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ContansUtils {
	
	private static String TAG = "ContansUtils";
	
	/**
	 * 服务器地址
	 */
	public static final String IP = "http://api.chat-server.example:8080";
	//正式环境
	public static String serverName = "msg.chat-server.example";
	
	/**
	 * Static fields are initialised in the order written, so suffix, mech_suffix and group_suffix
	 * are built from serverName once, at class load; assigning serverName later does not change
	 * them.
	 */
	public static String suffix = "@"+ContansUtils.serverName;
	/**
	 * Equals "mech" followed by suffix, for appending to a bare account name.
	 */
	public static String mech_suffix = "mech"+ContansUtils.suffix;
	public static String group_suffix = "@conference."+ContansUtils.serverName;
	
	private static String SSL_PWD = "YOUR_SSL_PASSWORD";

	/**
	 * Shared, mutable cache of groups; setGroups replaces its contents and getGroupNick searches
	 * it.
	 */
	public static List<Group> gList = new ArrayList<Group>();
	
	public static String packageName = "com.ralsazo.chat";
	
	public static DisplayImageOptions options ;
	
	static{
		// Built once in the static block and shared by every caller, with the chat icon shown
		// while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.chat_icon) // resource 或者图片在加载过程中
		.showImageForEmptyUri(R.drawable.chat_icon) // resource 或者图片，url为空的时候
		.showImageOnFail(R.drawable.chat_icon) // resource 或者图片，加载失败的时候
		.resetViewBeforeLoading(false)  // 启用后将在图片加载之前重置imageview
		.delayBeforeLoading(100)     //加载图片前的延时
		.cacheInMemory(true) // 启用内存缓存
		.cacheOnDisk(true) // 启用外部存储缓存
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
		.considerExifParams(true) // 是否考虑JPEG图片EXIF参数（旋转,翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
		.displayer(new FadeInBitmapDisplayer(50))
		.displayer(new RoundedBitmapDisplayer(150))
		.build();
	}
	
	/**
	 * 获取用户信息的SharedPreferences
	 * @param context
	 * @return
	 */
	private static SharedPreferences getSharedPreferences(Context context){
		// Every getter and setter in this class reads or writes this one private file.
		return context.getSharedPreferences("chat_uer", Context.MODE_PRIVATE);
	}

	//获取编辑器
	private static SharedPreferences.Editor getEditor(Context context){
		return getSharedPreferences(context).edit();
	}
	
	
	/**
	 * 保存openfire账号和密码
	 * @param context
	 * @param open_name
	 * @param open_pwd
	 */
	public static void setOpenNameAndOpenPwd(Context context,String open_name,String open_pwd) {
		// commit() writes synchronously, so the values can be read back as soon as the method
		// returns.
		SharedPreferences.Editor e = getEditor(context);
		e.putString("open_name", open_name);
		e.putString("open_pwd", open_pwd);
		e.commit();
	}
	
	
	/**
	 * 保存openfire用户信息
	 * @param context
	 * @param userID
	 * @param open_name
	 * @param open_pwd
	 * @param phone
	 * @param nick
	 * @param icon
	 */
	public static void saveInfo(Context context,String userID,String open_name,String open_pwd,String phone,String nick,String icon) {
		SharedPreferences.Editor e = getEditor(context);
		// Only non-empty arguments overwrite; a null or empty value keeps whatever was stored
		// before.
		if (!TextUtils.isEmpty(userID)) {
			e.putString("user_id", userID);
		}
		// Name and password are stored as a pair, and only when both are non-empty.
		if (!TextUtils.isEmpty(open_name) && !TextUtils.isEmpty(open_pwd)) {
			if (XmppUtils.userType == XmppUtils.USER_CHAT) {
				e.putString("open_name", open_name);
			}
			else {
				// Any user type other than USER_CHAT has "mech" appended to the stored name, e.g.
				// "alice" is saved as "alicemech".
				e.putString("open_name", open_name+"mech");
			}
			e.putString("open_pwd", open_pwd);
		}
		if (!TextUtils.isEmpty(phone)) {
			e.putString("phone", phone);
		}
		if (!TextUtils.isEmpty(nick)) {
			e.putString("nick", nick);
		}
		if (!TextUtils.isEmpty(icon)) {
			e.putString("icon", icon);
		}
		e.commit();
		// Reads back what was just committed, through the getters, for the log line.
		Chat_LogUtils.i("读取数据", getId(context)+"-"+getOpen_name(context)+"-"+getPhone(context)+"-"+getNick(context)+"-"+getIcon(context));
	}
	
	/**
	 * 保存电话号码
	 * @param context
	 * @param phone
	 */
	public static void savePhone(Context context,String phone) {
		SharedPreferences.Editor e = getEditor(context);
		e.putString("phone", phone);
		e.commit();
	}
	/**
	 * 保存昵称
	 * @param context
	 * @param nick
	 */
	public static void saveNick(Context context,String nick) {
		SharedPreferences.Editor e = getEditor(context);
		e.putString("nick", nick);
		e.commit();
	}
	/**
	 * 保存图像
	 * @param context
	 * @param icon
	 */
	public static void saveIcon(Context context,String icon) {
		SharedPreferences.Editor e = getEditor(context);
		e.putString("icon", icon);
		e.commit();
	}

	/**
	 * 获得id
	 * @param context
	 * @return
	 */
	public static String getId(Context context) {
		SharedPreferences s = getSharedPreferences(context);
		// Returns "" when no id was ever saved; the getters below behave the same way for their
		// keys.
		return s.getString("user_id", "");
	}
	
	
	/**
	 * 获取电话号码
	 * @param context
	 * @return
	 */
	public static String getPhone(Context context) {
		SharedPreferences s = getSharedPreferences(context);
		return s.getString("phone", "");
	}
	/**
	 * 获取头像
	 * @param context
	 * @return
	 */
	public static String getIcon(Context context) {
		SharedPreferences s = getSharedPreferences(context);
		return s.getString("icon", "");
	}
	/**
	 * 获取昵称
	 * @param context
	 * @return
	 */
	public static String getNick(Context context) {
		SharedPreferences s = getSharedPreferences(context);
		return s.getString("nick", "");
	}
	
	/**
	 * 获得openfire账号名
	 * @param context
	 * @return
	 */
	public static String getOpen_name(Context context) {
		SharedPreferences s = getSharedPreferences(context);
		return s.getString("open_name", "");
	}
	/**
	 * 获得openfire账号密码
	 * @param context
	 * @return
	 */
	public static String getOpen_pwd(Context context) {
		SharedPreferences s = getSharedPreferences(context);
		return s.getString("open_pwd", "");
	}
	
	/**
	 * Combines the stored id, name, password, phone, icon and nick with the current
	 * XmppUtils.userType, which is read from memory, not from preferences.
	 */
	public static OpenFireUser getUser(Context context) {
		
		return new OpenFireUser(getId(context), getOpen_name(context), getOpen_pwd(context),XmppUtils.userType, getPhone(context), getIcon(context), getNick(context));
	}
	
	
	public static void setGroups(List<Group> groups) {
		// An empty list leaves the cached groups untouched rather than clearing them.
		if (groups.size()>0) {
			gList.clear();
			gList.addAll(groups);
			Chat_LogUtils.i(TAG, "获取群组列表---"+gList.toString());
		}
	}
	
	
	/**
	 * Linear search of gList by exact JID; returns null when the cache is empty or no group
	 * matches.
	 */
	public static String getGroupNick(String groupJid) {
		if (gList.size() > 0) {
			Chat_LogUtils.i(TAG, "获取群组列表---"+gList.toString());
			for (Group group : gList) {
				if (group.getJid().equals(groupJid)) {
					return group.getNick();
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * 设置声音，振动开关
	 * @param context
	 * @param tag
	 */
	public static void setNotifyTag(Context context, boolean tag) {
		SharedPreferences.Editor e = getEditor(context);
		e.putBoolean("notifyTag", tag);
		e.commit();
	}
	
	/**
	 * 获得声音，振动开关状态
	 * @param context
	 * @return
	 */
	public static boolean getNotifyTag(Context context) {
		SharedPreferences s = getSharedPreferences(context);
		// Defaults to true, so notifications are on until setNotifyTag(false) is stored.
		return s.getBoolean("notifyTag", true);
	}
	
	
	public static List<NameValuePair> getNameValuePairs() {
		// Returns a new, empty, mutable list on every call.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		return list;
	}
	
	
	
	public static void clearOpenfirePre(Context context) {
		Chat_LogUtils.i(TAG, "清除聊天用户信息");
		SharedPreferences.Editor e = getEditor(context);
		// clear() removes every key in the file, including notifyTag, which then reads as true
		// again.
		e.clear();
		e.commit();
	}
	
	
}
