package de.meldalio.tolino.search.interfaces;

import de.meldalio.tolino.search.business.view.VideoSearchResult;

import java.util.List;

/**
 * The Interface VideoSuggestionsSuccessCallback.
 */
public interface VideoSuggestionsSuccessCallback {

	/**
	 * On success.
	 *
	 * @param videos
	 *            the videos
	 */
	void onSuccess(final List<VideoSearchResult> videos);
}
