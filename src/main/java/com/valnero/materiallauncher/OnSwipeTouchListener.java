/*
 * Turns raw touch events on a view into gesture callbacks. onTouch hands every event to a
 * GestureDetector built with this object as its listener, and the detector calls back into onDown,
 * onDoubleTap, onLongPress and onFling here. onFling sorts a fling by its dominant axis and
 * forwards it to the abstract swipe hooks, so a subclass only implements the seven no-argument
 * methods.
 */
package com.valnero.materiallauncher;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns the touches on a view into swipes, double taps and long presses.
 * A swipe down calls both onSwipeDown and onSwipeBottom.
 */
public abstract class OnSwipeTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	/**
	 * Minimum travel in pixels along the dominant axis for a fling to count as a swipe.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	/**
	 * Minimum speed along that axis, in the pixels per second that GestureDetector reports.
	 */
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true makes onTouch report the down event as consumed, so the view keeps
		// receiving the rest of the gesture; without it no fling, double tap or long press would
		// arrive.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		onDoubleTap();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		onLongPress();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float diffX = e2.getX() - e1.getX();
		float diffY = e2.getY() - e1.getY();
		// Screen y grows downward: a drag from (100,400) to (100,100) gives diffX 0 and diffY
		// -300, so the vertical branch runs and, if fast enough, calls onSwipeUp.
		if (Math.abs(diffX) > Math.abs(diffY)) {
			// A short or slow move returns false and is left unhandled.
			if (Math.abs(diffX) < SWIPE_THRESHOLD || Math.abs(velocityX) < SWIPE_VELOCITY_THRESHOLD) return false;
			if (diffX > 0) onSwipeRight();
			else onSwipeLeft();
		} else {
			if (Math.abs(diffY) < SWIPE_THRESHOLD || Math.abs(velocityY) < SWIPE_VELOCITY_THRESHOLD) return false;
			if (diffY > 0) {
				onSwipeDown();
				onSwipeBottom();
			} else {
				onSwipeUp();
			}
		}
		return true;
	}

	abstract void onSwipeLeft();

	abstract void onSwipeRight();

	abstract void onSwipeUp();

	abstract void onSwipeDown();

	abstract void onSwipeBottom();

	abstract void onDoubleTap();

	abstract void onLongPress();
}
