/*
 * Single callback for the end of a colour animation.
 */
package com.meldalio.commons.interfaces;

public interface ColorAnimationListener {
	void onAnimationEnd();
}
