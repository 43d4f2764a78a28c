/*
 * Receives the track list produced by an asynchronous local content load.
 */
package de.meldalio.tolino.audio.common.mediastore.listeners;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.List;

public interface LocalAudioContentCallback {

	void onResult(List<LocalBeanTrack> tracks);
}
