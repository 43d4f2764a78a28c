/*
 * Receives, in one call, both the matching tracks and the matching releases of a lookup by URI.
 */
package de.meldalio.tolino.audio.shelf.listener;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.List;

public interface FindTrackByURICallback {
	
	void onResult(List<LocalBeanTrack> musicTracks, List<LocalBeanRelease> musicAlbums);

}
