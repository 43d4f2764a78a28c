/*
 * Runs a time-based animation one frame at a time. On the first animate call, prepare records the
 * start time and tells listeners it started. Each later call turns the elapsed time into a
 * fraction of the total duration, clamped to 1, and hands it to the subclass through
 * animateInternally. When the fraction reaches 1, stop tells listeners it finished and sets the
 * finished state, after which animate does nothing.
 */
package com.meldalio.tolino.reader.opengl.animation;

import com.meldalio.tolino.reader.opengl.interfaces.Animation;
import com.meldalio.tolino.reader.opengl.interfaces.AnimationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimationBasic implements Animation {

	protected int animationTotalDurationInMs = 1000;

	protected long animationStartTimeInMs = 0;

	protected long animationCurrentDurationInMs = 0;

	protected float animationPercentage = 0;

	protected int state = Animation.STATE_READY;

	private List<AnimationListener> listeners = new ArrayList<AnimationListener>(5);

	@Override
	public void addListener(AnimationListener listener) {
		listeners.add(listener);
	}

	@Override
	public void addListeners(List<AnimationListener> listeners) {
		for (AnimationListener animationListener : listeners) {
			addListener(animationListener);
		}
	}

	@Override
	public void animate() {
		prepare();
		if (state != Animation.STATE_FINISHED) {
			state = Animation.STATE_RUNNING;
			// Frames are skipped until the start time arrives, so a delayed animation stays
			// RUNNING while its fraction is unchanged.
			if (animationStartTimeInMs <= System.currentTimeMillis()) {
				// The fraction is computed before animateInternally so the last frame is drawn at
				// exactly 1, and stop only follows that frame.
				boolean calculateExecutionPercentage = calculateExecutionPercentage();
				animateInternally();
				if (calculateExecutionPercentage) {
					stop();
				}
			}
		}
	}

	/**
	 * Calculates the timing of this animation.
	 * 
	 * @return true, if this animation reached its end
	 */
	private boolean calculateExecutionPercentage() {
		boolean done = false;
		animationCurrentDurationInMs = System.currentTimeMillis() - animationStartTimeInMs;
		// For example, 250 ms elapsed of the default 1000 gives 0.25.
		animationPercentage = animationCurrentDurationInMs / (float) animationTotalDurationInMs;
		if (animationPercentage >= 1) {
			animationPercentage = 1;
			done = true;
		}
		return done;
	}

	protected void callAnimationFinished() {
		for (AnimationListener listener : listeners) {
			listener.animationFinished(this);
		}
	}

	protected void callAnimationStarted() {
		for (AnimationListener listener : listeners) {
			listener.animationStarted(this);
		}
	}

	@Override
	public void clearListeners() {
		listeners.clear();
	}

	@Override
	public List<AnimationListener> getListeners() {
		return listeners;
	}

	@Override
	public final int getState() {
		return state;
	}

	/**
	 * Speichert den absoluten Startzeitpunkt in Millisekunden.
	 */
	@Override
	public void prepare() {
		if (state == Animation.STATE_READY) {
			state = Animation.STATE_PREPARED;
			// Adding instead of assigning turns any earlier value of the field into a delay: 500
			// starts the animation 500 ms after the first animate call.
			animationStartTimeInMs += System.currentTimeMillis();
			callAnimationStarted();
		}
	}

	@Override
	public void removeListener(AnimationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Setzt die gesamte Zeit in ms, welche die Animation dauern soll.
	 */
	public void setAnimationTotalDurationInMs(int animationTotalDurationInMs) {
		this.animationTotalDurationInMs = animationTotalDurationInMs;
	}

	@Override
	public void setListeners(List<AnimationListener> listeners) {
		clearListeners();
		this.listeners.addAll(listeners);
	}

	/**
	 * Returns the animation percentage modulated by a sigmoid function. Approximates the (percentage, sigmoid) points (0,0), (0.5, 0.5) and (1, 1).
	 */
	protected float sigmoidAnimationPercentage() {
		// "S"-curve function to simulate easing
		final float sigmoidPercentage = (float) ((Math.tanh((animationPercentage - 0.5f) * 6.0f) / 2.0d) + 0.5f);
		// At fraction 0 this gives about 0.0025 and at 1 about 0.9975, because tanh(±3) is about
		// ±0.995.
		return sigmoidPercentage;
	}

	@Override
	public void stop() {
		// Listeners run before the state changes, so inside animationFinished getState still
		// reports the previous state.
		callAnimationFinished();
		state = Animation.STATE_FINISHED;
	}

	public abstract void animateInternally();

}
