// A small replacement for AndroidViewAnimations' Techniques: the named animations the app plays,
// built with nineoldandroids.
package com.daimajia.androidanimations.library;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public enum Techniques {

	/** 从父容器顶部滑入 */
	SlideInDown {
		@Override
		AnimatorSet animatorFor(View target) {
			AnimatorSet set = new AnimatorSet();
			int distance = target.getTop() + target.getHeight();
			set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 0, 1),
					ObjectAnimator.ofFloat(target, "translationY", -distance, 0));
			return set;
		}
	},
	/** 向上滑出父容器 */
	SlideOutUp {
		@Override
		AnimatorSet animatorFor(View target) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1, 0),
					ObjectAnimator.ofFloat(target, "translationY", 0, -target.getBottom()));
			return set;
		}
	};

	abstract AnimatorSet animatorFor(View target);

	/** 播放前把视图恢复原样 */
	static void reset(View target) {
		target.setAlpha(1);
		target.setScaleX(1);
		target.setScaleY(1);
		target.setTranslationX(0);
		target.setTranslationY(0);
		// Clears only this rotation; the library's reset also zeroes rotationX and rotationY.
		target.setRotation(0);
		if (target.getParent() instanceof ViewGroup) {
			((ViewGroup) target.getParent()).invalidate();
		}
	}
}
