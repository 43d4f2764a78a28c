package com.meldalio.tolino.reader.opengl.interfaces;

import java.util.List;

/**
 * This interface declares the possible operations on an animation.
 */
public interface Animation {

	/**
	 * Is called once at the start of an animation.
	 */
	void prepare();

	/**
	 * Is called for every step of an animation.
	 */
	void animate();

	/**
	 * Force complete execution of this animation to be finished. After calling this method, no more animation events can be received.
	 */
	void stop();

	/**
	 * Indicates the animation is just prepared and will start in the next animation step.
	 */
	public static final int STATE_PREPARED = 1;

	/**
	 * Indicates the animation is currently running.
	 */
	public static final int STATE_RUNNING = 2;

	/**
	 * Indicates the animation has finished.
	 */
	public static final int STATE_FINISHED = 3;

	/**
	 * Indicates the animation is ready for initialization.
	 */
	public static final int STATE_READY = 0;

	/**
	 * States progress READY (0), PREPARED (1), RUNNING (2), FINISHED (3) and do not go back.
	 */
	public int getState();

	public void addListener(AnimationListener listener);

	public void addListeners(List<AnimationListener> listeners);

	public void clearListeners();

	public void removeListener(AnimationListener listener);

	public List<AnimationListener> getListeners();

	public void setListeners(List<AnimationListener> listeners);

}
