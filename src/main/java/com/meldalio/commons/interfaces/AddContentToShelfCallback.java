/*
 * Callback that receives a Shelf once its command completes; it does not extend Callback, so it
 * has no error hook.
 */
package com.meldalio.commons.interfaces;

import com.meldalio.commons.model.Shelf;

public interface AddContentToShelfCallback {

	public void onCommandCompleted(Shelf shelf);
	
}
