package de.meldalio.tolino.search.interfaces;

/**
 * The Interface SuccessCallback.
 */
public interface SuccessCallback {

	/**
	 * On success.
	 */
	void onSuccess();
}
