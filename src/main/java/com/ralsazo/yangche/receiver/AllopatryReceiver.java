/*
 * Handles the remote-login broadcast by clearing local stored data, stopping
 * ConnectionListenerService, resetting the app-lock password and opening the login screen in a new
 * task. The login intent tells that screen it was reached through a remote login and whether the
 * app was in the foreground at that moment. A dialog-based variant builds a system-alert dialog
 * when the app is in the foreground, and otherwise logs out and posts a notification.
 */
package com.ralsazo.yangche.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.ui.LoginActivity;
import com.ralsazo.yangche.ui.view.lock.AppLockManager;
import com.ralsazo.yangche.util.NotificaUtils;
import com.ralsazo.yangche.util.Utils;

/**
 * 用于接收异地登录所发送的广播
 */
public class AllopatryReceiver extends BroadcastReceiver {
    private static final String TAG = "AllopatryReceiver";
    /**
     * Static, so the most recently built dialog is held beyond a single receiver instance.
     */
    private static AlertDialog dialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i(TAG, "收到异地登录的广播" + intent.getAction());
        // The action is only logged, so every broadcast delivered to this receiver triggers the
        // full logout handling.
        allopatryDispose(context);
    }

    /**
     * 异地登录处理
     *
     * @param context
     */
    private void allopatryDispose(Context context) {
        Utils.clearXml(context);
        // 停止服务
        Intent startIntent = new Intent(context, ConnectionListenerService.class);
        // Stopping the service runs its onDestroy, which cancels the status timer so no further
        // polls are scheduled.
        context.stopService(startIntent);
        AppLockManager.getInstance().getCurrentAppLock().setPassword(null);
        Intent intent2 = new Intent();
        intent2.setClass(context, LoginActivity.class);
        intent2.putExtra("isAllopatryLogin", true);
        // The foreground state is read at broadcast time and passed along, so the login screen can
        // act on it.
        intent2.putExtra("isAppOnForeground",AppManager.getAppManager().isAppOnForeground(context));
        // Required because a receiver's context is not an Activity, and starting an activity from
        // such a context needs a new task.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent2);
    }

    /**
     * 异地登录处理，弹出对话框
     *
     * @param context
     */
    private void showDialog(Context context) {
        Utils.clearXml(context);
        // 停止服务
        Intent intent = new Intent(context, ConnectionListenerService.class);
        context.stopService(intent);
        LogUtils.i(TAG, "异地登录");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setMessage("请重新登录").setTitle("您的账号在其他地方登陆");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppAplication.getInstance().logout(context, true);// 注销
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        dialog = builder.create();
        LogUtils.i("dialog", dialog.toString());
        // A system-alert window type lets the dialog appear from a non-activity context, above
        // other windows.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // In the foreground the dialog is shown only if at least one activity exists; its button
        // performs the logout. In the foreground with no activity, nothing further happens.
        if (AppManager.getAppManager().isAppOnForeground(context)) {
            LogUtils.i("异地登录广播接收器", "app在前台");
            if (!AppManager.getAppManager().hasNoActivity()) {
                dialog.show();
            }
        } else if (!AppManager.getAppManager().isAppOnForeground(context)) {
            // In the background there is no dialog, so logout happens at once and a notification
            // leads to LoginActivity instead.
            AppAplication.getInstance().logout(context, true);
            LogUtils.i("异地登录广播接收器", "app在后台");
            NotificaUtils.notifyMsg(context, "请重新登录", "您的账号在其他地方登陆", LoginActivity.class);
        }
    }
}
