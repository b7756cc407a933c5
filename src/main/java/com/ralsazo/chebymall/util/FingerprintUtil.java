/*
 * Opens the system security settings where fingerprints are enrolled, falling back to the general
 * settings screen when no activity handles the security action.
 */
package com.ralsazo.chebymall.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

/**
 * 指纹设置
 */
public class FingerprintUtil {

    /** 打开系统的安全设置（录入指纹） */
    public static void openFingerPrintSettingPage(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
