package de.meldalio.tolino.audio.ui.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a swipe in one of four directions: the larger of the horizontal and
 * vertical distance between touch down and up decides, when it is at least SWIPE_THRESHOLD pixels.
 */
public abstract class SwipeListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;

	private float downX;
	private float downY;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				float diffX = event.getX() - downX;
				float diffY = event.getY() - downY;
				if (Math.abs(diffX) >= Math.abs(diffY)) {
					if (Math.abs(diffX) >= SWIPE_THRESHOLD) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
						return true;
					}
				} else if (Math.abs(diffY) >= SWIPE_THRESHOLD) {
					if (diffY > 0) {
						onSwipeBottom();
					} else {
						onSwipeTop();
					}
					return true;
				}
				return false;
			default:
				return true;
		}
	}

	public abstract void onSwipeRight();

	public abstract void onSwipeLeft();

	public abstract void onSwipeTop();

	public abstract void onSwipeBottom();
}
