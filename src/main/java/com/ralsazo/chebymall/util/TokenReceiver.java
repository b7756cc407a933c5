/*
 * Handles a broadcast by logging the user out locally. It clears the customer, cart and
 * visit-history preference files, calls logout on the application singleton and deletes the
 * login-type cache file. It opens the login screen only if a user id existed when the broadcast
 * arrived.
 */
package com.ralsazo.chebymall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.yangche.AppAplication;

import java.io.File;

public class TokenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean firstToLogin;
        // Read before anything is cleared or logout is called, so it reflects the login state at
        // the time the broadcast arrived.
        if(TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())){
            firstToLogin = false;
        }
        else{
            firstToLogin = true;
        }
        SharedPreferences myData = context.getSharedPreferences(
                "customer_info", Context.MODE_PRIVATE);
        myData.edit().clear().commit();

        myData = context.getSharedPreferences(
                "localCartData", Context.MODE_PRIVATE);
        myData.edit().clear().commit();

        myData = context.getSharedPreferences("customerVisitHistory", Context.MODE_PRIVATE);
        myData.edit().clear().commit();

        AppAplication.getInstance().logout(context, true);

        // getExternalCacheDir returns null when external storage is unavailable, and then the file
        // deletion is skipped.
        File file = context.getExternalCacheDir();
        if (file != null) {
            File cacheFile = new File(file.getAbsolutePath(),
                    "logintype_cache");
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
        if(firstToLogin) {
            try {
                Intent toLogin = new Intent(context, LoginActivity.class);
                // NEW_TASK is required because a receiver's context is not an Activity.
                toLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(toLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
