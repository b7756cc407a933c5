/*
 * Static entry point for chat, holding state shared across screens: the chat database, connection
 * flags and four callback slots. loginChat must run first. It creates the database and the default
 * unread-count callback, then starts ChatService with the stored account; isConnected and the
 * presence methods then depend on ChatService.conn. The other methods open the chat or contact
 * screens, count pending friend requests over HTTP and toggle the notification-sound flag.
 */
package com.ralsazo.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.activity.ChatActivity;
import com.ralsazo.chat.activity.ContactActivity;
import com.ralsazo.chat.callback.ICallBackConnect;
import com.ralsazo.chat.callback.ICallBackFriendCount;
import com.ralsazo.chat.callback.ICallBackMsg;
import com.ralsazo.chat.callback.ICallBackMsgImp;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天入口：登录、连接状态、回调登记、好友请求、打开聊天页面
 */
public class XmppUtils {

	/** 用户端（USER_CHAT）走用户接口，其他为技工端接口 */
	public static final int USER_CHAT = 1;
	/** 本应用为用户端 */
	public static int userType = USER_CHAT;
	/** 当前用户的聊天记录库，登录聊天时创建 */
	public static DBUtils utils;
	/** 最近一次连接状态说明 */
	public static String connStatus = "";
	/** 账号在其他设备登录 */
	public static boolean isMultiport;

	/**
	 * Each slot holds one listener, and registering again replaces the previous one.
	 */
	private static ICallBackConnect iCallBackConnect;
	private static ICallBackMsg iCallBackMsg;
	/**
	 * Default unread-count callback set by loginChat. It is kept apart from iCallBackMsg, so a
	 * page that registers its own callback does not replace it.
	 */
	private static ICallBackMsg iCallBackMsg_Callback;
	private static ICallBackFriendCount iCallBackFriendCount;

	public static boolean isConnected() {
		// conn is checked for null first so the later calls cannot throw. A connection object may
		// exist while disconnected or before authentication finishes, so both of those are checked
		// as well.
		return ChatService.conn != null && ChatService.conn.isConnected() && ChatService.conn.isAuthenticated();
	}

	/**
	 * 用保存的openfire账号登录聊天（由ChatService完成）
	 */
	public static void loginChat(Context context) {
		// The application context keeps the caller activity from being held. Each login replaces
		// any earlier DBUtils.
		utils = new DBUtils(context.getApplicationContext());
		// 默认的未读数回调（只记日志），页面另行登记自己的回调
		iCallBackMsg_Callback = new ICallBackMsgImp(context.getApplicationContext());
		Intent intent = new Intent(context, ChatService.class);
		intent.putExtra("open_name", ContansUtils.getOpen_name(context));
		intent.putExtra("open_pwd", ContansUtils.getOpen_pwd(context));
		// The connection is made inside ChatService, so this method returns before any connection
		// exists.
		context.startService(intent);
	}

	/**
	 * 断开聊天连接（账号在其他设备登录时）
	 */
	public static void disConnChat(Context context) {
		// Does nothing when no connection was ever set.
		if (ChatService.conn != null) {
			ChatService.conn.disconnect();
		}
	}

	public static void toChatActivity(Context context, String toChatName, String toChatNick, String toChatIcon, int type) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("toChatName", toChatName);
		intent.putExtra("toChatNick", toChatNick);
		intent.putExtra("toChatIcon", toChatIcon);
		start(context, intent);
	}

	/**
	 * @param index 1消息，2好友，3群组
	 */
	public static void toContactActivity(Context context, int index) {
		Intent intent = new Intent(context, ContactActivity.class);
		intent.putExtra("index", index);
		start(context, intent);
	}

	/**
	 * An Activity can start another directly; any other context, such as a service or the
	 * application, needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void registerConnect(ICallBackConnect callBack) {
		iCallBackConnect = callBack;
	}

	public static ICallBackConnect getiCallBackConnect() {
		return iCallBackConnect;
	}

	public static void registerMsgCount(ICallBackMsg callBack) {
		iCallBackMsg = callBack;
	}

	public static ICallBackMsg getICallBackMsg() {
		return iCallBackMsg;
	}

	public static ICallBackMsg getICallBackMsg_Callback() {
		return iCallBackMsg_Callback;
	}

	/**
	 * 登记新好友请求回调，并立即查询一次
	 */
	public static void registerFriendCount_CallBack(Context context, ICallBackFriendCount callBack) {
		// The callback is stored and also queried once right away, so the caller gets a first
		// count without waiting for another trigger.
		iCallBackFriendCount = callBack;
		getNewFrendsCount(context, callBack);
	}

	public static ICallBackFriendCount getICallBackFriendCount() {
		return iCallBackFriendCount;
	}

	/**
	 * 查询添加我为好友的请求个数（与NewFriendActivity同一接口）
	 */
	public static void getNewFrendsCount(Context context, final ICallBackFriendCount callBack) {
		// Both account values are always sent. The ID parameter name and the endpoint depend on
		// userType: user_id for USER_CHAT and mc_id otherwise.
		RequestParams params = new RequestParams();
		params.addParameter("user_num", ContansUtils.getOpen_name(context));
		params.addParameter("phone_num", ContansUtils.getPhone(context));
		String url;
		if (userType == USER_CHAT) {
			params.addParameter("user_id", ContansUtils.getId(context));
			url = "http://api.example:8080/yangche3/openfire/private/add_self_list";
		} else {
			params.addParameter("mc_id", ContansUtils.getId(context));
			url = "http://api.example:8080/consulationoauth2/openfire/mech/private/add_self_list";
		}
		new HttpVolleyUtils().sendGETRequest(context, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject object = jsonObject.optJSONObject("response");
				int count = 0;
				// count stays 0 unless the response object exists and its result is 1. In that
				// case it is the length of friends_list; for example, two entries give 2.
				if (object != null && object.optInt("result") == 1) {
					JSONArray list = object.optJSONArray("friends_list");
					count = list == null ? 0 : list.length();
				}
				// A null callback is allowed; the request still runs and its result is dropped.
				if (callBack != null) {
					callBack.newFriendCount(count);
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	/** 请求添加好友 */
	public static void addFriend(String toChatName) throws SmackException.NotConnectedException {
		sendPresence(Presence.Type.subscribe, toChatName);
	}

	/** 同意好友请求，并请求对方 */
	public static void agreeFriend(String toChatName) throws SmackException.NotConnectedException {
		// Order matters: subscribed accepts the other side's request, then subscribe asks for
		// theirs, which makes the subscription mutual.
		sendPresence(Presence.Type.subscribed, toChatName);
		sendPresence(Presence.Type.subscribe, toChatName);
	}

	/** 拒绝好友请求 */
	public static void rejectFriend(String toChatName) throws SmackException.NotConnectedException {
		// unsubscribed turns down the pending subscription request.
		sendPresence(Presence.Type.unsubscribed, toChatName);
	}

	private static void sendPresence(Presence.Type type, String to) throws SmackException.NotConnectedException {
		Presence presence = new Presence(type);
		presence.setTo(to);
		// A missing connection is reported as the same NotConnectedException that sendStanza
		// declares, so callers handle one exception type.
		if (ChatService.conn == null) {
			throw new SmackException.NotConnectedException();
		}
		ChatService.conn.sendStanza(presence);
	}

	/** 消息提示音是否开启 */
	public static boolean getMsgSound(Context context) {
		return ContansUtils.getNotifyTag(context);
	}

	/** 切换消息提示音，返回切换后的状态 */
	public static boolean setMsgSound(Context context) {
		// Reads the stored flag, writes its negation and returns it; for example, true is saved
		// and returned as false.
		boolean tag = !ContansUtils.getNotifyTag(context);
		ContansUtils.setNotifyTag(context, tag);
		return tag;
	}

	public static void saveIcon(Context context, String icon) {
		ContansUtils.saveIcon(context, icon);
	}
}
