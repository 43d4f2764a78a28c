/*
 * Boolean completion callback; backend errors arrive through inherited onCommandError.
 */
package com.meldalio.commons.interfaces;

public interface ShelfDeletedCallback extends Callback {

	public void onCommandCompleted(boolean success);

}
