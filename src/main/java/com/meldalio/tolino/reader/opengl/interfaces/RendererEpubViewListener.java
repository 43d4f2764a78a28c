/*
 * Callbacks that request the next or previous page and report when an animation starts and ends.
 */
package com.meldalio.tolino.reader.opengl.interfaces;

public interface RendererEpubViewListener {

	public void requestNextPage();

	public void requestPreviousPage();

	public void animationStarted();

	public void animationFinished();

}
