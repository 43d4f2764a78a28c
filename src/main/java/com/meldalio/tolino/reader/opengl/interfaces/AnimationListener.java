/*
 * Callbacks an animation fires when it starts and when it finishes.
 */
package com.meldalio.tolino.reader.opengl.interfaces;

public interface AnimationListener {

	void animationStarted(Animation animation);

	void animationFinished(Animation animation);

}
