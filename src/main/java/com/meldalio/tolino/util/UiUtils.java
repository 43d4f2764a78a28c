package com.meldalio.tolino.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

public class UiUtils {

	public static final String INTENT_EXTRA = "EXTRA";

	/**
	 * starts the Rotation Animation for a View Object
	 * 
	 * @param view {@link View}
	 * @param context {@link Context}
	 * @param resetVisibility
	 *            if set to true the visibility of the view will be set to
	 *            {@link View#VISIBLE} automatically
	 */
	public static void startRotationAnimation(View view, Context context, boolean resetVisibility) {
		// A null view or null context makes the call a no-op, including the visibility change.
		if (view != null && context != null) {
			if (resetVisibility) {
				view.setVisibility(View.VISIBLE);
			}

			if (view.getAnimation() != null) {
				view.clearAnimation();
			}

			Animation rotateAnimation = AnimationUtils.loadAnimation(context, com.meldalio.commons.logger.R.anim.indeterminate_progress_rotation);
			// A linear interpolator keeps the spin at constant speed. Without it, an animation
			// loaded with no interpolator uses accelerate-decelerate, and each turn would ease in
			// and out.
			rotateAnimation.setInterpolator(new LinearInterpolator());

			view.startAnimation(rotateAnimation);
		}
	}

	/**
	 * starts the Rotation Animation for a View Object with disabled clip children for the webview
	 * 
	 * @param view {@link View}
	 * @param context {@link Context}
	 * @param resetVisibility
	 *            if set to true the visibility of the view will be set to
	 *            {@link View#VISIBLE} automatically
	 */
	public static void startRotationAnimationForWebview(final View view, Context context, boolean resetVisibility) {
		if (view != null && context != null) {
			if (resetVisibility) {
				view.setVisibility(View.VISIBLE);
			}

			if (view.getAnimation() != null) {
				view.clearAnimation();
			}

			// The view must be attached to a hierarchy of ViewGroups. The walk follows getParent
			// until it reaches the root, casting each step.
			ViewGroup parent = (ViewGroup) view.getParent();
			ViewGroup rootView = (ViewGroup) view.getRootView();

			// flush the property 'clipChildren="false"' up the view hierarchy
			// to prevent clipping of the rotating view
			while (parent != rootView) {
				parent.setClipChildren(false);
				parent = (ViewGroup) parent.getParent();
			}

			// The loop stops before reaching the root, so the root is set separately.
			rootView.setClipChildren(false);

			Animation rotateAnimation = AnimationUtils.loadAnimation(context, com.meldalio.commons.logger.R.anim.indeterminate_progress_rotation);
			rotateAnimation.reset();
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					view.setDrawingCacheEnabled(true);
					view.buildDrawingCache();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setDrawingCacheEnabled(false);
					view.clearAnimation();
				}
			});

			view.startAnimation(rotateAnimation);
		}
	}

	/**
	 * starts the Rotation Animation for a View Object of the miniplayer
	 * 
	 * @param view {@link View}
	 * @param context {@link Context}
	 * @param resetVisibility
	 *            if set to true the visibility of the view will be set to
	 *            {@link View#VISIBLE} automatically
	 */
	public static void startRotationAnimationForMiniplayer(final View view, Context context, boolean resetVisibility) {
		if (view != null && context != null) {
			if (resetVisibility) {
				view.setVisibility(View.VISIBLE);
			}

			if (view.getAnimation() != null) {
				view.clearAnimation();
			}

			Animation rotateAnimation = AnimationUtils.loadAnimation(context, com.meldalio.commons.logger.R.anim.indeterminate_progress_rotation);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			view.startAnimation(rotateAnimation);
		}
	}

	/**
	 * With resetVisibility the view becomes GONE, not INVISIBLE, so it also stops taking layout
	 * space.
	 */
	public static void stopRotationAnimation(View view, boolean resetVisibility) {
		if (view != null) {
			if (resetVisibility) {
				view.setVisibility(View.GONE);
			}
			if (view.getAnimation() != null) {
				view.clearAnimation();
			}
		}
	}

	/**
	 * 
	 * @param view {@link View}
	 * @param factor
	 *            a factor the view size will be multiplied
	 */
	public static void extendTouchArea(final View view, final double factor) {
		if (view != null) {
			final ViewParent viewParent = view.getParent();
			if (viewParent != null && viewParent instanceof View) {
				final View parent = (View) viewParent;
				parent.post(new Runnable() {

					public void run() {

						// Post in the parent's message queue to make sure the parent
						// lays out its children before we call getHitRect()
						final double sumFactor = factor;
						// Each side grows by half the view size times factor. For example, a 40 px
						// high view with factor 1 gains 20 px above and 20 px below, doubling its
						// touch height. Only left and top are clamped at 0; right and bottom may
						// extend past the parent.
						final int top = (int) (view.getHeight() * sumFactor / (double) 2);
						final int bottom = (int) (view.getHeight() * sumFactor / (double) 2);
						final int right = (int) (view.getWidth() * sumFactor / (double) 2);
						final int left = (int) (view.getWidth() * sumFactor / (double) 2);

						final Rect bounds = new Rect();
						view.getHitRect(bounds);
						bounds.left -= left;
						if (bounds.left < 0) {
							bounds.left = 0;
						}
						bounds.bottom += bottom;
						bounds.top -= top;
						if (bounds.top < 0) {
							bounds.top = 0;
						}
						bounds.right += right;

						final TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

						// A parent holds a single TouchDelegate. Calling this for a second child
						// of the same parent replaces the first child's extended area.
						parent.setTouchDelegate(touchDelegate);
					}
				});

			}

		}
	}

}
