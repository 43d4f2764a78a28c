/*
 * Declares how a track's file name and storage directory are derived from the track and a content
 * format; each implementation decides the concrete layout.
 */
package de.meldalio.tolino.audio.common.persistence;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentFormat;

public interface LocalTrackFileNameScheme {
	public String getTrackFileName(LocalBeanTrack track, LocalContentFormat format);

	public String getTrackFileDirectory(LocalBeanTrack track, LocalContentFormat format);

}
