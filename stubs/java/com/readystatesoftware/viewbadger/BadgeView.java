// A small replacement for android-viewbadger's BadgeView: a small count badge drawn over a target
// view, which it wraps in a FrameLayout in the target's place.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		int pad = dip(5);
		setPadding(pad, 0, pad, 0);
		float r = dip(8);
		ShapeDrawable background = new ShapeDrawable(
				new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		badgeMarginH = badgeMarginV = dip(5);
		setVisibility(View.GONE);
		ViewGroup group = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = group.indexOfChild(target);
		group.removeView(target);
		FrameLayout container = new FrameLayout(context);
		group.addView(container, index, lp);
		container.addView(target);
		container.addView(this);
	}

	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
	}

	public void show() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only top right sets a gravity; other positions stay at the FrameLayout default, top
		// left, while the library also places bottom and centre badges.
		if (badgePosition == POSITION_TOP_RIGHT) {
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
		}
		lp.setMargins(badgeMarginH, badgeMarginV, badgeMarginH, badgeMarginV);
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip(float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
