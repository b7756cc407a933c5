/*
 * Posts chat notifications that open a chosen activity when tapped. Each public method builds the
 * target Intent and hands it to show. show creates the channel when needed, wraps the Intent in a
 * PendingIntent and posts under a fixed ID. Plain and chat notices share one ID, so each new one
 * replaces the last. Page notices use a second ID, and cancelNotify clears only the shared chat
 * one.
 */
package com.ralsazo.chat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralsazo.chat.R;
import com.ralsazo.chat.activity.ChatActivity;
import com.ralsazo.chat.activity.ContactActivity;

/**
 * 通知栏提醒；声音、振动按 ContansUtils.getNotifyTag 开关
 */
public class NotificationUtils {
	private static final String CHANNEL_ID = "chat";
	/** 聊天消息共用一个通知，新消息覆盖旧消息 */
	private static final int NOTIFY_CHAT = 1;
	private static final int NOTIFY_FORM = 2;

	/**
	 * 普通提醒，点击进入消息列表
	 */
	public static void notify(Context context, String title, String text) {
		Intent intent = new Intent(context, ContactActivity.class);
		intent.putExtra("index", 1);
		show(context, NOTIFY_CHAT, title, text, text, intent);
	}

	/**
	 * 新消息提醒，点击进入与该好友（群）的聊天
	 * @param type 1单聊，2群聊
	 */
	public static void notifyMsg(Context context, String from, String nick, String icon, String body, int type, String ticker) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("toChatName", from);
		intent.putExtra("toChatNick", nick);
		intent.putExtra("toChatIcon", icon);
		show(context, NOTIFY_CHAT, nick, body, ticker, intent);
	}

	/**
	 * 其他提醒，点击打开指定页面
	 */
	public static void notifyForm(Context context, Class<?> cls, String text) {
		show(context, NOTIFY_FORM, context.getString(R.string.app_name), text, text, new Intent(context, cls));
	}

	public static void cancelNotify(Context context) {
		getManager(context).cancel(NOTIFY_CHAT);
	}

	private static void show(Context context, int id, String title, String text, String ticker, Intent intent) {
		NotificationManager manager = getManager(context);
		// The channel API exists only from Android O, and the channel is created only while the
		// lookup returns null, so later posts reuse it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒", NotificationManager.IMPORTANCE_DEFAULT));
		}
		// A tap launches from the status bar, outside any existing task, so the activity is
		// started in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification ID doubles as the request code, so the two IDs get separate
		// PendingIntents. FLAG_UPDATE_CURRENT puts the new Intent's extras into an existing one,
		// so a tap opens the latest sender's chat.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.chat_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// All defaults (sound, vibration, lights) are requested together only when the stored flag
		// is true; otherwise none are set on the builder.
		if (ContansUtils.getNotifyTag(context)) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		manager.notify(id, builder.build());
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
