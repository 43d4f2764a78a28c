/*
 * Completion callback with a boolean result; failures use inherited onCommandError.
 */
package com.meldalio.commons.interfaces;

public interface ShelfContentDeletedCallback extends Callback {

	public void onCommandCompleted(boolean success);

}
