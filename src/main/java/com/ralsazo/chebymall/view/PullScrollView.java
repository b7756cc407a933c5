/*
 * A vertical LinearLayout that puts a zero-height text header above its content and grows the
 * header as the user drags down. While the first ScrollView child is at its top, a downward drag
 * is intercepted. onTouchEvent then sets the header to half the drag distance and switches between
 * the pull and release states. Releasing at or past the header height enters refreshing and calls
 * the listener, and completedRefresh must then be called to collapse the header and allow dragging
 * again.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新：包住一个 ScrollView，ScrollView 在顶部时下拉出现提示，松手超过高度即刷新
 */
public class PullScrollView extends LinearLayout {
    /**
     * Each state also sets the header text, and STATE_REFRESHING blocks all touch handling.
     */
    private static final int STATE_NORMAL = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;
    private TextView header;
    private int headerHeight;
    private int state = STATE_NORMAL;
    private float downY;
    private int touchSlop;
    private onRefreshListener listener;

    public interface onRefreshListener {
        void refresh();
    }

    public PullScrollView(Context context) {
        this(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50dp in pixels; this is both the release threshold and the header height shown while
        // refreshing.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        // Index 0 keeps the header above any children added later, such as those inflated from
        // XML.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(onRefreshListener listener) {
        this.listener = listener;
    }

    /** 显示刷新中的状态（不回调） */
    public void setRefreshing() {
        // The listener is not called here, so code that starts a refresh itself can show the
        // header without setting off a second request.
        setState(STATE_REFRESHING);
        setHeaderHeight(headerHeight);
    }

    /** 刷新结束，收起提示 */
    public void completedRefresh() {
        setState(STATE_NORMAL);
        setHeaderHeight(0);
    }

    /**
     * Returns the first ScrollView child, or null if there is none.
     */
    private ScrollView getScrollView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ScrollView) {
                return (ScrollView) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches pass through to the children and no new pull can start.
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                ScrollView scrollView = getScrollView();
                // Only a downward move past touch slop is taken, and only while the scroll view
                // sits at its top or is missing. Ordinary scrolling inside the content is left to
                // the content.
                if (ev.getY() - downY > touchSlop && (scrollView == null || scrollView.getScrollY() == 0)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN makes sure the later moves of the gesture are delivered
                // here.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Halving gives the drag its resistance: a 120px drag opens the header 60px.
                // Upward drags are clamped to 0.
                int h = (int) Math.max(0, (ev.getY() - downY) / 2);
                setHeaderHeight(h);
                // Reaching headerHeight switches the text to the release prompt; dragging back
                // below it returns to the pull prompt.
                setState(h >= headerHeight ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like ACTION_UP, so a gesture cancelled past the
                // threshold also starts a refresh.
                if (state == STATE_RELEASE) {
                    setRefreshing();
                    if (listener != null) {
                        listener.refresh();
                    }
                } else {
                    completedRefresh();
                }
                return true;
        }
        // Any other action falls back to the default LinearLayout handling.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    private void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_PULL:
                header.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                header.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                header.setText("正在刷新…");
                break;
            default:
                header.setText("");
                break;
        }
    }
}
