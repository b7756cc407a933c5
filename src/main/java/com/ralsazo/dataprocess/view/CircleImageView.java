/*
 * Network-loading image view that clips its drawing to the largest circle centred in the view, so
 * any loaded image is shown round.
 */
package com.ralsazo.dataprocess.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形头像(可按url加载的NetworkImageView)
 */
public class CircleImageView extends NetworkImageView {
	private final Path path = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		path.reset();
		// The radius is half the shorter side: a 100x60 view gets a circle of radius 30 centred at
		// (50, 30).
		path.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		// save and restore keep the circular clip from affecting whatever draws on the same canvas
		// afterwards.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
