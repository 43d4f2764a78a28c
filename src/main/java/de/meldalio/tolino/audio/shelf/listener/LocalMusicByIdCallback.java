/*
 * Callback handing back the list of tracks found for the requested ids when the command completes.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.List;

public interface LocalMusicByIdCallback extends Callback {

    void onCommandCompleted(List<LocalBeanTrack> result);

}
