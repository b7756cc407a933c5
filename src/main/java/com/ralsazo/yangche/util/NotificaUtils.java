/*
 * Posts status bar notifications that open a given activity when tapped, in three variants, and
 * can cancel them. Every post and cancel uses the same notification id, held in requestCode, so a
 * new notification from any method replaces the one already shown. cancelNotification removes
 * whichever one is current. notifyMsg2 sets its tap action through a TaskStackBuilder so the
 * activity's declared parents are placed behind it. The other two launch the activity directly in
 * a new or cleared task, and one of them also passes a rescueType extra.
 */
package com.ralsazo.yangche.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.ralsazo.yangche.R;

/**
 * 发送通知
 */
public class NotificaUtils {
    // 通知的唯一标识
    private static int requestCode = 2546574;

    /**
     * 使用NotificationCompat.Builder 添加activity
     *
     * @param context     上下文
     * @param msg         内容
     * @param title       标题
     * @param destination 跳转目的activity
     */
    public static void notifyMsg2(Context context, String msg, CharSequence title, Class destination) {
        // 使用Builder类创建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.laucher)
                .setContentTitle(title)
                .setContentText(msg);
        // The Notification is built here; the content intent is set on it below.
        Notification notify = builder.build();

        /**************** 点击后打开activity ****************************************/
        // 构建一个Intent
        Intent intent = new Intent(context, destination);
        // 将Intent转换为PendingIntent
        TaskStackBuilder tsb = TaskStackBuilder.create(context);
        // addParentStack adds the parent activities declared for destination, so back navigation
        // from it goes through those parents.
        tsb.addParentStack(destination);
        tsb.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its
        // extras.
        PendingIntent contentIntent = tsb.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 点击自动取消,无则不能消失
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        // 手机默认效果
        notify.defaults = Notification.DEFAULT_ALL;
        // The tap action, auto-cancel and the default sound, vibration and lights are written
        // directly onto the built Notification rather than the builder. They take effect because
        // they are set before notify is called.
        notify.contentIntent = contentIntent;
        /****************在bar中显示 ****************************************/
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 将前面创建好的Notification交给NotificationManager控制管理
        notificationManager.notify(requestCode, notify);
    }
    /**
     * 发送通知
     *
     * @param context     上下文
     * @param msg         消息内容
     * @param title       消息标题
     * @param destination 点击后跳转activity
     */
    public static void notifyMsg(Context context, String msg, CharSequence title, Class destination) {
        // 先清除之前创建的
        cancelNotification(context);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        /**************** 消息内容 ****************************************/
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        /**************** 点击后打开activity ****************************************/
        // 构建一个Intent
        Intent intent = new Intent(context, destination);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        // CLEAR_TOP closes the activities above an existing instance of destination so that
        // instance comes to the front.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with no update flag reuses a matching PendingIntent as it is. That is enough
        // here because the intent carries no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        /**************** 样式 ****************************************/
        // 点击自动取消,无则不能消失
        builder.setContentTitle(title).setContentText(msg).setAutoCancel(true);
        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.laucher);


        /**************** 效果 ****************************************/
        // 先build()后面才能设置属性
        Notification notifyMessage = builder.build();
        notifyMessage.icon = R.drawable.laucher;
        // Assigning defaults here leaves only the default sound, with no default vibration or
        // lights.
        notifyMessage.defaults = Notification.DEFAULT_SOUND;
        mNotificationManager.notify(requestCode, notifyMessage);


    }

    /**
     * 发送自定义notification2
     */
    public static void notifyMsgForOrderStatusListener(Context context, String msg, CharSequence title, Class destination, String rescueType) {
        // 先清除之前创建的
        cancelNotification(context);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        /**************** 消息内容 ****************************************/
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        /**************** 点击后打开activity ****************************************/
        // 构建一个Intent
        if (TextUtils.isEmpty(rescueType)) {
            // A null or empty rescueType becomes "1", so the opened activity always receives a
            // value.
            rescueType = "1";
        }
        Bundle bundle = new Bundle();
        bundle.clear();//先清空
        bundle.putString("rescueType", rescueType);
        Intent intent = new Intent(context, destination);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        // Using requestCode as the request code keeps this PendingIntent apart from notifyMsg's
        // request code 0. FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same
        // intent, so the new rescueType extra is the one delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        /**************** 样式 ****************************************/
        // 点击自动取消,无则不能消失
        builder.setContentTitle(title).setContentText(msg).setAutoCancel(true);
        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.laucher);


        /**************** 效果 ****************************************/
        // 先build()后面才能设置属性
        Notification notifyMessage = builder.build();
        notifyMessage.icon = R.drawable.laucher;
        notifyMessage.defaults = Notification.DEFAULT_SOUND;
        mNotificationManager.notify(requestCode, notifyMessage);


    }

    /**
     * 取消本类发出的通知.
     *
     * @param context
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with id requestCode is cancelled; notifications posted with other
        // ids keep showing.
        manager.cancel(requestCode);
    }

}
