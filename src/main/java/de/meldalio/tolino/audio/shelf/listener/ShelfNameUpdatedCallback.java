/*
 * Callback receiving the boolean status returned by a shelf name update.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;

public interface ShelfNameUpdatedCallback extends Callback {
	
	
	void onCommandCompleted(boolean status);
	
	

}
