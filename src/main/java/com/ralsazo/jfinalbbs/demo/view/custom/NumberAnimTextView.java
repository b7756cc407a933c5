/*
 * A TextView that counts up from 0 to an integer over one second, and shows any other text at
 * once.
 */
package com.ralsazo.jfinalbbs.demo.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字从 0 滚动到目标值的 TextView
 */
public class NumberAnimTextView extends TextView {
	private static final long DURATION = 1000;

	public NumberAnimTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示数字，整数时从 0 滚动到该值，其他文字直接显示
	 */
	public void setNumberString(final String number) {
		long target;
		try {
			target = Long.parseLong(number);
		} catch (NumberFormatException e) {
			setText(number);
			return;
		}
		// Animates in float, so large values can show rounded steps; the last frame writes the
		// original string, e.g. "007" ends as "007", not "7".
		ValueAnimator animator = ValueAnimator.ofFloat(0, target);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (animation.getAnimatedFraction() >= 1f) {
					setText(number);
				} else {
					// The boxed Float is truncated toward zero, so 124.7 shows as 124.
					setText(String.valueOf((long) (float) (Float) animation.getAnimatedValue()));
				}
			}
		});
		animator.start();
	}
}
