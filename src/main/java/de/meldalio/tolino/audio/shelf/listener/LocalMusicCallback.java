/*
 * Callback for loading tracks: one hook before the command starts, one for the result list and one
 * on completion.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.List;

public interface LocalMusicCallback extends Callback {

    void onResult(List<LocalBeanTrack> result);

    void onCommandCompleted();

    void beforeCommandStarted();

}
