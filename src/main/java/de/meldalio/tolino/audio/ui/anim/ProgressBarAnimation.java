/*
 * Animation that, on each frame, sets a progress bar to the value interpolated between from and
 * to.
 */
package de.meldalio.tolino.audio.ui.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar's value from one level to another over the animation's duration.
 */
public class ProgressBarAnimation extends Animation {

	private final ProgressBar progressBar;
	private final float from;
	private final float to;

	public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
		super();
		this.progressBar = progressBar;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The cast truncates toward zero: from 0 to 100 at interpolated time 0.255 gives 25.5,
		// which is set as 25.
		progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
	}
}
