/*
 * Reports a count per MediaType; errors come through inherited onCommandError.
 */
package com.meldalio.commons.interfaces;

import com.meldalio.commons.model.MediaType;

public interface LocalMediaCountCallback extends Callback {

	public void onCommandCompleted(MediaType mediaType, int mediaCount);
	
}
