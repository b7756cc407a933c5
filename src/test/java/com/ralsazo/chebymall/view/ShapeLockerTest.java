/*
 * Drives a laid-out `ShapeLocker` with synthetic touch events and checks the detected pattern.
 * Each cell is encoded as row * 3 + column. In the traced path the move from the top-left to the
 * top-right adds the top middle it crosses, and a later touch on an already used cell adds
 * nothing.
 */
package com.ralsazo.chebymall.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A drawn gesture reaches GestureActivity as its cells, encoded row * 3 + column. */
@RunWith(RobolectricTestRunner.class)
public class ShapeLockerTest {
	/**
	 * Set by `onPatternDetected` on the up event and read by the assertion.
	 */
	private String detected;

	@Test
	public void drawnPathIsDetectedInOrderWithSkippedMiddleCells() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShapeLocker locker = new ShapeLocker(activity);
		// Raw 300 values are measure specs in UNSPECIFIED mode, since that mode's bits are zero.
		// The layout then fixes the view at 300 by 300.
		locker.measure(300, 300);
		locker.layout(0, 0, 300, 300);
		locker.setOnPatternListener(new ShapeLocker.OnPatternListener() {
			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<ShapeLocker.Cell> pattern) {
			}

			public void onPatternDetected(List<ShapeLocker.Cell> list) {
				StringBuilder sb = new StringBuilder();
				for (ShapeLocker.Cell cell : list) {
					sb.append(cell.getRow() * 3 + cell.getColumn());
				}
				detected = sb.toString();
			}
		});
		// top-left → top-right (passes the top middle) → middle-right → bottom-right, then a second touch of a used cell
		touch(locker, MotionEvent.ACTION_DOWN, 50, 50);
		// From cell 0 at (50,50) to (250,50), cell 2. The top middle, cell 1, lies on the way and
		// is added between them.
		touch(locker, MotionEvent.ACTION_MOVE, 250, 50);
		touch(locker, MotionEvent.ACTION_MOVE, 250, 150);
		touch(locker, MotionEvent.ACTION_MOVE, 250, 250);
		// (150,50) is cell 1, already used, so the result stays 0,1,2,5,8, which gives "01258".
		touch(locker, MotionEvent.ACTION_MOVE, 150, 50);
		touch(locker, MotionEvent.ACTION_UP, 150, 50);
		assertEquals("01258", detected);
	}

	/**
	 * Builds one event whose down time and event time are both now, with no meta state. It passes
	 * the event straight to `onTouchEvent`, bypassing view dispatch, then recycles it.
	 */
	private static void touch(ShapeLocker locker, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		locker.onTouchEvent(event);
		event.recycle();
	}
}
