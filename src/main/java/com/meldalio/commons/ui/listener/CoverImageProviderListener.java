package com.meldalio.commons.ui.listener;

/**
 * Callback when finished loading a picture
 */
public interface CoverImageProviderListener {

	/**
	 * Called after loading is finished
	 */
	void onImageLoaded();

	/**
	 * Called when an error occurs during image loading
	 */
	void onImageLoadingFailed();
}
