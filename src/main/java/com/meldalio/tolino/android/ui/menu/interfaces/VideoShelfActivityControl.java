/*
 * Declares shelf screen callbacks that read and set a flag for whether the video player is
 * started.
 */
package com.meldalio.tolino.android.ui.menu.interfaces;

// @formatter:off

public interface VideoShelfActivityControl extends ShelfActivityControl {

	public boolean isVideoPlayerStarted();

	public void setVideoPlayerStarted(boolean value);

}
// @formatter:on
