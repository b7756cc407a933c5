/*
 * A LinearLayout that hands its touch events to a SildingFinishHelper built on itself and reports
 * a completed right swipe to one optional listener.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 可右滑关闭界面的 LinearLayout
 */
public class SildingFinishLinearLayout extends LinearLayout {
    /**
     * The helper holds this layout and scrolls it directly.
     */
    private final SildingFinishHelper helper = new SildingFinishHelper(this);
    private OnSildingFinishListener onSildingFinishListener;

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    public SildingFinishLinearLayout(Context context) {
        super(context);
    }

    public SildingFinishLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SildingFinishLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
        this.onSildingFinishListener = onSildingFinishListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper gets the first chance to claim a rightward drag; otherwise the default
        // LinearLayout intercept rule applies.
        return helper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new callback is created for each event. It reads the listener field only when the
        // finish animation ends, so the listener set at that moment is the one notified.
        return helper.onTouchEvent(event, new SildingFinishHelper.Callback() {
            @Override
            public void onFinish() {
                if (onSildingFinishListener != null) {
                    onSildingFinishListener.onSildingFinish();
                }
            }
        });
    }
}
