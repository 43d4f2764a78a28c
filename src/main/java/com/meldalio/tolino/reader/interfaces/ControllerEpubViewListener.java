package com.meldalio.tolino.reader.interfaces;

/**
 * 
 * EpubViewer interface to control the EpubViewer from an external class
 * 
 *
 */
public interface ControllerEpubViewListener {
	/**
	 * Called once the animation starts
	 */
	public void animationStarted();
	
	/**
	 * Called once the animation is finished
	 */
	public void animationFinished();
	
	/**
	 * Called only when in landscape mode on the ontouch event (before any animation)
	 * You can implement any specific actions like stopping video playback if no animation happens 
	 * otherwise the animationstart method will be called
	 */
	public void animationWillStart();
	
	/**
	 * Request the next page
	 * 
	 * @return true if page will be displayed, otherwise no next page available in this direction
	 */
	public boolean requestNextPage();

	/**
	 * Request the previous page
	 * 
	 * @return true if page will be displayed, otherwise no previous page available in this direction
	 */
	public boolean requestPreviousPage();
	
	
	/**
	 * returns if epubviewer is in first page mode
	 * @return boolean
	 */
	public boolean isFirstPage();
	
	/*
	 * returns if epub viewer is in last page mode
	 */
	public boolean isLastPage();
}
