/*
 * Callback taking releases grouped under string keys, plus a separate completion signal with no
 * data.
 */
package de.meldalio.tolino.audio.shelf.listener;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;

import java.util.List;
import java.util.Map;

public interface LocalCategorizedMusicAlbumsCallback {

	void onResult(Map<String,List<LocalBeanRelease>> releaseMap);

	void onCommandCompleted();

}
