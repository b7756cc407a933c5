/*
 * Touch logic for a view that can be dragged to the right and dismissed. The host forwards its
 * intercept and touch events here. A rightward move past touch slop is claimed, after which the
 * view's content scrolls with the drag. On release the content either animates fully off to the
 * right and then calls the callback, or springs back to zero.
 */
package com.ralsazo.chebymall.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 右滑关闭：横向右滑超过宽度三分之一后松手，内容滑出并通知关闭
 */
class SildingFinishHelper {
    interface Callback {
        void onFinish();
    }

    private final View view;
    private final int touchSlop;
    /**
     * Raw screen coordinates stay stable while the view's own content is scrolled.
     */
    private float downX, downY;
    /**
     * Set once a rightward drag passes slop; only then does the content follow the finger.
     */
    private boolean sliding;

    SildingFinishHelper(View view) {
        this.view = view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                // The vertical drift must stay under slop, so vertical scrolling by children is
                // not taken over.
                if (dx > touchSlop && Math.abs(ev.getRawY() - downY) < touchSlop) {
                    sliding = true;
                    return true;
                }
                break;
        }
        return false;
    }

    boolean onTouchEvent(MotionEvent ev, final Callback callback) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Returning true on DOWN keeps the gesture's later events coming here when no
                // child has taken it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                if (dx > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // A negative scrollX shifts the content right; leftward drags are clamped to
                    // 0.
                    view.scrollTo((int) -Math.max(0, dx), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                // The content is released past a third of the width (integer division). Example:
                // width 900 and a 300px drag give scrollX -300, and 300 ≥ 300, so the view
                // finishes.
                if (-view.getScrollX() >= view.getWidth() / 3) {
                    // Animates scrollX from its current value to -width over 200 ms; the callback
                    // runs only after the animation ends.
                    ObjectAnimator animator = ObjectAnimator.ofInt(view, "scrollX", view.getScrollX(), -view.getWidth());
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (callback != null) {
                                callback.onFinish();
                            }
                        }
                    });
                    animator.setDuration(200).start();
                } else {
                    // A short drag springs back to scrollX 0 without calling the callback.
                    ObjectAnimator.ofInt(view, "scrollX", view.getScrollX(), 0).setDuration(200).start();
                }
                return true;
        }
        return false;
    }
}
