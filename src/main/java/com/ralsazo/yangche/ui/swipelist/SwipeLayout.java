/*
 * Swipeable list row: ViewDragHelper drags the front child left to uncover the back child laid
 * against the right edge. Drag callbacks and the programmatic open and close paths feed the front
 * view's left edge into dispatchSwipeEvent. That method derives Close, Open or Swiping and reports
 * each transition to the listener.
 */
package com.ralsazo.yangche.ui.swipelist;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑删除的条目: 第一个子控件为后面的删除按钮，第二个为前面的内容，左滑前面的内容露出后面的按钮
 */
public class SwipeLayout extends FrameLayout implements SwipeLayoutInterface {

	public enum Status {
		Close, Open, Swiping
	}

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private ViewDragHelper dragHelper;
	private View backView;
	private View frontView;
	private Status status = Status.Close;
	private SwipeListener swipeListener;
	/**
	 * Cleared by close(..., false) so the view can move silently; set back to true on the next
	 * touch capture or open().
	 */
	private boolean notifyListener = true;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				notifyListener = true;
				return child == frontView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				// A non-zero range lets the helper treat horizontal moves as drags.
				return backView.getWidth();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Clamps left to [-backWidth, 0]: with a 200px back view, -260 becomes -200 and 30
				// becomes 0.
				return Math.max(-backView.getWidth(), Math.min(0, left));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				dispatchSwipeEvent(left);
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A leftward fling opens. With no velocity the row opens only past half the back
				// width: with a width of 200, left -120 opens and -80 closes.
				if (xvel < 0 || (xvel == 0 && frontView.getLeft() < -backView.getWidth() / 2)) {
					open(true);
				} else {
					close(true, true);
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		backView = getChildAt(0);
		frontView = getChildAt(1);
	}

	public View getFrontView() {
		return frontView;
	}

	public void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	@Override
	public Status getCurrentStatus() {
		return status;
	}

	private void dispatchSwipeEvent(int left) {
		Status lastStatus = status;
		// Only exactly 0 or exactly -backWidth count as Close or Open; anything in between is
		// Swiping.
		status = left == 0 ? Status.Close : left == -backView.getWidth() ? Status.Open : Status.Swiping;
		// Callbacks fire only when the status changes, not on every pixel of movement.
		if (swipeListener == null || !notifyListener || lastStatus == status) {
			return;
		}
		if (status == Status.Open) {
			swipeListener.onOpen(this);
		} else if (status == Status.Close) {
			swipeListener.onClose(this);
		} else if (lastStatus == Status.Close) {
			swipeListener.onStartOpen(this);
		} else if (lastStatus == Status.Open) {
			swipeListener.onStartClose(this);
		}
	}

	@Override
	public void open() {
		open(true);
	}

	public void open(boolean smooth) {
		notifyListener = true;
		int left = -backView.getWidth();
		// Without animation, or when the helper has nothing to move, the view jumps and status is
		// recomputed here, because no drag callback will run.
		if (smooth && dragHelper.smoothSlideViewTo(frontView, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			frontView.offsetLeftAndRight(left - frontView.getLeft());
			dispatchSwipeEvent(left);
		}
	}

	@Override
	public void close() {
		close(true, true);
	}

	/**
	 * @param smooth 是否动画
	 * @param notify 是否通知监听
	 */
	public void close(boolean smooth, boolean notify) {
		notifyListener = notify;
		if (smooth && dragHelper.smoothSlideViewTo(frontView, 0, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			frontView.offsetLeftAndRight(-frontView.getLeft());
			dispatchSwipeEvent(0);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame advances the settle; its moves reach onViewPositionChanged.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 删除按钮靠右
		backView.layout(getWidth() - backView.getMeasuredWidth(), 0, getWidth(), backView.getMeasuredHeight());
		// super.onLayout returns the front view to its laid-out position, so an open row is
		// shifted left again to stay open.
		if (status == Status.Open) {
			frontView.offsetLeftAndRight(-backView.getWidth());
		}
	}
}
