/*
 * Stacks the children vertically, each exactly the layout's own size, and shows one page at a time
 * by scrolling. A scrollY of 0 shows the first child and a scrollY equal to the height shows the
 * second. smoothOpen and smoothClose record the target in isOpen and then scroll there. onLayout
 * applies that scroll again, so a relayout keeps the current page.
 */
package com.ralsazo.chebymall.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 上下两页：前页为商品，后页为详情；open 滑到详情，close 回到商品
 */
public class SlideDetailsLayout extends ViewGroup {
    private boolean isOpen = false;

    public SlideDetailsLayout(Context context) {
        super(context);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i fills the band from i*h to (i+1)*h; with a height of 800, the second child
            // spans 800 to 1600.
            child.layout(0, i * h, r - l, i * h + h);
        }
        scrollTo(0, isOpen ? h : 0);
    }

    public void smoothOpen(boolean smooth) {
        isOpen = true;
        // getHeight is 0 before the first layout, so opening then only sets isOpen, and onLayout
        // later scrolls to the real height.
        slideTo(getHeight(), smooth);
    }

    public void smoothClose(boolean smooth) {
        isOpen = false;
        slideTo(0, smooth);
    }

    private void slideTo(int y, boolean smooth) {
        if (smooth) {
            // ObjectAnimator drives setScrollY by property name over 300 ms, starting from the
            // current scroll position.
            ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(300).start();
        } else {
            scrollTo(0, y);
        }
    }
}
