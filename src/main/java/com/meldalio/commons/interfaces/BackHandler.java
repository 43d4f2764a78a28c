package com.meldalio.commons.interfaces;

/**
 * The return value decides whether the back press counts as handled.
 */
public interface BackHandler {
	/**
	 * To be called when the Android back button is pressed.
	 * 
	 * @return Should return true if it handled the back pressed.
	 */
	public boolean onBackPressed();
}
