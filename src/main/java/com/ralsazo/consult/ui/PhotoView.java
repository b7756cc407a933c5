/*
 * An ImageView that, once enable() is called, passes touches to a ScaleGestureDetector and scales
 * itself by the pinch factor. The scale is kept between 1 and 4 times.
 */
package com.ralsazo.consult.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片，enable() 后开启缩放（1到4倍）
 */
public class PhotoView extends ImageView {
	private ScaleGestureDetector detector;
	private float scale = 1f;

	public PhotoView(Context context) {
		super(context);
	}

	/** 开启缩放 */
	public void enable() {
		detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Factors multiply: at scale 3, a pinch factor of 1.5 gives 4.5, which is clamped
				// to 4.
				scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		// Returning true once zoom is enabled means the down event is consumed, so the view keeps
		// receiving the rest of the gesture.
		return super.onTouchEvent(event) || detector != null;
	}
}
