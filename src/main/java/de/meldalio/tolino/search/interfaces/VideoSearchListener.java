package de.meldalio.tolino.search.interfaces;

import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.business.view.VideoSearchResult;
import de.meldalio.tolino.search.business.view.VideoSearchResultType;

import java.util.List;
import java.util.Map;

/**
 * The listener interface for receiving videoSearch events.
 */
public interface VideoSearchListener {

	/**
	 * On video search completed.
	 *
	 * @param videoSearchResultTypeListMap
	 *            the video results by type
	 */
	void onVideoSearchCompleted(final Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> videoSearchResultTypeListMap);
}
