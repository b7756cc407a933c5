/*
 * Drives a button through a countdown after the caller calls start(). On each tick it disables the
 * button, grays it and shows the remaining seconds with part of the text in red. When the time
 * runs out, it restores the given label, clickability and white background.
 */
package com.ralsazo.chebymall.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.ralsazo.chebymall.R;

/**
 * <pre>
 * 倒计时
 *
 * </pre>
 */
public class TimeCountUtil extends CountDownTimer {
    private Activity mActivity;
    private Button btn;
    private String tip;

    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button btn, String text) {
        super(millisInFuture, countDownInterval);
        mActivity = activity;
        this.btn = btn;
        this.tip = text;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // Integer division drops the fraction, so 59,400 ms remaining shows as 59.
        btn.setText("请等待" + millisUntilFinished / 1000 + "秒");
        btn.setBackgroundResource(R.drawable.gray_bkg_border);
        Spannable span = new SpannableString(btn.getText().toString());
        // Colors the characters at indices 3 and 4, right after the three-character prefix. For a
        // two-digit count both digits turn red; for a one-digit count, such as 9, the digit and
        // the following unit character turn red.
        span.setSpan(new ForegroundColorSpan(Color.RED), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(span);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        btn.setText(tip);
        btn.setClickable(true);
        btn.setBackgroundResource(R.drawable.white_bkg_border);
    }
}
