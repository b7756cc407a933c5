// A small replacement for AndroidViewAnimations' YoYo: plays a Technique on a view with the
// given duration and listener (nineoldandroids animators).
package com.daimajia.androidanimations.library;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

public class YoYo {

	private final Techniques technique;
	private long duration = 1000;
	private Animator.AnimatorListener listener;

	private YoYo(Techniques technique) {
		this.technique = technique;
	}

	public static YoYo with(Techniques technique) {
		return new YoYo(technique);
	}

	public YoYo duration(long duration) {
		this.duration = duration;
		return this;
	}

	public YoYo withListener(Animator.AnimatorListener listener) {
		this.listener = listener;
		return this;
	}

	public void playOn(View target) {
		Techniques.reset(target);
		AnimatorSet set = technique.animatorFor(target);
		set.setDuration(duration);
		if (listener != null) {
			set.addListener(listener);
		}
		set.start();
	}
}
