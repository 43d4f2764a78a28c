/*
 * Completion callback delivering the created Shelf; errors use onCommandError.
 */
package com.meldalio.commons.interfaces;

import com.meldalio.commons.model.Shelf;

public interface ShelfCreatedCallback extends Callback {

	public void onCommandCompleted(Shelf shelf);

}
