package com.meldalio.commons.interfaces;

/**
 * Listener interface for services that do not return data.
 * Same as {@link BusinessBaseListener} except without result data parametre 
 */
public interface BusinessServiceListener {

	/**
	 * Completion carries no value; failure reporting matches BusinessBaseListener.
	 */
	public void onCallFinished();
	public void onCallFailed(Throwable e);
	
}
