/*
 * Turns gestures on the reader view into page actions on a ViewerGestureAction. Tap regions are
 * held as fractions of the view size and scaled to pixels for each check, using the width and
 * height the action reports. Single taps are tried in order: dogear, bottom lock, backward region,
 * forward region, cross-link, and finally the menu toggle. Horizontal flings turn pages once they
 * pass density-scaled thresholds. Double taps cycle through the page alignment modes. Two setters
 * let the caller switch off fling paging and block taps in the bottom strip.
 */
package com.meldalio.tolino.android.ui.listener;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.reader.interfaces.PageViewController;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class ViewerGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Fling thresholds are given in dp and multiplied by the display density at fling time. At
	 * density 2, a fling needs more than 100 px of travel and more than 300 px/s of horizontal
	 * speed.
	 */
	private static final float MIN_FLING_DISTANCE_DP = 50;
	private static final float MIN_FLING_VELOCITY_DP = MIN_FLING_DISTANCE_DP * 3;
	protected static final String LOG_TAG = ViewerGestureListener.class.getSimpleName();
	/**
	 * Regions use 0..1 fractions of the view's width and height, not pixels.
	 */
	private RectF regionForward;
	private RectF regionBackward;
	private ViewerGestureAction viewerGestureAction;
	private WindowManager mWindowManager;
	private boolean tabletFormFactor;
	/**
	 * Fixed to the bottom fifth of the view; unlike the page-turn regions it is never loaded from
	 * resources.
	 */
	private RectF regionBottomTouchLock;
	private boolean flingEnabled;
	private boolean bottomTouchLock;

	public ViewerGestureListener(Context context, ViewerGestureAction viewerGestureAction) throws IllegalArgumentException {
		super();
		// These defaults are replaced below for forward and backward; only the bottom-lock region
		// keeps its value.
		regionForward = new RectF(0.8f, 0.0f, 1f, 1f);
		regionBackward = new RectF(0.0f, 0.0f, 0.2f, 1f);
		regionBottomTouchLock = new RectF(0.0f, 0.8f, 1f, 1f);
		flingEnabled = true;
		bottomTouchLock = false;

		// The action is dereferenced on every gesture, so it is rejected here rather than failing
		// later.
		if (viewerGestureAction == null)
			throw new IllegalArgumentException("ReaderListener must not be null!");

		this.viewerGestureAction = viewerGestureAction;

		// Kept so that onFling can read the current display density.
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Resources res = context.getResources();

		regionForward = new RectF();
		// getFraction with base 1 and parent base 1 returns the resource fraction as a plain
		// multiplier.
		regionForward.left = res.getFraction(R.dimen.page_turn_forward_region_left, 1, 1);
		regionForward.right = res.getFraction(R.dimen.page_turn_forward_region_right, 1, 1);
		regionForward.top = res.getFraction(R.dimen.page_turn_forward_region_top, 1, 1);
		regionForward.bottom = res.getFraction(R.dimen.page_turn_forward_region_bottom, 1, 1);

		regionBackward = new RectF();
		regionBackward.left = res.getFraction(R.dimen.page_turn_back_region_left, 1, 1);
		regionBackward.right = res.getFraction(R.dimen.page_turn_back_region_right, 1, 1);
		regionBackward.top = res.getFraction(R.dimen.page_turn_back_region_top, 1, 1);
		regionBackward.bottom = res.getFraction(R.dimen.page_turn_back_region_bottom, 1, 1);

		// Tablets never enter fill alignment on double tap.
		tabletFormFactor = res.getBoolean(R.bool.application_flag_is_tablet_device);
	}

	public interface ViewerGestureAction {
		public void nextPage(boolean animated);

		public void previousPage(boolean animated);

		public void setPageAlignment(int alignment, MotionEvent eventToCenter);

		public int getPageAlignment();

		public boolean handleClick(PointF position);

		public void invalidate();

		public void onPageChanged();

		public void toggleMenusVisibility();

		public double touchDogear(PointF pt);

		public float getWidth();

		public float getHeight();
	}

	public void enableFlingHandling(boolean enable) {
		flingEnabled = enable;
	}

	private boolean isInsideRegion(MotionEvent event, RectF region) throws IllegalArgumentException {
		if (event == null || region == null)
			throw new IllegalArgumentException("Event and region must not be null!");

		final float viewWidth = viewerGestureAction.getWidth();
		final float viewHeight = viewerGestureAction.getHeight();

		// For example, with a left edge of 0.8 and a view width of 600, the region starts at x =
		// 480. RectF.contains includes the left and top edges but excludes the right and bottom
		// edges.
		RectF viewRegion = new RectF(region.left * viewWidth, region.top * viewHeight, region.right * viewWidth, region.bottom
				* viewHeight);

		return viewRegion.contains(event.getX(), event.getY());
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		int align = viewerGestureAction.getPageAlignment();

		// Cycles through the fit, fill and around-zoomed-area page alignments
		switch (align) {
		case PageViewController.ALIGN_FIT:
			// Fill is offered only on phones in landscape. It receives a copy of the event,
			// because the detector owns the original.
			if (!tabletFormFactor
					&& TolinoApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				viewerGestureAction.setPageAlignment(PageViewController.ALIGN_FILL, MotionEvent.obtain(e));
			} else {
				viewerGestureAction.setPageAlignment(PageViewController.ALIGN_AROUND_ZOOMED_AREA, null);
			}
			break;

		case PageViewController.ALIGN_FILL:
			viewerGestureAction.setPageAlignment(PageViewController.ALIGN_FIT, null);
			break;

		case PageViewController.ALIGN_AROUND_ZOOMED_AREA:
			viewerGestureAction.setPageAlignment(PageViewController.ALIGN_FIT, null);
			break;

		default:
			if (ApplicationProperties.isDebug())
				Log.w(LOG_TAG, "Unknown page alignment: " + align);
			viewerGestureAction.setPageAlignment(PageViewController.ALIGN_FIT, null);
		}
		viewerGestureAction.invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Not needed
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Stays false for vertical-dominant or too-weak flings, and when fling paging is disabled.
		boolean retValue = false;

		if (e1 != null && e2 != null) {

			// With paging off, a fling still reports a page change but returns false, so no page
			// is turned.
			if (!flingEnabled) {
				viewerGestureAction.onPageChanged();
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				mWindowManager.getDefaultDisplay().getMetrics(metrics);
				final float density = metrics.density;

				if (Math.abs(velocityX) > MIN_FLING_VELOCITY_DP * density) {
					if (Math.abs(e1.getX() - e2.getX()) > MIN_FLING_DISTANCE_DP * density) {
						// Only horizontal-dominant flings turn pages, which keeps vertical swipes
						// from paging.
						if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
							// A positive velocity means the finger moved right, which goes back a
							// page.
							if (velocityX > 0) {
								viewerGestureAction.previousPage(false);
							} else {
								viewerGestureAction.nextPage(false);
							}

							viewerGestureAction.onPageChanged();
							retValue = true;
						}
					}
				}
			}
		} else {
			Logger.e("onFling input event is null");
		}

		return retValue;
	}

	public void setBottomTouchLock(boolean lock) {
		bottomTouchLock = lock;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// First check if a bookmark has been touched
		boolean handled = viewerGestureAction.touchDogear(new PointF(e.getX(), e.getY())) != -1.0f;

		// Check if bottom lock is enabled and touch is inside bottom region
		// (this prevents page turning at the bottom of the screen)
		if (bottomTouchLock && isInsideRegion(e, regionBottomTouchLock)) {
			// The lock check comes after the dogear call, so a dogear in the bottom strip is still
			// toggled even though the tap reports unhandled.
			return false;
		}

		// If not, check if a page corner has been touched
		if (!handled) {
			// The backward region is checked before the forward one, so where the two overlap the
			// tap goes back.
			handled = regionBackward != null && isInsideRegion(e, regionBackward);
			if (handled) {
				viewerGestureAction.previousPage(true);
				viewerGestureAction.onPageChanged();
			}
		}

		if (!handled) {
			handled = regionForward != null && isInsideRegion(e, regionForward);
			if (handled) {
				viewerGestureAction.nextPage(true);
				viewerGestureAction.onPageChanged();
			}
		}

		if (!handled) {
			// Otherwise, look if a cross-link has been clicked
			if (!viewerGestureAction.handleClick(new PointF(e.getX(), e.getY()))) {
				// If nothing else, show hidden menu
				viewerGestureAction.toggleMenusVisibility();
				// Menu toggling always consumes the tap; a cross-link click handled by handleClick
				// leaves handled false.
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		Logger.d("onDown: " + event.toString());
		// Returning true marks the down event as consumed, which the detector needs in order to
		// keep delivering the gesture that follows.
		return true;
	}
}
