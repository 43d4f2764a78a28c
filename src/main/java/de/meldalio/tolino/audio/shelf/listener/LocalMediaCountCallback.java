/*
 * Callback reporting a count together with the media type that was counted.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.model.MediaType;

public interface LocalMediaCountCallback extends Callback {

	void onCommandCompleted(MediaType type, int count);

}
