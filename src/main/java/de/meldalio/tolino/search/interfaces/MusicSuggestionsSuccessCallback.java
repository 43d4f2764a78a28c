/*
 * Receives the list of audio results found as suggestions when loading succeeds.
 */
package de.meldalio.tolino.search.interfaces;

import de.meldalio.tolino.search.business.listen.AudioSearchResult;

import java.util.List;

public interface MusicSuggestionsSuccessCallback {
	void onSuccess(final List<AudioSearchResult> results);
}
