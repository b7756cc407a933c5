/*
 * Forwards connectivity-change broadcasts to the single static handler, whichever screen assigned
 * it last; other actions, or a null handler, are ignored.
 */
package com.ralsazo.chebymall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络状态变化的广播，转给当前界面（BaseActivity 在 onCreate 中注册并设为 handler）
 */
public class NetReceiver extends BroadcastReceiver {
    public static final String NET_CHANGE_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
    /**
     * Static, so only one listener exists at a time and a new assignment replaces the old one.
     */
    public static netEventHandler handler;

    public interface netEventHandler {
        void onNetChange();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NET_CHANGE_ACTION.equals(intent.getAction()) && handler != null) {
            handler.onNetChange();
        }
    }
}
