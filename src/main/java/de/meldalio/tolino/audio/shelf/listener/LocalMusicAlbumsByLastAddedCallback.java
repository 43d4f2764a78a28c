/*
 * Callback receiving releases grouped by date added, with separate signals for albums ready and
 * for completion.
 */
package de.meldalio.tolino.audio.shelf.listener;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface LocalMusicAlbumsByLastAddedCallback{

    void onResult(Map<Date, List<LocalBeanRelease>> albumsByLastAdded);

    void onAlbumsReady();

    void onCommandCompleted();
}
