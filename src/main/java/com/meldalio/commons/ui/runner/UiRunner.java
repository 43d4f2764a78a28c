package com.meldalio.commons.ui.runner;

/**
 * Lets callers hand work to the main thread without holding a Handler themselves.
 */
public interface UiRunner {
	/**
	 * Runs Runnable pCommand on main thread only.
	 * @param pCommand
	 */
	void enqueuOnUiThread(Runnable pCommand);
}
