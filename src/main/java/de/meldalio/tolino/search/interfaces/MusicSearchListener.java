/*
 * Receives music search results when a search completes. The results are grouped by result type,
 * and each list holds AudioSearchResult items wrapped in SearchResult.
 */
package de.meldalio.tolino.search.interfaces;

import de.meldalio.tolino.search.business.listen.AudioSearchResult;
import de.meldalio.tolino.search.business.listen.MusicSearchResultType;
import de.meldalio.tolino.search.business.model.SearchResult;

import java.util.List;
import java.util.Map;

public interface MusicSearchListener {
	void onMusicSearchCompleted(Map<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> musicSearchResultTypeListMap);
}
