/*
 * Callback for loading releases, with hooks before the command starts, for the result list, for a
 * UI refresh and for completion.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;

import java.util.List;

public interface LocalMusicAlbumCallback extends Callback {

    void onResult(List<LocalBeanRelease> result);

    void onCommandCompleted();

    void beforeCommandStarted();

    void onResultUpdateUi();
}
