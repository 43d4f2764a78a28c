/*
 * Boolean completion callback; errors arrive via the inherited onCommandError.
 */
package com.meldalio.commons.interfaces;

public interface ShelfNameUpdatedCallback extends Callback {

	public void onCommandCompleted(boolean success);

}
