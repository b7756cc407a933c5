/*
 * Stores gesture-lock and fingerprint-lock settings in private SharedPreferences files, and uses
 * them to decide which unlock screen or prompt to show. A drawn pattern is encoded by
 * patternToString, saved by saveLockPattern and later compared by checkPattern.
 * saveGestureLastTime records when the lock was last used, and checkTime reports whether five
 * whole days or fewer have passed since then. isGestureUpdate combines login state, checkTime, the
 * saved pattern and the fingerprint flag to open the gesture check, the fingerprint check or a
 * chooser dialog.
 */
package com.ralsazo.chebymall.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsazo.chebymall.activity.AppSetActivity;
import com.ralsazo.chebymall.activity.FingerPrintActivity;
import com.ralsazo.chebymall.activity.GestureActivity;
import com.ralsazo.chebymall.activity.PhoneAuthenticationActivity;
import com.ralsazo.chebymall.view.ShapeLocker;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.yangche.AppAplication;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GestureSPUtil {
    private static final String Preference_NAME = "Gesture";// 手势密码
    private static final String KEY_LOCK_PWD = "lock_pwd";
    private static final String KEY_LOCK_PWD_TIME = "lock_pwd_time";// 手势密码最后一次操作的时间
    private static final String KEY_LOCK_CHECK_NUM = "gesture_checkNum";
    private static final String PAYMENT_LOCK_STATUS = "payment_lock_status";
    private static final String FINGER_LOCK_STATUS = "finger_lock_status";
    /**
     * A separate file for the payment fingerprint flag; it reuses the FINGER_LOCK_STATUS key, so
     * the payment flag and the unlock flag stay independent only because they live in different
     * files.
     */
    private static final String Preference_PAY_NAME = "GesturePay";// 手势密码
    /**
     * Shared by isGestureUpdate and setTip; the button listeners read this field at click time, so
     * it must hold the returned dialog before any button is pressed.
     */
    private static AlertDialog dialog = null;

    /**
     * Maps each cell of the 3x3 grid to row*3+column, keeping the drawing order. For example,
     * cells (0,0), (1,1), (2,2) give "[0, 4, 8]". A null pattern gives "" and an empty list gives
     * "[]".
     */
    public static String patternToString(List<ShapeLocker.Cell> pattern) {
        if (pattern == null)
            return "";
        else {
            final int patternSize = pattern.size();

            byte[] res = new byte[patternSize];
            for (int i = 0; i < patternSize; i++) {
                ShapeLocker.Cell cell = pattern.get(i);
                res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
            }
            return Arrays.toString(res);
        }
    }

    public static void saveLockPattern(Context context, String result) {
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        // Overwrites any earlier pattern; commit writes synchronously before returning.
        editor.putString(KEY_LOCK_PWD, result);
        editor.commit();
    }

    public static String getLockPaternString(Context context) {
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE); // 私有数据
        return myData.getString(KEY_LOCK_PWD, "");
    }

    public static void saveFingerStatus(Context context, boolean result) {
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        // result=true 指纹解锁
        editor.putBoolean(FINGER_LOCK_STATUS, result);
        editor.commit();
    }

    public static boolean getFingerStatus(Context context) {
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE); // 私有数据
        return myData.getBoolean(FINGER_LOCK_STATUS, false); // 默认手势解锁
    }

    public static void saveFingerPayStatus(Context context, boolean result) {
        SharedPreferences myData = context.getSharedPreferences(Preference_PAY_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        editor.putBoolean(FINGER_LOCK_STATUS, result);
        editor.commit();
    }

    public static boolean getFingerPayStatus(Context context) {
        SharedPreferences myData = context.getSharedPreferences(Preference_PAY_NAME, context.MODE_PRIVATE); // 私有数据
        return myData.getBoolean(FINGER_LOCK_STATUS, false); // 默认手势解锁
    }

    /**
     * Returns -1 when no pattern is saved, 1 when the stored string equals result exactly, and 0
     * otherwise. result must therefore use the same encoding as the saved value.
     */
    public static int checkPattern(Context context, String result) {
        String pattern = getLockPaternString(context);
        if (pattern.isEmpty()) {
            return -1;
        } else {
            return pattern.equals(result) ? 1 : 0;
        }
    }

    public static void clearLock(Context context) {
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        // Removes only the pattern; the fingerprint flag and the last-use time stay in the file.
        editor.remove(KEY_LOCK_PWD).commit();
    }

    public static boolean patternisEmpty(Context context) {
        String pattern = getLockPaternString(context);
        return pattern.isEmpty();
    }

    /**
     * 根据设置启动手势或指纹验证
     */
    public static void isGestureUpdate(final Activity context) {
        // 用户已经是登录状态
        if (!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            // 距上次操作超过5天时需要解锁
            if (!checkTime(context)) {
                // Four cases follow. Pattern set with fingerprint off opens the gesture check.
                // Pattern empty with fingerprint on opens the fingerprint check. Both set shows a
                // chooser. Neither set does nothing.
                if (!GestureSPUtil.patternisEmpty(context) && !GestureSPUtil.getFingerStatus(context)) {
                    // 验证手势密码
                    Intent intent = new Intent(context, GestureActivity.class);
                    intent.putExtra("function", "check");
                    context.startActivity(intent);
                } else if (GestureSPUtil.patternisEmpty(context) && GestureSPUtil.getFingerStatus(context)) {
                    // 验证指纹密码
                    Intent intent = new Intent(context, FingerPrintActivity.class);
                    intent.putExtra("resourse", "MainActivity");
                    context.startActivity(intent);
                } else if (!GestureSPUtil.patternisEmpty(context) && GestureSPUtil.getFingerStatus(context)) {
                    // Both methods are enabled, so the user picks one. The first button opens the
                    // gesture check and the second opens the fingerprint check.
                    dialog = null;
                    dialog = DialogUtil.showCustomMsgDialog(context, "手势解锁", "指纹解锁", "请选择解锁方式", new DialogListener() {

                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            Intent intent = new Intent(context, GestureActivity.class);
                            intent.putExtra("function", "check");
                            context.startActivity(intent);
                        }
                    }, new DialogListener() {

                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            // 验证指纹密码
                            Intent intent = new Intent(context, FingerPrintActivity.class);
                            intent.putExtra("resourse", "MainActivity");
                            context.startActivity(intent);
                        }
                    });
                    // The chooser cannot be dismissed by back or an outside tap, so the user must
                    // choose one of the two unlock methods.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                }
            }
        }
    }

    public static void setTip(final Activity context) {
        dialog = null;
        String mContent = null;
        // If fingerprint is supported, a prompt is shown when fingerprint is off, or when it is on
        // but no pattern is saved. If fingerprint is not supported, a prompt is shown only when no
        // pattern is saved. Fingerprint on with a saved pattern gives no prompt.
        FingerprintCore mFingerprintCore = new FingerprintCore(context);
        if (mFingerprintCore.isSupport()) {// 判断是否支持指纹解锁
            if (!getFingerStatus(context)) { // 未使用指纹解锁
                                             // 提示设置指纹解锁
                mContent = "是否设置手势或者指纹解锁";
            } else if (getFingerStatus(context) && patternisEmpty(context)) {// 提示设置指纹解锁
                mContent = "是否设置手势或者指纹解锁";
            }
        } else {// 不支持指纹解锁，查看是否设置手势密码
            if (patternisEmpty(context)) {
                mContent = "是否设置手势解锁";
            }
        }

        // A null mContent means the user's setup needs no prompt, so no dialog is created.
        if (mContent != null) {
            dialog = DialogUtil.showCustomMsgDialog(context, "确认", "取消", mContent, new DialogListener() {

                @Override
                public void onClick() {
                    dialog.dismiss();
                    context.startActivity(new Intent(context, AppSetActivity.class));
                }
            }, new DialogListener() {

                @Override
                public void onClick() {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * 是否需要绑定手机，如果需要绑定的话，提示用户
     */
    public static boolean setBindPhoneTip(Activity context) {
        // Returns true whenever a user is logged in but has no phone number. Only when the
        // authenticated phone number is also empty does it show a toast and open the phone
        // authentication screen. It returns false when nobody is logged in.
        boolean isNeed = false;
        String userId = AppAplication.getInstance().getUserId_2();
        if (!TextUtils.isEmpty(userId) && TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum())) {
            if (TextUtils.isEmpty(AppAplication.getInstance().getAuthPhoneNum())) {
                ToastCenterUtil.warningShowShort(context, "请认证手机号");
                context.startActivity(new Intent(context, PhoneAuthenticationActivity.class));
            }
            isNeed = true;
        }
        return isNeed;

    }

    /**
     * Returns true when no last-use time is stored, since days stays 0, or when five whole days or
     * fewer have passed; it returns false only after that. Callers use false to mean an unlock is
     * required.
     */
    public static boolean checkTime(Context context) {
        // 天数
        long days = 0l;

        // 第一次进入的话不需要解锁
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        String DataString = myData.getString(KEY_LOCK_PWD_TIME, "");
        if (!TextUtils.isEmpty(DataString)) {
            long currentTime = new Date(System.currentTimeMillis()).getTime();// 获取当前系统时间戳
            // Integer division floors the elapsed time. For example, 5 days 23 hours gives 5,
            // which still returns true, while exactly 6 days gives 6 and returns false.
            days = (currentTime - Long.parseLong(DataString)) / (1000 * 60 * 60 * 24);
        }

        // 5天为周期，超过5天需要再次验证手势密码
        if (days <= 5) {
            return true;
        }
        return false;

    }

    /**
     * Stores the current time in milliseconds as a decimal string, the format that checkTime
     * parses with Long.parseLong. Nothing is stored when neither a pattern nor fingerprint unlock
     * is set.
     */
    public static void saveGestureLastTime(Context context) {
        // 设置中心取消了手势密码后，就不需要再次保存时间了
        if (GestureSPUtil.patternisEmpty(context) && !GestureSPUtil.getFingerStatus(context)) {
            return;
        }
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        editor.putString(KEY_LOCK_PWD_TIME, String.valueOf(new Date(System.currentTimeMillis()).getTime()));
        editor.commit();
    }

    public static void setGestureCheckNum(Context context, int num) {
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        editor.putInt(KEY_LOCK_CHECK_NUM, num);
        editor.commit();
    }

    /**
     * Returns 0 when no count has been stored yet.
     */
    public static int getGestureCheckNum(Context context) {
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        if (myData.contains(KEY_LOCK_CHECK_NUM)) {
            return myData.getInt(KEY_LOCK_CHECK_NUM, 0);
        }
        return 0;
    }

}
