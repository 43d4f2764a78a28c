/*
 * Callback with a single completion signal, carrying no data, for deleting media from the device.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;

public interface DeleteMediaFromDeviceCallback extends Callback {
	
	void onCommandCompleted();

}
